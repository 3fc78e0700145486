/*
 * A serializable holder for one project message. It keeps the ids of the message, project, creator
 * and recipient, the text with an optional link and link key, and a creation date. String setters
 * pass values through StringUtils.normalize. The getters either return stored values or derive
 * display text from the raw text. Creator details are loaded on demand from VKCUserSerializer and
 * cached in creatorInfo.
 */
package vkc.procoba.project.entities;

import java.io.Serializable;
import java.util.Date;

import javax.swing.text.BadLocationException;

import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.bean.UserInfo;

public class VKCProjectMessage implements Serializable
{

  protected Integer messageId = null;
  protected Integer projectId = null;
  
  protected String  text      = "";
  protected String  link      = "";
  protected String  linkKey   = "";
  
  protected Date    creationDate = null;
  protected Integer creatorId    = null;
  protected UserInfo creatorInfo = null;
  
  protected Integer recepientId = null;
  

  public VKCProjectMessage()
  {
  }
  
  
  public Integer getMessageId()
  {
    return messageId;
  }
  
  public void setMessageId( Integer value )
  {
    this.messageId = value;
  }
  
  
  public Integer getProjectId()
  {
    return projectId;
  }
  
  public void setProjectId( Integer value )
  {
    this.projectId = value;
  }
    
  
  public String getLink()
  {
    return link;
  }
  
  public void setLink( String value )
  {
    this.link = StringUtils.normalize( value );
  }
  
  
  public String getLinkKey()
  {
    return linkKey;
  }
  
  public void setLinkKey( String value )
  {
    this.linkKey = StringUtils.normalize( value );
  }
  
  
  public Date getCreationDate()
  {
    return creationDate;
  }
  
  public void setCreationDate( Date value )
  {
    this.creationDate = value;
  }
  
  
  public String getText()
  {
    return text;
  }
  
  public void setText( String value )
  {
    this.text = StringUtils.normalize( value );
  }
  
  
  public Integer getCreatorId()
  {
    return creatorId;
  }
  
  public void setCreatorId( Integer value )
  {
    this.creatorId = value;
  }
  
  
  public Integer getRecepientId()
  {
    return recepientId;
  }
  
  public void setRecepientId( Integer value )
  {
    this.recepientId = value;
  }
  
  
  /**
   * Only filters Unicode characters, so unlike getCuttedText it keeps markup and full length.
   */
  public String getFormattedText()
  {
    String res = text;
    
    res = VKCStringUtils.filterUnicodeChars( res );
    
    return res;
  }
  
  
  /**
   * Builds a short plain-text preview. It filters Unicode characters, applies HTML formatting,
   * decodes entities in two passes, strips tags, then shortens the result with StringUtils.cut and
   * 30. Tags are stripped after entity decoding, so encoded markup turned into tags by the earlier
   * steps is removed too.
   */
  public String getCuttedText() throws BadLocationException
  {
    String res = text;
    
    res = VKCStringUtils.filterUnicodeChars( res );
    res = VKCStringUtils.htmlFormatedText     ( res );
    res = VKCStringUtils.decodeXmlEntities( res );
    res = VKCStringUtils.decodeNamedXmlEntitiesNotInSwing( res );
    res = VKCStringUtils.removeHtmlTags( res );
    res = StringUtils.cut( res, 30 );
    
    return res;
  }
  
  
  public UserInfo getCreatorInfo() throws DBException
  {
    // The lookup runs only for a positive creatorId, so a null, zero or negative id returns the
    // field, which stays null. A null lookup result is not kept, so the lookup is retried on the
    // next call.
    if ( ( creatorInfo == null ) && ( creatorId != null ) && ( creatorId.intValue() > 0 ) )
      creatorInfo = VKCUserSerializer.retrieveUserInfo( creatorId );
    
    return creatorInfo;
  }
}
