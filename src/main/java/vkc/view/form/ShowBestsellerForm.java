/*
 * Holds the filters and paging state for a bestseller document listing, and runs the search that
 * fills it. reset restores the defaults on each request but takes the sort mode from the session,
 * falling back to the user's stored preference and then to access count descending. validate can
 * preset the date ranges and checks both ranges when a reload is requested. getHits combines the
 * category, the publication date range and the ids of documents accessed in the access range with
 * a Lucene Sort chosen from the sort mode. getPagesIndex and the page getters derive navigation
 * from hitsCount and the per-page setting.
 */
package vkc.view.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.lucene.search.Hits;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.search.Search;
import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.util.VKCCategoryAbsPath;
import vkc.view.WebShare;
import vkc.view.bean.CategorySettings;

public final class ShowBestsellerForm extends BasicActionForm
{
	/**
	 * Sort modes come in pairs, where an odd value sorts ascending and the next even value sorts
	 * the same field descending; getHits maps each value to a Lucene SortField.
	 */
	public static final int DOCUMENT_SORT_PUBLISHING_DATE_UP   = 1;
	public static final int DOCUMENT_SORT_PUBLISHING_DATE_DOWN = 2;
	public static final int DOCUMENT_SORT_TITLE_UP             = 3;
	public static final int DOCUMENT_SORT_TITLE_DOWN           = 4;
	public static final int DOCUMENT_SORT_AUTHOR_UP            = 5;
	public static final int DOCUMENT_SORT_AUTHOR_DOWN          = 6;
	public static final int DOCUMENT_SORT_SIZE_UP              = 7;
	public static final int DOCUMENT_SORT_SIZE_DOWN            = 8;
	public static final int DOCUMENT_SORT_TYPE_UP              = 9;
	public static final int DOCUMENT_SORT_TYPE_DOWN            = 10;
	public static final int DOCUMENT_SORT_ACCESSCOUNT_UP       = 11;
	public static final int DOCUMENT_SORT_ACCESSCOUNT_DOWN     = 12;
	public static final int DOCUMENT_SORT_PUBLISHER_UP         = 13;
	public static final int DOCUMENT_SORT_PUBLISHER_DOWN       = 14;
	public static final int DOCUMENT_SORT_CREATION_DATE_UP     = 15;
	public static final int DOCUMENT_SORT_CREATION_DATE_DOWN   = 16;
	/* form fields */
	private Integer currentResultPageId = new Integer(1);
	/**
	 * Unlike the other fields, reset always reassigns this one from the session, the user or the
	 * default, so a value set by a request is not kept past the next reset.
	 */
	private Integer documentSortMode = new Integer(DOCUMENT_SORT_ACCESSCOUNT_DOWN);
	private Integer hitsCount = new Integer(0);
	private Integer pageCount = new Integer(1);
	private Integer startIndex = new Integer(0);
	private Integer selectedId = null;
	private Integer[] showDocumentDetails = new Integer[0];
	private Integer[] showDocuments = new Integer[0];
	private List results = new ArrayList();
	private String accessedFrom = "";
	private String accessedUntil = "";
	/**
	 * Category id 1 is the default, and getHits passes it to the search as null instead of as an
	 * id.
	 */
	private String selectedCategoryId = String.valueOf(1);
	/**
	 * This is kept as text and parsed by getPagesIndex, so it must hold a positive whole number
	 * there.
	 */
	private String selectedNumberOfResultsPerPage = "10";
	private String validFrom = "";
	private String validUntil = "";

	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping, request);
		currentResultPageId = new Integer(1);
		hitsCount = new Integer(0);
		pageCount = new Integer(1);
		startIndex = new Integer(0);
		selectedId = null;
		showDocumentDetails = new Integer[0];
		showDocuments = new Integer[0];
		results = new ArrayList();
		accessedFrom = "";
		accessedUntil = "";
		selectedCategoryId = String.valueOf(1);
		selectedNumberOfResultsPerPage = "10";
		validFrom = "";
		validUntil = "";
		// The session attribute takes precedence. When it is absent, the user's preference is
		// copied into the session so later resets read it from there; the fallback default is not
		// stored.
		if (request.getSession().getAttribute("bestsellerDocumentSortMode") == null)
		{
			if (getUser() != null && getUser().getBestsellerDocumentSortMode() != null)
			{
				request.getSession().setAttribute("bestsellerDocumentSortMode", getUser().getBestsellerDocumentSortMode());
				documentSortMode = getUser().getBestsellerDocumentSortMode();
			}
			else
			{
				documentSortMode = new Integer(DOCUMENT_SORT_ACCESSCOUNT_DOWN);
			}
		}
		else
		{
			documentSortMode = (Integer)request.getSession().getAttribute("bestsellerDocumentSortMode");
		}
	}

	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		ActionErrors errors = new ActionErrors();

		// On an initialize request, the publication range is preset to the year ending today and
		// the access range to the month ending today, both as day-month-year text.
		if (request.getParameter("initialize") != null)
		{
			Date now = new Date(System.currentTimeMillis());
			setValidUntil(DateUtils.getDD_MM_YYYY(now));
			setAccessedUntil(DateUtils.getDD_MM_YYYY(now));
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(now);
			calendar.add(Calendar.YEAR, -1);
			setValidFrom(DateUtils.getDD_MM_YYYY(calendar.getTime()));
			Calendar accessedCalendar = Calendar.getInstance();
			accessedCalendar.setTime(now);
			accessedCalendar.add(Calendar.MONTH, -1);
			setAccessedFrom(DateUtils.getDD_MM_YYYY(accessedCalendar.getTime()));
		}

		// Dates are checked only on a reload request. Empty fields are allowed, an unparseable
		// field adds an error under its own key, and the order check runs only when both ends of a
		// range parsed.
		if (request.getParameter("action.reload.documents") != null)
		{
			String from = getValidFrom();
			String until = getValidUntil();
			Date f = null;
			Date u = null;

			if (!isEmpty(from) && (f = DateUtils.parseDate(from)) == null)
			{
				errors.add("validFrom", new ActionError("error.date"));
			}
			if (!isEmpty(until) && (u = DateUtils.parseDate(until)) == null)
			{
				errors.add("validUntil", new ActionError("error.date"));
			}

			if (f != null && u != null && f.after(u))
			{
				errors.add("date", new ActionError("error.date.range"));
			}
	     // The access range is checked with the same rules, but its errors use separate keys, so
	     // both ranges can report errors at once.
	     from = getAccessedFrom();
	     until = getAccessedUntil();
		  f = null;
		  u = null;
       if (!isEmpty(from) && (f = DateUtils.parseDate(from)) == null)
       {
       	errors.add("accessedFrom", new ActionError("error.date"));
			}
			if (!isEmpty(until) && (u = DateUtils.parseDate(until)) == null)
			{
				errors.add("accessedUntil", new ActionError("error.date"));
			}

			if (f != null && u != null && f.after(u))
			{
				errors.add("accesseddate", new ActionError("error.date.range"));
			}
		}

		return errors;
	}

	public List getResults()
	{
		return results;
	}

	public void setResults(List results)
	{
		this.results = results;
	}

	public CategorySettings getCategorySettings()
	{
		return WebShare.getCategorySettings();
	}

	public Integer[] getShowDocuments()
	{
		return showDocuments;
	}

	public void setShowDocuments(Integer[] list)
	{
		this.showDocuments = list;
	}

	/**
	 * True when documentId is among the ids submitted in showDocuments; Integer equality makes
	 * boxing the id enough for the contains check.
	 */
	public boolean getShowDocs(int documentId)
	{
		List ids = Arrays.asList(getShowDocuments());

		return ids.contains(new Integer(documentId));
	}

	public Integer[] getShowDocumentDetails()
	{
		return showDocumentDetails;
	}

	public void setShowDocumentDetails(Integer[] list)
	{
		this.showDocumentDetails = list;
	}

	public boolean getShowDocDetails(int documentId)
	{
		List ids = Arrays.asList(getShowDocumentDetails());

		return ids.contains(new Integer(documentId));
	}

	public Integer getSelectedId()
	{
		return selectedId;
	}

	public void setSelectedId(Integer id)
	{
		this.selectedId = id;
	}

	public String getSelectedCategoryId()
	{
		return this.selectedCategoryId;
	}

	public String getAccessedFrom()
	{
		return this.accessedFrom;
	}

	public String getAccessedUntil()
	{
		return this.accessedUntil;
	}

	public String getValidFrom()
	{
		return this.validFrom;
	}

	public String getValidUntil()
	{
		return this.validUntil;
	}

	/**
	 * A null result means the access range has no lower bound, and it is passed that way to
	 * getLastAccessedDocumentIds.
	 */
	public Date getAFrom()
	{
		if (isEmpty(getAccessedFrom()))
		{
			return null;
		}

		Date d = DateUtils.parseDate(getAccessedFrom());

		return d;
	}

	public Date getAUntil()
	{
		if (isEmpty(getAccessedUntil()))
		{
			return null;
		}

		Date d = DateUtils.parseDate(getAccessedUntil());
		// The end date is moved to 23:59:59 on the same day, so documents accessed at any time on
		// the last chosen day still fall inside the range.
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);

		return c.getTime();
	}


	public Date getFrom()
	{
		if (isEmpty(getValidFrom()))
		{
			return null;
		}

		Date d = DateUtils.parseDate(getValidFrom());

		return d;
	}

	/**
	 * Like getAUntil, this extends the upper publication bound to the end of its day; an empty
	 * field returns null for an open range.
	 */
	public Date getUntil()
	{
		if (isEmpty(getValidUntil()))
		{
			return null;
		}

		Date d = DateUtils.parseDate(getValidUntil());
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);

		return c.getTime();
	}

	public void setSelectedCategoryId(String value)
	{
		this.selectedCategoryId = StringUtils.normalize(value);
	}

	public void setAccessedFrom(String value)
	{
		this.accessedFrom = StringUtils.normalize(value);
	}

	public void setAccessedUntil(String value)
	{
		this.accessedUntil = StringUtils.normalize(value);
	}

	public void setValidFrom(String value)
	{
		this.validFrom = StringUtils.normalize(value);
	}

	public void setValidUntil(String value)
	{
		this.validUntil = StringUtils.normalize(value);
	}

	public void setCurrentResultPageId(Integer id)
	{
		this.currentResultPageId = id;
	}

	public Integer getCurrentResultPageId()
	{
		return this.currentResultPageId;
	}

	/**
	 * No bounds are checked: page 1 gives a previous id of 0, and the last page gives an id one
	 * past pageCount.
	 */
	public Integer getNextPageId()
	{
		return new Integer(getCurrentResultPageId().intValue() + 1);
	}

	public Integer getPreviousPageId()
	{
		return new Integer(getCurrentResultPageId().intValue() - 1);
	}

	public Integer getHitsCount()
	{
		return this.hitsCount;
	}

	public void setHitsCount(Integer count)
	{
		this.hitsCount = count;
	}

	public Integer getPageCount()
	{
		return this.pageCount;
	}

	public void setPageCount(Integer count)
	{
		this.pageCount = count;
	}

	public Integer[] getPagesIndex()
	{
		Integer resultsPerPage = new Integer(getSelectedNumberOfResultsPerPage());
		// This is ceiling division. For example, 25 hits at 10 per page leave a remainder of 5, so
		// 25/10+1 gives 3 pages and the index 1, 2, 3; with 0 hits the array is empty.
		Integer pagesCount = new Integer((getHitsCount().intValue() % resultsPerPage.intValue()) == 0
								? getHitsCount().intValue() / resultsPerPage.intValue() : getHitsCount().intValue() / resultsPerPage.intValue() + 1);

		Integer[] pagesIndex = new Integer[pagesCount.intValue()];

		for (int i = 0; i < pagesIndex.length; i++)
		{
			pagesIndex[i] = new Integer(i + 1);
		}

		return pagesIndex;
	}

	public String getSelectedNumberOfResultsPerPage()
	{
		return this.selectedNumberOfResultsPerPage;
	}

	public void setSelectedNumberOfResultsPerPage(String value)
	{
		this.selectedNumberOfResultsPerPage = StringUtils.normalize(value);
	}

	public Integer getStartIndex()
	{
		return this.startIndex;
	}

	public void setStartIndex(Integer index)
	{
		this.startIndex = index;
	}

	public String getCategoryPath()
	{
		VKCCategoryAbsPath cap = null;
		Integer categoryId = null;

		categoryId = Integer.valueOf(getSelectedCategoryId());
		try
		{
			cap = VKCCategorySerializer.getCategoryAbsPath(categoryId);
		}
		catch (DBException e)
		{
			// If the lookup fails, an empty path object is used, so the page still renders a path
			// string instead of propagating the DBException.
			cap = new VKCCategoryAbsPath();
		}

		return cap.getAbsolutePathString();
	}


	public Integer getDocumentSortMode()
	{
		return this.documentSortMode;
	}

	public void setDocumentSortMode(Integer mode)
	{
		documentSortMode = mode;
	}

	public Hits getHits() throws DBException
	{
		// Category id 1 becomes null, and any other id is passed on as given.
		Integer searchCategoryId = Integer.parseInt(getSelectedCategoryId()) == 1 ? null : Integer.valueOf(getSelectedCategoryId());
		Hits hits = null;
      Sort sort = null;
      // Only documents accessed between the access bounds are candidates, and minCount is passed
      // alongside these ids to the search.
      Set lastIds = VKCDocumentSerializer.getLastAccessedDocumentIds(getAFrom(), getAUntil());
      Integer minCount = new Integer(1);

      int mode = getDocumentSortMode().intValue();
      // An unlisted mode matches no case and leaves sort null.
      switch(mode)
      {
      	case DOCUMENT_SORT_PUBLISHING_DATE_UP :
      		// STRING fields compare as text, so publishing dates, sizes and creation dates order
      		// correctly only if the index stores them in a form that sorts as text.
      		sort = new Sort(new SortField("published", SortField.STRING));
      		break;
      	case DOCUMENT_SORT_PUBLISHING_DATE_DOWN :
      		sort = new Sort(new SortField("published", SortField.STRING, true));
      		break;
      	case DOCUMENT_SORT_TITLE_UP :
      		// Title, author, type and publisher sort by the user's language locale, so the order
      		// follows that locale's collation rather than raw character codes.
      		sort = new Sort(new SortField("title_sort", getUser().getLanguage().getLocale()));
      		break;
      	case DOCUMENT_SORT_TITLE_DOWN :
      		sort = new Sort(new SortField("title_sort", getUser().getLanguage().getLocale(), true));
      		break;
      	case DOCUMENT_SORT_AUTHOR_UP :
      		sort = new Sort(new SortField("authorname_sort", getUser().getLanguage().getLocale()));
      		break;
      	case DOCUMENT_SORT_AUTHOR_DOWN :
      		sort = new Sort(new SortField("authorname_sort", getUser().getLanguage().getLocale(), true));
      		break;
      	case DOCUMENT_SORT_SIZE_UP :
      		sort = new Sort(new SortField("docSize", SortField.STRING));
      		break;
      	case DOCUMENT_SORT_SIZE_DOWN :
      		sort = new Sort(new SortField("docSize", SortField.STRING, true));
      		break;
      	case DOCUMENT_SORT_TYPE_UP :
      		sort = new Sort(new SortField("docTypeName", getUser().getLanguage().getLocale()));
      		break;
      	case DOCUMENT_SORT_TYPE_DOWN :
      		sort = new Sort(new SortField("docTypeName", getUser().getLanguage().getLocale(), true));
      		break;
      	case DOCUMENT_SORT_ACCESSCOUNT_UP :
      		// Access count is the only field sorted as an integer, which is what makes the default
      		// descending order put the most accessed documents first.
      		sort = new Sort(new SortField("accessCount", SortField.INT));
      		break;
      	case DOCUMENT_SORT_ACCESSCOUNT_DOWN :
      		sort = new Sort(new SortField("accessCount", SortField.INT, true));
      		break;
      	case DOCUMENT_SORT_PUBLISHER_UP :
      		sort = new Sort(new SortField("publishername_sort", getUser().getLanguage().getLocale()));
      		break;
      	case DOCUMENT_SORT_PUBLISHER_DOWN :
      		sort = new Sort(new SortField("publishername_sort", getUser().getLanguage().getLocale(), true));
      		break;
      	case DOCUMENT_SORT_CREATION_DATE_UP :
      		sort = new Sort(new SortField("creationDate", SortField.STRING));
      		break;
      	case DOCUMENT_SORT_CREATION_DATE_DOWN :
      		sort = new Sort(new SortField("creationDate", SortField.STRING, true));
      		break;
      }

		// The publication range comes from getFrom and getUntil, while the access range only
		// narrows the result through lastIds.
		hits = Search.search("docClassId:(classid*)", getFrom(), getUntil(), "*",
				getUser(), searchCategoryId, lastIds, minCount, sort);

		return hits;
	}
}
