package vkc.administration.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.bean.GroupInfo;
import vkc.view.bean.GroupInfoRange;
import vkc.view.bean.UserInfo;
import vkc.view.form.BasicActionForm;

/**
 * Form validation: No further validation required.
 */
public final class GroupListForm extends BasicActionForm {

    // Indicates, that the group list will be sorted by groupname ascending
    public static final int SORT_NAME_UP = 1;
    
    // Indicates, that the group list will be sorted by groupname descending
    public static final int SORT_NAME_DOWN = 2;
    
    // Indicates, that the group list will be sorted by description ascending
    public static final int SORT_DESCRIPTION_UP = 3;
    
    // Indicates, that the group list will be sorted by description descending
    public static final int SORT_DESCRIPTION_DOWN = 4;
    
    // Indicates, that the group list will be sorted by account status ascending
    public static final int SORT_ACCOUNTSTATUS_UP = 5;
    
    // Indicates, that the group list will be sorted by account status descending
    public static final int SORT_ACCOUNTSTATUS_DOWN = 6;
    
    // Indicates, that the group list will be sorted by creator ascending
    public static final int SORT_CREATOR_UP = 7;
    
    // Indicates, that the group list will be sorted by creator descending
    public static final int SORT_CREATOR_DOWN = 8;
    
    // Indicates, that the group list will be sorted by creation date ascending
    public static final int SORT_CREATED_UP = 9;
    
    // Indicates, that the group list will be sorted by creation date descending
    public static final int SORT_CREATED_DOWN = 10;
    
    // Indicates, that the group list will be sorted by member count ascending
    public static final int SORT_COUNTMEMBERS_UP = 11;
    
    // Indicates, that the group list will be sorted by member count descending
    public static final int SORT_COUNTMEMBERS_DOWN = 12;
    
    // Array of all groupInfos of database (or for one dedicated administrator).
    private GroupInfo[] groupInfos = null;
    
    // A HashMap that holds all group ranges for each page index.
    private HashMap ranges = new HashMap();
    
    // Number of all groups stored in database (or created by one dedicated administrator).
    private Integer allGroupsCount = new Integer(0);
    
    // Number of groups for each page.
    private Integer groupsPerPage = new Integer(10);
    
    // Current index within group info array. The first index of the currently visible group infos.
    private Integer listIndex = new Integer(0);
    
    // Value for sorting. GroupInfos will be sorted by groupname ascending initially.
    private Integer sortMode = new Integer(SORT_NAME_UP);
    
    // List of all selected group ids (for list commands).
    private Integer[] selectedIds = new Integer[0];

    // Current content of the search box.
    private String searchQuery = "";
    
    // Selects command button if pressed.
    private String selectedCmdAction = "noaction";

