package be.dalvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import webservice.WebService;

public class MoreActivityTest extends AppTestBase {

	@Test
	public void startLoadsTheCentreFromTheServiceAndCachesIt() throws Exception {
		WebService.clear();
		MoreActivity home = launch();

		assertEquals(3, app().getShopList().size());
		assertEquals("Bakery Dupont", app().getShopList().get(0).Title);
		assertEquals(2, app().getNewsList().size());
		assertEquals(2, app().getFeaturedList().size());
		assertEquals(2, app().getFloorList().size());
		List<String> files = Arrays.asList(app().fileList());
		assertTrue(files.containsAll(Arrays.asList("featuredList", "shopList", "newsList", "floorList")));

		List<JsonObject> stats = WebService.received("sendStats");
		assertEquals(1, stats.size());
		assertEquals("Android", stats.get(0).get("OsName").getAsString());
		assertEquals(4, stats.get(0).get("CenterId").getAsInt());
		assertFalse(stats.get(0).get("UniqueId").getAsString().isEmpty());

		assertEquals(View.GONE, home.findViewById(R.id.splashScreen).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.progressbar_default).getVisibility());
		assertTrue(app().isApplicationStarted());
	}
}
