/*
 * Wraps one VKCProjectMessage and forwards every read and write to it; only the text constructor
 * is public.
 */
package vkc.external;

import java.util.Date;

import vkc.procoba.project.entities.VKCProjectMessage;

public class VKCProjectMessageDAO
{

    /**
     * All accessors go through this one object, and no method replaces it after construction.
     */
    VKCProjectMessage projectMessage;

    VKCProjectMessageDAO()
    {
        projectMessage = new VKCProjectMessage();
    }

    /**
     * Stores the given reference rather than a copy, so setters here change the caller's message;
     * a null argument makes each accessor throw NullPointerException.
     */
    VKCProjectMessageDAO(VKCProjectMessage projectMessage)
    {
        this.projectMessage = projectMessage;
    }

    public VKCProjectMessageDAO(String text)
    {
        projectMessage = new VKCProjectMessage();
        projectMessage.setText(text);
    }

    public String getText()
    {
        return projectMessage.getText();
    }

    public Integer getProjectId()
    {
        return projectMessage.getProjectId();
    }

    /**
     * Returns the entity's message id under a different name.
     */
    public Integer getProjectMessageId()
    {
        return projectMessage.getMessageId();
    }

    public Integer getCreatorId()
    {
        return projectMessage.getCreatorId();
    }

    public java.util.Date getCreationDate()
    {
        return projectMessage.getCreationDate();
    }

    public Integer getRecepientId()
    {
        return projectMessage.getRecepientId();
    }

    public void setRecepientId(Integer recepientId)
    {
        projectMessage.setRecepientId(recepientId);
    }

    public void setCreationDate(java.util.Date creationDate)
    {
        projectMessage.setCreationDate(creationDate);
    }

    public void setText(String text)
    {
        projectMessage.setText(text);
    }

    public void setProjectId(Integer projectId)
    {
        projectMessage.setProjectId(projectId);
    }

    public void setCreatorId(Integer creatorId)
    {
        projectMessage.setCreatorId(creatorId);
    }

    @Override
    public String toString()
    {
        // Output is whatever the wrapped entity's toString produces.
        return projectMessage.toString();
    }

}