    /**
     * Resets the attribute values of the form.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Only the loaded list, the sort mode and the command are cleared. listIndex,
        // groupsPerPage, searchQuery and selectedIds keep their values.
        super.reset(mapping, request);
        // Clearing the cache makes the next getGroupInfos call query the database again.
        this.groupInfos = null;
        this.sortMode = new Integer(SORT_NAME_UP);
        this.selectedCmdAction = "noaction";
    }

    /**
     * @return Array of all existent groupInfo instances.
     */
    public GroupInfo[] getGroupInfos() throws DBException {
        // The list is loaded once and cached in groupInfos. reset and setGroupInfos(null) are what
        // force a reload, and every paging getter goes through here.
        if (groupInfos == null) {
            groupInfos = new GroupInfo[0];
            // The count starts at 0, so a user with neither admin nor dedicated-admin rights sees
            // an empty list and a count of 0.
            setAllGroupsCount(new Integer(0));
            if (getUser().hasAdminPrivileges()) {
                // User has all privileges and can view all groups.
                setAllGroupsCount(new Integer(
                        VKCGroupSerializer.getAllGroupsCount()));
                // A count of 0 skips the retrieval queries and leaves the empty array in place.
                if (getAllGroupsCount().intValue() > 0) {
                    if (isEmpty(getSearchQuery())) {
                        // No search string given, get all group infos.
                        groupInfos = (GroupInfo[]) VKCGroupSerializer
                                .retrieveGroupInfos().toArray(new GroupInfo[0]);
                    } else {
                        // Search string given, retrieve groups that match the search condition.
                        String[] xqueries = getDatabaseXmlEntityQueries();
                        // The plain wildcard query always comes first, followed by the XML entity
                        // variants.
                        String[] queries = new String[1 + xqueries.length];
                        queries[0] = getDatabaseQuery();
                        for (int i=0;i<xqueries.length;i++) {
                            queries[i+1] = xqueries[i];
                        }
                        groupInfos = (GroupInfo[]) VKCGroupSerializer
                                .retrieveGroupInfosByQueries(queries).toArray(
                                        new GroupInfo[0]);
                    }
                }
            } else if (getUser().isDedicatedGroupsAdmin()) {
                // User has limited privileges as dedicated groups admin.
                setAllGroupsCount(new Integer(
                        VKCGroupSerializer
                                .getAllGroupsCountByCreator(getUser().getUserId())));
                if (getAllGroupsCount().intValue() > 0) {
                    if (isEmpty(getSearchQuery())) {
                        // No search string given, get all group infos.
                        groupInfos = (GroupInfo[]) VKCGroupSerializer
                                .retrieveGroupInfosByCreator(getUser()
                                        .getUserId()).toArray(new GroupInfo[0]);
                    } else {
                        // Search string given, retrieve groups that match the search condition.
                        String[] xqueries = getDatabaseXmlEntityQueries();
                        String[] queries = new String[1 + xqueries.length];
                        queries[0] = getDatabaseQuery();
                        for (int i=0;i<xqueries.length;i++) {
                            queries[i+1] = xqueries[i];
                        }


						// Dedicated group admins only ever get groups whose creator is their own
						// user id, with or without a search.
						groupInfos = (GroupInfo[]) VKCGroupSerializer
                                .retrieveGroupInfosByCreatorAndQueries(
                                        getUser().getUserId(), queries)

                                .toArray(new GroupInfo[0]);
                    }
                }
            }
            // Sorting happens once when the list is loaded, so changing sortMode takes effect only
            // after groupInfos is cleared.
            sort(groupInfos, getSortMode());
        }
        return groupInfos;
    }

