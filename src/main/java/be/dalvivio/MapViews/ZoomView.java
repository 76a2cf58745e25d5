/*
 * Full-size layer that scales its canvas by the public scale field, pivoting on the map center.
 */
package be.dalvivio.MapViews;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import be.dalvivio.MyAppGlobal;

public class ZoomView extends FrameLayout {

	/** A Scale Factor to zoom and unzoom canvas. */
	public float scale = 1;

	protected  MyAppGlobal myAppGlobal;

	public ZoomView(Context context) {
		super(context);	
		myAppGlobal = (MyAppGlobal) context.getApplicationContext();		
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);

		setLayoutParams(lp);
		setWillNotDraw(false);
		this.setClipChildren(false);

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The pivot uses whole-number halves of the map size, so a width of 801 pivots at 400; the
		// scale is set after this view's own drawing and affects only what is drawn later on this
		// canvas.
		canvas.scale(scale, scale, myAppGlobal.getMapWidth() / 2, myAppGlobal.getMapHeight() / 2);
	}

}
