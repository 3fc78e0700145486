package vkc.messenger.form;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCKeyword;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.entities.VKCUser;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.search.Search;
import vkc.util.DateUtils;
import vkc.util.sort.KeywordsSortFactory;
import vkc.view.bean.RegisteredCategory;
import vkc.view.bean.RegisteredDocument;
import vkc.view.form.DynaForm;

/**
 * Form for the messenger settings and search queries.
 */
public final class EditMessengerForm extends DynaForm
{
	/**
	 * Editmode constants
	 */
	public static final String EDITMODE_MESSENGER = "EDITMESSENGER";
	public static final String EDITMODE_SEARCHQUERY = "SEARCHQUERY";

	/**
	 * Status messenger enabled
	 */
	private boolean messagingEnabled = false;

	/**
	 * Selected id and unique id
	 */
	private Integer selectedId = null;
	private Integer uniqueId = new Integer(0);

	/**
	 * Holds the selected ids, for the different possibilities that should be notified about
	 */
	private Integer[] queryIds = new Integer[0];
	private Integer[] selectedCategoryIds = new Integer[0];
	private Integer[] selectedSubDirIds = new Integer[0];
	private Integer[] selectedDocumentIds = new Integer[0];
	private Integer[] selectedQueryIds = new Integer[0];

	/**
	 * The current edit mode
	 */
	private String editMode = EDITMODE_MESSENGER;

	/**
	 * List of keywords (one per line)
	 */
	private String keywordsString = "";

	/**
	 * Period when message is sent
	 */
	private String selectedMessagingTimePeriod = "";

	/**
	 * Form data for search queries
	 */
	private VKCSearchQuery query = new VKCSearchQuery();

	/**
	 * Reset form
	 *
	 * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping, request);

		this.messagingEnabled = false;

		this.selectedId = null;
		this.uniqueId = new Integer(0);
		this.queryIds = new Integer[0];
		this.selectedCategoryIds = new Integer[0];
		this.selectedSubDirIds = new Integer[0];
		this.selectedDocumentIds = new Integer[0];
		this.selectedQueryIds = new Integer[0];

		this.editMode = EDITMODE_MESSENGER;

		this.keywordsString = "";
		this.selectedMessagingTimePeriod = "";

		this.query = new VKCSearchQuery();
	}


	/**
	 * validate form
	 *
	 * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		ActionErrors errors = new ActionErrors();

		// messaging enabled handling: No parameter = disabled
		setMessagingEnabled(request.getParameter("messagingEnabled") != null);

		// synchronize
		synchronizeForm(request);

		/**
		 * check if value for threshold of registered document is a number between 1 and 100
		 */
		if (request.getParameter("action.save.messenger") != null)
		{
			Iterator iter = getDynaKeys();

			while (iter.hasNext())
			{
				String keyId = (String) iter.next();
				
				if (keyId.startsWith("thresholdId_"))
				{
					Integer threshold = null;
					
					try
					{
						threshold = Integer.valueOf((String) getDynaValue(keyId));
					
						if (threshold.intValue() <= 0)
							errors.add(keyId, new ActionError("vkc.messenger.error.threshold.greater.zero"));
						else if (threshold.intValue() > 100)
							errors.add(keyId, new ActionError("vkc.messenger.error.threshold.leq.hundred"));
					}
					catch (NumberFormatException nfe)
					{
						errors.add(keyId, new ActionError("vkc.messenger.error.integer"));
					}
				}
			}
		}


		/**
		 * check the creation dates and their order
		 */
		if (request.getParameter("action.save.searchquery") != null)
		{
			String from = getQuery().getSearchForCreationDateFrom();
			String until = getQuery().getSearchForCreationDateUntil();

			Date f = null, u = null;

			if (!isEmpty(from))
			{
				if ((f = DateUtils.parseDate(from)) == null)
				{
					errors.add("creationDateFrom", new ActionError("error.creation.date"));
					setEditMode(EditMessengerForm.EDITMODE_SEARCHQUERY);
				}
			}

			if (!isEmpty(until))
			{
				if ((u = DateUtils.parseDate(until)) == null)
				{
					errors.add("creationDateUntil", new ActionError("error.creation.date"));
					setEditMode(EditMessengerForm.EDITMODE_SEARCHQUERY);
				}
			}

			if ( (f != null) && (u != null) )
			{
				if (f.after(u))
				{
					errors.add("creationDate", new ActionError("error.date.range"));
					setEditMode(EditMessengerForm.EDITMODE_SEARCHQUERY);
				}
			}


			/**
			 * a search query must be formated correctly
			 */
			if (! Search.parseSearchQuerySyntax(getQuery().getSearchQuery()))
			{
				errors.add("searchQuerySyntax", new ActionError("error.query.syntax"));
				setEditMode(EditMessengerForm.EDITMODE_SEARCHQUERY);
			}
		}