    /**
     * Sorts groupInfos depending on the given sort mode.
     * 
     * @param groupInfos Array of GroupInfos.
     * @param sortMode This argument can indicate, that the list will be sorted
     *                 by groupname or description.
     */
    private void sort(GroupInfo[] groupInfos, Integer sortMode)
            throws DBException {
        int mode = sortMode.intValue();
        Comparator c = null;
        // Collation follows the current user's locale, so the order of names depends on that
        // user's language.
        final Collator collator = Collator.getInstance(getUser().getLanguage()
                .getLocale());
        if (mode == SORT_NAME_UP) {
            c = new Comparator() {
                public int compare(Object o1, Object o2) {
                    GroupInfo g1 = (GroupInfo) o1;
                    GroupInfo g2 = (GroupInfo) o2;

                    // Names are decoded from XML entities before collation, so encoded characters
                    // sort by the character they represent rather than by their "&#" markup.
                    final CollationKey key1 = collator
                            .getCollationKey(VKCStringUtils
                                    .decodeXmlEntities(g1.getName()));
                    final CollationKey key2 = collator
                            .getCollationKey(VKCStringUtils
                                    .decodeXmlEntities(g2.getName()));
                    return key1.compareTo(key2);
                }
            };
        } else if (mode == SORT_NAME_DOWN) {
            c = new Comparator() {
                public int compare(Object o1, Object o2) {
                    GroupInfo g1 = (GroupInfo) o1;
                    GroupInfo g2 = (GroupInfo) o2;

                    final CollationKey key1 = collator
                            .getCollationKey(VKCStringUtils
                                    .decodeXmlEntities(g1.getName()));
                    final CollationKey key2 = collator
                            .getCollationKey(VKCStringUtils
                                    .decodeXmlEntities(g2.getName()));
                    return key2.compareTo(key1);

                }
            };
        } else if (mode == SORT_DESCRIPTION_UP) {
            c = new Comparator() {
                public int compare(Object o1, Object o2) {
                    GroupInfo g1 = (GroupInfo) o1;
                    GroupInfo g2 = (GroupInfo) o2;

                    final CollationKey key1 = collator
                            .getCollationKey(VKCStringUtils
                                    .decodeXmlEntities(g1.getDescription()));
                    final CollationKey key2 = collator
                            .getCollationKey(VKCStringUtils
                                    .decodeXmlEntities(g2.getDescription()));
                    return key1.compareTo(key2);

                }
            };
        } else if (mode == SORT_DESCRIPTION_DOWN) {
            c = new Comparator() {
                public int compare(Object o1, Object o2) {
                    GroupInfo g1 = (GroupInfo) o1;
                    GroupInfo g2 = (GroupInfo) o2;

                    final CollationKey key1 = collator
                            .getCollationKey(VKCStringUtils
                                    .decodeXmlEntities(g1.getDescription()));
                    final CollationKey key2 = collator
                            .getCollationKey(VKCStringUtils
                                    .decodeXmlEntities(g2.getDescription()));
                    return key2.compareTo(key1);

                }
            };
        } else if (mode == SORT_ACCOUNTSTATUS_UP) {
            c = new Comparator() {
                public int compare(Object o1, Object o2) {
                    GroupInfo g1 = (GroupInfo) o1;
                    GroupInfo g2 = (GroupInfo) o2;
                    int g1Value = g1.isGroupValid() ? 1 : 0;
                    int g2Value = g2.isGroupValid() ? 1 : 0;
                    // Ascending puts groups where isGroupValid is false (0) before valid ones (1).
                    return (g1Value > g2Value ? 1 : (g1Value < g2Value ? -1 : 0));
                }
            };
        } else if (mode == SORT_ACCOUNTSTATUS_DOWN) {
            c = new Comparator() {
                public int compare(Object o1, Object o2) {
                    GroupInfo g1 = (GroupInfo) o1;
                    GroupInfo g2 = (GroupInfo) o2;

                    int g1Value = g1.isGroupValid() ? 1 : 0;
                    int g2Value = g2.isGroupValid() ? 1 : 0;
                    return (g1Value < g2Value ? 1 : (g1Value > g2Value ? -1 : 0));
                }
            };
        } else if (mode == SORT_CREATOR_UP) {
            final HashMap groups = getAllUserInfos();
            c = new Comparator() {
                public int compare(Object o1, Object o2) {
                    GroupInfo g1 = (GroupInfo) o1;
                    GroupInfo g2 = (GroupInfo) o2;

                    String k1 = g1.getCreatorId() == null ? "" : g1
                            .getCreatorId().toString();
                    String k2 = g2.getCreatorId() == null ? "" : g2
                            .getCreatorId().toString();

                    // Creators that are missing from the user map, including a null creator id
                    // mapped to "", sort before all known creators when ascending. If both are
                    // missing, the group names decide.
                    UserInfo c1 = (UserInfo) groups.get(k1);
                    UserInfo c2 = (UserInfo) groups.get(k2);

                    if (c1 == null && c2 == null) {
                        final CollationKey key1 = collator
                                .getCollationKey(VKCStringUtils
                                        .decodeXmlEntities(g1.getName()));
                        final CollationKey key2 = collator
                                .getCollationKey(VKCStringUtils
                                        .decodeXmlEntities(g2.getName()));
                        return key1.compareTo(key2);
                    } else if (c1 == null) {
                        return -1;
                    } else if (c2 == null) {
                        return 1;
                    } else {
                        final CollationKey key1 = collator
                                .getCollationKey(VKCStringUtils
                                        .decodeXmlEntities(c1.getUsername()));
                        final CollationKey key2 = collator
                                .getCollationKey(VKCStringUtils
                                        .decodeXmlEntities(c2.getUsername()));
                        return key1.compareTo(key2);
                    }
                }
            };
        } else if (mode == SORT_CREATOR_DOWN) {
            final HashMap users = getAllUserInfos();
            c = new Comparator() {
                public int compare(Object o1, Object o2) {
                    GroupInfo g1 = (GroupInfo) o1;
                    GroupInfo g2 = (GroupInfo) o2;

                    String k1 = g1.getCreatorId() == null ? "" : g1
                            .getCreatorId().toString();
                    String k2 = g2.getCreatorId() == null ? "" : g2
                            .getCreatorId().toString();

                    UserInfo c1 = (UserInfo) users.get(k1);
                    UserInfo c2 = (UserInfo) users.get(k2);

                    if (c1 == null && c2 == null) {
                        final CollationKey key1 = collator
                                .getCollationKey(VKCStringUtils
                                        .decodeXmlEntities(g1.getName()));
                        final CollationKey key2 = collator
                                .getCollationKey(VKCStringUtils
                                        .decodeXmlEntities(g2.getName()));
                        return key2.compareTo(key1);
                    } else if (c1 == null) {
                        // Descending reverses every branch, so groups with unknown creators come
                        // last and ties between them fall back to descending names.
                        return 1;
                    } else if (c2 == null) {
                        return -1;
                    } else {
                        final CollationKey key1 = collator
                                .getCollationKey(VKCStringUtils
                                        .decodeXmlEntities(c1.getUsername()));
                        final CollationKey key2 = collator
                                .getCollationKey(VKCStringUtils
                                        .decodeXmlEntities(c2.getUsername()));
                        return key2.compareTo(key1);
                    }
                }
            };
        } else if (mode == SORT_CREATED_UP) {
            c = new Comparator() {
                public int compare(Object o1, Object o2) {
                    GroupInfo g1 = (GroupInfo) o1;
                    GroupInfo g2 = (GroupInfo) o2;
                    if (g1.getCreated() == null && g2.getCreated() == null) {
                        final CollationKey key1 = collator
                                .getCollationKey(VKCStringUtils
                                        .decodeXmlEntities(g1.getName()));
                        final CollationKey key2 = collator
                                .getCollationKey(VKCStringUtils
                                        .decodeXmlEntities(g2.getName()));
                        return key1.compareTo(key2);
                    } else if (g1.getCreated() == null) {
                        return -1;
                    } else if (g2.getCreated() == null) {
                        return 1;
                    } else {
                        return (g1.getCreated().after(g2.getCreated()) ? 1
                                : (g1.getCreated().before(g2.getCreated()) ? -1 : 0));
                    }
                }
            };
        } else if (mode == SORT_CREATED_DOWN) {
            c = new Comparator() {
                public int compare(Object o1, Object o2) {
                    GroupInfo g1 = (GroupInfo) o1;
                    GroupInfo g2 = (GroupInfo) o2;
                    if (g1.getCreated() == null && g2.getCreated() == null) {
                        final CollationKey key1 = collator
                                .getCollationKey(VKCStringUtils
                                        .decodeXmlEntities(g1.getName()));
                        final CollationKey key2 = collator
                                .getCollationKey(VKCStringUtils
                                        .decodeXmlEntities(g2.getName()));
                        return key2.compareTo(key1);
                    } else if (g1.getCreated() == null) {
                        return 1;
                    } else if (g2.getCreated() == null) {
                        return -1;
                    } else {
                        return (g1.getCreated().before(g2.getCreated()) ? 1
                                : (g1.getCreated().after(g2.getCreated()) ? -1 : 0));
                    }
                }
            };
        } else if (mode == SORT_COUNTMEMBERS_UP) {
            c = new Comparator() {
                public int compare(Object o1, Object o2) {
                    GroupInfo g1 = (GroupInfo) o1;
                    GroupInfo g2 = (GroupInfo) o2;
                    // Equal member counts are ordered by group name, giving a stable order within
                    // the same count.
                    if (g1.getCountMembers() == g2.getCountMembers()) {
                        final CollationKey key1 = collator
                                .getCollationKey(VKCStringUtils
                                        .decodeXmlEntities(g1.getName()));
                        final CollationKey key2 = collator
                                .getCollationKey(VKCStringUtils
                                        .decodeXmlEntities(g2.getName()));
                        return key1.compareTo(key2);
                    } else {
                        return (g1.getCountMembers() > g2.getCountMembers() ? 1
                                : -1);
                    }
                }
            };
        } else if (mode == SORT_COUNTMEMBERS_DOWN) {
            c = new Comparator() {
                public int compare(Object o1, Object o2) {
                    GroupInfo g1 = (GroupInfo) o1;
                    GroupInfo g2 = (GroupInfo) o2;
                    if (g1.getCountMembers() == g2.getCountMembers()) {
                        final CollationKey key1 = collator
                                .getCollationKey(VKCStringUtils
                                        .decodeXmlEntities(g1.getName()));
                        final CollationKey key2 = collator
                                .getCollationKey(VKCStringUtils
                                        .decodeXmlEntities(g2.getName()));
                        return key2.compareTo(key1);
                    } else {
                        return (g1.getCountMembers() < g2.getCountMembers() ? 1
                                : -1);
                    }
                }
            };
        }
        Arrays.sort(groupInfos, c);
    }

