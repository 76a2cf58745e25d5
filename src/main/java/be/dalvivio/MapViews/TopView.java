/*
 * Map-sized layer moved by margins taken from mPosX and mPosY; callers change those fields and
 * then call updatePanelPosition to apply them.
 */
package be.dalvivio.MapViews;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.FrameLayout;

import be.dalvivio.MyAppGlobal;

public class TopView extends FrameLayout {

	/** position on canvas. */
	public float mPosX = 0;
	public float mPosY = 0;

	protected MyAppGlobal myAppGlobal;

	public TopView(Context context) {
		super(context);
		myAppGlobal = (MyAppGlobal) context.getApplicationContext();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(myAppGlobal.getMapWidth(),
				myAppGlobal.getMapHeight(), Gravity.CENTER);
		setLayoutParams(lp);

		// FrameLayout skips onDraw by default, so this turns drawing back on.
		setWillNotDraw(false);
		this.setClipChildren(false);

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	public void updatePanelPosition() {

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(myAppGlobal.getMapWidth(),
				myAppGlobal.getMapHeight(), Gravity.CENTER);
		// New params are built each time, keeping the map size and centering and replacing only
		// the offset.
		lp.setMargins((int) mPosX, (int) mPosY, 0, 0);
		this.setLayoutParams(lp);
	}

}
