package vkc.view.action;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.Assert;
import org.apache.struts.taglib.html.Constants;
import vkc.WebClient;

/**
 * Uploads a text file as a document through the upload page (NewDocumentAction),
 * the way DocumentPagesTest does it: the form with its token, the file analysed
 * (converted by the converter server: call TestConverterServer.start() first),
 * then published. For tests that need documents whose text is in the archive and
 * in the search index.
 */
public class Uploads {

	/**
	 * the name of the Struts token field, whose value each post copies from the form
	 */
	private static final String TOKEN = Constants.TOKEN_KEY;

	/**
	 * Uploads a new document, or a new version of preDocId.
	 *
	 * @return the id of the new document
	 */
	public static Integer upload(WebClient web, Integer categoryId, Integer preDocId, String fileName, String text,
			String title) throws Exception {
		String form;
		// a new document starts from the upload page; a new version starts from the category
		// action, which redirects to the version page
		if (preDocId == null) {
			form = web.get("/newDocument.do?categoryId=" + categoryId + "&sourcePageId=2");
		} else {
			form = web.get("/showCategory.do?categoryId=" + categoryId + "&documentId=" + preDocId + "&selectedId=" + preDocId
					+ "&action.new.document.version=1");
			Assert.assertTrue(web.url, web.url.indexOf("/newDocumentVersion.do?newDocumentPreDocId=" + preDocId) > 0);
		}
		// the file part can only be posted to a multipart form
		Assert.assertTrue(form, form.indexOf("enctype=\"multipart/form-data\"") > 0);
		// the fields both posts share; a new document is sent with predecessor 0
		String[] fields = {"categoryId", categoryId.toString(), "newDocumentPreDocId", preDocId == null ? "0" : preDocId.toString(),
				"sourcePageId", "2", "newDocumentUploadType", "file", "newDocumentExtension", "TXT", "newDocumentTitle", title,
				"newDocumentAuthorName", "Tester", TOKEN, hidden(form, TOKEN)};

		// analyse posts the file; its answer carries the archive id, size and conversion response
		// as hidden fields
		String analysed = web.postMultipart("/newDocument.do", concat(fields, new String[] {"newDocumentArchiveId", "",
				"conversionResponse", "", "action.analyse", "Analyse"}), "newDocumentFormFile", fileName, text.getBytes("UTF-8"));
		Assert.assertTrue(analysed, hidden(analysed, "conversionResponse").length() > 0);
		Assert.assertEquals(fileName, hidden(analysed, "newDocumentName"));

		// publish does not send the file again; it passes back what the analysis answered
		web.postMultipart("/newDocument.do", concat(fields, new String[] {"newDocumentArchiveId", hidden(analysed, "newDocumentArchiveId"),
				"newDocumentName", fileName, "newDocumentSize", hidden(analysed, "newDocumentSize"),
				"conversionResponse", hidden(analysed, "conversionResponse"), "action.publish", "Publish"}), null, null, null);
		// publishing redirects to the category view anchored at doc<id>, and the new id is read
		// from there
		Matcher anchor = Pattern.compile("/showCategory.do\\?categoryId=" + categoryId + "&anchor=doc(\\d+)$").matcher(web.url);
		Assert.assertTrue(web.url, anchor.find());
		return new Integer(anchor.group(1));
	}

	/** the value of the hidden (or text) field name of a page */
	public static String hidden(String page, String name) {
		// the name is quoted for the pattern; the first match wins, and its value is kept as the
		// HTML writes it, entities included
		Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\" value=\"([^\"]*)\"").matcher(page);
		Assert.assertTrue(name + " in " + page, m.find());
		return m.group(1);
	}

	private static String[] concat(String[] a, String[] b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
