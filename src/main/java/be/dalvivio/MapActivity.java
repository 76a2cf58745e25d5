/*
 * Shows a pannable, pinch-zoomable map of every floor's shops and facility points, built from data
 * held by the application object. onCreate nests the views: topView is moved by mPosX/mPosY and
 * holds zoomView, which draws the shops and contour image at its scale, and poisView, which is
 * sized to the scaled map. onResume rebuilds the content with LoadEntireMap and then centres the
 * selected shop. onTouchEvent turns one-finger moves into panning, a two-finger spread into
 * scaling around the fingers' midpoint, and a tap that barely moves into a hit test against the
 * shop polygons. Shop point coordinates are halved before use and multiplied by zoomView.scale to
 * give panel positions.
 */
package be.dalvivio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import be.dalvivio.BusinessObjects.MapFacility;
import be.dalvivio.BusinessObjects.MapFloor;
import be.dalvivio.BusinessObjects.MapShop;
import be.dalvivio.BusinessObjects.MapShopPoint;
import be.dalvivio.MapViews.PoisView;
import be.dalvivio.MapViews.ShopsView;
import be.dalvivio.MapViews.TopView;
import be.dalvivio.MapViews.ZoomView;
import be.dalvivio.Views.PoiView;
import be.dalvivio.Views.ShopView;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends Activity {

	// GLOBAL //
	protected MyAppGlobal myAppGlobal;
	
	// VIEWS //
	protected FrameLayout rootView;
	/**
	 * Sized in onCreate to the full display width and height.
	 */
	protected FrameLayout rootPanelExtra;

	protected ImageView ivContour;
	protected ShopsView shopsView;

	protected TextView mapTitle;

	protected TopView topView;
	protected ZoomView zoomView;
	protected PoisView poisView;

	// POIs //	
	private List<PoiView> poisList = new ArrayList<PoiView>();
	
	// TOUCH & DISPLAY //	
	private float mInitTouchX;
	private float mInitTouchY;

	/**
	 * Product of all spacing ratios since the second finger went down; reset to 1 at each pinch
	 * start.
	 */
	private float mInitZoomTouch;
	/**
	 * Translation already applied during the current pinch, so each move adds only the change.
	 */
	private float mInitZoomTransXTouch;
	private float mInitZoomTransYTouch;
	private float mLastTouchX;
	private float mLastTouchY;

	private static final int INVALID_POINTER_ID = -1;
	/**
	 * Id of the finger that drives panning; stays valid when other fingers go down or up.
	 */
	private int mActivePointerId = INVALID_POINTER_ID;
	
	// TOUCH MOVE / ZOOM // 
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	int mode = NONE;

	/**
	 * Finger spacing at the last applied scale step, so each move scales by newDist / oldDist.
	 */
	private float oldDist;

	/**
	 * Midpoint of the two fingers at pinch start, minus the pan offset at that moment.
	 */
	private PointF mid = new PointF();
	/**
	 * Stays true from ACTION_DOWN until the finger moves more than 10 px or a second finger joins.
	 */
	private boolean singleClick = false;
	
	public int previousfloorNumber;
	public int floorNumber;
	
	// ZOOM //
	private float maxZoom;
	private float minZoom;
	private float initZoom;
	private boolean maxZoomReach;
	
	/**
	 * Set in onAttachedToWindow, so onResume reopens the menu only after the first attachment has
	 * done it.
	 */
	private boolean hasLoaded = false;
	
	// Constructor //
	public MapActivity(){
		previousfloorNumber = 1;
		floorNumber = 1;

		// initZoom 0.33 lies within the 0.15 to 1 range that pinching clamps to.
		maxZoom = 1f;
		minZoom = 0.15f;
		initZoom = 0.33f;
		maxZoomReach = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);

		myAppGlobal = (MyAppGlobal) getApplicationContext();

		// Init Views //
		rootView = (FrameLayout) findViewById(R.id.rootView);
		rootPanelExtra = (FrameLayout) findViewById(R.id.rootPanelExtra);

		// Get Height and Width //
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Full display size, so rootPanelExtra covers the whole screen.
		int width = display.getWidth();  // deprecated
		int height = display.getHeight();  // deprecated

		// Sets Height and Width //
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootPanelExtra.getLayoutParams();
		lp.width = width;
		lp.height = height;

		rootPanelExtra.setLayoutParams(lp);	

		// Init all ViewGroups which will handle all kind of touch //
		topView = new TopView(this);
		zoomView = new ZoomView(this);		
		shopsView = new ShopsView(this,myAppGlobal);	
		poisView = new PoisView(this);

		rootView.addView(topView);
		topView.addView(zoomView);
		zoomView.addView(shopsView);
		topView.addView(poisView);

		ivContour =  new ImageView(this);
		// Add into Layout the map //
		zoomView.addView(ivContour);

		// Title Map //
		mapTitle = (TextView) findViewById(R.id.map_title);


	}	

	/**
	 * Opens the options menu once the window is attached
	 */
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The menu can only be opened once the window exists, so this waits for attachment.
		openOptionsMenu();
		hasLoaded = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.refreshMenu:

			mapTitle.setText(R.string.map_title);
			ResetMapPosition();
			// Unlike search and home, refresh returns the superclass result instead of true.
			return super.onOptionsItemSelected(item);

		case R.id.searchMenu:

			intent = new Intent(getApplicationContext(),SearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			break;

		case R.id.homeMenu:

			// The flag is set on the shared global before MoreActivity starts.
			myAppGlobal.setGoingBackHomePageFromInternal(true);
			intent = new Intent(getApplicationContext(),MoreActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Reloads the map, re-selects the chosen shop and reopens the options menu
	 */
	@Override
	public void onResume(){
		super.onResume();

		// LoadEntireMap resets the scale to initZoom, so selectShopOnMap must run after it to
		// compute positions at that scale.
		LoadEntireMap();

		selectShopOnMap();

		if(hasLoaded)
			openOptionsMenu();

	}

	/**
	 * Reset map to the initiale position
	 */
	public void ResetMapPosition(){
		// Zero offsets centre the map, since the panels use Gravity.CENTER.
		topView.mPosX = 0;
		topView.mPosY = 0;
		topView.updatePanelPosition();

		poisView.callout.setVisibility(View.GONE);
		mapTitle.setText("");

		LoadEntireMap();
	}

	/**
	 * Load the map with all shops
	 */
	public void LoadEntireMap(){
		// Both draw steps clear their lists first, so calling this on every resume adds no
		// duplicates.
		drawEntireShops();
		drawEntirePois();

		ivContour.setImageDrawable(myAppGlobal.getUniqueFloorImage());

		// Update size of ImageView with Real Map Dimension //
		FrameLayout.LayoutParams lpiv = new FrameLayout.LayoutParams(
				myAppGlobal.getMapWidth(), 
				myAppGlobal.getMapHeight(),
				Gravity.CENTER);

		lpiv.setMargins(0, 0, 0, 0);
		ivContour.setLayoutParams(lpiv);

		// Init Map Zoom Global //
		zoomView.scale = initZoom;

		// The POI panel matches the scaled map, e.g. a 1200 x 900 map at 0.33 gives a 396 x 297
		// panel after int truncation.
		float widthPoiPanel = myAppGlobal.getMapWidth() * zoomView.scale;
		float heightPoiPanel = myAppGlobal.getMapHeight() * zoomView.scale;


		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) widthPoiPanel, (int) heightPoiPanel,Gravity.CENTER);
		poisView.setLayoutParams(lp);
		UpdateAllPoisPositionWithScale(zoomView.scale);
		poisView.UpdateCalloutMarginWithScale(zoomView.scale);
		poisView.UpdatePoiCalloutMarginWithScale(zoomView.scale);
		

		// Forces a redraw at the new scale.
		zoomView.invalidate();

	}


	/**
	 * Load all shops
	 */
	private void drawEntireShops() {
		// Shops from every floor are drawn, whatever floorNumber holds.
		shopsView.shopsList.clear();
		for (MapFloor floor : myAppGlobal.getFloorList()) {
			for (MapShop mapShop : floor.getMapShops()) {
				ShopView shopView = new ShopView(this, mapShop);
				shopsView.shopsList.add(shopView);
			}
		}
		
		shopsView.drawShops();
		
	}

	/**
	 * Load all pois
	 */
	private void drawEntirePois() {

		// Clearing both keeps poisList and poisView's children in step.
		poisList.clear();
		poisView.removeAllViews();
		for (MapFloor floor : myAppGlobal.getFloorList()) {
			for (MapFacility mapFacility : floor.getMapFacilities() ) {
				PoiView poiView = new PoiView(this, mapFacility);
				poisList.add(poiView);

				// A POI tap hides the shop callout and deselects all shops, then shows the POI
				// callout at the POI's margins plus the offsets from myAppGlobal.
				poiView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						poisView.callout.setVisibility(View.GONE);
						shopsView.resetAllShops();
						PoiView poiView = (PoiView) v;
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) poiView.getLayoutParams();					
						poisView.displayPoiCallout(poiView.mapFacility, lp.leftMargin + myAppGlobal.getPoiWidthToMove(), lp.topMargin+ myAppGlobal.getPoiHeightToMove() );

					}
				});

				poisView.addView(poiView);
			}

		}
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent ev) {
		final int action = ev.getAction();
		// Masking drops the pointer index bits so multi-touch actions match their cases.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			singleClick = true;
			final float x = ev.getX();
			final float y = ev.getY();

			mLastTouchX = x;
			mLastTouchY = y;

			mInitTouchX = x;
			mInitTouchY = y;

			// Save the ID of this pointer
			mActivePointerId = ev.getPointerId(0);
			mode = DRAG;

			break;
		}

		case MotionEvent.ACTION_UP: {
			mode = NONE;

			// Only a touch that never moved more than 10 px and never had a second finger counts
			// as a tap.
			if (singleClick){
				poisView.poiCallout.setVisibility(View.GONE);
				poisView.callout.setVisibility(View.GONE);

				// The hit test uses poisView.lastClickPosX/Y, which are in scaled panel
				// coordinates, and divides them by the zoom.
				LookForShopWithPosition(floorNumber, zoomView.scale,poisView.lastClickPosX, poisView.lastClickPosY);
				singleClick = false;
			}

			mActivePointerId = INVALID_POINTER_ID;
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {

			// After a finger lifts, mode is NONE, so the remaining finger does not pan until a new
			// ACTION_DOWN.
			mode = NONE;
			singleClick = false;
			maxZoomReach = false;

			// Extracts which pointer index went up from the packed action value.
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == mActivePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				mActivePointerId = ev.getPointerId(newPointerIndex);
			}

			break;
		}

		case MotionEvent.ACTION_MOVE: {		

			if (mode == DRAG) {
				// The active pointer's index can shift as fingers come and go, so it is looked up
				// on each move.
				final int pointerIndex = ev.findPointerIndex(mActivePointerId);
				final float x = ev.getX(pointerIndex);
				final float y = ev.getY(pointerIndex);

				// Calculate the distance moved
				final float dx = x - mLastTouchX ;
				final float dy = y - mLastTouchY;

				// Move the panel
				topView.mPosX += dx;
				topView.mPosY += dy;

				// Remember this touch position for the next move event
				mLastTouchX = x;
				mLastTouchY = y;

				// E.g. a 12 px drift from the first touch cancels the tap.
				if(Math.abs(mLastTouchX - mInitTouchX) > 10 || Math.abs(mLastTouchY - mInitTouchY) > 10 ){
					singleClick=false;
				}

				topView.updatePanelPosition();			

			} else if (mode == ZOOM) { 
				singleClick=false;

				float newDist = spacing(ev);
				// Ignores near-touching fingers, where the spacing ratio would jump wildly.
				if (newDist > 5f) {
					if(!maxZoomReach){
						// E.g. oldDist 200 and newDist 220 give ratio 1.1, so scale 0.33 becomes
						// 0.363 and mInitZoomTouch goes from 1 to 1.1.
						zoomView.scale = zoomView.scale * (newDist / oldDist);
						mInitZoomTouch = mInitZoomTouch * (newDist / oldDist);
						zoomView.scale = Math.max(minZoom, Math.min(zoomView.scale, maxZoom));
						
						if(zoomView.scale <= maxZoom && zoomView.scale >= minZoom) {
							// Updating oldDist makes each later ratio relative to this step, not
							// to the pinch start.
							oldDist = newDist;

							// Update size of ImageView while scale //
							float widthPoiPanel = myAppGlobal.getMapWidth() * zoomView.scale;
							float heightPoiPanel = myAppGlobal.getMapHeight() * zoomView.scale;

							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) widthPoiPanel, (int) heightPoiPanel,Gravity.CENTER);

							poisView.setLayoutParams(lp);

							//Get Height and Width //
							Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
							int width = display.getWidth();
							int height = display.getHeight();

							// Offset of the pinch midpoint from screen centre; shifting by -(k -
							// 1) times it keeps that map point under the fingers, e.g. 100 px at k
							// 1.1 gives -10.
							float xTemp = mid.x - width / 2;							
							float xToMove = - ((mInitZoomTouch * xTemp) -xTemp)  ;

							float yTemp = mid.y - height / 2;							
							float yToMove = - ((mInitZoomTouch * yTemp) - yTemp)  ;

							// Subtracting what was already applied turns the total shift into this
							// move's change.
							float dx = xToMove - mInitZoomTransXTouch;
							float dy = yToMove - mInitZoomTransYTouch;

							// Only move the panel while the zoom is strictly inside its limits
							if(this.zoomView.scale < maxZoom && this.zoomView.scale > minZoom )
							{
								// At a zoom limit the pan is skipped, though mInitZoomTrans still
								// records the change below.
								topView.mPosX += dx;
								topView.mPosY += dy;
							}

							// store the translate without scale
							mInitZoomTransXTouch += dx;
							mInitZoomTransYTouch += dy;

							topView.updatePanelPosition();

							// POIs and callouts are repositioned rather than scaled, since
							// poisView is outside zoomView.
							UpdateAllPoisPositionWithScale(zoomView.scale);
							poisView.UpdateCalloutMarginWithScale(zoomView.scale);
							poisView.UpdatePoiCalloutMarginWithScale(zoomView.scale);
							zoomView.invalidate();

						}
					}						
					if(zoomView.scale >= maxZoom  ){
					}
				}
			}

			break;
		}

		case MotionEvent.ACTION_CANCEL: { 
			// A cancelled gesture clears all state so no tap or pan follows.
			mode = NONE;
			singleClick = false;
			maxZoomReach = false;


			mActivePointerId = INVALID_POINTER_ID;
			break;
		}

		case MotionEvent.ACTION_POINTER_DOWN: {

			singleClick = false;
			// Spacing when the second finger lands is the baseline for the first scale ratio.
			oldDist = spacing(ev);

			Log.i("SPACING OLD : " , oldDist + "");
			if (oldDist > 5f) {
				// The midpoint is taken relative to the panel by removing the current pan.
				midPoint(mid, ev);

				mid.x = (mid.x - topView.mPosX);
				mid.y = (mid.y - topView.mPosY);
				mode = ZOOM;
				// Each pinch starts with no accumulated scale ratio or translation.
				mInitZoomTouch = 1;
				mInitZoomTransXTouch = 0;
				mInitZoomTransYTouch = 0;
			}
			break;

		}
		}

		// Returning false means this activity does not report the event as consumed.
		return false;

	}

	/**
	 * Determine the space between the first two fingers
	 */
	private float spacing(MotionEvent event) {
		// Uses pointer indices 0 and 1, so the event must hold at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Calculate the mid point of the first two fingers
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}


	/**
	 * Update all POIs Views to match the new zoom level
	 * @param scale Current zoom level
	 */
	private void UpdateAllPoisPositionWithScale(float scale){

		for (PoiView pv : poisList )
		{
			pv.UpdateMarginWithScale(scale);
		}
	}

	/**
	 * Highlights and centers the currently selected shop on the map
	 */
	private void selectShopOnMap(){
		// With no selected shop, the map stays as LoadEntireMap left it.
		if(myAppGlobal.getSelectedShop() != null){

			for (ShopView shopView : shopsView.shopsList) {
				if (shopView.mapShop.getShopId() == myAppGlobal.getSelectedShop().getShopId()) {
					shopView.isSelected = true;
					shopView.invalidate();

					if(shopView.isSelected){
						// Set the last click pos & zoom locally //
						poisView.lastClickPosX = shopView.mapShop.getMapShopPoints().get(0).getPosX() / 2f * zoomView.scale;
						poisView.lastClickPosY = shopView.mapShop.getMapShopPoints().get(0).getPosY() / 2f * zoomView.scale;
						poisView.lastZoom = zoomView.scale;
						poisView.displayCalloutShop(shopView, mapTitle);
					}

					// Pan that brings that point to the centre, e.g. map width 1200 and point x
					// 800: 400 - 600 = -200, times 0.33 is -66, negated to 66.
					topView.mPosX = - (shopView.mapShop.getMapShopPoints().get(0).getPosX() / 2f - myAppGlobal.getMapWidth() / 2 ) * zoomView.scale;
					topView.mPosY = - (shopView.mapShop.getMapShopPoints().get(0).getPosY() / 2f - myAppGlobal.getMapHeight() / 2 ) * zoomView.scale;			
					topView.updatePanelPosition();
					// Only the first matching shop is selected and centred.
					break;
				}
			}

		}
	}

	/**
	 * Looks from the list shops is there a shop with the chosen position 
	 * & displays a shop as callout if there is one
	 * @param floorNumber Current map level
	 * @param zoom Zoom Level
	 * @param pointX X Position
	 * @param pointY Y Position
	 */
	public void LookForShopWithPosition( int floorNumber, float zoom, float pointX, float pointY){

		boolean found = false;

		for (MapFloor floor : myAppGlobal.getFloorList()) {
			for (MapShop mapShop : floor.getMapShops()) {

				// Arrays match the polygon's point count; the loop fills them in list order.
				float[] xPoints = new float[mapShop.getMapShopPoints().size()];
				float[] yPoints = new float[mapShop.getMapShopPoints().size()];

				int i = 0;
				for(MapShopPoint mapShopPoint: mapShop.getMapShopPoints()){ 
					xPoints[i] = mapShopPoint.getPosX() / 2f;
					yPoints[i] = mapShopPoint.getPosY() / 2f;
					i++;
				}

				// Dividing by zoom maps the tap back to unscaled map units, e.g. 132 at 0.33 gives
				// 400.
				found = pointInPolygon(xPoints,yPoints, pointX / zoom , pointY / zoom);
				if(found){

					for (ShopView shopView : shopsView.shopsList) {
						if (shopView.mapShop == mapShop) {
							// Selection toggles, so tapping an already selected shop deselects it
							// and shows no callout. Every other shop is deselected.
							shopView.isSelected = !shopView.isSelected;
							shopView.invalidate();

							if(shopView.isSelected)
							{	
								poisView.displayCalloutShop(shopView, mapTitle);
							}
						}
						else if (shopView.isSelected) {
							shopView.isSelected = false;
							shopView.invalidate();
						}
					}				

					found = true;
					break;
				}

			}
			// Leaves the floor loop too once a shop is hit, so only one shop reacts to a tap.
			if (found) {
				break;
			}
		}
		// A tap outside all shops clears every selection.
		if (!found) {
			shopsView.resetAllShops();
		}

	}


	/**
	 * Even-odd ray test: each edge crossing the horizontal line through y to the left of x flips
	 * the result, so an odd count means inside.
	 */
	private Boolean pointInPolygon(float[] polyX, float[] polyY, float x, float y ) {
		int  i = 0;
		// j starts at the last vertex so the closing edge from last to first is tested too.
		int  j = polyX.length-1 ;
		boolean oddNodes=false      ;

		for (i=0; i<polyX.length; i++) {
			// The straddle test needs one end strictly below y and one at or above, so the
			// division below never sees equal y values; an empty polygon returns false.
			if ((polyY[i]<y && polyY[j]>=y
					||   polyY[j]<y && polyY[i]>=y)
					&&  (polyX[i]+(y-polyY[i])/(polyY[j]-polyY[i])*(polyX[j]-polyX[i])<x)) {
				oddNodes=!oddNodes; }
			// j trails i so each pass tests the edge from vertex j to vertex i.
			j=i; }

		return oddNodes; }

}
