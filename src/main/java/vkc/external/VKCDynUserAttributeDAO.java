package vkc.external;

import vkc.db.entities.VKCDynUserAttribute;

public class VKCDynUserAttributeDAO {
	private VKCDynUserAttribute intUserAttribute;
	
	VKCDynUserAttributeDAO(VKCDynUserAttribute intUserAttribute) {
		this.intUserAttribute = intUserAttribute; 
	}
	
	public VKCDynUserAttributeDAO(String name, String value, Integer userId, Integer autorization) {
		intUserAttribute = new VKCDynUserAttribute();
		
		intUserAttribute.setName(name);
		intUserAttribute.setValue(value);		
		intUserAttribute.setAutorization(autorization);
		intUserAttribute.setUserId(userId);		
	}	

	/**
	 * @return the autorization
	 */
	public Integer getAutorization() {
		return intUserAttribute.getAutorization();
	}

	/**
	 * @param autorization the autorization to set
	 */
	public void setAutorization(Integer autorization) {
		intUserAttribute.setAutorization(autorization);
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return intUserAttribute.getName();
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		intUserAttribute.setName(name);
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return intUserAttribute.getValue();
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		intUserAttribute.setValue(value);
	}

	/**
	 * @return the userId
	 */
	public Integer getUserId() {
		return intUserAttribute.getUserId();
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(Integer userId) {
		intUserAttribute.setUserId(userId);
	}

	/**
	 * @return the dynaAttrId
	 */
	public Integer getDynaAttrId() {
		return intUserAttribute.getDynaAttrId();
	}
	
	
}
