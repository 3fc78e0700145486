/*
 * Describes one permission: a single-character token within a context such as category or
 * document, plus an enabled flag, a numeric value, an ID, a description and a print string.
 * Identity is the context plus the token. equals, hashCode and toString all build on that pair, so
 * instances act as hash keys regardless of ID or enabled state.
 */
package vkc.db.entities;

import java.io.Serializable;

public class VKCPermission implements Serializable
{

    // Permission tokens
	public static final String c = "c";
	public static final String d = "d";
	public static final String f = "f";
	public static final String i = "i";
	public static final String l = "l";
	public static final String r = "r";
	public static final String w = "w";
	
	/**
	 * These upper-case constants are distinct from the lower-case ones; since comparison uses the
	 * token char, 'c' and 'C' are different permissions.
	 */
	public static final String C = "C";
	public static final String D = "D";
	public static final String F = "F";
	public static final String L = "L";
	public static final String M = "M";

    // Context Types
    public static final String CONTEXT_CATEGORY = "category";
    public static final String CONTEXT_DOCUMENT = "document";
	
  private String context;
	private char token;
	/**
	 * Starts at 0 rather than null, so getEnabled returns a value even before setEnabled is
	 * called.
	 */
	private Integer enabled = new Integer(0);	
  private Integer numvalue;
  private Integer permissionId = new Integer(0);
  private String description;
  private String printstring;

	public VKCPermission() {
		
	}
	
	/**
	 * Sets ID, context, token, numeric value and print string; description stays null and enabled
	 * stays 0.
	 */
	public VKCPermission(Integer id, String context, char token, Integer numberValue, String printString, String permission) {
		this.permissionId = id;
		this.context = context;
	  this.token = token;
		this.numvalue = numberValue;
		this.printstring = printString;
	}
	
  public void setPermissionId(Integer id) {
    this.permissionId = id;
  }

  public Integer getPermissionId() {
    return this.permissionId;
  }

  public void setContext(String context) {
    this.context = context;
  }

  public String getContext() {
    return this.context;
  }

  public void setToken(char token) {
    this.token = token;
  }

  public char getToken() {
    return this.token;
  }
  
  public void setNumvalue(Integer numvalue) {
  	this.numvalue = numvalue;
  }
  
  public Integer getNumvalue() {
  	return this.numvalue;
  }
  
  public void setPrintstring(String printString) {
	this.printstring = printString;
  }
  
  public String getPrintstring() {
	return printstring;
  }
  
  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return this.description;
  }

	public boolean equals(Object other)
	{
			if (! (other instanceof VKCPermission))
			return false;
			VKCPermission p = (VKCPermission)other; 
			// String concatenation turns a null context into the text "null", so two null-context
			// permissions with the same token compare equal. Example: context "category" with
			// token 'r' yields "categoryr".
			String unique = p.getContext() + p.getToken();
			String unique2 = getContext() + getToken();
			return unique.equals(unique2);
	}
    
	/**
	 * Built from the same string as equals, so equal permissions always share a hash code.
	 */
	public int hashCode() {
			String unique = getContext() + getToken();
			return unique.hashCode();
	}
    
	/**
	 * Separates context and token with an underscore, for example "document_w".
	 */
	public String toString() {
			return getContext() + "_" + getToken();
	}

	public Integer getEnabled() {
	  return enabled;
	}
	
	public void setEnabled(Integer enabled) {
	  this.enabled = enabled;
	}
 
}
