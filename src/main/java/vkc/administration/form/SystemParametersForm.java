package vkc.administration.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCSysParameter;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.misc.VKCLogManager;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.InputFieldConstraints;
import vkc.view.WebShare;
import vkc.view.form.BasicActionForm;

/**
 * This class is responsible for storing all data of a system parameters form.
 */

public class SystemParametersForm extends BasicActionForm {
	//system parameters view mode
	public final static Integer VIEW_MODE_PARAMETERS = new Integer(0);
	public final static Integer VIEW_MODE_FILE       = new Integer(1);
	private HashMap contextNameKeys = new HashMap();
	
	private Integer selectedParamterId = new Integer(-1);
	
	//current view mode
	private Integer viewMode = VIEW_MODE_PARAMETERS;
	//list of all system parameter context names
	private List contextNames = new ArrayList();
	//list of system parameters
	private List systemParameters = null;

	//selected context
	private String selectedContext = "";

	/**
	 * This method is called by the servlet container at the beginning of the request.
	 * 
	 * @param mapping the corresponding action mapping object
	 * @param request the corresponding request object
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		try {
			//=== load the list of system parameters ===
			systemParameters = VKCSysParameterSerializer.retrieveParameters();
			//=== load the list of system parameter context names ===
			contextNames = VKCSysParameterSerializer.retrieveContextNames();
			//=== load the list of system parameter key values ===
			contextNameKeys = VKCSysParameterSerializer.retrieveContextNameKeys();
			//=== initialize members ===
			viewMode = SystemParametersForm.VIEW_MODE_PARAMETERS;
			selectedParamterId = new Integer(-1);
			//=== sort the context names corresponding to the locale of the user ===
			contextNames = sortContextNames(contextNames);
			//=== remove workflow context parameter if enabled was not set to TRUE ===
			if (!(WebShare.getProperties().getProperty("vkc.workflow.enabled", "false")).equalsIgnoreCase("true")) {
    		contextNames.remove("WORKFLOW");
			}
		} catch (Exception ex) {
			VKCLogManager.errorLog(this, "1", "reset() failed!", ex);
		}
	}
	/**
	 * This method is called by the servlet container after the 
	 * properties are populated. 
	 *
	 * @param mapping the mapping used to select this instance
	 * @param request the servlet request we are processing
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();

		if (request.getParameter("action.save") != null) { //check form data only at write mode
			for (int i = 0; request.getParameter("parameter[" + i + "].name") != null; i++) {
				String name      = request.getParameter("parameter[" + i + "].name");
				String valuestring = request.getParameter("parameter[" + i + "].valuestring");
				
				//=== find sysParam object for parameter name ===
				VKCSysParameter sysParam = findParam(getSelectedContext(), name);
				sysParam.setValuestring(StringUtils.normalize(valuestring));
        // Integer Parameter
				if (!sysParam.isReadOnly()) {
      		if (sysParam.isIntegerType()) {
      			//check valuestring as number if not empty
      			if (!isEmpty(sysParam.getValuestring()) && !isParsableInteger(sysParam.getValuestring())) {
      				errors.add(name,new ActionError("sysparam.error.number.invalid",sysParam.getName()));					    						
      			}
    				if (!sysParam.getAllowNull() && isEmpty(sysParam.getValuestring())) { 
      				errors.add(name, new ActionError("sysparam.error.empty.value",sysParam.getName()));
    				} 
      		}
		  	// String Parameter
      		if (sysParam.isStringType()) {
    				if (!isLengthValid(sysParam.getValuestring(), "sysparameter.valuestring")) {
    				  errors.add(name, new ActionError("sysparam.error.length.invalid", new String[] {sysParam.getName(), InputFieldConstraints.getMaxLength("sysparameter.valuestring")}));
    				} else if (!sysParam.getAllowNull() && isEmpty(sysParam.getValuestring())) {
      				errors.add(name, new ActionError("sysparam.error.empty.value",sysParam.getName()));
      			}
      		}
				}
			}
		}

		return errors;
	}

	/**
	 * This method returns the <code>VKCSysParameter</code> object for the given context and name.
	 * 
	 * @param context - the context of the parameter to be retrieved.
	 * @param name - the name of the parameter to be retrieved.
	 *
	 * @return the <code>VKCSysParameter</code> object.
	 */
	public VKCSysParameter findParam(String context, String name) {
		//=== iterate on all system parameters ===
		for (Iterator iter = getSystemParameters().iterator(); iter.hasNext();) {
			VKCSysParameter param = (VKCSysParameter) iter.next();
			if (param.getContext().equals(context) && param.getName().equals(name)) {
				return param;
			}
		}
		return null;
	}
	
