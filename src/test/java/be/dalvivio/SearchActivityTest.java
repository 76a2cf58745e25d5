/*
 * Tests the search screen. A keyword is trimmed, must be long enough, and is posted to
 * searchJsonByGroup together with the centre id. Local title matches and the service's keyword
 * groups come back as rows, and parts of a row open the shop or the map centred on that shop. The
 * search helper returns once the progress bar is gone, and dialogTitle reads the latest dialog to
 * tell too-short, no-result and no-connection cases apart.
 */
package be.dalvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import webservice.WebService;

public class SearchActivityTest extends AppTestBase {

	/** Types the keyword, presses search and waits for the progress bar to go away. */
	private void search(SearchActivity search, String keyword) throws Exception {
		// Dialogs are reset first; otherwise a dialog from an earlier search would still be the
		// latest one and pass for this search's dialog.
		ShadowAlertDialog.reset();
		((EditText) search.findViewById(R.id.search_box)).setText(keyword);
		search.findViewById(R.id.searchButton).performClick();
		waitFor(() -> search.findViewById(R.id.progressbar_search).getVisibility() == View.GONE);
	}

	/** The search screen, opened from the home screen's menu, with the service's record cleared. */
	private SearchActivity openSearch() throws Exception {
		MoreActivity home = launch();
		shadowOf(home).clickMenuItem(R.id.searchMenu);
		// The record is cleared after the home screen is up, so its posts are not counted, but
		// posts made while the search screen starts still are.
		WebService.clear();
		return next(home);
	}

	private static String dialogTitle(SearchActivity search) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getTitle().toString();
	}

	@Test
	public void keywordShowsLocalAndServiceMatchesThatOpenTheMapAndTheShop() throws Exception {
		SearchActivity search = openSearch();

		// " b " trims to one character, which is too short, so a dialog shows and nothing is
		// posted.
		search(search, " b ");
		assertEquals(search.getString(R.string.search_min_character_title), dialogTitle(search));
		assertTrue(WebService.received("searchJsonByGroup").isEmpty());

		search(search, " Book ");
		List<JsonObject> sent = WebService.received("searchJsonByGroup");
		assertEquals(1, sent.size());
		// The spaces around the keyword are trimmed before it is posted.
		assertEquals("Book", sent.get(0).get("Keyword").getAsString());
		assertEquals(4, sent.get(0).get("CenterId").getAsInt());
		LinearLayout rows = search.findViewById(R.id.searchLayoutVertical);
		// The title match first, without words, then the service's group with its matching word.
		assertEquals(2, rows.getChildCount());
		assertEquals("[Book Corner]", texts(rows.getChildAt(0)));
		assertEquals("[Book Corner, Books]", texts(rows.getChildAt(1)));

		LinearLayout row = (LinearLayout) rows.getChildAt(1);
		// In a row, child 0 opens the shop and child 2 the map, while child 1 is the column of
		// texts read by texts().
		row.getChildAt(0).performClick();
		ShopActivity shop = next(search);
		assertEquals(202, app().getSelectedShop().getShopId());
		assertEquals("Book Corner", ((TextView) shop.findViewById(R.id.shopname)).getText().toString());
		// The selection is cleared so the map check below proves the map click sets it again.
		app().setSelectedShop(null);

		row.getChildAt(2).performClick();
		MapActivity map = next(search);
		assertEquals(202, app().getSelectedShop().getShopId());
		assertEquals("Book Corner", map.mapTitle.getText().toString());
		assertTrue(map.shopsView.shopsList.get(1).isSelected);
		// Centred: the shop's first outline point (1200, 200, drawn at half) is at the map view's centre.
		float[] p = MapActivityTest.onScreen(map, 600, 100);
		int[] root = new int[2];
		map.rootView.getLocationInWindow(root);
		// Up to 2 pixels of difference are allowed for rounding of the scaled position.
		assertEquals(root[0] + map.rootView.getWidth() / 2f, p[0], 2);
		assertEquals(root[1] + map.rootView.getHeight() / 2f, p[1], 2);

		search(search, "zz");
		assertEquals(search.getString(R.string.no_result_title), dialogTitle(search));

		goOffline();
		search(search, "Book");
		assertEquals(search.getString(R.string.connection_problem_title), dialogTitle(search));
		// Still 2: "Book" and "zz" were posted, and the offline search adds none.
		assertEquals(2, WebService.received("searchJsonByGroup").size());
	}

	@Test
	public void aKeywordArrivesWholeAndAFailedSearchShowsNoEarlierResults() throws Exception {
		SearchActivity search = openSearch();

		// Non-ASCII text must reach the service unchanged. The service decodes a body as UTF-8
		// only when the request declares that charset, so any other request would arrive with
		// other characters.
		search(search, "Œufs €");
		assertEquals("Œufs €", WebService.received("searchJsonByGroup").get(0).get("Keyword").getAsString());

		search(search, "Book");
		LinearLayout rows = search.findViewById(R.id.searchLayoutVertical);
		assertEquals(2, rows.getChildCount());
		// After this, the service call fails but the title match still works, so only Sport
		// Planet's row shows and the two Book rows are gone.
		app().setWebServiceDomainUrl(app().getWebServiceDomainUrl() + "/none");
		search(search, "Sport");
		assertEquals(1, rows.getChildCount());
		assertEquals("[Sport Planet]", texts(rows.getChildAt(0)));
	}

	/** The texts of a result row: shop name, then the matching words. */
	private static String texts(View row) {
		// Only the column at child 1 is read. The brackets and commas follow List.toString, so
		// expectations read like lists.
		LinearLayout column = (LinearLayout) ((LinearLayout) row).getChildAt(1);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < column.getChildCount(); i++) {
			out.append(i == 0 ? "" : ", ").append(((TextView) column.getChildAt(i)).getText());
		}
		return "[" + out + "]";
	}
}
