/*
 * Converts a category search query using * and ? wildcards into database match patterns, then
 * looks up the current user's matching categories under the chosen category id. getCategories
 * builds the patterns on its first call and caches the list until reset clears it. The patterns
 * are built in a fixed order: lone backslashes are dropped, literal % and _ are escaped, unescaped
 * * and ? become % and _, and escaped \* and \? become plain characters again.
 */
package vkc.view.form;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;

public final class SearchCategoryForm extends BasicActionForm
{
	private Integer categoryId = null;
	private String searchQuery = "";
	private List categories = null;

	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping, request);
		categoryId = null;
		searchQuery = "";
		categories = null;
	}

	/**
	 * The list is built once and then reused, so a later setSearchQuery has no effect until reset
	 * sets categories back to null; an empty query gives an empty list without any lookup.
	 */
	public List getCategories() throws DBException
	{
		if (categories == null)
		{
			if (!isEmpty(getSearchQuery()))
			{
				String[] xqueries = getDatabaseXmlEntityQueries();
				// The plain pattern sits at index 0 and the five entity variants follow it, so six
				// patterns are passed on in all.
				String[] queries = new String[1 + xqueries.length];
				queries[0] = getDatabaseQuery();
				for (int i = 0; i<xqueries.length; i++)
				{
					queries[i+1] = xqueries[i];
				}
				categories = VKCCategorySerializer.retrieveCategoriesForUserByQueries(getCategoryId(), getUser(), queries);
			}
			else
			{
				categories = new ArrayList();
			}
		}
		return categories;
	}

	public Integer getCategoryId()
	{
		return categoryId;
	}

	public void setCategoryId(Integer categoryId)
	{
		this.categoryId = categoryId;
	}

	public String getSearchQuery()
	{
		return searchQuery;
	}

	public void setSearchQuery(String query)
	{
		this.searchQuery = StringUtils.normalize(query);
	}

	private String getDatabaseQuery()
	{
		if (isEmpty(getSearchQuery()))
		{
			return "";
		}
		String query = VKCStringUtils.filterUnicodeChars(clearAloneEscapeChars(getSearchQuery()));
		// escape '%' and '_'
		query = StringUtils.replaceToken(query, "%", "\\%");
		query = StringUtils.replaceToken(query, "_", "\\_");
		// replace '*' and '?' with '%' and '_', but only if not escaped...
		query = replaceLiterals(query, "*", "%");
		query = replaceLiterals(query, "?", "_");
		// unescape '\*' and '\?'
		query = replaceLiterals(query, "\\*", "*");
		query = replaceLiterals(query, "\\?", "?");
		return query;
	}

	private String[] getDatabaseXmlEntityQueries()
	{
		if (isEmpty(getSearchQuery()))
		{
			return new String[] {};
		}
		String[] queries = new String[5]; // allow 5 extra xml entity wildcard sequences: '&#_;' '&#__;' '&#___;' '&#____;' '&#_____;'
		String query = VKCStringUtils.filterUnicodeChars(clearAloneEscapeChars(getSearchQuery()));
		// escape '%' and '_'
		query = StringUtils.replaceToken(query, "%", "\\%");
		query = StringUtils.replaceToken(query, "_", "\\_");
		// replace '*' with '%', but only if not escaped...
		query = replaceLiterals(query, "*", "%");
		// Variant i replaces each unescaped ? with &# plus i+1 underscores and a semicolon, so i=0
		// gives &#_; and i=4 gives &#_____;. Those underscores act as wildcards because every _
		// the user typed was already escaped.
		for (int i = 0; i < queries.length; i++)
		{
			String replacement = "&#";
			for (int j = 0; j < i+1; j++)
			{
				replacement += "_";
			}
			replacement += ";";
			// replace '?' with i+1 '_' enclosed by "&#" and ";". needed to allow to search for xml entities
			queries[i] = replaceLiterals(query, "?", replacement);
			// unescape '\*' and '\?'
			queries[i] = replaceLiterals(queries[i], "\\*", "*");
			queries[i] = replaceLiterals(queries[i], "\\?", "?");
			queries[i] = queries[i];
		}
		return queries;

	}
	
	/**
	 * Each backslash followed by *, ? or another backslash is copied together with that next
	 * character, so the pair is never examined again. Any other backslash is dropped: a\b\\c
	 * becomes ab\\c, and a trailing backslash also disappears.
	 */
	private String clearAloneEscapeChars(String text)
	{
		// preprocess - if there are alone '\' without following '*', '?' or '\' remove them...
		StringBuffer sb = new StringBuffer();
		int index = 0;
		while (true)
		{
			index = text.indexOf("\\");
			if (index < 0)
			{
				return sb.toString() + text;
			}
			if (!(text.startsWith("*", index+1) || text.startsWith("?", index+1) || text.startsWith("\\", index+1)))
			{
				sb.append(text.substring(0, index));
				text = text.substring(index+1);
			}
			else
			{
				sb.append(text.substring(0, index + 2));
				text = text.substring(index + 2);
			}
		}
	}

	/**
	 * An occurrence counts as escaped only when an odd number of backslashes directly precede it
	 * in the remaining text. One backslash escapes it, while two stand for an escaped backslash,
	 * so in \\* the * is still replaced.
	 */
	private String replaceLiterals(String text, String literal, String replacement)
	{
		StringBuffer sb = new StringBuffer();
		int index = 0;
		while (true)
		{
			index = text.indexOf(literal);
			if (index < 0)
			{
				return sb.toString() + text;
			}
			// check if odd number of '\' before index
			int escapeCount = 0;
			for (int i = index - 1; i >= 0 && text.charAt(i) == '\\'; i--)
			{
				escapeCount++;
			}
			if (escapeCount % 2 == 1)
			{
				sb.append(text.substring(0, index + literal.length()));
			}
			else
			{
				sb.append(text.substring(0, index)); 
				sb.append(replacement);
			}
			text = text.substring(index + literal.length());
		}
	}
}
