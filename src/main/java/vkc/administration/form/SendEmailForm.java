package vkc.administration.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.bean.GroupInfo;
import vkc.view.bean.UserInfo;
import vkc.view.form.BasicActionForm;

/**
 * 
 * Class represents the actionform of the Send Email form. It contains the
 * recipients, sender, subject and content of the email as well as the errors
 * occurred when validating them.
 */
public final class SendEmailForm extends BasicActionForm {
    /** The selected user for which to send the email. */
    private Integer[] sendUserIds = new Integer[0];

    /** The selected groups for which to send the email. */
    private Integer[] sendGroupIds = new Integer[0];

    /** The selected users which to add. */
    private Integer[] selectedAddUserIds = new Integer[0];

    /** The selected groups which to add. */
    private Integer[] selectedAddGroupIds = new Integer[0];

    /** The selected users which to remove. */
    private Integer[] selectedRemoveUserIds = new Integer[0];

    /** The selected groups which to remove. */
    private Integer[] selectedRemoveGroupIds = new Integer[0];

    /** The users which to add to selection. */
    private List addUsers = new ArrayList();

    /** The groups which to add to selection. */
    private List addGroups = new ArrayList();

    /** The users which to remove from selection. */
    private List removeUsers = new ArrayList();

    /** The groups which to remove from selection. */
    private List removeGroups = new ArrayList();

    /** The sender of the email. */
    private String sender = "";

    /** The subject of the email. */
    private String subject = "";

    /** The content of the email. */
    private String content = "";

    /**
     * 
     * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping,
     *      javax.servlet.http.HttpServletRequest)
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);

        // set the default value for the selected ids
        sendUserIds = new Integer[0];
        sendGroupIds = new Integer[0];
        selectedAddUserIds = new Integer[0];
        selectedAddGroupIds = new Integer[0];
        selectedRemoveUserIds = new Integer[0];
        selectedRemoveGroupIds = new Integer[0];

        // set the default value for the lists
        addUsers = new ArrayList();
        addGroups = new ArrayList();
        removeUsers = new ArrayList();
        removeGroups = new ArrayList();

        // set the default value for the texts
        sender = getUser().getEmail();
        subject = "";
        content = "";
    }

    /**
     * 
     * @param mapping
     * @param request
     * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping,
     *      javax.servlet.http.HttpServletRequest)
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();

        if (request.getParameter("action.send.email") != null) {
            // synchronize lists
            synchronizeForm();

            // check if sender is not empty or an invalid email adress
            if (isEmpty(getSender()) || !StringUtils.isEmailValid(getSender())) {
                errors.add("sender", new ActionError("vkc.administration.error.sender"));
            }

            // check if subject is not empty
            if (isEmpty(getSubject())) {
                errors.add("subject", new ActionError("vkc.administration.error.subject"));
            }

            // check if content is not empty
            if (isEmpty(getContent())) {
                errors.add("content", new ActionError("vkc.administration.error.content"));
            }

            // check if group or users are selected
            if (getAddUsers().isEmpty() && getAddGroups().isEmpty()) {
                errors.add("recipients", new ActionError("vkc.administration.error.recipients"));
            }
        }

        return errors;
    }

    public void synchronizeForm() {

        try {
            // sort by the user's locale
            Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());

            Comparator lastname_c = new Comparator() {
                public int compare(Object object1, Object object2) {
                    UserInfo u1 = (UserInfo) object1;
                    UserInfo u2 = (UserInfo) object2;
                    // decode xml entities for ö,ä and ü
                    CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u1.getLastname()));
                    CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u2.getLastname()));
                    return key1.compareTo(key2);
                }
            };

            Comparator name_c = new Comparator() {
                public int compare(Object object1, Object object2) {
                    GroupInfo g1 = (GroupInfo) object1;
                    GroupInfo g2 = (GroupInfo) object2;
                    // decode xml entities for ö,ä and ü
                    CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(g1.getName()));
                    CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(g2.getName()));

                    return key1.compareTo(key2);
                }
            };

            // get the lists of group and users to add to selection and to
            // remove from selection
            List addGroups = new ArrayList();
            List removeGroups = new ArrayList();
            List addUsers = new ArrayList();
            List removeUsers = new ArrayList();

            // get the lists of all user and group infos
            List groupInfos = VKCGroupSerializer.retrieveGroupInfos();
            List userInfos = VKCUserSerializer.retrieveUserInfos();

            // get the previous selected ids
            Integer[] sendGroupIds = getSendGroupIds();
            Integer[] sendUserIds = getSendUserIds();

            GroupInfo g;
            UserInfo u;

            // get from all group info's the selected groups
            for (int i = 0; i < sendGroupIds.length; i++) {
                for (int j = 0; j < groupInfos.size(); j++) {
                    // get the group info
                    g = (GroupInfo) groupInfos.get(j);
                    // if this is one of the selected group
                    if (sendGroupIds[i].equals(g.getGroupId())) {
                        // add group to groups list
                        addGroups.add(g);
                        // remove the group info from the list to avoid post
                        // processing this group again
                        groupInfos.remove(j);
                        break;
                    }
                }
            }

            // get from all user info's the selected users
            for (int i = 0; i < sendUserIds.length; i++) {
                for (int j = 0; j < userInfos.size(); j++) {
                    // get the user info
                    u = (UserInfo) userInfos.get(j);
                    // if this is one of the selected users
                    if (sendUserIds[i].equals(u.getUserId())) {
                        // add user to users list
                        addUsers.add(u);
                        // remove the user info from the list to avoid post
                        // processing this user again
                        userInfos.remove(j);
                        break;
                    }

                }
            }

            removeGroups = groupInfos;
            removeUsers = userInfos;

            // sort all lists
            Collections.sort(addGroups, name_c);
            Collections.sort(removeGroups, name_c);
            Collections.sort(addUsers, lastname_c);
            Collections.sort(removeUsers, lastname_c);

            setAddGroups(addGroups);
            setRemoveGroups(removeGroups);
            setAddUsers(addUsers);
            setRemoveUsers(removeUsers);

        } catch (DBException e) {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
        }
    }

    /**
     * @return Returns the add Groups List.
     */

