/*
 * Backs a system-maintenance page that lists conversion status records and convertible document
 * types, loaded from the database in reset. getConversions sorts the shared conversions list in
 * place with the comparator whose index equals sortMode, and getVisibleConversions cuts one page
 * out of that same list starting at listIndex. Because getVisibleConversions does not sort by
 * itself, the page shows the order left by the most recent getConversions call.
 * getEntriesPageCount and getPageIndices derive the paging links from entriesPerPage.
 */
package vkc.administration.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.common.ConversionStatus;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.VKCStringUtils;
import vkc.util.sort.DocumentTypeSortFactory;

/**
 *  Form for holding the conversion status data shown in system maintenance.
 */
public class ConversionsMaintenanceForm extends SystemMaintenanceForm {

	/**
	 * Each sort constant is also an index into the list built by getComparators, so the order of
	 * the add calls there must match these values. Even values sort ascending and odd values sort
	 * descending on the same column.
	 */
	public static final int SORT_DOCUMENT_UP = 0;
	public static final int SORT_DOCUMENT_DOWN = 1;
	public static final int SORT_STATUS_UP = 2;
	public static final int SORT_STATUS_DOWN = 3;
	public static final int SORT_STARTED_UP = 4;
	public static final int SORT_STARTED_DOWN = 5;
	public static final int SORT_REITERATIONS_UP = 6;
	public static final int SORT_REITERATIONS_DOWN = 7;
	public static final int SORT_REMARK_UP = 8;
	public static final int SORT_REMARK_DOWN = 9;

	/**
	 * Filled in reset and reordered in place by getConversions, so every getter that reads it sees
	 * the last applied sort.
	 */
	private List conversions = new ArrayList();

	private List convertibleDocTypes = new ArrayList();
	/**
	 * Starts as an empty array so the getter returns a non-null value before any request binding.
	 */
	private Integer[] selectedDocTypeIds = new Integer[0];
	private Integer[] selectedIds = new Integer[0];
	private String selectedCmdAction = "noaction";

	private int sortMode = SORT_DOCUMENT_UP;
	/**
	 * Offset of the first row on the shown page, not a page number. getPageIndices produces these
	 * offsets as multiples of entriesPerPage.
	 */
	private int listIndex = 0;
	private int entriesPerPage = 10;
	/**
	 * Built on first use and then kept for the life of this form, so the collator's locale is
	 * taken from the user at that first call.
	 */
	private List comparators = null;

