/*
 * Exercises the news, promotions (featured) and shops screens reached from the home screen's menu.
 * It checks what each row shows and the star that marks items not yet seen. It checks the
 * NewsListViewed and PromotionListViewed files that remember seen items across a restart. It also
 * covers the stats and menu intents of a promotion and a shop, and picture loading. Helpers open a
 * screen through a menu click followed by next, read texts and pictures by id, and deserialize a
 * list from an app file. They tell which picture arrived by sampling its centre pixel, and
 * pictures load in the background, so those checks poll with waitFor.
 */
package be.dalvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import be.dalvivio.BusinessObjects.News;
import be.dalvivio.BusinessObjects.Promotion;
import be.dalvivio.BusinessObjects.Shop;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import webservice.WebService;

public class NewsPromotionsShopsTest extends AppTestBase {

	/** Opens a screen from the home screen's menu. */
	private <T extends Activity> T open(MoreActivity home, int menuItem) throws Exception {
		// clickMenuItem returns false when no one handled the item, so the assertion stops the
		// test before next looks for a started screen.
		assertTrue(shadowOf(home).clickMenuItem(menuItem));
		return next(home);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ImageView image(View v, int id) {
		return (ImageView) v.findViewById(id);
	}

	/** The colour of the centre of the picture that the view shows. */
	private static int centre(ImageView v) {
		// The cast assumes the view already shows a BitmapDrawable. The middle pixel is sampled,
		// for example (50, 50) of a 100x100 bitmap, because the corners are rounded and can be
		// transparent, as the last test checks at (0, 0).
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** The intent that the menu item sent, after checking the item was handled. */
	private static Intent menu(Activity a, int item) {
		assertTrue(shadowOf(a).clickMenuItem(item));
		return shadowOf(a).getNextStartedActivity();
	}

	private static String target(Intent i) {
		return i.getComponent().getClassName();
	}

	/** This machine's open client connections to port 80, from the kernel's tables. */
	private static int openConnectionsToTheService() throws IOException {
		int open = 0;
		// Both the IPv4 and the IPv6 tables are read, and a table file that does not exist, as off
		// Linux, counts as none.
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			for (String line : Files.exists(Path.of(table)) ? Files.readAllLines(Path.of(table)) : List.<String>of()) {
				// In each row, field 2 is the remote address:port in hex, so :0050 is port 80, and
				// field 3 is the state, where 01 means established. In the header row those fields
				// are the words rem_address and st, so the header never counts.
				String[] f = line.trim().split("\\s+");
				open += f[2].endsWith(":0050") && f[3].equals("01") ? 1 : 0;
			}
		}
		return open;
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> readList(String file) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(app().openFileInput(file))) {
			return (List<T>) in.readObject();
		}
	}

	@Test
	public void newsShowsEachItemWithAStarUntilSeen() throws Exception {
		MoreActivity home = launch();
		NewsActivity news = open(home, R.id.newsMenu);

		ViewGroup list = news.findViewById(R.id.newsLayoutVertical);
		// Each news item adds two children, a heading row and then a text view. So 4 children
		// means two items, and their rows sit at indexes 0 and 2.
		assertEquals(4, list.getChildCount());
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		// Three children means the row still has its star; once the item is seen, the row has two,
		// as the reopened screen checks.
		assertEquals(3, row.getChildCount());
		assertEquals("Late opening", ((TextView) ((ViewGroup) row.getChildAt(2)).getChildAt(0)).getText().toString());
		assertTrue(((TextView) list.getChildAt(1)).getText().toString().contains("Parking is free after 6 pm."));
		// The picture arrives in the background, so the check polls until the centre has the
		// expected colour, showing the fetched image replaced what was shown first.
		waitFor(() -> centre((ImageView) row.getChildAt(0)) == 0xFF9650BE);

		// Opening the screen records each item shown as viewed, in list order, so the second entry
		// is news 302.
		List<News> viewed = readList("NewsListViewed");
		assertEquals(2, viewed.size());
		assertEquals(302, viewed.get(1).getNewsId());

		NewsActivity again = open(home, R.id.newsMenu);
		ViewGroup list2 = again.findViewById(R.id.newsLayoutVertical);
		assertEquals(2, ((ViewGroup) list2.getChildAt(0)).getChildCount());
		assertEquals(2, ((ViewGroup) list2.getChildAt(2)).getChildCount());
	}