    /**
     * @return All existent userInfo instances as hashmap with the
     *         userId as key and the corresponding userInfo as value. This
     *         function is required, because the group list can be sorted by the
     *         creator's name. Therefore we need to retrieve every userInfo
     *         instance by its userId.
     */
    private HashMap getAllUserInfos() throws DBException {
        HashMap users = new HashMap();
        List userInfos = VKCUserSerializer.retrieveUserInfos();
        for (int i = 0; i < userInfos.size(); i++) {
            UserInfo u = (UserInfo) userInfos.get(i);
            // The key is the user id as a string, which is the same form the creator comparators
            // build from getCreatorId.
            users.put(u.getUserId().toString(), u);
        }
        return users;
    }

    /**
     * Sets a new array of groupInfo instances.
     * @param infos the new groupInfo array.
     */
    public void setGroupInfos(GroupInfo[] infos) {
        this.groupInfos = infos;
    }

    /**
     * @return Returns the number of all existent group accounts.
     */
    public Integer getAllGroupsCount() {
        return allGroupsCount;
    }

    /**
     * Sets the number of all existent group accounts.
     * @param i the number of all existent group accounts.
     */
    public void setAllGroupsCount(Integer i) {
        this.allGroupsCount = i;
    }

    /**
     * @return Returns the sort mode (sort by creator, description, name,
     *         accountstatus).
     */
    public Integer getSortMode() {
        return sortMode;
    }

