/*
 * Checks that the info, parking and editor buttons of the home screen each open a page showing its
 * own description string, and that the menu on every such page goes home with
 * FLAG_ACTIVITY_CLEAR_TOP and also offers search. The recursive texts helper gathers the text of
 * every TextView under the page's decor view, so the check holds wherever the description sits in
 * the layout.
 */
package be.dalvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MorePagesTest extends AppTestBase {

	/**
	 * Visits the tree depth first, with a parent's text before its children's; a View that is
	 * neither a TextView nor a ViewGroup adds nothing.
	 */
	private static void texts(View v, List<String> out) {
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void infoParkingAndEditorPagesShowTheirTextAndGoHomeOrToSearch() throws Exception {
		MoreActivity home = launch();
		// Each row pairs a home-screen button id with the string resource its page must show.
		int[][] pages = { { R.id.infoButton, R.string.city2_desc1 }, { R.id.carButton, R.string.parking_desc1 },
				{ R.id.teamButton, R.string.editor_desc1 } };
		for (int[] page : pages) {
			home.findViewById(page[0]).performClick();
			Activity shown = next(home);
			List<String> onScreen = new ArrayList<String>();
			texts(shown.getWindow().getDecorView(), onScreen);
			assertTrue(onScreen.contains(shown.getString(page[1])));

			// The flag is cleared first so that the check after the home click proves this click
			// set it, not an earlier page.
			app().setGoingBackHomePageFromInternal(false);
			assertTrue(shadowOf(shown).clickMenuItem(R.id.homeMenu));
			Intent back = shadowOf(shown).getNextStartedActivity();
			assertEquals(MoreActivity.class.getName(), back.getComponent().getClassName());
			assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			assertTrue(app().isGoingBackHomePageFromInternal());

			assertTrue(shadowOf(shown).clickMenuItem(R.id.searchMenu));
			assertEquals(SearchActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