	/**
	 *  Prepares the data for display.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// The superclass reset runs before the data is reloaded, so the form's base state is
		// restored first.
		super.reset(mapping, request);
		try {
			this.conversions
					= ConversionStatus.getAllConversionStatus();
			this.convertibleDocTypes = VKCDocumentTypeSerializer
					.getConvertibleDocumentTypes();
			this.setSelectedContext("CONVERSIONS");
		} catch (DBException e) {
			// On a database error the lists keep whatever they held before, which is the initial
			// empty lists on a new form, and the selected context is not set.
			VKCLogManager.errorLog(this, "",
					"Configuration of converter servers could not be "
					+ "loaded from DB", e);
		}
	}

	public List getComparators() {
		if (this.comparators == null) {
			this.comparators = new ArrayList();
			// The collator uses the current user's language locale, so the text columns sort by
			// that language's rules rather than by raw character codes. getUser must return a user
			// with a language here.
			final Collator collator
					= Collator.getInstance(this.getUser().getLanguage()
					.getLocale());
			// SORT_DOCUMENT_UP
			this.comparators.add(new Comparator() {

				public int compare(Object o1, Object o2) {
					ConversionStatus c1 = (ConversionStatus) o1;
					ConversionStatus c2 = (ConversionStatus) o2;
					// Names are passed through decodeXmlEntities before collation, so two names
					// are ordered by their decoded text.
					CollationKey key1
							= collator.getCollationKey(VKCStringUtils.
							decodeXmlEntities(c1.getDocumentName()));
					CollationKey key2
							= collator.getCollationKey(VKCStringUtils.
							decodeXmlEntities(c2.getDocumentName()));
					return key1.compareTo(key2);
				}
			});
			// SORT_DOCUMENT_DOWN
			this.comparators.add(new Comparator() {

				public int compare(Object o1, Object o2) {
					ConversionStatus c1 = (ConversionStatus) o1;
					ConversionStatus c2 = (ConversionStatus) o2;
					CollationKey key1
							= collator.getCollationKey(VKCStringUtils.
							decodeXmlEntities(c1.getDocumentName()));
					CollationKey key2
							= collator.getCollationKey(VKCStringUtils.
							decodeXmlEntities(c2.getDocumentName()));
					return key2.compareTo(key1);
				}
			});
			// SORT_STATUS_UP
			this.comparators.add(new Comparator() {

				public int compare(Object o1, Object o2) {
					ConversionStatus c1 = (ConversionStatus) o1;
					ConversionStatus c2 = (ConversionStatus) o2;
					CollationKey key1
							= collator.getCollationKey(VKCStringUtils.
							decodeXmlEntities(c1.getStatus()));
					CollationKey key2
							= collator.getCollationKey(VKCStringUtils.
							decodeXmlEntities(c2.getStatus()));
					return key1.compareTo(key2);
				}
			});
			// SORT_STATUS_DOWN
			this.comparators.add(new Comparator() {

				public int compare(Object o1, Object o2) {
					ConversionStatus c1 = (ConversionStatus) o1;
					ConversionStatus c2 = (ConversionStatus) o2;
					CollationKey key1
							= collator.getCollationKey(VKCStringUtils.
							decodeXmlEntities(c1.getStatus()));
					CollationKey key2
							= collator.getCollationKey(VKCStringUtils.
							decodeXmlEntities(c2.getStatus()));
					return key2.compareTo(key1);
				}
			});
			// SORT_STARTED_UP
			this.comparators.add(new Comparator() {

				public int compare(Object o1, Object o2) {
					ConversionStatus c1 = (ConversionStatus) o1;
					ConversionStatus c2 = (ConversionStatus) o2;
					// In ascending order, a record with no start date sorts before any dated
					// record, and two undated records compare as equal.
					if (c1.getStarted() == null) {
						if (c2.getStarted() == null) {
							return 0;
						} else {
							return -1;
						}
					} else {
						if (c2.getStarted() == null) {
							return 1;
						} else if (c1.getStarted().before(c2.getStarted())) {
							return -1;
						} else if (c1.getStarted().after(c2.getStarted())) {
							return 1;
						} else {
							return 0;
						}
					}
				}
			});
			// SORT_STARTED_DOWN
			this.comparators.add(new Comparator() {

				public int compare(Object o1, Object o2) {
					ConversionStatus c1 = (ConversionStatus) o1;
					ConversionStatus c2 = (ConversionStatus) o2;
					// In descending order, records with no start date go last, the mirror of the
					// ascending comparator.
					if (c1.getStarted() == null) {
						if (c2.getStarted() == null) {
							return 0;
						} else {
							return 1;
						}
					} else {
						if (c2.getStarted() == null) {
							return -1;
						} else if (c1.getStarted().before(c2.getStarted())) {
							return 1;
						} else if (c1.getStarted().after(c2.getStarted())) {
							return -1;
						} else {
							return 0;
						}
					}
				}
			});
			// SORT_REITERATIONS_UP
			this.comparators.add(new Comparator() {

				public int compare(Object o1, Object o2) {
					ConversionStatus c1 = (ConversionStatus) o1;
					ConversionStatus c2 = (ConversionStatus) o2;
					// Compares the counts directly rather than subtracting them, returning -1, 0
					// or 1.
					if (c1.getReiterations() < c2.getReiterations()) {
						return -1;
					} else if (c1.getReiterations() > c2.getReiterations()) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			// SORT_REITERATIONS_DOWN
			this.comparators.add(new Comparator() {

				public int compare(Object o1, Object o2) {
					ConversionStatus c1 = (ConversionStatus) o1;
					ConversionStatus c2 = (ConversionStatus) o2;
					if (c1.getReiterations() < c2.getReiterations()) {
						return 1;
					} else if (c1.getReiterations() > c2.getReiterations()) {
						return -1;
					} else {
						return 0;
					}
				}
			});
			// SORT_REMARK_UP
			this.comparators.add(new Comparator() {

				public int compare(Object o1, Object o2) {
					ConversionStatus c1 = (ConversionStatus) o1;
					ConversionStatus c2 = (ConversionStatus) o2;
					CollationKey key1
							= collator.getCollationKey(VKCStringUtils.
							decodeXmlEntities(c1.getComment()));
					CollationKey key2
							= collator.getCollationKey(VKCStringUtils.
							decodeXmlEntities(c2.getComment()));
					return key1.compareTo(key2);
				}
			});
			// SORT_REMARK_DOWN
			this.comparators.add(new Comparator() {

				public int compare(Object o1, Object o2) {
					ConversionStatus c1 = (ConversionStatus) o1;
					ConversionStatus c2 = (ConversionStatus) o2;
					CollationKey key1
							= collator.getCollationKey(VKCStringUtils.
							decodeXmlEntities(c1.getComment()));
					CollationKey key2
							= collator.getCollationKey(VKCStringUtils.
							decodeXmlEntities(c2.getComment()));
					return key2.compareTo(key1);
				}
			});
		}
		return this.comparators;
	}

	public List getConversions() {
		// Sorts the shared field in place each time it is called. A sortMode outside 0 to 9 makes
		// get throw IndexOutOfBoundsException.
		Collections.sort(this.conversions,
				(Comparator) this.getComparators().get(
				this.getSortMode()));
		return conversions;
	}

	public List getVisibleConversions() {
		if (this.conversions.isEmpty()) {
			return new ArrayList();
		} else {
			int length = this.entriesPerPage;
			int convSize = this.conversions.size();
			// Near the end of the list the page is shortened to the remainder. Example: with 23
			// entries, 10 per page and listIndex 20, 20 + 10 > 23, so length = 23 % 10 = 3 and
			// rows 20 to 22 are shown.
			if (this.listIndex + this.entriesPerPage > convSize) {
				length = convSize % this.entriesPerPage;
			}
			// An offset past the data is reset to the first page, and the change persists in the
			// field. Example: with 23 entries and listIndex 25, length is 3 and 25 + 3 > 23, so
			// listIndex becomes 0 and rows 0 to 2 are returned.
			if (this.listIndex + length > convSize) {
				this.listIndex = 0;
			}
			List visible = new ArrayList();
			for (int i = this.listIndex;
					i < this.listIndex + length; i++) {
				visible.add(this.conversions.get(i));
			}
			return visible;
		}
	}

	/**
	 *  Returns the sorted list of convertible document types.
	 *  @return the sorted list of convertible document types
	 */
	public List getConvertibleDocTypes() {
		// Reorders the shared list in place on every call before returning it.
		DocumentTypeSortFactory.sort(this.convertibleDocTypes, 3);
		return convertibleDocTypes;
	}