    public List getAddGroups() {
        return addGroups;
    }

    /**
     * @return Returns the add users List.
     */

    public List getAddUsers() {
        return addUsers;
    }

    /**
     * @return Returns the addUsers.
     */
    public List getAddUsersSortedByUsername() {

        // sort by the user's locale
        Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());

        Comparator username_c = new Comparator() {
            public int compare(Object object1, Object object2) {
                UserInfo u1 = (UserInfo) object1;
                UserInfo u2 = (UserInfo) object2;
                // decode xml entities for ö,ä and ü
                CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u1.getUsername()));
                CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u2.getUsername()));

                return key1.compareTo(key2);
            }
        };

        // sort options by value
        Collections.sort(addUsers, username_c);
        return addUsers;
    }

    /**
     * @return Returns the remove Groups List.
     */
    public List getRemoveGroups() {
        return removeGroups;
    }

    /**
     * @return Returns the remove users List.
     */
    public List getRemoveUsers() {
        return removeUsers;
    }

    /**
     * Get the group ids.
     * 
     * @return Returns the selectedGroupIds.
     */
    public Integer[] getSendGroupIds() {
        return sendGroupIds;
    }

    /**
     * Get the user ids.
     * 
     * @return Returns the selectedUserIds.
     */
    public Integer[] getSendUserIds() {
        return sendUserIds;
    }

    /**
     * Get the groups which to add to selection.
     * 
     * @return Returns the selectedAddGroupIds.
     */
    public Integer[] getSelectedAddGroupIds() {
        return selectedAddGroupIds;
    }

    /**
     * Get the selected users which to add.
     * 
     * @return Returns the selectedAddUserIds.
     */
    public Integer[] getSelectedAddUserIds() {
        return selectedAddUserIds;
    }

    /**
     * Get the groups which to remove.
     * 
     * @return Returns the selectedRemoveGroupIds.
     */
    public Integer[] getSelectedRemoveGroupIds() {
        return selectedRemoveGroupIds;
    }

    /**
     * Get the user ids.
     * 
     * @return Returns the selectedRemoveUserIds.
     */
    public Integer[] getSelectedRemoveUserIds() {
        return selectedRemoveUserIds;
    }

    /**
     * @param addGroups
     *            The Group List to set.
     */
    public void setAddGroups(List addGroups) {
        this.addGroups = addGroups;
    }

    /**
     * @param addUsers
     *            The User List to set.
     */
    public void setAddUsers(List addUsers) {
        this.addUsers = addUsers;
    }

    /**
     * @param removeGroups
     *            The Group List to set.
     */
    public void setRemoveGroups(List removeGroups) {
        this.removeGroups = removeGroups;
    }

    /**
     * @param removeUsers
     *            The User List to set.
     */
    public void setRemoveUsers(List removeUsers) {
        this.removeUsers = removeUsers;
    }

    /**
     * @param selectedGroupIds
     *            The group ids to set.
     */
    public void setSendGroupIds(Integer[] selectedGroupIds) {
        this.sendGroupIds = selectedGroupIds;
    }

    /**
     * @param selectedUserIds
     *            The user ids to set.
     */
    public void setSendUserIds(Integer[] selectedUserIds) {
        this.sendUserIds = selectedUserIds;
    }

    /**
     * @param selectedAddGroupIds
     *            The selectedAddGroupIds to set.
     */
    public void setSelectedAddGroupIds(Integer[] selectedAddGroupIds) {
        this.selectedAddGroupIds = selectedAddGroupIds;
    }

    /**
     * @param selectedAddUserIds
     *            The selectedAddUserIds to set.
     */
    public void setSelectedAddUserIds(Integer[] selectedAddUserIds) {
        this.selectedAddUserIds = selectedAddUserIds;
    }

    /**
     * @param selectedRemoveGroupIds
     *            The selectedRemoveGroupIds to set.
     */
    public void setSelectedRemoveGroupIds(Integer[] selectedRemoveGroupIds) {
        this.selectedRemoveGroupIds = selectedRemoveGroupIds;
    }

    /**
     * @param selectedRemoveUserIds
     *            The selectedRemoveUserIds to set.
     */
    public void setSelectedRemoveUserIds(Integer[] selectedRemoveUserIds) {
        this.selectedRemoveUserIds = selectedRemoveUserIds;
    }

    /**
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @param subject
     *            the subject to set
     */
    public void setSubject(String subject) {
        this.subject = StringUtils.normalize(subject);
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
        this.content = StringUtils.normalize(content);
    }

    /**
     * @return the sender
     */
    public String getSender() {
        return sender;
    }

    /**
     * @param sender
     *            the sender to set
     */
    public void setSender(String sender) {
        this.sender = sender;
    }

}
