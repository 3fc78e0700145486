package vkc.converter.common;

import java.util.Collection;

import vkc.util.StringUtils;

/**
 * Response from the Converter to the VKCBean on a (successful) conversion request.
 */

public class ConversionResponse extends Response
{
	// -- Variables
	private boolean sendmail = true;
	
	private Collection additionalDocFormats = null;
	private Collection tdfElements = null;
	private String title = "";
	private String keywords = "";
	private String description = "";

	public ConversionResponse() {
	}

	public Collection getAdditionalDocFormats() {
		return additionalDocFormats;
	}
	
	public void setAdditionalDocFormats(Collection collection) {
		additionalDocFormats = collection;
	}
	
	public Collection getTdfElements() {
		return tdfElements; 
	}
	
	public void setTdfElements(Collection collection) {
		tdfElements = collection;
	}	
	
    public String getDescription()
    {
        return description;
    }

    /**
    * Gets the keywords
    */
    public String getKeywords()
    {
        return keywords;
    }

    /**
    * Gets the title
    */
    public String getTitle()
    {
        return this.title;
    }

    /**
    * Sets the description
    */
    public void setDescription( String value )
    {
        this.description = StringUtils.normalize( value );
    }

    /**
    * Sets the keywords
    */
    public void setKeywords( String value )
    {
        this.keywords = StringUtils.normalize( value );
    }

    /**
    * Sets the title
    */
    public void setTitle( String value )
    {
        this.title = StringUtils.normalize( value );
    }
    
    public String toString() 
    {
    	return "Title=\""+getTitle()+"\", keywords=\""+getKeywords()+"\"";
    }
   	/**
	   * Retrieve the sendmail flag.
	   * 
	   * @return value of sendmail flag
	   */
	  public boolean isSendmail() {
		return sendmail;
	  }
	
	  /**
	   * Set the sendmail flag.
	   * 
	   * @param sendmail
	   */
	  public void setSendmail(boolean sendmail) {
		this.sendmail = sendmail;
	  }
}
