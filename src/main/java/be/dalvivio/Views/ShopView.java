/*
 * Fills a shop's outline on a full-size, centred overlay. Its points are halved, then shifted by
 * transX and transY, and the shape is red when isSelected is set and green otherwise.
 */
package be.dalvivio.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import be.dalvivio.BusinessObjects.MapShop;
import be.dalvivio.BusinessObjects.MapShopPoint;

public class ShopView extends ImageView
{
	/**
	 * Public and read only in onDraw, so a change appears at the next redraw.
	 */
	public boolean isSelected = false;
	public MapShop mapShop;
	public float transX = 0;
	public float transY = 0;

	public ShopView(Context context, MapShop mapShop)
	{
		super(context);	

		this.mapShop = mapShop;	
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		this.setLayoutParams(layoutParams);
		
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);	

		Path shop = new Path();
		Boolean firstPoint = true;
		
		for (MapShopPoint mapShopPoint : this.mapShop.getMapShopPoints())
		{
			if (firstPoint)
			{
				firstPoint = false;
				// Map coordinates are halved before drawing, so a point at (300, 120) is drawn at
				// (150, 60). The first point starts the path and each later point adds an edge.
				shop.moveTo(mapShopPoint.getPosX() / 2, mapShopPoint.getPosY() / 2);
			}
			else
			{
				shop.lineTo(mapShopPoint.getPosX() / 2, mapShopPoint.getPosY() / 2);
			}
		}	
	
		// Closing adds the edge from the last point back to the first.
		shop.close();
		
		Paint paint = new Paint();		
		if (isSelected)
		{
			paint.setColor(0xFFFF0000);
		}
		else
		{
			paint.setColor(0xFF6AB182);
		}
		
		// The translation is applied after super.onDraw, so it moves only the shop shape and not
		// the image content.
		canvas.translate(transX, transY);
		
		canvas.drawPath(shop, paint);

	}

}
