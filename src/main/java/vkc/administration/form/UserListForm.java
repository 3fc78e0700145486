/*
 * Backs the administration user list page: it loads the users the current administrator may see,
 * sorts them, splits them into pages and builds links back to the list. The first call to
 * getUserInfos queries the user serializer, with or without a search pattern, and caches the
 * sorted array until reset or setUserInfos replaces it. Every paging method (getVisibleUserInfos,
 * getUserInfoPageCount, getPageIndices, getVisibleUserInfoRanges) works on that cached array
 * together with listIndex and usersPerPage. getPageIndices fills the ranges map that getRangeValue
 * reads, so a page must call it first. The user's wildcard search text is turned into database
 * match patterns by getDatabaseQuery and getDatabaseXmlEntityQueries.
 */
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

import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.bean.UserInfo;
import vkc.view.bean.UserInfoRange;
import vkc.view.form.BasicActionForm;

public final class UserListForm extends BasicActionForm {

	/**
	 * Sort mode codes compared against sortMode in sort and the getSortBy methods; each field has
	 * an UP (ascending) and a DOWN (descending) code, and numbers not listed here match no
	 * comparator branch.
	 */
	public static final int SORT_USERNAME_UP = 1;
	public static final int SORT_USERNAME_DOWN = 2;
	public static final int SORT_FIRSTNAME_UP = 3;
	public static final int SORT_FIRSTNAME_DOWN = 4;
	public static final int SORT_LASTNAME_UP = 5;
	public static final int SORT_LASTNAME_DOWN = 6;
	public static final int SORT_ACCOUNTSTATUS_UP = 7;
	public static final int SORT_ACCOUNTSTATUS_DOWN = 8;
	public static final int SORT_PWDCHANGED_UP = 11;
	public static final int SORT_PWDCHANGED_DOWN = 12;
	public static final int SORT_CREATOR_UP = 15;
	public static final int SORT_CREATOR_DOWN = 16;
	public static final int SORT_CREATED_UP = 17;
	public static final int SORT_CREATED_DOWN = 18;
	public static final int SORT_LASTLOGIN_UP = 19;
	public static final int SORT_LASTLOGIN_DOWN = 20;

	/**
	 * Maps a page's start index (an Integer) to the UserInfoRange of its first and last user;
	 * rebuilt by getPageIndices and read by getRangeValue.
	 */
	private HashMap ranges = new HashMap();
	/**
	 * Number of users the administrator may see before the search filter is applied, so it can be
	 * larger than the length of userInfos.
	 */
	private Integer allUsersCount = new Integer(0);

	/**
	 * Index of the first user on the current page, not a page number; with 10 per page the third
	 * page starts at 20.
	 */
	private Integer listIndex = new Integer(0);
	private Integer sortMode = new Integer(SORT_USERNAME_UP);
	private Integer usersPerPage = new Integer(10);

	private Integer[] selectedIds = new Integer[0];

	private String searchQuery = "";

	/**
	 * Default value of the command selector; reset sets it back to this.
	 */
	private String selectedCmdAction = "noaction";

	/**
	 * Holds all the user informations which can be seen by the current user.
	 */
	private UserInfo[] userInfos = null;

