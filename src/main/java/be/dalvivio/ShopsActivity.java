/*
 * Lists every shop in MyAppGlobal's shop list, each row with its title and a rounded image loaded
 * in the background. A tap stores that shop as MyAppGlobal's selected shop and opens ShopActivity,
 * which reads it from there. As in ShopActivity, the options menu opens when the window attaches
 * and on each later resume, and it offers home and search.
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
import android.widget.ListView;
import android.widget.TextView;

import be.dalvivio.BusinessObjects.Shop;
import be.dalvivio.Utils.ImageHelper;

import java.util.List;

public class ShopsActivity extends ListActivity {

	protected MyAppGlobal myAppGlobal;
	protected ShopAdapter shopAdapter;
	protected ListView myListView;
	protected Boolean isScrolling = false;
	/**
	 * Set on the first attach, so onResume reopens the menu only when the user comes back.
	 */
	private boolean hasLoaded = false;

	public ShopAdapter getShopAdapter() {
		return shopAdapter;
	}

	public void setShopAdapter(ShopAdapter p_adapter) {
		shopAdapter = p_adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shops);

		myAppGlobal = (MyAppGlobal) getApplicationContext();
		// The rows are the shared shop list from MyAppGlobal, each drawn from shopslistitem.
		shopAdapter = new ShopAdapter(this, R.layout.shopslistitem, myAppGlobal.getShopList());
		setListAdapter(shopAdapter);

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		openOptionsMenu();
		this.hasLoaded = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.hasLoaded) {
			openOptionsMenu();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.standard, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.homeMenu:
				myAppGlobal.setGoingBackHomePageFromInternal(true);
				Intent i = new Intent(getApplicationContext(), MoreActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;
			case R.id.searchMenu:
				Intent s = new Intent(getApplicationContext(), SearchActivity.class);
				s.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(s);
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter's item at the tapped position becomes the selection ShopActivity reads.
		myAppGlobal.setSelectedShop((Shop) getListAdapter().getItem(position));
		startActivity(new Intent(getApplicationContext(), ShopActivity.class));
	}

	private class ShopAdapter extends ArrayAdapter<Shop> {

		private List<Shop> items;

		public ShopAdapter(Context context, int viewResourceId, List<Shop> items) {
			super(context, viewResourceId, items);
			this.items = items;
		}

		/**
		 * Inflates shopslistitem only when there is no convertView to reuse. A title or image view
		 * missing from the layout is skipped. The placeholder is set first because a reused row
		 * may still show another shop's picture, and then fetchDrawableOnThread loads this shop's
		 * image.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.shopslistitem, null);
			}
			Shop s = items.get(position);
			if (s != null) {

				TextView tt = (TextView) v.findViewById(R.id.shopname);
				ImageView iv = (ImageView) v.findViewById(R.id.iconListItem);
				if (tt != null) {
					tt.setText(s.Title);
				}
				if (iv != null) {
					iv.setImageDrawable(ImageHelper.transformDrawableWithRoundedCorner(getResources().getDrawable(R.drawable.pictureloading), 10, 60, 60));
					myAppGlobal.drawableManager.fetchDrawableOnThread(s.getImageUrl(), iv);
				}
			}
			return v;
		}
	}
}
