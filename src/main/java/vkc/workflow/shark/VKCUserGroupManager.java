/*
 * Exposes the application's users and groups to the workflow engine for reading, backed by static
 * lookups in the group and user serializers. Membership is read from each user's
 * semicolon-separated groups string through containsGroup. Lookups made through the serializers
 * wrap any Throwable into RootException. Methods that would create, change or remove users and
 * groups, and the subgroup queries, throw RootException instead, and nested groups are never
 * reported. configure stores the callback utilities and runs the shared VKC initialization.
 */
package vkc.workflow.shark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.internal.usergroup.UserGroupManager;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.view.bean.GroupInfo;
import vkc.workflow.util.SharkUtils;

public class VKCUserGroupManager implements UserGroupManager {

    protected CallbackUtilities cus;

    public void configure(CallbackUtilities cus) throws RootException {
        this.cus = cus;
        SharkUtils.initVKC(cus);    
    }

    public List getAllGroupnames(UserTransaction trm) throws RootException {

        try {
            // Group names are the keys of the returned map, so the result follows HashMap
            // iteration order and is not sorted.
            HashMap groups = VKCGroupSerializer.getAllGroups();
            List groupNames = new ArrayList();
            java.util.Iterator iter = groups.keySet().iterator();
            while (iter.hasNext()) {
                groupNames.add(iter.next());
            }
            return groupNames;
        }
        catch (Throwable ex) {
            throw new RootException(ex);
        }
    }

    public List getAllUsers(UserTransaction trm) throws RootException {

        try {
            // User names are taken from the map keys, in HashMap iteration order.
            HashMap users = VKCUserSerializer.getAllUsers();
            List userNames = new ArrayList();
            java.util.Iterator iter = users.keySet().iterator();
            while (iter.hasNext()) {
                userNames.add(iter.next());
            }
            return userNames;
        }
        catch (Throwable ex) {
            throw new RootException(ex);
        }
    }

    /**
     * Scans every user and keeps the getUser() name of each one whose groups string lists
     * groupName, so the cost grows with the total number of users.
     */
    public List getAllUsers(UserTransaction trm, String groupName)
            throws RootException {

        try {
            HashMap users = VKCUserSerializer.getAllUsers();
            List userNames = new ArrayList();
            java.util.Iterator iter = users.values().iterator();
            while (iter.hasNext()) {
                VKCUser user = (VKCUser)iter.next();
                if (containsGroup(user.getGroupsString(), groupName)) {
                    userNames.add(user.getUser());
                }
            }
            return userNames;
        }
        catch (Throwable ex) {
            throw new RootException(ex);
        }
    }

    /**
     * Results for each group are concatenated without removing duplicates, so a user in two of the
     * listed groups appears twice, and an empty list yields an empty result.
     */
    public List getAllUsers(UserTransaction trm, List groupNames)
            throws RootException {
        try {
            java.util.Iterator it = groupNames.iterator();
            List ret = new ArrayList();
            while (it.hasNext()) {
                String groupName = (String)it.next();
                // A RootException from the single-group lookup is caught by the enclosing handler
                // and wrapped in another RootException.
                ret.addAll(getAllUsers(trm, groupName));
            }
            return ret;
        }
        catch (Throwable ex) {
            throw new RootException(ex);
        }
    }

    public List getAllSubgroups(UserTransaction trm, String groupName)
            throws RootException {
        throw new RootException("Not implemented");
    }

    public List getAllSubgroups(UserTransaction trm, List groupNames)
            throws RootException {
        throw new RootException("Not implemented");
    }

    public void createGroup(UserTransaction trm, String groupName,
            String description) throws RootException {
        throw new RootException("Not implemented");

    }

    public void removeGroup(UserTransaction trm, String groupName)
            throws RootException {
        throw new RootException("Not implemented");
    }

    public boolean doesGroupExist(UserTransaction trm, String groupName)
            throws RootException {
        try {
            // Existence is decided entirely by the serializer; no local state is kept.
            return VKCGroupSerializer.isGroupExistent(groupName);
        }
        catch (Throwable ex) {
            throw new RootException(ex);
        }
    }

    public boolean doesGroupBelongToGroup(UserTransaction trm, String groupName,
            String subgroupName) throws RootException {
        // Returns false for every pair, consistent with nested groups not being modelled here.
        return false;
    }

    public void updateGroup(UserTransaction trm, String groupName,
            String description) throws RootException {
        throw new RootException("Not implemented");
    }

