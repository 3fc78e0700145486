/*
 * Stand-in for the JoBo web robot library (net.matuschek), written from
 * VKC's calls in vkc.util.webcopy. Not the real library.
 */
package net.matuschek.spider.docfilter;

import java.util.ArrayList;
import java.util.List;

import net.matuschek.http.HttpDoc;

/**
 * Document filters applied one after the other, in the order added.
 */
public class FilterChain {

	private List filters = new ArrayList();

	public void add(DocumentFilter filter) {
		filters.add(filter);
	}

	/**
	 * Passes doc through all filters; returns null as soon as one drops it.
	 */
	public HttpDoc process(HttpDoc doc) {
		for (int i = 0; i < filters.size() && doc != null; i++)
			doc = ((DocumentFilter) filters.get(i)).process(doc);
		return doc;
	}
}
