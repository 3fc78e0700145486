package vkc.db;

import junit.framework.TestCase;
import vkc.TestWebapp;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.view.WebShare;

public class StartTest extends TestCase {

	public void testInit() throws Exception {
		TestWebapp.start();
		assertNotNull(WebShare.database);
		assertNotNull(VKCCategorySerializer.retrieveCategory(new Integer(1)));
	}
}