    /**
     * Sets the new sort mode (sort by creator, description, name).
     * @param i the new sort mode.
     */
    public void setSortMode(Integer i) {
        this.sortMode = i;
    }

    /**
     * @return Number of groups for a single page.
     */
    public Integer getGroupsPerPage() {
        return groupsPerPage;
    }

    /**
     * Sets the number of groups for a single page.
     * @param i the number of groups for a single page.
     */
    public void setGroupsPerPage(Integer i) {
        this.groupsPerPage = i;
    }

    /**
     * @return Returns the number of all group info objects.
     */
    public Integer getNumberOfGroupInfos() throws DBException {
        return new Integer(getGroupInfos().length);
    }

    /**
     * @return The number of visible pages (The required number of list pages
     *         for displaying all group info instances).
     */
    public Integer getGroupInfoPageCount() throws DBException {
        double pageCount = getGroupInfos().length;
        pageCount /= getGroupsPerPage().intValue();
        // Rounds up so that a partial last page counts: 23 groups at 10 per page gives 2.3 and
        // then 3 pages. No groups gives 0 pages.
        pageCount = Math.ceil(pageCount);
        return new Integer((int) pageCount);
    }

    /**
     * @return Integer values, that represent the indices of all pages.
     */
    public Integer[] getPageIndices() throws DBException {
        ArrayList list = new ArrayList();
        // Side effect: rebuilds the page ranges used by getRangeValue, so that method only returns
        // values after this one has run for the current list.
        ranges.clear();
        for (int i = 0; i < getGroupInfoPageCount().intValue(); i++) {

            // Page indices are array offsets rather than page numbers. With 23 groups and 10 per
            // page the result is 0, 10 and 20.
            Integer index = new Integer(i * getGroupsPerPage().intValue());
            ranges.put(index, getVisibleGroupInfoRanges(index));

            list.add(index);
        }
        return (Integer[]) list.toArray(new Integer[list.size()]);
    }

    /**
     * @return Index within group info array. The first index of the
     *         currently visible group infos.
     */
    public Integer getListIndex() {
        return listIndex;

    }

    /**
     * Sets the new index within group info array. The first index of the
     * currently visible group infos.
     * @param i the index within group info array.
     */
    public void setListIndex(Integer i) {
        this.listIndex = i;
    }

