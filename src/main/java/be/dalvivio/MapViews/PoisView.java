/*
 * Map-sized overlay that shows two popups, one for a shop and one for a facility. A touch down
 * records the press point, and displayCalloutShop places the shop popup there; displayPoiCallout
 * takes an explicit point. Each display stores its point divided by lastZoom, and the two
 * scale-update methods multiply it back, so a popup follows its spot as the map zooms.
 */
package be.dalvivio.MapViews;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import be.dalvivio.BusinessObjects.MapFacility;
import be.dalvivio.BusinessObjects.Shop;
import be.dalvivio.MyAppGlobal;
import be.dalvivio.R;
import be.dalvivio.ShopActivity;
import be.dalvivio.Utils.ImageHelper;
import be.dalvivio.Views.CalloutLayout;
import be.dalvivio.Views.PoiCalloutLayout;
import be.dalvivio.Views.ShopView;

public class PoisView extends FrameLayout {

	protected MyAppGlobal myAppGlobal;

	public float lastClickPosX = 0;
	public float lastClickPosY = 0;
	public float lastCalloutPosX = 0;
	public float lastCalloutPosY = 0;
	public float lastPoiCalloutPosX = 0;
	public float lastPoiCalloutPosY = 0;
	/**
	 * Scale last passed to either update method; the display methods divide by it, so it must be
	 * the current zoom when they run.
	 */
	public float lastZoom = 1;

	public CalloutLayout callout;
	public PoiCalloutLayout poiCallout;

	public PoisView(Context context) {
		super(context);
		myAppGlobal = (MyAppGlobal) context.getApplicationContext();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(myAppGlobal.getMapWidth(),
				myAppGlobal.getMapHeight(), Gravity.CENTER);
		setLayoutParams(lp);

		callout = (CalloutLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.callout, null);
		callout.setVisibility(View.GONE);
		addView(callout);

		poiCallout = (PoiCalloutLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.poicallout, null);
		poiCallout.setVisibility(View.GONE);
		addView(poiCallout);

		this.setClipChildren(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public boolean onTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {

			lastClickPosX = ev.getX();
			lastClickPosY = ev.getY();

			break;
		}

		}

		// Returning false leaves the touch unconsumed, so the press goes on to the parent and this
		// view gets no further events of that gesture.
		return false;
	}

	public void displayCalloutShop(ShopView shopView, TextView mapTitle) {

		// Removing and re-adding the popup applies the new layout and puts it last among the
		// children, so it draws over them.
		removeView(callout);
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		// Offsets the popup up and to the left of the press; a press at (200, 300) gives margins
		// (145, 175).
		layoutParams.setMargins((int) lastClickPosX - 55, (int) lastClickPosY - 125, 0, 0);
		callout.setLayoutParams(layoutParams);
		addView(callout);
		callout.setVisibility(View.VISIBLE);

		// If no shop id matches the tapped view, the popup still shows but the title and image are
		// left as they were.
		for (Shop shop : myAppGlobal.getShopList()) {

			if (shop.getShopId() == shopView.mapShop.getShopId()) {

				myAppGlobal.setSelectedShop(shop);

				ImageView shopImageButton = (ImageView) findViewById(R.id.shopImageButton);
				shopImageButton.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Context context = v.getContext();
						Intent intent = new Intent(context, ShopActivity.class);
						context.startActivity(intent);

					}
				});

				mapTitle.setText(shop.getTitle());

				// Shows a 100 dp placeholder with 10 dp rounded corners at once, then fetches the
				// shop image in the background into the same view.
				Drawable d = getResources().getDrawable(R.drawable.pictureloading);
				Resources r = getResources();
				float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, r.getDisplayMetrics());
				float pxCorner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
				shopImageButton.setImageDrawable(ImageHelper.transformDrawableWithRoundedCorner(d, (int) pxCorner,
						(int) px, (int) px));

				myAppGlobal.drawableManager.fetchDrawableOnThread(shop.getImageUrl(), shopImageButton);

				break;
			}
		}

		// A press at x 300 under zoom 2 stores 150, the unzoomed point that the update method
		// scales again.
		lastCalloutPosX = lastClickPosX / lastZoom;
		lastCalloutPosY = lastClickPosY / lastZoom;

	}

	public void UpdateCalloutMarginWithScale(float scale) {
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);

		// With a stored x of 150 and scale 3, the left margin is 450 minus 55, so 395, the same
		// offset used when the popup was first shown.
		float leftMargin = (lastCalloutPosX * scale) - 55;
		float topMargin = (lastCalloutPosY * scale) - 125;
		layoutParams.setMargins((int) leftMargin, (int) topMargin, 0, 0);
		callout.setLayoutParams(layoutParams);

		lastZoom = scale;
	}

	public void displayPoiCallout(MapFacility mapFacility, float clickPosX, float clickPosY) {

		removeView(poiCallout);
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);

		// Places the popup 20 px right of and 16 px above the point; a point of (100, 50) gives
		// margins (120, 34).
		layoutParams.setMargins((int) (clickPosX) - 16 + 36, (int) (clickPosY) - 16, 0, 0);
		poiCallout.setLayoutParams(layoutParams);
		TextView textview = (TextView) poiCallout.findViewById(R.id.poiTitle);
		textview.setText(mapFacility.getTitle());
		addView(poiCallout);
		poiCallout.setVisibility(View.VISIBLE);

		lastPoiCalloutPosX = clickPosX / lastZoom;
		lastPoiCalloutPosY = clickPosY / lastZoom;

	}

	public void UpdatePoiCalloutMarginWithScale(float scale) {
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);

		float leftMargin = (lastPoiCalloutPosX * scale) + 36 - 16;
		float topMargin = (lastPoiCalloutPosY * scale) - 16;
		layoutParams.setMargins((int) leftMargin, (int) topMargin, 0, 0);
		poiCallout.setLayoutParams(layoutParams);

		lastZoom = scale;
	}

}