	/**
	 * This method returns the <code>VKCSysParameter</code> object for the given id.
	 * 
	 * @param id the id of the parameter to be retrieved.
	 *
	 * @return the <code>VKCSysParameter</code> object.
	 */
	public VKCSysParameter findParam(Integer id) {
	  //=== iterate on all system parameters ===
		for (Iterator iter = getSystemParameters().iterator(); iter.hasNext();) {
			VKCSysParameter param = (VKCSysParameter) iter.next();
			if (param.getSysParameterId().equals(id)) {
				return param;
			}
		}
		return null;
	}

	/**
	 * This is the standard get-method for the <code>selectedContext</code> property.
	 * 
	 * @return the value of <code>selectedContext</code> property.
	 */
	public String getSelectedContext() {
		return selectedContext;
	}

	/**
	 * This is the standard set-method for the <code>selectedContext</code> property.
	 *
	 * @param context the new value of <code>selectedContext</code> property.
	 */
	public void setSelectedContext(String context) {
		selectedContext = context;
	}
	
	/**
	 * This is the standard get-method for the <code>isSelectedContextEditable</code> property.
	 * <li>- a context is not editable if all parameters are read only</li>
	 * <li>- a context is editable if at least one writable parameter exists</li>
	 * 
	 * @return the value of <code>isSelectedContextEditable</code> property.
	 */
	public boolean isSelectedContextEditable() {
		//=== find sysParam objects for selected context ===
		for (Iterator iter = getSelectedContextParameters().iterator(); iter.hasNext();) {
			VKCSysParameter param = (VKCSysParameter) iter.next();
			if (!param.isReadOnly()) return true;
		}
		return false;
	}
	
	/**
	 * This is the standard get-method for the <code>getSelectedContextParameters</code> property.
	 * 
	 * @return value of the <code>selectedContextParameters</code> property.
	 */
	public List getSelectedContextParameters() {
		ArrayList list = new ArrayList();
		Integer zero = new Integer(0);

		//=== iterate on all system parameters ===
		for (Iterator iter = getSystemParameters().iterator(); iter.hasNext();) {
			VKCSysParameter param = (VKCSysParameter) iter.next();
			if (param.getContext().equalsIgnoreCase(getSelectedContext()) && zero.equals(param.getHide())) {
				list.add(param);
			}
		}
		
		return list;
	}

	/**
	 * This method checks whether the given context has one system parameter that allows to display.
	 * 
	 * @param contextName the name of the context.
	 *
	 * @return true if given context has one parameter that is not hidden, else false.
	 */
	
	public boolean getShowContextName(String  contextName){		
		Integer zero = new Integer(0);
		for (Iterator iter = getSystemParameters().iterator(); iter.hasNext();) {
			VKCSysParameter param = (VKCSysParameter) iter.next();
			if (param.getContext().equals(contextName)) {
	            if(zero.equals(param.getHide())){
	    			return true;
	            }
			}
		}	    		    
		return false;
	}
	
	/**
	 * This is the standard get-method for the <code>getContextNames</code> property.
	 * 
	 * @return the value of <code>getContextNames</code> property.
	 */
	public List getContextNames() {
		return contextNames;
	}	
	
	/**
	 * This method returns the key value for the given context name.
	 * 
	 * @param key the context name to be retrieved.
	 *
	 * @return the value/key mapping for a given context name.
	 */
	public String getContextNameKey(String key) {
		return (String)contextNameKeys.get(key);
	}
	
	/**
	 * This is the standard get-method for the <code>getSystemParameters</code> property.
	 * 
	 * @return the value of <code>getSystemParameters</code> property.
	 */
	public List getSystemParameters() {
		return systemParameters != null ? systemParameters : new ArrayList();
	}
	
	
	/**
	 * This is the standard get-method for the <code>viewMode</code> property.
	 * 
	 * @return the value of the <code>viewMode</code> property.
	 */
	public Integer getViewMode() {
		return viewMode;
	}
	

