/*
 * Exercises the map screen through real touch events dispatched to its window. Map coordinates are
 * turned into window positions from the POI layer's location and the current zoom scale. The tests
 * read the activity's views and zoom state directly: selected shop ids, callout visibility,
 * margins and scale. They check hit testing inside outlines, dragging, pinch zoom with its limits,
 * refresh and facility callouts.
 */
package be.dalvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import be.dalvivio.Views.PoiView;
import be.dalvivio.Views.ShopView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Map coordinates: the contour image's pixels (1280x1920); shop points are stored at twice these. */
public class MapActivityTest extends AppTestBase {

	/** Window position of a map point, after layout. */
	static float[] onScreen(MapActivity map, float x, float y) throws Exception {
		// Positions are only valid once layout has finished, so this waits until nothing requests
		// layout.
		waitFor(() -> !map.getWindow().getDecorView().isLayoutRequested());
		int[] l = new int[2];
		map.poisView.getLocationInWindow(l);
		// Scales the map point and offsets it by the POI layer's window position: at scale 0.33,
		// map x = 400 lies 132 pixels right of that layer's left edge.
		return new float[] { l[0] + x * map.zoomView.scale, l[1] + y * map.zoomView.scale };
	}

	/** Dispatches one touch event with the given pointers (x, y pairs) to the map's window. */
	static void touch(MapActivity map, int action, float... xy) throws Exception {
		// Each pointer takes two values, so touch(map, ACTION_DOWN, 100, 300) builds a
		// single-pointer event.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow their index, 0 to n-1, so a finger keeps the same id from one
			// event to the next.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Dispatched through the window's root view so the map receives it as from the screen;
		// idling then runs whatever the handlers post.
		map.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(MapActivity map, float x, float y) throws Exception {
		float[] p = onScreen(map, x, y);
		touch(map, MotionEvent.ACTION_DOWN, p);
		touch(map, MotionEvent.ACTION_UP, p);
	}

	/** Two fingers on one line at y, from the given spacing to the other. */
	static void pinch(MapActivity map, float from, float to) throws Exception {
		// Fingers sit symmetrically around x = 160: a spread of 100 puts them at 110 and 210, and
		// a spread of 200 at 60 and 260.
		float c = 160, y = 250;
		touch(map, MotionEvent.ACTION_DOWN, c - from / 2, y);
		// The second finger's index, 1, is packed into the action, as Android does for a pointer
		// that goes down or up.
		touch(map, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - from / 2, y, c + from / 2, y);
		touch(map, MotionEvent.ACTION_MOVE, c - to / 2, y, c + to / 2, y);
		touch(map, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - to / 2, y, c + to / 2, y);
		touch(map, MotionEvent.ACTION_UP, c - to / 2, y);
	}

	static List<String> selected(MapActivity map) {
		List<String> out = new ArrayList<>();
		// Collects the ids of the shops currently marked selected, so a check compares against a
		// string such as "[203]".
		for (ShopView s : map.shopsView.shopsList) {
			if (s.isSelected) {
				out.add("" + s.mapShop.getShopId());
			}
		}
		return out;
	}

	private MapActivity openMap() throws Exception {
		MoreActivity home = launch();
		shadowOf(home).clickMenuItem(R.id.mapMenu);
		return next(home);
	}

	private static List<PoiView> pois(MapActivity map) {
		List<PoiView> pois = new ArrayList<>();
		// The POI layer also holds the callouts, so only PoiView children count as facilities.
		for (int i = 0; i < map.poisView.getChildCount(); i++) {
			if (map.poisView.getChildAt(i) instanceof PoiView) {
				pois.add((PoiView) map.poisView.getChildAt(i));
			}
		}
		return pois;
	}

	@Test
	public void mapShowsShopsAndFacilitiesAndAnswersTapsDragsPinchesAndRefresh() throws Exception {
		MapActivity map = openMap();

		// Every floor's shops and the contour image, and every floor's facilities with their icons.
		assertEquals(3, map.shopsView.getChildCount());
		// The contour picture has been loaded into its view.
		assertTrue(map.ivContour.getDrawable() != null);
		List<PoiView> pois = pois(map);
		assertEquals(2, pois.size());
		assertEquals("Parking", pois.get(0).mapFacility.getTitle());
		assertTrue(pois.get(0).getDrawable() != null && pois.get(1).getDrawable() != null);

		// A tap inside shop 203's outline selects it and shows it in the callout, whose picture opens it.
		tap(map, 400, 900);
		assertEquals("[203]", selected(map).toString());
		assertEquals(View.VISIBLE, map.poisView.callout.getVisibility());
		assertEquals("Sport Planet", map.mapTitle.getText().toString());
		map.findViewById(R.id.shopImageButton).performClick();
		ShopActivity shop = next(map);
		assertEquals("Sport Planet", ((TextView) shop.findViewById(R.id.shopname)).getText().toString());

		// A drag moves the map and selects nothing new.
		touch(map, MotionEvent.ACTION_DOWN, 100, 300);
		// A move of 50 right and 30 down while one finger is held.
		touch(map, MotionEvent.ACTION_MOVE, 150, 330);
		touch(map, MotionEvent.ACTION_UP, 150, 330);
		// The drag shifts the top view's margins by exactly the finger's travel: 150 - 100 = 50
		// and 330 - 300 = 30.
		assertEquals(50, ((FrameLayout.LayoutParams) map.topView.getLayoutParams()).leftMargin);
		assertEquals(30, ((FrameLayout.LayoutParams) map.topView.getLayoutParams()).topMargin);
		assertEquals("[203]", selected(map).toString());

		// A pinch zooms by the fingers' spread; refresh puts the map back.
		pinch(map, 100, 200);
		// Doubling the spread doubles the scale, from 0.33 to 0.66.
		assertEquals(0.66f, map.zoomView.scale, 0.001f);
		shadowOf(map).clickMenuItem(R.id.refreshMenu);
		// Refresh resets the scale exactly, and also resets the offset, callout and selection
		// checked next.
		assertEquals(0.33f, map.zoomView.scale, 0f);
		assertEquals(0, ((FrameLayout.LayoutParams) map.topView.getLayoutParams()).leftMargin);
		assertEquals(View.GONE, map.poisView.callout.getVisibility());
		assertEquals("[]", selected(map).toString());

		// A tap on a facility shows its title in the POI callout.
		tap(map, 1000, 1580);
		assertEquals(View.VISIBLE, map.poisView.poiCallout.getVisibility());
		assertEquals("Parking", ((TextView) map.poisView.poiCallout.findViewById(R.id.poiTitle)).getText().toString());
	}

	@Test
	public void tapsHitOnlyInsideOutlinesAndZoomStaysInBoundsWithTheFacilities() throws Exception {
		MapActivity map = openMap();
		// The same point as in the first test, so it again lands inside shop 203.
		tap(map, 400, 900);
		assertEquals("[203]", selected(map).toString());
		// A second tap on the same shop deselects it; a third selects it again.
		tap(map, 400, 900);
		assertEquals("[]", selected(map).toString());
		assertEquals(View.GONE, map.poisView.callout.getVisibility());
		tap(map, 400, 900);
		assertEquals("[203]", selected(map).toString());
		// Inside 203's bounding box but below its slanted edge: the selection is cleared.
		tap(map, 650, 1150);
		assertEquals("[]", selected(map).toString());
		assertEquals(View.GONE, map.poisView.callout.getVisibility());

		// Facilities keep their map position at the new zoom; the zoom stays within 0.15..1.
		pinch(map, 100, 200);
		PoiView parking = pois(map).get(0);
		// The icon follows its scaled position, (int)(1000 * 0.66) = 660 and (int)(1600 * 0.66) =
		// 1056, while the fixed offsets are subtracted unscaled.
		assertEquals((int) (1000 * 0.66f) - 9, ((FrameLayout.LayoutParams) parking.getLayoutParams()).leftMargin);
		assertEquals((int) (1600 * 0.66f) - 43, ((FrameLayout.LayoutParams) parking.getLayoutParams()).topMargin);
		pinch(map, 50, 300);
		// A sixfold spread would give 0.66 * 6 = 3.96, which is held at the upper limit of 1.
		assertEquals(1f, map.zoomView.scale, 0f);
		pinch(map, 300, 10);
		// Shrinking the spread from 300 to 10 would give 1 / 30 ≈ 0.033, which is held at the
		// lower limit of 0.15.
		assertEquals(0.15f, map.zoomView.scale, 0f);
	}
}
