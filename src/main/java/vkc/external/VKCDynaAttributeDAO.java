/*
 * Wraps a VKCDynaAttribute entity and forwards every name and value get and set to it, so changes
 * made through this object go to the wrapped entity.
 */
package vkc.external;

import vkc.db.entities.VKCDynaAttribute;

public class VKCDynaAttributeDAO {
	private VKCDynaAttribute intAttribute;
	
	/**
	 * Package-private; wraps an existing entity rather than creating one, and a null argument
	 * makes every accessor throw NullPointerException.
	 */
	VKCDynaAttributeDAO(VKCDynaAttribute intAttribute) {
		this.intAttribute = intAttribute; 
	}
	
	public VKCDynaAttributeDAO(String name, String value) {
		intAttribute = new VKCDynaAttribute();
		
		intAttribute.setName(name);
		intAttribute.setValue(value);		
	}
	
	public String getName() {
		return intAttribute.getName();
	}
	
	public void setName(String name) {
		intAttribute.setName(name);		
	}
	
	public String getValue() {
		return intAttribute.getValue();
	}
	
	public void setValue(String value) {
		intAttribute.setValue(value);
	}	
}
