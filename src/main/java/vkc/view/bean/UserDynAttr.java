/*
 * Holds one named dynamic user attribute, its string value, and an access level that the three
 * constants name as none, read or write.
 */
package vkc.view.bean;

public final class UserDynAttr {
	public final static int AUTORIZATION_NO = 0;
	public final static int AUTORIZATION_READ = 1;
	public final static int AUTORIZATION_WRITE = 2;
	
	private String name;
	private String value;
	private int autorization;
	
	
	public UserDynAttr(String name, String value, int permission) {	
		this.name = name;
		this.autorization = permission;
		this.value = value;
	}
	
	
	/**
	 * Leaves autorization at the int default of 0, which equals AUTORIZATION_NO.
	 */
	public UserDynAttr(String name, String value) {	
		this.name = name;
		this.value = value;
	}
	
	
	public String getName() {
		return name;
	}
	
	
	public void setName(String pName) {
		this.name = pName;
	}
	
	
	public int getAutorization() {
		return autorization;
	}
	
	
	/**
	 * Accepts any int; values outside the three constants are not rejected.
	 */
	public void setAutorization(int pAutorization) {
		this.autorization = pAutorization;
	}


	public String getValue() {
		return value;
	}


	public void setValue(String pValue) {
		this.value = pValue;
	}

}