    public void addGroupToGroup(UserTransaction trm, String groupName,
            String subgroupName) throws RootException {
        throw new RootException("Not implemented");
    }

    public void removeGroupFromGroup(UserTransaction trm, String groupName,
            String subgroupName) throws RootException {
        throw new RootException("Not implemented");
    }

    public String getGroupDescription(UserTransaction trm, String groupName)
            throws RootException {
        try {
            // Retrieval failures become RootException; the description is returned as the group
            // info holds it.
            GroupInfo group = VKCGroupSerializer.retrieveGroupInfo(groupName);
            return group.getDescription();
        }
        catch (Throwable ex) {
            throw new RootException(ex);
        }
    }

    public void addUserToGroup(UserTransaction trm, String groupName,
            String username) throws RootException {
        throw new RootException("Not implemented");
    }

    public void removeUserFromGroup(UserTransaction trm, String groupName,
            String username) throws RootException {
        throw new RootException("Not implemented");
    }

    public boolean doesUserBelongToGroup(UserTransaction trm, String groupName,
            String username) throws RootException {
        // getVKCUser turns any lookup failure into RootException before the groups string is read.
        VKCUser user = getVKCUser(username);
        if (containsGroup(user.getGroupsString(), groupName)) {
            return true;
        }
        return false;
    }

    /**
     * Prefixing ";" lets the first entry match, and matching ";name;" stops partial names from
     * matching. Example: "admin;editors;" becomes ";admin;editors;", which contains ";editors;"
     * (true) but not ";edit;" (false). The last entry only matches when followed by ";", so
     * "admin;editors" does not match "editors".
     */
    private static boolean containsGroup(String groupsString, String groupName) {
        return (";" + groupsString).indexOf(";" + groupName + ";") > -1;
    }

    public void removeUser(UserTransaction trm, String userName)
            throws RootException {
        throw new RootException("Not implemented");
    }

    public boolean doesUserExist(UserTransaction trm, String username)
            throws RootException {
        try {
            return VKCUserSerializer.isUserExistent(username);
        }
        catch (Throwable ex) {
            throw new RootException(ex);
        }
    }

    public void setPassword(UserTransaction trm, String username,
            String password) throws RootException {
        throw new RootException("Not implemented");
    }

    public String getUserRealName(UserTransaction trm, String username)
            throws RootException {
        VKCUser user = getVKCUser(username);
        // Joins first and last name with one space, as they are stored.
        return user.getFirstname() + " " + user.getLastname();
    }

    public String getUserEMailAddress(UserTransaction trm, String username)
            throws RootException {
        return getVKCUser(username).getEmail();
    }

    public void moveGroup(UserTransaction trm, String arg1, String arg2,
            String arg3) throws RootException {
        throw new RootException("Not yet implemented!");
    }

    public void moveUser(UserTransaction trm, String arg1, String arg2,
            String arg3) throws RootException {
        throw new RootException("Not yet implemented!");
    }

    public void createUser(UserTransaction trm, String arg1, String arg2,
            String arg3, String arg4, String arg5, String arg6)
            throws RootException {
        throw new RootException("Not yet implemented!");
    }

    public void updateUser(UserTransaction trm, String arg1, String arg2,
            String arg3, String arg4) throws RootException {
        throw new RootException("Not yet implemented!");
    }

    public String getUserFirstName(UserTransaction trm, String username)
            throws RootException {
        return getVKCUser(username).getFirstname();
    }

    public String getUserLastName(UserTransaction trm, String username)
            throws RootException {
        return getVKCUser(username).getLastname();
    }

    /**
     * Shared lookup for the per-user getters and the membership check, wrapping any Throwable from
     * the serializer into RootException.
     */
    private VKCUser getVKCUser(String username) throws RootException {
        try {
            return VKCUserSerializer.retrieveUser(username);
        }
        catch (Throwable ex) {
            throw new RootException(ex);
        }
    }

    public List getAllImmediateSubgroups(UserTransaction trm, String arg1)
            throws RootException {
        throw new RootException("Not yet implemented!");
    }

    public List getAllImmediateUsers(UserTransaction trm, String groupName)
            throws RootException {
        throw new RootException("Not implemented");
    }

    public void removeGroupTree(UserTransaction trm, String groupName)
            throws RootException {
        throw new RootException("Not implemented");
    }

    public void removeUsersFromGroupTree(UserTransaction trm, String groupName)
            throws RootException {
        throw new RootException("Not implemented");
    }
}
