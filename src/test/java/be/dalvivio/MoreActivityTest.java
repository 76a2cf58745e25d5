/*
 * Covers the launcher screen: the first start against the web service, the offline start with and
 * without cache files, and each menu item and home button. It also covers failed or unreadable
 * replies. The service's recorded posts and the app's file list show what loading sent and cached.
 * The cache helper writes files in the same serialized form the app reads, so the offline paths
 * can be driven without an earlier online run.
 */
package be.dalvivio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import be.dalvivio.BusinessObjects.MapFloor;
import be.dalvivio.BusinessObjects.News;
import be.dalvivio.BusinessObjects.Promotion;
import be.dalvivio.BusinessObjects.Shop;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

public class MoreActivityTest extends AppTestBase {

	@Test
	public void startLoadsTheCentreFromTheServiceAndCachesIt() throws Exception {
		// Clears the recorded posts, so exactly one sendStats post can be expected from this
		// start.
		WebService.clear();
		MoreActivity home = launch();

		assertEquals(3, app().getShopList().size());
		assertEquals("Bakery Dupont", app().getShopList().get(0).Title);
		assertEquals(2, app().getNewsList().size());
		assertEquals(2, app().getFeaturedList().size());
		assertEquals(2, app().getFloorList().size());
		List<String> files = Arrays.asList(app().fileList());
		// Each loaded list is also saved to its own cache file.
		assertTrue(files.containsAll(Arrays.asList("featuredList", "shopList", "newsList", "floorList")));

		List<JsonObject> stats = WebService.received("sendStats");
		assertEquals(1, stats.size());
		assertEquals("Android", stats.get(0).get("OsName").getAsString());
		// The stats post carries the OS name, a fixed centre id and a non-empty unique id.
		assertEquals(4, stats.get(0).get("CenterId").getAsInt());
		assertFalse(stats.get(0).get("UniqueId").getAsString().isEmpty());

		assertEquals(View.GONE, home.findViewById(R.id.splashScreen).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.progressbar_default).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.versionLayout).getVisibility());
		assertTrue(app().isApplicationStarted());
		// Two windows are expected: the home screen and the main menu that loading leaves open.
		assertEquals("the home screen and its open menu", 2, WindowManagerGlobal.getInstance().getWindowViews().size());
	}

	@Test
	public void offlineStartReadsTheCacheFilesOrShowsTheConnectionProblem() throws Exception {
		// Offline on a first start, so no cache file exists yet.
		goOffline();
		MoreActivity home = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.connection_problem_title), shadowOf(dialog).getTitle());
		assertEquals(home.getString(R.string.connection_problem), shadowOf(dialog).getMessage());
		assertEquals(View.GONE, home.findViewById(R.id.progressbar_default).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.splashScreen).getVisibility());
		// The splash screen stays up and the app is not marked started, because there was nothing
		// to load.
		assertFalse(app().isApplicationStarted());

		// The files an earlier online start left behind.
		cache("featuredList", "[{\"Title\":\"Cached promotion\"}]", new TypeToken<List<Promotion>>() {});
		cache("shopList", "[{\"ShopId\":201,\"Title\":\"Cached shop\"}]", new TypeToken<List<Shop>>() {});
		cache("newsList", "[{\"Title\":\"Cached news\"}]", new TypeToken<List<News>>() {});
		cache("floorList", "[{\"Title\":\"Cached floor\"}]", new TypeToken<List<MapFloor>>() {});
		// The same offline start now reads the four files.
		home = launch();
		assertEquals("Cached shop", app().getShopList().get(0).Title);
		// The cached promotion, news and floor each yield one entry.
		assertEquals(1, app().getFeaturedList().size());
		assertEquals(1, app().getNewsList().size());
		assertEquals(1, app().getFloorList().size());
		assertEquals(View.GONE, home.findViewById(R.id.splashScreen).getVisibility());
		assertTrue(app().isApplicationStarted());
	}

	@Test
	public void eachMainMenuItemStartsItsScreen() throws Exception {
		MoreActivity home = launch();
		// Paired with the array below by index, so both must keep the same order.
		int[] items = { R.id.barcodeMenu, R.id.searchMenu, R.id.newsMenu, R.id.promotionsMenu, R.id.shopsMenu, R.id.mapMenu };
		Class<?>[] screens = { BarcodesActivity.class, SearchActivity.class, NewsActivity.class, FeaturedActivity.class, ShopsActivity.class, MapActivity.class };
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadowOf(home).clickMenuItem(items[i]));
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void eachHomeButtonSendsItsIntent() throws Exception {
		MoreActivity home = launch();

		// The mail and share buttons wrap their send intents in a chooser, and chooser() unwraps
		// them.
		Intent mail = chooser(home, R.id.mailButton);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "info@mall.example", "contact@mall.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent share = chooser(home, R.id.shareButton);
		assertEquals("text/plain", share.getType());
		assertEquals(home.getString(R.string.share_email_desc), share.getStringExtra(Intent.EXTRA_TEXT));
		// Rating opens a view intent on the app store page.
		home.findViewById(R.id.coeurButton).performClick();
		Intent rate = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=be.dalvivio", rate.getDataString());

		// Paired with the screen array below by index.
		int[] buttons = { R.id.settingsButton, R.id.infoButton, R.id.carButton, R.id.teamButton, R.id.mapButton };
		Class<?>[] screens = { MoreSettingsActivity.class, MoreInfoActivity.class, MoreParkingActivity.class, MoreEditorActivity.class, MapActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		home.findViewById(R.id.oeufButton).performClick();
		// The egg button's activity is started for real and must stay open.
		Activity egg = next(home);
		assertTrue(egg instanceof UnityTestActivity);
		assertFalse(egg.isFinishing());

		// A device with no app store: a toast, not a crash.
		shadowOf(app()).checkActivities(true);
		home.findViewById(R.id.coeurButton).performClick();
		// The same button with no matching app shows a toast instead.
		assertEquals("There is no app store installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedOrUnreadableReplyKeepsTheListsAndTheirCacheFiles() throws Exception {
		// A first good start fills the lists and their cache files.
		launch();
		String domain = app().getWebServiceDomainUrl();
		// An error status, then a success status with a body that is not JSON (a picture).
		for (String failing : new String[] { domain + "/none", domain + "/pictures/shop1.png?" }) {
			app().setWebServiceDomainUrl(failing);
			MoreActivity home = launch();
			assertEquals(View.GONE, home.findViewById(R.id.splashScreen).getVisibility());
			// The counts from the good start must survive either failure.
			assertEquals(3, app().getShopList().size());
			assertEquals(2, app().getFloorList().size());
		}

		// A later offline start still reads the last good lists from the cache files.
		app().setWebServiceDomainUrl(domain);
		app().setShopList(null);
		// The list is cleared and the started flag reset, so the shop list checked below cannot be
		// the one left in memory.
		app().setApplicationStarted(false);
		goOffline();
		launch();
		// The first shop's title comes back from the file written by the good start.
		assertEquals("Bakery Dupont", app().getShopList().get(0).Title);
		assertEquals(2, app().getFeaturedList().size());
		assertEquals(2, app().getNewsList().size());
		assertEquals(2, app().getFloorList().size());
	}

	/** Clicks the button and returns the intent inside the chooser it started. */
	private static Intent chooser(Activity home, int button) {
		home.findViewById(button).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent travels inside the chooser as its EXTRA_INTENT.
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, inner.getAction());
		return inner;
	}

	/** Writes a cache file as the app does: the list, serialized. */
	private void cache(String file, String json, TypeToken<?> type) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(app().openFileOutput(file, 0))) {
			// Gson parses the JSON into the typed list, which is then Java-serialized into the
			// app's private file, the form an online start leaves behind.
			out.writeObject(new Gson().fromJson(json, type.getType()));
		}
	}
}
