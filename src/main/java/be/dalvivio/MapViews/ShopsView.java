/*
 * Map-sized layer holding the shop views kept in shopsList; drawShops syncs its children to that
 * list, and resetAllShops clears every selection.
 */
package be.dalvivio.MapViews;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.FrameLayout;

import be.dalvivio.MyAppGlobal;
import be.dalvivio.Views.ShopView;

import java.util.ArrayList;
import java.util.List;

public class ShopsView extends FrameLayout {

	protected MyAppGlobal myAppGlobal;
	public List<ShopView> shopsList = new ArrayList<ShopView>();

	public ShopsView(Context context, MyAppGlobal myappGlobal) {
		super(context);

		myAppGlobal = myappGlobal;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(myAppGlobal.getMapWidth(),
				myAppGlobal.getMapHeight(), Gravity.CENTER);
		setLayoutParams(lp);
		this.setClipChildren(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	public void drawShops() {

		// Clearing first detaches the previous children, so re-adding the same views does not
		// fail, and list order decides draw order, with later ones on top.
		removeAllViews();

		for (ShopView shopView : shopsList) {
			this.addView(shopView);
		}

	}
	
	
	public void resetAllShops()
	{
		for (ShopView shopView : shopsList) {		
			shopView.isSelected=false;
			// Invalidate makes each view redraw with its selection cleared.
			shopView.invalidate();
		}
		
	}
}
