/*
 * Shows the promotions in the shared application object's whatsHotList as a list, with an options
 * menu that switches to the featured screen. The adapter is rebuilt on every onResume, so
 * returning to the screen picks up whatever list the loader last stored. Each row shows the
 * matching shop's title, the promotion title and a placeholder image. The shared drawable manager
 * then fetches the real image into that row.
 */
package be.dalvivio;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import be.dalvivio.BusinessObjects.Promotion;
import be.dalvivio.BusinessObjects.Shop;
import be.dalvivio.Utils.ImageHelper;

import java.util.List;

public class WhatsHotActivity extends ListActivity {
	
	/**
	 * Replaced on each onResume; the getter and setter expose whichever adapter is current.
	 */
	private PromotionAdapter p_adapter;
	
	public PromotionAdapter getP_adapter() {
		return p_adapter;
	}
	public void setP_adapter(PromotionAdapter p_adapter) {
		this.p_adapter = p_adapter;
	}
	
	protected MyAppGlobal myAppGlobal;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As a ListActivity, this layout must contain a ListView with the id android:id/list.
		setContentView(R.layout.whatshot);
		myAppGlobal = (MyAppGlobal) getApplicationContext();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Wraps the shared list object itself, so the rows read the same list the loader assigned.
		p_adapter = new PromotionAdapter(this, R.layout.whatshotlistitem, myAppGlobal.whatsHotList);
		setListAdapter(p_adapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.promotions_menu, menu);
	    // Returning true makes the inflated menu appear.
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.featuredMenu:
	        	startActivity(new Intent(getApplicationContext(), FeaturedActivity.class));
	            return true;
	        // Already on this screen, so the selection is consumed with no action.
	        case R.id.whatshotMenu:
	            return true;
	        default:
	            // Unhandled items fall through to the base class.
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Binds Promotion objects to rows of the whatshotlistitem layout, using the enclosing
	 * activity's myAppGlobal and resources.
	 */
	private class PromotionAdapter extends ArrayAdapter<Promotion> {
		private List<Promotion> items;
		
		public PromotionAdapter(Context context, int textViewResourceId, List<Promotion> items) {
			super(context, textViewResourceId, items);
			// Keeps its own reference to the list so getView can index it directly by position.
			this.items = items;
		}
		
		
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row is reused when one is passed in; only a missing row is inflated.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // No parent is passed, so root layout attributes that depend on a parent are
                    // not applied to the row.
                    v = vi.inflate(R.layout.whatshotlistitem, null);
                }
                Promotion p = items.get(position);
                if (p != null) {
                        TextView tt = (TextView) v.findViewById(R.id.toptext);
                        TextView bt = (TextView) v.findViewById(R.id.bottomtext);
                        ImageView iv = (ImageView) v.findViewById(R.id.iconListItem);
                        if (tt != null) {
                        	// Takes the title of the first shop whose id matches; if none matches,
                        	// the top text is left empty.
                        	tt.setText("");
                        	for(Shop shop : myAppGlobal.getShopList()) {
                        		if(shop.getShopId() == p.ShopId) {
                        			tt.setText(shop.Title);
                        			break;
                        		}
                        	}
                        }
                        if(bt != null){
                        	bt.setText(p.Title);
                        }

                        if(iv != null) {
                        	// The placeholder is set first so a recycled row does not keep the
                        	// previous item's image while the new one loads.
                        	iv.setImageDrawable(ImageHelper.transformDrawableWithRoundedCorner(getResources().getDrawable(R.drawable.pictureloading), 10, 90, 90));
                        	// Hands the row's ImageView and the promotion's image URL to the
                        	// shared drawable manager, which fills in the real image.
                        	myAppGlobal.drawableManager.fetchDrawableOnThread(p.getImageUrl(), iv);
                        }
                }
                return v;
        }
	}
}
