/*
 * Lists the featured promotions from the global featured list. Tapping a row stores that promotion
 * as the selected one in the application object, then opens PromotionActivity. Each row shows the
 * title of the shop whose id matches the promotion's, the promotion's title, and an image that
 * starts as a rounded placeholder and is then fetched by the shared drawable manager. A star marks
 * promotions whose shop has no promotion in the viewed list. On every resume the adapter is
 * notified so that changes to these shared lists show, and the options menu is reopened as in
 * BarcodesActivity.
 */
package be.dalvivio;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import be.dalvivio.BusinessObjects.Promotion;
import be.dalvivio.BusinessObjects.Shop;
import be.dalvivio.Utils.ImageHelper;

import java.util.List;

public class FeaturedActivity extends ListActivity {
	
	private PromotionAdapter p_adapter;
	protected MyAppGlobal myAppGlobal;
	/**
	 * Keeps onResume from opening the menu on the first show, when onAttachedToWindow already
	 * opens it.
	 */
	private boolean hasLoaded = false;
	
	public PromotionAdapter getP_adapter() {
		return p_adapter;
	}
	public void setP_adapter(PromotionAdapter p_adapter) {
		this.p_adapter = p_adapter;
	}
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.featured);
		
		myAppGlobal = (MyAppGlobal)getApplicationContext();
		
	    // The adapter wraps the global featured list directly, so rows reflect that list after any
	    // notifyDataSetChanged.
	    setP_adapter(new PromotionAdapter(this, R.layout.featuredlistitem, myAppGlobal.getFeaturedList()));
		setListAdapter(getP_adapter());
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The selection is stored before the next activity starts, so it is already set when that
		// screen is created.
		myAppGlobal.setSelectedPromotion((Promotion)getListAdapter().getItem(position));
		
		//Start a new Intent
		Intent intent = new Intent(getApplicationContext(), PromotionActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	    openOptionsMenu();
	    hasLoaded = true;
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    
	    // The viewed list may have changed while another screen was on top, so the stars are
	    // redrawn here.
	    p_adapter.notifyDataSetChanged();
	    
	    if(hasLoaded)
	    {
	    	openOptionsMenu();
	    }
	}
	
	@Override
	/**
	 * Populate the menu in the top right corner
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.standard, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.homeMenu:
	            myAppGlobal.setGoingBackHomePageFromInternal(true);
	        	Intent goBackMain = new Intent(getApplicationContext(), MoreActivity.class);
	        	goBackMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	startActivity(goBackMain);
	            break;
	        case R.id.searchMenu:
	            Intent searchIntent = new Intent(getApplicationContext(), SearchActivity.class);
	            searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(searchIntent);
	            break;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	
	private class PromotionAdapter extends ArrayAdapter<Promotion>
	{
		private List<Promotion> itemsLocal;
		        
		public PromotionAdapter(Context context, int textViewResourceId, List<Promotion> items)
	    {
			super(context, textViewResourceId, items);
			this.itemsLocal = items;
		}
		    
		public View getView(int position, View convertView, ViewGroup parent) {
		    View v = convertView;
		    // Only a missing row view is inflated; a recycled one keeps its old contents until
		    // they are set below.
		    if (v == null) {
		        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        v = vi.inflate(R.layout.featuredlistitem, null);
		    }
		    Promotion p = itemsLocal.get(position);
		    // A null entry leaves a recycled view showing its previous promotion.
		    if (p != null) 
		    {
		        TextView tt = (TextView) v.findViewById(R.id.toptext);
		        TextView bt = (TextView) v.findViewById(R.id.bottomtext);
		        ImageView iv = (ImageView) v.findViewById(R.id.iconListItem);
		                        
		        if (tt != null) {
		        	// Linear search by shop id. With no match the top text stays empty, not the
		        	// shop of the row this view showed before.
		        	tt.setText("");
		        	for (Shop shop : myAppGlobal.getShopList())
		        	{
		        		// Shop ids are compared with ==, so they match only when both hold the
		        		// same primitive value.
		        		if(shop.getShopId() == p.ShopId)
		        		{
		        			tt.setText(shop.Title);
		        			break;
		        		}
		        	}
		        }
		                            
		        if(bt != null){
		        	bt.setText(p.Title);
		        }
		        
		        if(iv != null){
					// The placeholder is set before the fetch starts, so a recycled row does not
					// keep showing the previous promotion's image.
					Drawable img = getResources().getDrawable(R.drawable.pictureloading);
					img = ImageHelper.transformDrawableWithRoundedCorner(img, 10, 60, 60);
					iv.setImageDrawable(img);
					
	        		myAppGlobal.drawableManager.fetchDrawableOnThread(p.getImageUrl(), iv);
		        }

				//Loop through the list of viewed promotions and hide the star if we found this promotion's shop
				boolean found = false;
				// Matching is by shop id, so viewing any promotion of a shop hides the star on
				// every featured promotion of that shop.
				for(Promotion promotion : myAppGlobal.getPromotionListViewed())
				{
					if(promotion.getShopId() == p.getShopId())
					{
						found = true;
						break;
					}
				}

				// Set either way, as a recycled row may come with its star hidden.
				ImageView star = (ImageView)v.findViewById(R.id.star);
				star.setVisibility(found ? View.GONE : View.VISIBLE);
		    }
		    return v;
		}
	}
}