	@Test
	public void featuredListsPromotionsWithAStarUntilTheShopsPromotionIsViewed() throws Exception {
		MoreActivity home = launch();
		FeaturedActivity featured = open(home, R.id.promotionsMenu);
		ListView list = featured.getListView();
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("Bakery Dupont", text(row, R.id.toptext));
		assertEquals("Two croissants for one", text(row, R.id.bottomtext));
		assertEquals(View.VISIBLE, row.findViewById(R.id.star).getVisibility());
		// Polls as in the news test, until the row's icon shows the fetched picture.
		waitFor(() -> centre(image(row, R.id.iconListItem)) == 0xFFE6C828);

		assertTrue(shadowOf(list).performItemClick(0));
		PromotionActivity promotion = next(featured);
		assertEquals("Two croissants for one", text(promotion.getWindow().getDecorView(), R.id.promotionTitle));

		ListView again = ((FeaturedActivity) open(home, R.id.promotionsMenu)).getListView();
		// Only the tapped row loses its star; the other row keeps it.
		assertEquals(View.GONE, again.getChildAt(0).findViewById(R.id.star).getVisibility());
		assertEquals(View.VISIBLE, again.getChildAt(1).findViewById(R.id.star).getVisibility());
		// A scrolled row is reused: its hidden star shows again for a promotion of a shop not seen.
		View recycled = again.getAdapter().getView(1, again.getChildAt(0), again);
		// Row 0's star is GONE and that row is passed as convertView for position 1, so getView
		// must set the star visible again rather than only ever hiding it.
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.star).getVisibility());

		// Another promotion of a shop already seen is recorded as viewed too.
		app().getFeaturedList().add(new Gson().fromJson("{PromotionId:503,ShopId:201,Title:'Fresh bread',ToDate:'2014-09-30T00:00:00'}", Promotion.class));
		// The promotion added to the app's list shows as row 2 on this third opening, which is why
		// item 2 is tapped.
		FeaturedActivity third = open(home, R.id.promotionsMenu);
		assertTrue(shadowOf(third.getListView()).performItemClick(2));
		next(third);
		List<Promotion> viewed = readList("PromotionListViewed");
		// Two entries, one for the first tap and one for 503: the screen was opened three times
		// but tapped only twice, so opening it alone records nothing.
		assertEquals(2, viewed.size());
		assertEquals(503, viewed.get(1).PromotionId);
	}

	/** Starts the app again as a new process finds it: the files stay, the lists are as a new MyAppGlobal holds them. */
	private MoreActivity restart() throws Exception {
		// Emptying the in-memory lists first means any star hidden after the restart can only come
		// from the files on disk.
		app().setNewsListViewed(new ArrayList<News>());
		app().setPromotionListViewed(new ArrayList<Promotion>());
		app().setApplicationStarted(false);
		return launch();
	}

	@Test
	public void seenNewsAndPromotionsGetNoStarAfterARestart() throws Exception {
		MoreActivity home = launch();
		// The second news item is removed before the screen opens, so it is never shown or
		// recorded. After the restart its row, the second one, still has a star while the first
		// has none.
		app().getNewsList().remove(1);
		open(home, R.id.newsMenu);

		// No promotion seen yet, so no PromotionListViewed file: the news are read back all the same.
		home = restart();
		ViewGroup news = ((NewsActivity) open(home, R.id.newsMenu)).findViewById(R.id.newsLayoutVertical);
		assertEquals(2, ((ViewGroup) news.getChildAt(0)).getChildCount());
		assertEquals(3, ((ViewGroup) news.getChildAt(2)).getChildCount());

		FeaturedActivity featured = open(home, R.id.promotionsMenu);
		shadowOf(featured.getListView()).performItemClick(0);
		next(featured);
		// Only the first promotion was tapped, so after the restart only its row loses the star.
		ListView promotions = ((FeaturedActivity) open(restart(), R.id.promotionsMenu)).getListView();
		assertEquals(View.GONE, promotions.getChildAt(0).findViewById(R.id.star).getVisibility());
		assertEquals(View.VISIBLE, promotions.getChildAt(1).findViewById(R.id.star).getVisibility());
	}

	@Test
	public void promotionShowsItsDetailsRecordsTheViewAndOffersItsMenu() throws Exception {
		WebService.clear();
		FeaturedActivity featured = open(launch(), R.id.promotionsMenu);
		shadowOf(featured.getListView()).performItemClick(1);
		PromotionActivity promotion = next(featured);
		View v = promotion.getWindow().getDecorView();

		assertEquals("Running shoes -20%", text(v, R.id.promotionTitle));
		assertEquals("On the whole spring collection.", text(v, R.id.promotionDescription));
		assertEquals("Sport Planet", text(v, R.id.promotionShopTitle));
		// The promotion's end date is shown as day/month/year.
		assertEquals("15/06/2014", text(v, R.id.valid_until_date));
		List<Promotion> viewed = readList("PromotionListViewed");
		assertEquals(502, viewed.get(0).PromotionId);
		// Stats are posted in the background, so the check polls until the service has recorded
		// one.
		waitFor(() -> !WebService.received("sendPromotionStats").isEmpty());
		assertEquals(502, WebService.received("sendPromotionStats").get(0).get("PromotionId").getAsInt());

		Intent home = menu(promotion, R.id.homeMenu);
		assertEquals(MoreActivity.class.getName(), target(home));
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(SearchActivity.class.getName(), target(menu(promotion, R.id.searchMenu)));
		assertEquals(ShopActivity.class.getName(), target(menu(promotion, R.id.shopsMenu)));
		// Choosing shops from a promotion's menu is expected to have selected that promotion's
		// shop, 203.
		assertEquals(203, app().getSelectedShop().getShopId());
		assertEquals(MapActivity.class.getName(), target(menu(promotion, R.id.mapMenu)));
		// Sharing is wrapped in a chooser, so the ACTION_SEND intent is read from the chooser's
		// EXTRA_INTENT.
		Intent chooser = menu(promotion, R.id.share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Running shoes -20%"));
	}

	@Test
	public void shopsListsEveryShopAndATapOpensIt() throws Exception {
		ShopsActivity shops = open(launch(), R.id.shopsMenu);
		ListView list = shops.getListView();
		// One row per shop, in list order, so Book Corner is second and Sport Planet, tapped next,
		// is third.
		assertEquals(3, list.getChildCount());
		assertEquals("Book Corner", text(list.getChildAt(1), R.id.shopname));
		assertTrue(shadowOf(list).performItemClick(2));
		ShopActivity shop = next(shops);
		assertEquals("Sport Planet", text(shop.getWindow().getDecorView(), R.id.shopname));
	}

	@Test
	public void shopShowsItsDetailsPostsStatsAndOffersItsMenu() throws Exception {
		WebService.clear();
		ShopsActivity shops = open(launch(), R.id.shopsMenu);
		shadowOf(shops.getListView()).performItemClick(0);
		ShopActivity shop = next(shops);
		View v = shop.getWindow().getDecorView();

		assertEquals("Bakery Dupont", text(v, R.id.shopname));
		assertEquals("Bread, pastries and cakes baked every morning.", text(v, R.id.shopDescription));
		waitFor(() -> !WebService.received("sendShopStats").isEmpty());
		assertEquals(201, WebService.received("sendShopStats").get(0).get("ShopId").getAsInt());

		Intent call = menu(shop, R.id.callMenu);
		// The call item dials the shop's number directly as a tel: URI with ACTION_CALL.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+3221234501", call.getDataString());
		assertEquals(MapActivity.class.getName(), target(menu(shop, R.id.mapMenu)));
		assertEquals(SearchActivity.class.getName(), target(menu(shop, R.id.searchMenu)));
		assertEquals(MoreActivity.class.getName(), target(menu(shop, R.id.homeMenu)));
		assertEquals(MapActivity.class.getName(), target(menu(shop, R.id.websiteMenu)));
	}

	@Test
	public void picturesAreFetchedOnceCachedAndShownWithRoundedCorners() throws Exception {
		WebService.clear();
		MoreActivity home = launch();
		String missing = "http://api-main.example/pictures/missing.png";
		// Shop 203 is given a picture the service has no file for, so the service answers its
		// fetch with 404.
		app().getShopList().set(2, new Gson().fromJson("{ShopId:203,Title:'Sport Planet',ImageUrl:'" + missing + "'}", Shop.class));
		ShopsActivity shops = open(home, R.id.shopsMenu);
		ImageView icon = image(shops.getListView().getChildAt(0), R.id.iconListItem);
		ImageView failed = image(shops.getListView().getChildAt(2), R.id.iconListItem);
		// The drawable shown before any fetch is kept, so the check can show that the failed load
		// leaves it in place.
		Drawable placeholder = failed.getDrawable();
		// Waits until the first shop's picture is shown and the missing picture has been asked for
		// exactly once.
		waitFor(() -> centre(icon) == 0xFFC88C3C && WebService.requests("missing.png") == 1);
		// The pause and the idle let any late result of the failed fetch reach the main thread.
		// Without them, an unchanged placeholder could just mean the result had not arrived yet.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(placeholder, failed.getDrawable());
		// A failed fetch leaves no entry in the picture map, which is keyed by URL.
		assertFalse(app().getDrawableMap().containsKey(missing));
		// Each fetch has closed its connection.
		assertEquals(0, openConnectionsToTheService());

		shadowOf(shops.getListView()).performItemClick(0);
		ShopActivity shop = next(shops);
		ImageView picture = image(shop.getWindow().getDecorView(), R.id.shopImage);
		// Still one request for shop1.png: the shop screen shows the picture without fetching it
		// again.
		assertEquals(1, WebService.requests("shop1.png"));
		assertEquals(0xFFC88C3C, centre(picture));
		// Shifting right by 24 keeps the alpha byte of the colour; 0 there means the rounded
		// corner is fully transparent.
		assertEquals(0, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0) >>> 24);
	}
}
