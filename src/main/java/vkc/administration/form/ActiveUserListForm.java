/*
 * Backs a page listing the users who are currently active. On first request it fetches their
 * tracking infos and sorts them by real name in the logged-in user's locale, then keeps the sorted
 * array until reset clears it. A flag tells the page whether to show session ids.
 */
package vkc.administration.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.UserTrackingInfo;
import vkc.view.form.BasicActionForm;

public class ActiveUserListForm extends BasicActionForm {
	private boolean sessionIdsVisible = false;
	private UserTrackingInfo[] userInfos = null;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		sessionIdsVisible = false;
		userInfos = null;
	}

	public UserTrackingInfo[] getUserTrackingInfos() {
		// Null marks "not loaded yet", and getNumActiveUsers also comes through here, so whichever
		// getter runs first loads and sorts the list once per form lifetime.
		if (userInfos == null) {
			userInfos = WebShare.getActiveUsers();

			Collator collator = Collator.getInstance(getUser().getLanguage()
					.getLocale());
			Comparator c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserTrackingInfo u1 = (UserTrackingInfo) o1;
					UserTrackingInfo u2 = (UserTrackingInfo) o2;

					// Names are XML-entity-decoded before collation, so an encoded name sorts by
					// its visible characters rather than by its entity text.
					CollationKey key1 = collator.getCollationKey(VKCStringUtils
							.decodeXmlEntities(u1.getRealName()));
					CollationKey key2 = collator.getCollationKey(VKCStringUtils
							.decodeXmlEntities(u2.getRealName()));
					return key1.compareTo(key2);
				}
			};
			Arrays.sort(userInfos, c);
		}

		return userInfos;
	}
	
	public int getNumActiveUsers() {
		return getUserTrackingInfos().length;
	}

	public boolean isSessionIdsVisible() {
		return sessionIdsVisible;
	}

	public void setSessionIdsVisible(boolean sessionIdsVisible) {
		this.sessionIdsVisible = sessionIdsVisible;
	}
}