    /**
     * @return Returns a list of all selected group ids (for list commands).
     */
    public Integer[] getSelectedIds() {
        return selectedIds;
    }

    /**
     * Sets the list of all selected group ids of a list.
     * @param integers the list of all selected group ids of a list.
     */
    public void setSelectedIds(Integer[] integers) {
        if (integers == null) {
            // A null from the request is stored as an empty array, so callers can iterate without
            // a null check.
            this.selectedIds = new Integer[0];
        } else {
            this.selectedIds = integers;
        }
    }

    /**
     * @return Array of currently visible groupInfo instances depending on the
     *         selected page index and groups per page.
     */
    public GroupInfo[] getVisibleGroupInfos() throws DBException {
        int sourcepos = getListIndex();

        // A stale list index, for example after a new search returned fewer groups, falls back to
        // the first page instead of copying past the end.
        if (sourcepos >= getGroupInfos().length) {
            sourcepos = 0;
            setListIndex(new Integer(sourcepos));
        }
        int length = getGroupsPerPage();
        // The last page is shortened to what remains: 23 groups with index 20 and 10 per page
        // gives a length of 3. With no groups, sourcepos is 0 and the length is 0, so an empty
        // array is returned and the copy is skipped.
        if (sourcepos + getGroupsPerPage().intValue() > getGroupInfos().length) {
            length = getGroupInfos().length - sourcepos;
        }
        GroupInfo[] visibleGroupInfos = new GroupInfo[length];

        if (getGroupInfos().length > 0) {
            // Copy all visible groupInfos (within a specific range) of whole
            // group info array to new array for jsp page rendering.
            System.arraycopy(getGroupInfos(), sourcepos, visibleGroupInfos, 0,
                    visibleGroupInfos.length);
        }
        return visibleGroupInfos;
    }

    /**
     * @return Number of read groupInfos. In most cases this value
     *         should be less than getGroupsPerPage() value.
     */
    public Integer getVisibleGroupInfoSizes() throws DBException {
        return new Integer(getVisibleGroupInfos().length);
    }

    /**
     * @return Range of first and last group info on visible page.
     */
    public GroupInfoRange getVisibleGroupInfoRanges(Integer pageIndex)
            throws DBException {
        int fromIndex = pageIndex.intValue();
        int toIndex = fromIndex + (getGroupsPerPage().intValue() - 1);
        GroupInfo[] groupInfos = getGroupInfos();
        // On a partial last page this is the index of the last group within that page. With 23
        // groups and 10 per page, page index 20 gives toIndex 29, which is past the end, so
        // endIndex is 23 % 10 - 1 = 2 and toIndex becomes 22. When the count divides evenly, the
        // last page never exceeds the array, so the -1 from an exact division is not used.
        int endIndex = (groupInfos.length % getGroupsPerPage().intValue()) - 1;
        if (toIndex >= groupInfos.length) {
            toIndex = fromIndex + endIndex;
        }
        // pageIndex must be a valid offset into the array; getPageIndices only passes offsets
        // below the group count.
        GroupInfo fromGroup = groupInfos[fromIndex];
        GroupInfo toGroup = groupInfos[toIndex];
        return new GroupInfoRange(fromGroup, toGroup);
    }

    /**
     * @param key The pageIndex key. The page indices are stored in map with
     *            this key value.
     * @return Range of all visible group infos.
     */
    public Object getRangeValue(String key) {
        // The key must be a decimal page offset, otherwise Integer.valueOf throws
        // NumberFormatException. An unknown offset returns null.
        return ranges.get(Integer.valueOf(key));
    }

    /**
     * @return Returns the name of the selected command button.
     */
    public String getSelectedCmdAction() {
        return this.selectedCmdAction;
    }

    /**
     * Sets the new command button selection for the main menu.
     * @param s the new command button selection.
     */
    public void setSelectedCmdAction(String s) {
        this.selectedCmdAction = s;
    }

    /**
     * @return String to search for matching groups.
     */
    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * Sets a new search string to search for matching groups.
     * @param s the search string to search for matching groups.
     */
    public void setSearchQuery(String s) {
        // Every search string is normalized before it is stored, and the query builders and the
        // edit link both read that normalized value.
        this.searchQuery = StringUtils.normalize(s);
    }