	// ------- other methods ------------------------------------------------
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Dropping the cache forces the next getUserInfos call to reload from the database. The
		// list index, page size and search query are left untouched here.
		super.reset(mapping, request);
		this.userInfos = null;
		this.sortMode = new Integer(SORT_USERNAME_UP);
		this.selectedCmdAction = "noaction";
	}

	/**
	 * Get all users an administrator has some privileges for.
	 * 
	 * @return Array of userInfos or empty array, if there are no visible
	 *         userinfos.
	 * @throws DBException
	 */
	public UserInfo[] getUserInfos() throws DBException {
		// Loads only once per form lifetime; later calls return the cached array, so changing the
		// search query or sort mode has no effect until reset or setUserInfos(null).
		if (this.userInfos == null) {

			// Users who are neither full admins nor dedicated user admins fall through both
			// branches and keep this empty array and a count of zero.
			this.userInfos = new UserInfo[0];

			this.setAllUsersCount(new Integer(0));

			if (getUser().hasAdminPrivileges()) {
				this.setAllUsersCount(new Integer(VKCUserSerializer
						.getAllUsersCount()));

				// When the count is zero no list query is run at all, even if a search query is
				// set.
				if (this.getAllUsersCount().intValue() > 0) {
					if (!this.isEmpty(this.getSearchQuery())) {

						// The search runs as several patterns at once: the plain pattern first,
						// followed by the five entity-encoded variants, so names stored with
						// numeric character references still match.
						String xqueries[] = this
								.getDatabaseXmlEntityQueries();
						String queries[] = new String[1 + xqueries.length];
						queries[0] = this.getDatabaseQuery();

						for (int i = 0; i < xqueries.length; i++) {
							queries[i + 1] = xqueries[i];
						}

						this.userInfos = (UserInfo[]) VKCUserSerializer
								.retrieveUserInfosByQueries(queries).toArray(
										new UserInfo[0]);
					} else {
						this.userInfos = (UserInfo[]) VKCUserSerializer
								.retrieveUserInfos().toArray(new UserInfo[0]);
					}
				}
			} else if (getUser().isDedicatedUsersAdmin()) {
				this.setAllUsersCount(new Integer(VKCUserSerializer
						.getAllUsersCountByCreator(getUser().getUserId())));

				if (this.getAllUsersCount().intValue() > 0) {
					if (!this.isEmpty(this.getSearchQuery())) {

						String xqueries[] = this
								.getDatabaseXmlEntityQueries();

						String queries[] = new String[1 + xqueries.length];
						queries[0] = this.getDatabaseQuery();

						for (int i = 0; i < xqueries.length; i++) {
							queries[i + 1] = xqueries[i];
						}

						this.userInfos = (UserInfo[]) VKCUserSerializer
								.retrieveUserInfosByCreatorAndQueries(
										getUser().getUserId(), queries)
								.toArray(new UserInfo[0]);
					} else {
						this.userInfos = (UserInfo[]) VKCUserSerializer
								.retrieveUserInfosByCreator(getUser().getUserId())
								.toArray(new UserInfo[0]);
					}
				}
			}

			// Sorts the array in place with the current sort mode; this also runs on the empty
			// array, which still needs a current user for the collator.
			sort(userInfos, this.getSortMode());
		}

		return this.userInfos;
	}

	/**
	 * Builds one comparator for the requested mode and sorts the array in place. Text fields are
	 * decoded from XML entities and compared through collation keys of the current user's locale,
	 * so stored entity text sorts like the characters it stands for.
	 */
	public void sort(UserInfo[] userInfos, Integer sortMode)
			throws DBException {
		int mode = sortMode.intValue();

		Comparator c = null;

		final Collator collator = Collator.getInstance(getUser().getLanguage()
				.getLocale());

		// Each text branch differs from its partner only in swapping key1 and key2 to reverse the
		// order.
		if (mode == SORT_USERNAME_UP) {
			c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;
					CollationKey key1 = collator.getCollationKey(VKCStringUtils
							.decodeXmlEntities(u1.getUsername()));
					CollationKey key2 = collator.getCollationKey(VKCStringUtils
							.decodeXmlEntities(u2.getUsername()));
					return key1.compareTo(key2);
				}
			};
		} else if (mode == SORT_USERNAME_DOWN) {
			c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;
					CollationKey key1 = collator.getCollationKey(VKCStringUtils
							.decodeXmlEntities(u1.getUsername()));
					CollationKey key2 = collator.getCollationKey(VKCStringUtils
							.decodeXmlEntities(u2.getUsername()));
					return key2.compareTo(key1);
				}
			};
		} else if (mode == SORT_FIRSTNAME_UP) {
			c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;
					CollationKey key1 = collator.getCollationKey(VKCStringUtils
							.decodeXmlEntities(u1.getFirstname()));
					CollationKey key2 = collator.getCollationKey(VKCStringUtils
							.decodeXmlEntities(u2.getFirstname()));
					return key1.compareTo(key2);
				}
			};
		} else if (mode == SORT_FIRSTNAME_DOWN) {
			c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;
					CollationKey key1 = collator.getCollationKey(VKCStringUtils
							.decodeXmlEntities(u1.getFirstname()));
					CollationKey key2 = collator.getCollationKey(VKCStringUtils
							.decodeXmlEntities(u2.getFirstname()));
					return key2.compareTo(key1);
				}
			};
		} else if (mode == SORT_LASTNAME_UP) {
			c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;
					CollationKey key1 = collator.getCollationKey(VKCStringUtils
							.decodeXmlEntities(u1.getLastname()));
					CollationKey key2 = collator.getCollationKey(VKCStringUtils
							.decodeXmlEntities(u2.getLastname()));
					return key1.compareTo(key2);
				}
			};
		} else if (mode == SORT_LASTNAME_DOWN) {
			c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;
					CollationKey key1 = collator.getCollationKey(VKCStringUtils
							.decodeXmlEntities(u1.getLastname()));
					CollationKey key2 = collator.getCollationKey(VKCStringUtils
							.decodeXmlEntities(u2.getLastname()));
					return key2.compareTo(key1);
				}
			};
		} else if (mode == SORT_CREATOR_UP) {
			// Fetches every user into a map keyed by user id string on each creator sort, so a
			// creator can be resolved even when the admin may not see that creator's own record.
			final HashMap users = this.getAllUserInfos();

			c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;

					// A null creator id becomes the key "", so its lookup normally yields null and
					// the user counts as having no known creator.
					String k1 = u1.getCreatorId() == null ? "" : u1
							.getCreatorId().toString();
					String k2 = u2.getCreatorId() == null ? "" : u2
							.getCreatorId().toString();
					UserInfo c1 = (UserInfo) users.get(k1);
					UserInfo c2 = (UserInfo) users.get(k2);

					// Ascending order puts users without a known creator first; when neither has
					// one they are ordered by their own username. With both known, the creators'
					// usernames decide.
					if (c1 == null && c2 == null) {
						CollationKey key1 = collator
								.getCollationKey(VKCStringUtils
										.decodeXmlEntities(u1.getUsername()));
						CollationKey key2 = collator
								.getCollationKey(VKCStringUtils
										.decodeXmlEntities(u2.getUsername()));

						return key1.compareTo(key2);
					}

					if (c1 == null) {
						return -1;
					} else if (c2 == null) {
						return 1;
					} else {
						CollationKey key1 = collator
								.getCollationKey(VKCStringUtils
										.decodeXmlEntities(c1.getUsername()));
						CollationKey key2 = collator
								.getCollationKey(VKCStringUtils
										.decodeXmlEntities(c2.getUsername()));

						return key1.compareTo(key2);
					}
				}
			};
		} else if (mode == SORT_CREATOR_DOWN) {
			final HashMap users = this.getAllUserInfos();

			c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;

					String k1 = u1.getCreatorId() == null ? "" : u1
							.getCreatorId().toString();
					String k2 = u2.getCreatorId() == null ? "" : u2
							.getCreatorId().toString();
					UserInfo c1 = (UserInfo) users.get(k1);
					UserInfo c2 = (UserInfo) users.get(k2);

					if (c1 == null && c2 == null) {
						CollationKey key1 = collator
								.getCollationKey(VKCStringUtils
										.decodeXmlEntities(u1.getUsername()));
						CollationKey key2 = collator
								.getCollationKey(VKCStringUtils
										.decodeXmlEntities(u2.getUsername()));

						return key2.compareTo(key1);
					}

					// Descending mirrors the ascending branch: users without a known creator go
					// last, and both username comparisons are reversed.
					if (c1 == null) {
						return 1;
					} else if (c2 == null) {
						return -1;
					} else {
						CollationKey key1 = collator
								.getCollationKey(VKCStringUtils
										.decodeXmlEntities(c1.getUsername()));
						CollationKey key2 = collator
								.getCollationKey(VKCStringUtils
										.decodeXmlEntities(c2.getUsername()));

						return key2.compareTo(key1);
					}
				}
			};
		} else if (mode == SORT_CREATED_UP) {
			c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;

					// Null creation dates sort before any date in ascending order, and two nulls
					// fall back to username order; dates are compared with after and before, so
					// equal timestamps return 0.
					if (u1.getCreated() == null && u2.getCreated() == null) {
						CollationKey key1 = collator
								.getCollationKey(VKCStringUtils
										.decodeXmlEntities(u1.getUsername()));
						CollationKey key2 = collator
								.getCollationKey(VKCStringUtils
										.decodeXmlEntities(u2.getUsername()));

						return key1.compareTo(key2);
					}

					if (u1.getCreated() == null) {
						return -1;
					} else if (u2.getCreated() == null) {
						return 1;
					} else {
						return u1.getCreated().after(u2.getCreated()) ? 1
								: u1.getCreated().before(u2.getCreated()) ? -1 : 0;
					}
				}
			};
		} else if (mode == SORT_CREATED_DOWN) {
			c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;

					if (u1.getCreated() == null && u2.getCreated() == null) {
						CollationKey key1 = collator
								.getCollationKey(VKCStringUtils
										.decodeXmlEntities(u1.getUsername()));
						CollationKey key2 = collator
								.getCollationKey(VKCStringUtils
										.decodeXmlEntities(u2.getUsername()));

						return key2.compareTo(key1);
					}

					// In descending order null creation dates go last and the date result is
					// inverted: an earlier date returns 1 and so moves down.
					if (u1.getCreated() == null) {
						return 1;
					} else if (u2.getCreated() == null) {
						return -1;
					} else {
						return u1.getCreated().before(u2.getCreated()) ? 1
								: u1.getCreated().after(u2.getCreated()) ? -1 : 0;
					}
				}
			};
		} else if (mode == SORT_LASTLOGIN_UP) {
			c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;

					// Users who never logged in (null most recent login) come first in ascending
					// order, ordered by username among themselves.
					if (u1.getMostRecentLogin() == null
							&& u2.getMostRecentLogin() == null) {
						CollationKey key1 = collator
								.getCollationKey(VKCStringUtils
										.decodeXmlEntities(u1.getUsername()));
						CollationKey key2 = collator
								.getCollationKey(VKCStringUtils
										.decodeXmlEntities(u2.getUsername()));

						return key1.compareTo(key2);
					}

					if (u1.getMostRecentLogin() == null) {
						return -1;
					} else if (u2.getMostRecentLogin() == null) {
						return 1;
					} else {
						return u1.getMostRecentLogin().after(
								u2.getMostRecentLogin()) ? 1
								: u1.getMostRecentLogin().before(
										u2.getMostRecentLogin()) ? -1 : 0;
					}
				}
			};
		} else if (mode == SORT_LASTLOGIN_DOWN) {
			c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;

					if (u1.getMostRecentLogin() == null
							&& u2.getMostRecentLogin() == null) {
						CollationKey key1 = collator
								.getCollationKey(VKCStringUtils
										.decodeXmlEntities(u1.getUsername()));
						CollationKey key2 = collator
								.getCollationKey(VKCStringUtils
										.decodeXmlEntities(u2.getUsername()));

						return key2.compareTo(key1);
					}

					// Descending order puts users without a login last and the most recent login
					// first.
					if (u1.getMostRecentLogin() == null) {
						return 1;
					} else if (u2.getMostRecentLogin() == null) {
						return -1;
					} else {
						return u1.getMostRecentLogin().before(
								u2.getMostRecentLogin()) ? 1
								: u1.getMostRecentLogin().after(
										u2.getMostRecentLogin()) ? -1 : 0;
					}
				}
			};
		} else if (mode == SORT_ACCOUNTSTATUS_UP) {
			c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;
					// Valid accounts map to 1 and invalid ones to 0, so ascending lists invalid
					// accounts first; there is no tie-breaker, and Arrays.sort keeps equal
					// elements in their database order.
					int u1Value = u1.isUserValid() ? 1 : 0;
					int u2Value = u2.isUserValid() ? 1 : 0;
					return u1Value > u2Value ? 1 : u1Value < u2Value ? -1 : 0;
				}
			};
		} else if (mode == SORT_ACCOUNTSTATUS_DOWN) {
			c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;
					int u1Value = u1.isUserValid() ? 1 : 0;
					int u2Value = u2.isUserValid() ? 1 : 0;
					return u1Value < u2Value ? 1 : u1Value > u2Value ? -1 : 0;
				}
			};
		} else if (mode == SORT_PWDCHANGED_DOWN) {
			c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;
					// Descending by the password changed flag: users with the flag set (1) come
					// before those without (0).
					int u1Value = u1.isPwdChanged() ? 1 : 0;
					int u2Value = u2.isPwdChanged() ? 1 : 0;
					return u1Value < u2Value ? 1 : u1Value > u2Value ? -1 : 0;
				}
			};
		} else if (mode == SORT_PWDCHANGED_UP) {
			c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;
					int u1Value = u1.isPwdChanged() ? 1 : 0;
					int u2Value = u2.isPwdChanged() ? 1 : 0;
					return u1Value > u2Value ? 1 : u1Value < u2Value ? -1 : 0;
				}
			};
		}

		Arrays.sort(userInfos, c);
	}

	/**
	 * Builds a lookup from user id string to UserInfo over all users, independent of the admin's
	 * visibility rules; used only by the creator comparators.
	 */
	private HashMap getAllUserInfos() throws DBException {
		HashMap users = new HashMap();
		List userInfos = VKCUserSerializer.retrieveUserInfos();
		for (int i = 0; i < userInfos.size(); i++) {
			UserInfo u = (UserInfo) userInfos.get(i);
			users.put(u.getUserId().toString(), u);
		}

		return users;
	}

	/**
	 * Set the userInfos of this actionBean.
	 * 
	 * @param infos
	 */
	public void setUserInfos(UserInfo[] infos) {
		// Passing null makes the next getUserInfos call reload from the database.
		this.userInfos = infos;
	}

	/**
	 * @return Returns the allUsersCount.
	 */
	public Integer getAllUsersCount() {
		return allUsersCount;
	}

	/**
	 * @param i
	 *            The allUsersCount to set.
	 */
	public void setAllUsersCount(Integer i) {
		this.allUsersCount = i;
	}

	/**
	 * @return Returns the sortMode.
	 */
	public Integer getSortMode() {
		return sortMode;
	}

	/**
	 * @param i
	 *            The sortMode to set.
	 */
	public void setSortMode(Integer i) {
		this.sortMode = i;
	}

	/**
	 * @return Returns the usersPerPage.
	 */
	public Integer getUsersPerPage() {
		return usersPerPage;
	}

	/**
	 * @param i
	 *            The usersPerPage to set.
	 */
	public void setUsersPerPage(Integer i) {
		this.usersPerPage = i;
	}

	// ------ other methods ------------------------------------------------

	/**
	 * Returns the maximum number of userInfos which can be viewed by the
	 * current user.
	 * 
	 * @return The number of userInfos which can be viewed by the current user.
	 * @throws DBException
	 */
	public Integer getNumberOfUserInfos() throws DBException {
		// Counts the users after search filtering, unlike allUsersCount, and triggers the load if
		// nothing is cached yet.
		return new Integer(this.getUserInfos().length);
	}

	/**
	 * Calculate the number of indices of pages which would be necessary to
	 * store all the userInfos.
	 * 
	 * @return The number of pages.
	 * @throws DBException
	 */
	public Integer getUserInfoPageCount() throws DBException {

		// Rounds up so a partly filled last page still counts: 23 users at 10 per page give 2.3,
		// and ceil makes that 3 pages; no users gives 0 pages.
		double pageCount = this.getUserInfos().length;
		pageCount /= this.getUsersPerPage().intValue();
		pageCount = Math.ceil(pageCount);

		return new Integer((int) pageCount);
	}

	/**
	 * Calculate the array of indices of all pages within a user list.
	 * 
	 * @return An array of indices.
	 * @throws DBException
	 */
	public Integer[] getPageIndices() throws DBException {
		ArrayList list = new ArrayList();

		// Clears and refills the page range map, so getRangeValue only answers for pages computed
		// by the latest call here.
		this.ranges.clear();

		for (int i = 0; i < this.getUserInfoPageCount().intValue(); i++) {
			// Page keys are start offsets: 23 users at 10 per page yield 0, 10 and 20.
			Integer index = new Integer(i * this.getUsersPerPage().intValue());
			this.ranges.put(index, this.getVisibleUserInfoRanges(index));

			list.add(index);
		}

		return (Integer[]) list.toArray(new Integer[list.size()]);
	}

	/**
	 * @return Returns the listIndex.
	 */
	public Integer getListIndex() {
		return listIndex;
	}

	/**
	 * @param i
	 *            The listIndex to set.
	 */
	public void setListIndex(Integer i) {
		this.listIndex = i;
	}

	/**
	 * @return Returns the selectedIds.
	 */
	public Integer[] getSelectedIds() {
		return selectedIds;
	}

	/**
	 * @param integers
	 *            The selectedIds to set.
	 */
	public void setSelectedIds(Integer[] integers) {
		// A null from request binding becomes an empty array, so callers can loop over the
		// selection without a null check.
		if (integers == null) {
			this.selectedIds = new Integer[0];
		} else {
			this.selectedIds = integers;
		}
	}

	/**
	 * Get all the visible userInfos in the current listIndex Range.
	 * 
	 * @return An array of all visible userInfos.
	 * @throws DBException
	 */
	public UserInfo[] getVisibleUserInfos() throws DBException {
		int length = this.getUsersPerPage().intValue();
		// A list index beyond the end, for example after a search shrank the list, falls back to
		// the first page.
		if (this.getListIndex().intValue() >= this.getUserInfos().length) {
			this.setListIndex(new Integer(0));
		}
		// Clips the last page: with 23 users and listIndex 20 the length becomes 23 - 20 = 3
		// instead of 10.
		if ((this.getListIndex().intValue() + this.getUsersPerPage().intValue()) > this
				.getUserInfos().length) {
			length = this.getUserInfos().length
					- this.getListIndex().intValue();
		}

		UserInfo[] visibleUserInfos = new UserInfo[length];
		// With no users the length is already 0; skipping the copy avoids reading from an empty
		// source array.
		if (this.getUserInfos().length > 0) {
			int sourcepos = this.getListIndex().intValue();
			System.arraycopy(this.getUserInfos(), sourcepos, visibleUserInfos,
					0, length);
		}

		return visibleUserInfos;
	}

	/**
	 * Get the number of all visible userInfos.
	 * 
	 * @return The number of visible userInfos.
	 * @throws DBException
	 */
	public Integer getVisibleUserInfoSizes() throws DBException {
		return new Integer(this.getVisibleUserInfos().length);
	}

	/**
	 * Get the range between the first and the last user on the page
	 * starting at the given index.
	 * 
	 * @return The visible range.
	 * @throws DBException
	 */
	public UserInfoRange getVisibleUserInfoRanges(Integer pageIndex)
			throws DBException {
		// Works out the first and last user on the page starting at pageIndex; the index must lie
		// inside the loaded list, since userInfos[fromIndex] is read directly.
		int fromIndex = pageIndex.intValue();
		int toIndex = fromIndex + (this.getUsersPerPage().intValue() - 1);

		UserInfo[] userInfos = this.getUserInfos();
		// Remainder of a partial last page minus one: 23 users at 10 per page give 23 % 10 - 1 =
		// 2.
		int endIndex = (userInfos.length % this.getUsersPerPage().intValue()) - 1;

		// Last index of all visible userInfos.
		if (toIndex >= userInfos.length) {
			// Only a last page that runs past the end is clipped: for start 20, toIndex 29 becomes
			// 20 + 2 = 22, the last valid index. When the count is an exact multiple, toIndex
			// never reaches the length, so the -1 endIndex is never used.
			toIndex = fromIndex + endIndex;
		}

		UserInfo fromUser = userInfos[fromIndex];
		UserInfo toUser = userInfos[toIndex];

		return new UserInfoRange(fromUser, toUser);
	}

	public Object getRangeValue(String key) {
		// The key arrives as text from the page and is parsed back to the Integer start offset; a
		// non-numeric key throws NumberFormatException, and a page not built by getPageIndices
		// returns null.
		return this.ranges.get(Integer.valueOf(key));
	}

	/**
	 * @return Returns the selectedCmdAction.
	 */
	public String getSelectedCmdAction() {
		return selectedCmdAction;
	}

	/**
	 * @param s
	 *            The selectedCmdAction to set.
	 */
	public void setSelectedCmdAction(String s) {
		this.selectedCmdAction = StringUtils.normalize(s);
	}

	/**
	 * @return Returns the searchQuery.
	 */
	public String getSearchQuery() {
		return searchQuery;
	}

	/**
	 * @param s
	 *            The searchQuery to set.
	 */
	public void setSearchQuery(String s) {
		this.searchQuery = StringUtils.normalize(s);
	}

	private String getDatabaseQuery() {
		// An empty search gives an empty pattern; getUserInfos only calls this when the query is
		// not empty.
		if (this.isEmpty(this.getSearchQuery())) {
			return "";
		}

		// First removes stray backslashes so only \*, \? and \\ stay as escapes, then strips
		// characters through filterUnicodeChars.
		String query = VKCStringUtils.filterUnicodeChars(this
				.clearAloneEscapeChars(this.getSearchQuery()));

		// Literal % and _ typed by the user are escaped first, so that only the wildcards produced
		// below act as patterns.
		query = StringUtils.replaceToken(query, "%", "\\%");
		query = StringUtils.replaceToken(query, "_", "\\_");

		// Order matters: unescaped * and ? become % and _, and only afterwards are \* and \?
		// turned into plain * and ?. For example jo*\* becomes jo%\* and then jo%*, matching names
		// starting with jo and ending in a literal asterisk.
		query = this.replaceLiterals(query, "*", "%");
		query = this.replaceLiterals(query, "?", "_");
		query = this.replaceLiterals(query, "\\*", "*");
		query = this.replaceLiterals(query, "\\?", "?");

		return query;
	}

	/**
	 * Build some queries to search for encoded entries of the
	 * getDatabaseQuery() search string, but only those of the form "&#_...;".
	 * 
	 * @return A String array with all search queries.
	 */
	private String[] getDatabaseXmlEntityQueries() {
		if (this.isEmpty(this.getSearchQuery())) {
			return new String[0];
		}

		// Five variants, one for each width of numeric character reference from one to five
		// digits.
		String[] queries = new String[5];

		String query = VKCStringUtils.filterUnicodeChars(this
				.clearAloneEscapeChars(this.getSearchQuery()));

		query = StringUtils.replaceToken(query, "%", "\\%");
		query = StringUtils.replaceToken(query, "_", "\\_");

		// Only * is made a wildcard here; ? is kept for the entity replacement in the loop below.
		query = this.replaceLiterals(query, "*", "%");

		for (int i = 0; i < queries.length; i++) {
			// For variant i the replacement is &# plus i + 1 underscores plus a semicolon, so i =
			// 0 gives &#_; and i = 4 gives &#_____;, so each ? matches a single character stored
			// as a numeric entity of that width.
			String replacement = "&#";
			for (int j = 0; j < ((i + 1)); j++) {
				replacement += "_";
			}
			replacement += ";";

			// The unescaping of \* and \? must follow the ? replacement, otherwise the literal ?
			// it produces would itself be replaced.
			queries[i] = this.replaceLiterals(query, "?", replacement);
			queries[i] = this.replaceLiterals(queries[i], "\\*", "*");
			queries[i] = this.replaceLiterals(queries[i], "\\?", "?");

			queries[i] = queries[i];
		}

		return queries;
	}

	/**
	 * Drops any backslash that is not followed by *, ? or another backslash and keeps valid pairs
	 * whole. For example a\b\*c becomes ab\*c, and a\\ stays a\\.
	 */
	private String clearAloneEscapeChars(String str) {
		StringBuffer sb = new StringBuffer();

		for (int index = 0; (index = str.indexOf("\\")) >= 0;) {
			if (str.startsWith("*", index + 1) || str.startsWith("?", index + 1)
					|| str.startsWith("\\", index + 1)) {
				// Copies the backslash and the character it escapes in one step, so an escaped
				// backslash cannot escape the following character.
				sb.append(str.substring(0, index + 2));
				str = str.substring(index + 2);
			} else {
				sb.append(str.substring(0, index));
				str = str.substring(index + 1);
			}
		}

		return sb.toString() + str;
	}

	/**
	 * Replace all single unescaped occurances of <code>literal</code> in the
	 * specified string.
	 * 
	 * @param str
	 *            The source string.
	 * @param literal
	 *            The String to replace.
	 * @param replacement
	 *            The new String.
	 * @return The source String with all unescaped occurrences replaced.
	 */
	private String replaceLiterals(String str, String literal,
			String replacement) {

		// Scans each occurrence of literal and counts the backslashes directly before it in the
		// remaining text; an odd count means the occurrence is escaped and it is copied as it is.
		StringBuffer sb = new StringBuffer();

		for (int index = 0; (index = str.indexOf(literal)) >= 0;) {

			int escapeCount = 0;
			for (int i = index - 1; i >= 0; i--) {
				if (str.charAt(i) == '\\') {
					escapeCount++;
				} else {
					break;
				}
			}

			// For example with literal * in a\*b the single backslash gives count 1 and the *
			// stays, while in a\\*b the count 2 means the backslash is itself escaped and the * is
			// replaced.
			if (escapeCount % 2 == 1) {
				sb.append(str.substring(0, index + literal.length()));
			} else {
				sb.append(str.substring(0, index));
				sb.append(replacement);
			}

			// Cutting the processed part off means escape counting only looks back within the
			// unprocessed rest, so a replacement just appended to sb is never re-examined.
			str = str.substring(index + literal.length());
		}

		return sb.toString() + str;
	}

	public String getDeleteUsersLink() {
		// Rebuilds the current list URL with page, sort mode, page size and Base64-encoded search
		// text, so the delete page can return to the same view.
		String currentLink = "/userList.do?";
		currentLink += "action.search.redirect=true";
		currentLink += "&listIndex=" + this.getListIndex();
		currentLink += "&sortMode=" + this.getSortMode();
		currentLink += "&usersPerPage=" + this.getUsersPerPage();
		currentLink += "&searchQuery="
				+ VKCStringUtils.base64Encode(this.getSearchQuery());

		// The whole return link is Base64-encoded once more, so its own ? and & characters do not
		// break the outer query string.
		return "/deleteUsers.do?initialize=true&redirect="
				+ VKCStringUtils.base64Encode(currentLink);
	}

	/**
	 * Same return link as getDeleteUsersLink, handed to the user edit page instead.
	 */
	public String getEditUserLink() {
		String currentLink = "/userList.do?";
		currentLink += "action.search.redirect=true";
		currentLink += "&listIndex=" + this.getListIndex();
		currentLink += "&sortMode=" + this.getSortMode();
		currentLink += "&usersPerPage=" + this.getUsersPerPage();
		currentLink += "&searchQuery="
				+ VKCStringUtils.base64Encode(this.getSearchQuery());

		return "/editUser.do?initialize=true&redirect="
				+ VKCStringUtils.base64Encode(currentLink);
	}
	
	public boolean isQuotaEnabled() {
		// Read from the system parameters on every call; nothing is cached in the form.
		return VKCSysParameterSerializer.isQuotaCheckingEnabled();
	}
	
	public boolean getSortByFirstname() {
		// Each getSortBy method unboxes sortMode and reports whether either direction of its field
		// is active, so the page can mark the sorted column; a null sortMode would throw
		// NullPointerException.
		if(this.getSortMode() == UserListForm.SORT_FIRSTNAME_DOWN || this.getSortMode() == UserListForm.SORT_FIRSTNAME_UP) {
			return true;
		}
		return false;
	}
	
	public boolean getSortByLastname() {
		if(this.getSortMode() == UserListForm.SORT_LASTNAME_DOWN || this.getSortMode() == UserListForm.SORT_LASTNAME_UP) {
			return true;
		}
		return false;
	}
	
	public boolean getSortByAccountStatus() {
		if(this.getSortMode() == UserListForm.SORT_ACCOUNTSTATUS_DOWN || this.getSortMode() == UserListForm.SORT_ACCOUNTSTATUS_UP) {
			return true;
		}
		return false;
	}
	
	public boolean getSortByPwd() {
		if(this.getSortMode() == UserListForm.SORT_PWDCHANGED_DOWN || this.getSortMode() == UserListForm.SORT_PWDCHANGED_UP) {
			return true;
		}
		return false;
	}
	
	public boolean getSortByUsername() {
		if(this.getSortMode() == UserListForm.SORT_USERNAME_DOWN || this.getSortMode() == UserListForm.SORT_USERNAME_UP) {
			return true;
		}
		return false;
	}
	
	public boolean getSortByCreator() {
		if(this.getSortMode() == UserListForm.SORT_CREATOR_DOWN || this.getSortMode() == UserListForm.SORT_CREATOR_UP) {
			return true;
		}
		return false;
	}

	public boolean getSortByCreated() {
		if(this.getSortMode() == UserListForm.SORT_CREATED_DOWN || this.getSortMode() == UserListForm.SORT_CREATED_UP) {
			return true;
		}
		return false;
	}

	public boolean getSortByLastLogin() {
		if(this.getSortMode() == UserListForm.SORT_LASTLOGIN_DOWN || this.getSortMode() == UserListForm.SORT_LASTLOGIN_UP) {
			return true;
		}
		return false;
	}
}
