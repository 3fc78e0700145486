/*
 * Backs a Struts page showing one group's details. Setters carry the group, its creation and
 * last-edit dates and the users behind them, and getGroupUsers builds the member list on demand.
 * That method relies on BasicActionForm's getUser for the locale used to sort members by last
 * name. reset clears all six fields so no group data carries over between requests.
 */
package vkc.view.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCGroup;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.util.VKCStringUtils;
import vkc.view.bean.UserInfo;

public final class DisplayGroupInfoForm extends BasicActionForm {

    /**
     * Selects whose members getGroupUsers loads, so it must be set before that getter is called.
     */
    private Integer groupId = null;

    private String creationDate = null;
    private String lastEditingDate = null;
    private UserInfo creator = null;
    private UserInfo lastEditor = null;
    private VKCGroup group = null;

    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        groupId = null;
        creationDate = null;
        lastEditingDate = null;
        creator = null;
        lastEditor = null;
        group = null;
    }

    public String getCreationDate() {
        return this.creationDate;
    }

    public UserInfo getCreator() {
        return this.creator;
    }

    public VKCGroup getGroup() {
        return group;
    }

    public Integer getGroupId() {
        return groupId;
    }

    /**
     * Resolves the group's member ids against the full user info list by comparing int values,
     * skipping ids with no matching user. For example, ids [7, 3] with users 3, 5 and 7 loaded
     * yield users 7 and 3, which are then sorted by last name.
     */
    public List getGroupUsers() throws DBException {
        List groupUsers = new ArrayList();
        Integer[] userIds = (Integer[]) VKCGroupSerializer.getGroupUserIds(getGroupId()).toArray(new Integer[0]);
        // With no member ids, the user list is never loaded, getUser is never consulted, and an
        // empty list is returned.
        if (userIds.length > 0) {
            List users = VKCUserSerializer.retrieveUserInfos();

            for (int i = 0; i < userIds.length; i++) {
                for (int j = 0; j < users.size(); j++) {
                    UserInfo u = (UserInfo) users.get(j);
                    if (userIds[i].intValue() == u.getUserId().intValue()) {
                        groupUsers.add(u);
                        // Stops at the first match, so each member id contributes at most one user
                        // even if the info list repeats it.
                        break;
                    }
                }
            }

            //sorting users alphabetically
            Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());
            // Compares collation keys of last names after decoding XML entities, so names order by
            // the user's locale rather than by raw character codes or escaped forms.
            Comparator c = new Comparator() {
                public int compare(Object o1, Object o2) {
                    UserInfo u1 = (UserInfo) o1;
                    UserInfo u2 = (UserInfo) o2;
                    CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u1.getLastname()));
                    CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u2.getLastname()));
                    return key1.compareTo(key2);
                }
            };

            // Collections.sort is stable, so users with equal last names keep the order of the
            // member id list.
            Collections.sort(groupUsers, c);
        }
        return groupUsers;
    }

    public String getLastEditingDate() {
        return this.lastEditingDate;
    }

    public UserInfo getLastEditor() {
        return this.lastEditor;
    }

    public void setCreationDate(String string) {
        creationDate = string;
    }

    public void setCreator(UserInfo info) {
        creator = info;
    }

    public void setGroup(VKCGroup group) {
        this.group = group;
    }

    public void setGroupId(Integer integer) {
        groupId = integer;
    }

    public void setLastEditingDate(String string) {
        lastEditingDate = string;
    }

    public void setLastEditor(UserInfo info) {
        lastEditor = info;
    }


}