    /** 
     * @return SQL compatible query for search in database.
     */
    private String getDatabaseQuery() {
        // An empty search needs no query; getGroupInfos then uses the unfiltered retrieval
        // instead.
        if (isEmpty(getSearchQuery())) {
            return "";
        }
        String query = VKCStringUtils
                .filterUnicodeChars(clearAloneEscapeChars(getSearchQuery()));
        // Literal '%' and '_' typed by the user are escaped before the wildcard mapping below.
        // Otherwise they would act as SQL wildcards, and the '%' and '_' produced from '*' and '?'
        // could not be told apart from them.
        query = StringUtils.replaceToken(query, "%", "\\%");
        query = StringUtils.replaceToken(query, "_", "\\_");
        // Order matters here. Unescaped '*' and '?' first become the SQL wildcards '%' and '_',
        // and only then are escaped "\*" and "\?" turned back into plain '*' and '?'. For example,
        // "a*b\*c" becomes "a%b*c".
        query = replaceLiterals(query, "*", "%");
        query = replaceLiterals(query, "?", "_");
        query = replaceLiterals(query, "\\*", "*");
        query = replaceLiterals(query, "\\?", "?");
        return query;
    }

    /** 
     * @return SQL compatible queries (with '?' matching XML encoded chars) for search in database.
     */
    private String[] getDatabaseXmlEntityQueries() {
        if (isEmpty(getSearchQuery())) {
            return new String[0];
        }
        // Five variants are built, one per possible digit count of an entity; the caller puts them
        // after the plain query from getDatabaseQuery.
        String[] queries = new String[5];
        String query = VKCStringUtils
                .filterUnicodeChars(clearAloneEscapeChars(getSearchQuery()));
        query = StringUtils.replaceToken(query, "%", "\\%");
        query = StringUtils.replaceToken(query, "_", "\\_");
        query = replaceLiterals(query, "*", "%");
        // Each query maps an unescaped '?' to "&#" followed by one to five '_' and ';'. For i = 2
        // this gives "&#___;". A single-character wildcard then also matches a character stored as
        // a numeric XML entity of one to five digits.
        for (int i = 0; i < queries.length; i++) {
        	String replacement = "&#";
        	for (int j=0;j<i+1;j++) {
        		replacement += "_";
        	}
        	replacement += ";";
            queries[i] = replaceLiterals(query, "?", replacement);
            // Unescaping runs after the '?' replacement so that escaped "\?" stays a literal '?'
            // in every variant.
            queries[i] = replaceLiterals(queries[i], "\\*", "*");
            queries[i] = replaceLiterals(queries[i], "\\?", "?");
            queries[i] = queries[i];
        }
        return queries;
    }

    /**
     * @return String with alone existent '\' chars removed.
     */
    private String clearAloneEscapeChars(String str) {
        StringBuffer sb = new StringBuffer();
        int index = 0;
        while (true) {
            index = str.indexOf("\\");
            if (index < 0) {
                sb.append(str);
                return sb.toString();
            } else if (str.startsWith("*", index + 1)
                    || str.startsWith("?", index + 1)
                    || str.startsWith("\\", index + 1)) {
                // Skipping both characters of the pair stops a doubled backslash from being reread
                // as the start of a new escape.
                sb.append(str.substring(0, index + 2));
                str = str.substring(index + 2);
            } else {
                sb.append(str.substring(0, index));
                str = str.substring(index + 1);
            }
        }
    }

    /**
     * @param str The parameter string.
     * @param literal Find for this char and replace all occurens of it by
     *            specific replacement char or string.
     * @param replacement Replacement string. Every literal will be replaced by
     *            this value if the literal is not escaped.
     * @return String with replaced characters. Escaped characters were not
     *         replaced.
     */
    private String replaceLiterals(String str, String literal,
            String replacement) {
        StringBuffer sb = new StringBuffer();
        int index = 0, escapeCount;
        while (true) {
            index = str.indexOf(literal);
            if (index < 0) {
                sb.append(str);
                return sb.toString();
            } else {
                escapeCount = 0;
                // The literal counts as escaped only when it is preceded by an odd number of
                // backslashes. In "\\*" the two backslashes escape each other, so the '*' is still
                // replaced.
                for (int i = index - 1; i >= 0; i--) {
                    if (str.charAt(i) == '\\') {
                        escapeCount++;
                    } else {
                        break;
                    }
                }
                if (escapeCount % 2 == 1) {
                    // Escaped occurrences are copied unchanged, backslashes included; the later
                    // "\*" and "\?" passes remove those backslashes.
                    sb.append(str.substring(0, index + literal.length()));
                } else {
                    sb.append(str.substring(0, index));
                    sb.append(replacement);
                }
                str = str.substring(index + literal.length());
            }
        }
    }

