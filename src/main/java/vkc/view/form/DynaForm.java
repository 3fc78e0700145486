package vkc.view.form;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Trivial implementation of dynamic form functionality.
 */

public class DynaForm extends BasicActionForm {

  /**
   * A map storing values by their key.
   */
  private final Map dynaValueMap = new HashMap();

  /**
   * Set a dynamic property value. If there was
   * previously a value for a key, that value is overwritten.
   * @param name The name of the value.
   * @param value The value to set.
   */
  public final void setDynaValue(String name, Object value) {
    dynaValueMap.put(name, value);
  }
  
  /**
   * Get a (potentially null) dynamic property for a key
   * @param name The key.
   */
  public final Object getDynaValue(String name) {
    return dynaValueMap.get(name);
  }
  
  /**
   * Checks whether this form object contains the key.
   * @param key The key.
   */
  public final boolean isContainsKey(String key) {
    return dynaValueMap.containsKey(key);
  }

  /**
   * Returns the inner value map. Can be used to easily copy
   * values to other forms.
   * @return The map associating key and value pairs of each
   * of the dynamic properties that were set.
   */
  public final Map getDynaValueMap() {
    return dynaValueMap;
  }

  /**
   * Removes a value from the DynaForm.
   */
  public final Object removeDynaValue(String name) {
    return dynaValueMap.remove(name);
  }

  
  /**
   * Allows iteration over the keys in the form.
   * @return The iterator for the keys stored in
   * this form. Never returns null.
   */
  public final Iterator getDynaKeys() {
    return dynaValueMap.keySet().iterator();
  }

  /**
   * Clear every dynamic key/value combination in this form.
   */
  public final void clearDynaValues() {
    dynaValueMap.clear();
  }

  /**
   * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
   */
  @Override
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    super.reset(mapping, request);
  }
}