	public Integer[] getSelectedDocTypeIds() {
		return selectedDocTypeIds;
	}

	public void setSelectedDocTypeIds(Integer[] selectedDocTypeIds) {
		this.selectedDocTypeIds = selectedDocTypeIds;
	}

	public Integer[] getSelectedIds() {
		return this.selectedIds;
	}

	public void setSelectedIds(Integer[] integers) {
		// A null array is stored as an empty array, so getSelectedIds does not return null after
		// this setter.
		if (integers == null) {
			this.selectedIds = new Integer[0];
		} else {
			this.selectedIds = integers;
		}
	}

	public String getSelectedCmdAction() {
		return this.selectedCmdAction;
	}

	public void setSelectedCmdAction(String selectedCmdAction) {
		this.selectedCmdAction = selectedCmdAction;
	}

	public int getSortMode() {
		return sortMode;
	}

	public void setSortMode(int sortMode) {
		this.sortMode = sortMode;
	}

	/**
	 * True for either direction of the document column. The isSortBy methods below follow the same
	 * pattern for their own columns.
	 */
	public boolean isSortByDocument() {
		if (this.sortMode == SORT_DOCUMENT_DOWN
				|| this.sortMode == SORT_DOCUMENT_UP) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSortByStatus() {
		if (this.sortMode == SORT_STATUS_DOWN
				|| this.sortMode == SORT_STATUS_UP) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSortByStarted() {
		if (this.sortMode == SORT_STARTED_DOWN
				|| this.sortMode == SORT_STARTED_UP) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSortByReiterations() {
		if (this.sortMode == SORT_REITERATIONS_DOWN
				|| this.sortMode == SORT_REITERATIONS_UP) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSortByRemark() {
		if (this.sortMode == SORT_REMARK_DOWN
				|| this.sortMode == SORT_REMARK_UP) {
			return true;
		} else {
			return false;
		}
	}

	public int getEntriesPerPage() {
		return entriesPerPage;
	}

	public void setEntriesPerPage(int entriesPerPage) {
		this.entriesPerPage = entriesPerPage;
	}

	public int getListIndex() {
		return listIndex;
	}

	public void setListIndex(int listIndex) {
		this.listIndex = listIndex;
	}

	public int getEntriesPageCount() {
		// The division is done in double and rounded up, so a partial last page still counts.
		// Example: 23 entries / 10 = 2.3, which gives 3 pages.
		double pageCount = conversions.size();
		pageCount = pageCount / (double) this.entriesPerPage;
		pageCount = Math.ceil(pageCount);
		return (int) pageCount;
	}

	public List getPageIndices() {
		ArrayList indices = new ArrayList();
		for (int i = 0; i < this.getEntriesPageCount(); i++) {
			// Each entry is the start offset of a page, for example 0, 10 and 20 for 23 entries,
			// matching the values listIndex expects.
			indices.add(new Integer(i * this.entriesPerPage));
		}
		return indices;
	}
}