	/**
	 * This is the standard set-method for the <code>viewMode</code> property.
	 *
	 * @param mode the new value of the <code>viewMode</code> property.
	 */
	public void setViewMode(Integer mode) {
		viewMode = mode != null ? mode : VIEW_MODE_PARAMETERS;
	}

	/**
	 * This method checks whether the given system parameter is of kind file.
	 * 
	 * @param name the name of the system parameter.
	 *
	 * @return the value of the <code>isFileParameter</code> property.
	 */
	public boolean getFileParameter(String name) {
		VKCSysParameter parameter = findParam(getSelectedContext(), name);
		
		if (parameter == null) return false;
		
		if (parameter.getContext().equalsIgnoreCase("LOGGING") && parameter.getName().equalsIgnoreCase("WebdavAccessLogFile")) return true;
		if (parameter.getContext().equalsIgnoreCase("LOGGING") && parameter.getName().equalsIgnoreCase("AccessLogFile")) return true;
		if (parameter.getContext().equalsIgnoreCase("LOGGING") && parameter.getName().equalsIgnoreCase("ServerLogFile")) return true;
		if (parameter.getContext().equalsIgnoreCase("LOGGING") && parameter.getName().equalsIgnoreCase("InfoLogFile")) return true;
		if (parameter.getContext().equalsIgnoreCase("LOGGING") && parameter.getName().equalsIgnoreCase("ErrorLogFile")) return true;
		if (parameter.getContext().equalsIgnoreCase("LOGGING") && parameter.getName().equalsIgnoreCase("TraceLogFile")) return true;

		return false;
	}

	public boolean getPasswordParameter(String name) {
		VKCSysParameter parameter = findParam(getSelectedContext(), name);
		
		if (parameter == null) {
			return false;
		}
		
		if (parameter.getContext().equalsIgnoreCase("MAIL") && parameter.getName().equalsIgnoreCase("MailPassword")) {
			return true;
		}
		return false;
	}
	
	public Integer getSelectedParamterId() {
		return selectedParamterId;
	}
	public void setSelectedParamterId(Integer selectedParamterId) {
		this.selectedParamterId = selectedParamterId;
	}	
  /**
   * This method sorts a list of context names in alphabetical order based on the
   * current language.
   *
   * @param names list of context names to be sorted
   * @return a list of sorted context names
   */
  private List sortContextNames(final List names) {

    if (names == null || names.size() <= 1) {
      return names;
    }

    ///////////////
    // Inner Class
    ///////////////
    class ContextNameKeyBean {
      private String nameValue;
      private String nameKey;
      private String name;

      public ContextNameKeyBean() {
      }

      public String getNameValue() {
        return nameValue;
      }

      public void setNameValue(String value) {
        nameValue = value;
      }

      public String getNameKey() {
        return nameKey;
      }

      public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
      }

      public String getName() {
        return name;
      }

      public void setName(String name) {
        this.name = name;
      }

    }
    // End of Inner Class

    List contextBeans = new ArrayList();

    //create a list of ContextNameKeyBeans for the list of context names
    for (Iterator iter = names.iterator(); iter.hasNext(); ) {
      String contextName = (String) iter.next();
      ContextNameKeyBean cnkb = new ContextNameKeyBean();
      cnkb.setName(contextName);
      cnkb.setNameKey(getContextNameKey(contextName));
      cnkb.setNameValue(getResources().getMessage(getUser().getLanguage().getLocale(), cnkb.getNameKey()));
      contextBeans.add(cnkb);
    }

    //get the current language
    final Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());

      ///////////////////////
      //Inner Inner Class
      ///////////////////////
      class contextKeyComparator implements Comparator {

        public int compare(Object o1, Object o2) {
          ContextNameKeyBean cnkb1 = (ContextNameKeyBean) o1;
          ContextNameKeyBean cnkb2 = (ContextNameKeyBean) o2;
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(cnkb1.getNameValue()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(cnkb2.getNameValue()));
          return key1.compareTo(key2);
        }
      }
      //End of Inner Inner Class
      ///////////////////////

    Comparator c = new contextKeyComparator();
    //sort the list of ContextNameKeyBeans
    Collections.sort(contextBeans, c);
    //Prepare the list of sorted context names
    List sortedContextNames = new ArrayList();

    for (int i = 0; i < contextBeans.size(); i++) {
      ContextNameKeyBean cnkb = (ContextNameKeyBean) contextBeans.get(i);
      sortedContextNames.add(cnkb.getName());
    }

    return sortedContextNames;
  }
}