		return errors;
	}


	/**
	 * Initializes the form from the user's stored settings, if requested.
	 *
	 * @param request
	 */
	public void synchronizeForm(HttpServletRequest request)
	{

		try
		{
			if (init(request))
				initializeForm();
		}
		catch (DBException dbex)
		{
			VKCLogManager.errorLog(this, "", dbex.getMessage(), dbex);
		}
	}

	/**
	 * Return true, if the the whole page should initialized
	 *
	 * @param request
	 * @return boolean
	 */
	private boolean init(HttpServletRequest request)
	{
		if (request.getParameter("initialize") != null)
			return true;

		return false;
	}


	/**
	 * Init form from the user's registered categories, documents and queries.
	 *
	 * <p>
	 *
	 * A selected category is also put into the sub dir selection, if its sub directories are included.
	 *
	 */
	private void initializeForm() throws DBException
	{
		VKCUser user = getUser();

		// retrieve all categories, documents and queries for the user
		user.retrieveRegisteredCategories();
		user.retrieveRegisteredDocuments();
		user.retrieveRegisteredQueries();

		// get registered ids from user bean
		HashMap categories = user.getRegisteredCategories();
		HashMap documents = user.getRegisteredDocuments();
		HashMap queries = user.getRegisteredQueries();

		Iterator itCatKeySet = categories.keySet().iterator();
		Iterator itDocKeySet = documents.keySet().iterator();
		Iterator itQueryKeySet = queries.keySet().iterator();

		Integer[] selectedCategoryIds = new Integer[0];
		Integer[] selectedSubDirIds = new Integer[0];
		Integer[] selectedDocumentIds = new Integer[0];
		Integer[] selectedQueryIds = new Integer[0];

		ArrayList tmpCatIds = new ArrayList();
		ArrayList tmpSubCatIds = new ArrayList();
		ArrayList tmpDocIds = new ArrayList();
		ArrayList tmpQueryIds = new ArrayList();

		// initialize categories
		while (itCatKeySet.hasNext())
		{
			Integer catId = (Integer) itCatKeySet.next();
			tmpCatIds.add(catId);

			if (((RegisteredCategory) categories.get(catId)).getIncludeSubDirs())
			{
				tmpSubCatIds.add(catId);
			}
		}

		// initialize documents
		while (itDocKeySet.hasNext())
		{
			Integer docId = (Integer) itDocKeySet.next();
			tmpDocIds.add(docId);
			setDynaValue("thresholdId_" + docId.toString(), ((RegisteredDocument) documents.get(docId)).getThreshold());
		}

		// initialize queries
		while (itQueryKeySet.hasNext())
		{
			Integer queryId = (Integer) itQueryKeySet.next();
			tmpQueryIds.add(queryId);
			setDynaValue("queryId_" + queryId.toString(), ((VKCSearchQuery) queries.get(queryId)).getQuery());
		}

		// put found ids into arrays and set
		selectedCategoryIds = (Integer[]) tmpCatIds.toArray(selectedCategoryIds);
		selectedSubDirIds = (Integer[]) tmpSubCatIds.toArray(selectedSubDirIds);
		selectedDocumentIds = (Integer[]) tmpDocIds.toArray(selectedDocumentIds);
		selectedQueryIds = (Integer[]) tmpQueryIds.toArray(selectedQueryIds);

		setSelectedCategoryIds(selectedCategoryIds);
		setSelectedSubDirIds(selectedSubDirIds);
		setSelectedDocumentIds(selectedDocumentIds);
		setSelectedQueryIds(selectedQueryIds);
		setQueryIds((Integer[]) tmpQueryIds.toArray(new Integer[0]));

		// messaging time period
		setSelectedMessagingTimePeriod(user.getMessagingTimePeriod().toString());

		// messaging enabled/disabled
		setMessagingEnabled(user.getMessagingEnabled());

		// prepare keywords for editing
		ArrayList keywords = new ArrayList(user.getKeywords());
		KeywordsSortFactory.sort(keywords, 1);
		StringBuffer sb = new StringBuffer();
		Iterator iter = keywords.iterator();

		while (iter.hasNext())
		{
			VKCKeyword keyword = (VKCKeyword) iter.next();
			sb.append(keyword.getTerm());
			sb.append('\n');
		}

		setKeywordsString(sb.toString().trim());
	}


	/**
	 * Returns the editMode.
	 *
	 * @return String
	 */
	public String getEditMode()
	{
		return editMode;
	}


	/**
	 * Returns the keywords as String.
	 *
	 * @return String
	 */
	public String getKeywordsString()
	{
		return this.keywordsString;
	}


	/**
	 * Returns the messagingEnabled.
	 *
	 * @return boolean
	 */
	public boolean isMessagingEnabled()
	{
		return messagingEnabled;
	}


	/**
	 * Returns the query.
	 *
	 * @return VKCSearchQuery
	 */
	public VKCSearchQuery getQuery()
	{
		return query;
	}


	/**
	 * Returns the query Ids
	 *
	 * @return Integer[]
	 */
	public Integer[] getQueryIds()
	{
		return queryIds;
	}

	/**
	 * Returns all registered queries (order is same as in this.getQueryIds)
	 *
	 * @return  java.util.List    containing all registered queries
	 */
	public List getRegisteredQueries()
	{
		List queries = new ArrayList();
		VKCSearchQuery q;

		for (int i = 0; i < this.getQueryIds().length; i++)
		{
			q = new VKCSearchQuery();
			q.setQuery((String) getDynaValue("queryId_" + this.getQueryIds()[i]));
			q.setQueryId(this.getQueryIds()[i]);
			queries.add(q);
		}

		return queries;
	}



	/**
	 * Returns the selected category Ids
	 *
	 * @return Integer[]
	 */
	public Integer[] getSelectedCategoryIds()
	{
		return selectedCategoryIds;
	}


	/**
	 * Returns the selected document Ids
	 *
	 * @return Integer[]
	 */
	public Integer[] getSelectedDocumentIds()
	{
		return selectedDocumentIds;
	}


	/**
	 * Returns the selectedId.
	 *
	 * @return Integer
	 */
	public Integer getSelectedId()
	{
		return selectedId;
	}


	/**
	 * Returns the selectedMessagingTimePeriod.
	 *
	 * @return String
	 */
	public String getSelectedMessagingTimePeriod()
	{
		return selectedMessagingTimePeriod;
	}


	/**
	 * Returns the selected query Ids
	 *
	 * @return Integer[]
	 */
	public Integer[] getSelectedQueryIds()
	{
		return selectedQueryIds;
	}


	/**
	 * Returns the selected sub dir Ids
	 *
	 * @return Integer[]
	 */
	public Integer[] getSelectedSubDirIds()
	{
		return selectedSubDirIds;
	}


	/**
	 * Returns the uniqueId.
	 *
	 * @return Integer
	 */
	public Integer getUniqueId()
	{
		return uniqueId;
	}


	/**
	 * Set the edit mode.
	 *
	 * @param s
	 */
	public void setEditMode(String s)
	{
		this.editMode = s;
	}


	/**
	 * Set the keywords (one keyword per line)
	 *
	 * @param s
	 */
	public void setKeywordsString(String s)
	{
		this.keywordsString = s;
	}


	/**
	 * Set the messagingEnabled.
	 *
	 * @param b The messagingEnabled to set
	 */
	public void setMessagingEnabled(boolean b)
	{
		messagingEnabled = b;
	}


	/**
	 * Set the query.
	 *
	 * @param q The query to set
	 */
	public void setQuery(VKCSearchQuery q)
	{
		query = q;
	}


	/**
	 * Set the query Ids.
	 *
	 * @param ids
	 */
	public void setQueryIds(Integer[] ids)
	{
		queryIds = ids;
	}


	/**
	 * Set the selected category Ids.
	 *
	 * @param ids
	 */
	public void setSelectedCategoryIds(Integer[] ids)
	{
		selectedCategoryIds = ids;
	}


	/**
	 * Set the selected document Ids.
	 *
	 * @param ids
	 */
	public void setSelectedDocumentIds(Integer[] ids)
	{
		selectedDocumentIds = ids;
	}


	/**
	 * Set the selectedId.
	 *
	 * @param i The selectedId to set
	 */
	public void setSelectedId(Integer i)
	{
		selectedId = i;
	}


	/**
	 * Set the selectedMessagingTimePeriod.
	 *
	 * @param s The selectedMessagingTimePeriod to set
	 */
	public void setSelectedMessagingTimePeriod(String s)
	{
		selectedMessagingTimePeriod = s;
	}


	/**
	 * Set the selected query Ids.
	 *
	 * @param ids
	 */
	public void setSelectedQueryIds(Integer[] ids)
	{
		selectedQueryIds = ids;
	}


	/**
	 * Set the selected sub dir Ids.
	 *
	 * @param ids
	 */
	public void setSelectedSubDirIds(Integer[] ids)
	{
		selectedSubDirIds = ids;
	}


	/**
	 * Set the uniqueId.
	 *
	 * @param i The uniqueId to set
	 */
	public void setUniqueId(Integer i)
	{
		uniqueId = i;
	}

}