    /**
     * A link to edit group.
     * @return The link to the editGroup with current back button.
     */
    public String getEditGroupLink() {
        String currentLink = "/groupList.do?";
        currentLink += "action.search.redirect=true";
        currentLink += "&listIndex=" + getListIndex();
        currentLink += "&sortMode=" + getSortMode();
        currentLink += "&groupsPerPage=" + getGroupsPerPage();
        // The search text is Base64 encoded so that characters such as '&' and '=' in it cannot
        // split the parameters of the return link.
        currentLink += "&searchQuery="
                + VKCStringUtils.base64Encode(getSearchQuery());
        // The complete list link, holding page, sort mode, page size and search, is Base64 encoded
        // into redirect so that the edit page can return to the same list view.
        return "/editGroup.do?initialize=true&redirect="
                + VKCStringUtils.base64Encode(currentLink);
    }

    /**
     * Indicates, that groups will be sorted by group names (SORT_NAME_UP or
     * SORT_NAME_DOWN).
     * @return true if groups will be sorted by their name, else false.
     */
    public boolean getSortByName() {
        if (getSortMode().intValue() == SORT_NAME_UP
                || getSortMode().intValue() == SORT_NAME_DOWN) {
            return true;
        }
        return false;
    }

    /**
     * Indicates, that groups will be sorted by group description
     * (SORT_DESCRIPTION_UP or SORT_DESCRIPTION_DOWN).
     * @return true if groups will be sorted by their description, else false.
     */
    public boolean getSortByDescription() {
        if (getSortMode().intValue() == SORT_DESCRIPTION_UP
                || getSortMode().intValue() == SORT_DESCRIPTION_DOWN) {
            return true;
        }
        return false;
    }

    /**
     * Indicates, that groups will be sorted by group accountstatus
     * (SORT_ACCOUNTSTATUS_UP or SORT_ACCOUNTSTATUS_DOWN).
     * @return true if groups will be sorted by their accountstatus, else false.
     */
    public boolean getSortByAccountStatus() {
        if (getSortMode().intValue() == SORT_ACCOUNTSTATUS_UP
                || getSortMode().intValue() == SORT_ACCOUNTSTATUS_DOWN) {
            return true;
        }
        return false;
    }

    /**
     * Indicates, that groups will be sorted by group creator's username
     * (SORT_CREATOR_UP or SORT_CREATOR_DOWN).
     * @return true if groups will be sorted by their creator, else false.
     */
    public boolean getSortByCreator() {
        if (getSortMode().intValue() == SORT_CREATOR_DOWN
                || getSortMode().intValue() == SORT_CREATOR_UP) {
            return true;
        }
        return false;
    }

    /**
     * Indicates, that groups will be sorted by group creation date
     * (SORT_CREATED_UP or SORT_CREATED_DOWN).
     * @return true if groups will be sorted by their creation date, else false.
     */
    public boolean getSortByCreated() {
        if (getSortMode().intValue() == SORT_CREATED_DOWN
                || getSortMode().intValue() == SORT_CREATED_UP) {
            return true;
        }
        return false;
    }

    /**
     * Indicates, that groups will be sorted by group member count
     * (SORT_COUNTMEMBERS_UP or SORT_COUNTMEMBERS_DOWN).
     * @return true if groups will be sorted by their member count, else false.
     */
    public boolean getSortByCountMembers() {
        if (getSortMode().intValue() == SORT_COUNTMEMBERS_DOWN
                || getSortMode().intValue() == SORT_COUNTMEMBERS_UP) {
            return true;
        }
        return false;
    }
}
