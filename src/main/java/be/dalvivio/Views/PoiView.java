/*
 * Shows one map facility as an icon placed at the facility's map coordinates inside a FrameLayout,
 * with a fixed size taken from the application object.
 */
package be.dalvivio.Views;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import be.dalvivio.BusinessObjects.MapFacility;
import be.dalvivio.MyAppGlobal;

public class PoiView extends ImageView
{
	public final MapFacility mapFacility;
	protected MyAppGlobal myAppGlobal;
	
	public PoiView(Context context, MapFacility mapFacility)
	{
		super(context);
		myAppGlobal = (MyAppGlobal)context.getApplicationContext();
		this.mapFacility = mapFacility;
		
		// The drawable is looked up by name: the facility URL with ".png" removed names a drawable
		// resource in the be.dalvivio package.
		int resId = this.getContext().getResources().getIdentifier(this.mapFacility.getUrl().replace(".png",""), "drawable", "be.dalvivio");
		this.setImageResource(resId);
		this.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(myAppGlobal.getPoiWidth(), myAppGlobal.getPoiHeight(), Gravity.LEFT | Gravity.TOP);	
		// The margins shift the icon up and left by the configured offsets, so the facility point
		// falls inside the icon. For example, posX 200 with an offset of 16 gives a left margin of
		// 184.
		layoutParams.setMargins((int)this.mapFacility.getPosX() - myAppGlobal.getPoiWidthToMove(), (int)this.mapFacility.getPosY() - myAppGlobal.getPoiHeightToMove(), 0, 0);
		
		this.setLayoutParams(layoutParams);		
	}
	
	/**
	 * Update the margin of the ImageView based on the Scale.  
	 * @param scale
	 */
	public void UpdateMarginWithScale(float scale)
	{
		// Only the position is scaled; the icon keeps its width and height. For example, posX 200
		// at scale 2 with an offset of 16 gives a left margin of 400 - 16 = 384, truncated to an
		// int.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(myAppGlobal.getPoiWidth(), myAppGlobal.getPoiHeight(), Gravity.LEFT | Gravity.TOP);
		
		float marginLeft = (this.mapFacility.getPosX() * scale) - myAppGlobal.getPoiWidthToMove(); 
		float marginTop = (this.mapFacility.getPosY() * scale) - myAppGlobal.getPoiHeightToMove();	
		layoutParams.setMargins((int)marginLeft, (int)marginTop, 0, 0);
		
		this.setLayoutParams(layoutParams);	
	}
}
