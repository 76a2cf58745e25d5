/*
 * Shows the shop selected in MyAppGlobal with its image, title and description, and reports the
 * visit to the web service. onCreate starts SendShopStats on a background thread only when the
 * network is up, then fills the views. The options menu opens by itself when the window is
 * attached and again on each later resume. It offers home, map, search, call and website items.
 */
package be.dalvivio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import be.dalvivio.BusinessObjects.ShopStatsToSend;
import be.dalvivio.Utils.DateDeserializer;
import be.dalvivio.Utils.ImageHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShopActivity extends Activity {

	private MyAppGlobal myAppGlobal;
	private Runnable shopRunnable;
	/**
	 * Set on the first attach, so onResume, which also runs before that on first start, reopens
	 * the menu only on returns.
	 */
	private boolean hasLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);

		myAppGlobal = (MyAppGlobal) getApplicationContext();
		// Offline, the stats are skipped but the page still loads.
		if (myAppGlobal.isNetworkAvailable()) {
			SendShopStats();
		}

		ImageView shopImage = (ImageView) findViewById(R.id.shopImage);
		// A 100 by 100 rounded placeholder stays until the background fetch replaces it.
		shopImage.setImageDrawable(ImageHelper.transformDrawableWithRoundedCorner(getResources().getDrawable(R.drawable.pictureloading), 10, 100, 100));
		myAppGlobal.drawableManager.fetchDrawableOnThread(myAppGlobal.getSelectedShop().getImageUrl(), shopImage);
		TextView shopTitle = (TextView) findViewById(R.id.shopname);
		shopTitle.setText(myAppGlobal.getSelectedShop().getTitle());


		TextView shopDescription = (TextView) findViewById(R.id.shopDescription);
		shopDescription.setText(myAppGlobal.getSelectedShop().getDescription());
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
		inflater.inflate(R.menu.shop_menu, menu);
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
			case R.id.mapMenu:
				startActivity(new Intent(getApplicationContext(), MapActivity.class));
				break;
			case R.id.searchMenu:
				Intent s = new Intent(getApplicationContext(), SearchActivity.class);
				s.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(s);
				break;
			case R.id.callMenu:
				try {
					// ACTION_CALL gets the shop phone parsed as a URI. If no activity can take it,
					// the error is logged and the item still counts as handled.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse(myAppGlobal.getSelectedShop().getPhone()));
					startActivity(callIntent);
				} catch (ActivityNotFoundException activityException) {
					Log.e("helloandroid dialing example", "Call failed", activityException);

				}
				break;
			case R.id.websiteMenu:
				startActivity(new Intent(getApplicationContext(), MapActivity.class));
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Posts a stats record (center, selected shop, a freshly generated unique id) as JSON from a
	 * new thread. The reply is read but never used, and any exception is caught and dropped.
	 */
	public void SendShopStats() {

		// Created on the calling thread, so the message comes back there. handleMessage does
		// nothing with it.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};
		shopRunnable = new Runnable() {
			public void run() {

				try {
					ShopStatsToSend shopStats = new ShopStatsToSend();
					shopStats.setCenterId(myAppGlobal.getCenterId());
					// The shop id is read when the thread runs, not when SendShopStats is called.
					shopStats.setShopId(myAppGlobal.getSelectedShop().ShopId);
					shopStats.setUniqueId(myAppGlobal.generateUniqueId());

					GsonBuilder gsonBuilder = new GsonBuilder();
					gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
					Gson gson = gsonBuilder.serializeNulls().create();
					String json = gson.toJson(shopStats);
					HttpPost request = new HttpPost(myAppGlobal.getWebServiceDomainUrl() + "/phoneService/sendShopStats");
					StringEntity se = new StringEntity(json);
					se.setContentEncoding("UTF-8");
					se.setContentType("application/json");
					request.setEntity(se);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(request);
					if (response != null) {
						InputStream in = response.getEntity().getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
						StringBuilder builder = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							builder.append(line).append("\n");
						}
						String s = builder.toString();
						httpClient.getConnectionManager().shutdown();

						if (s.contains("200")) {
						}
					}
				} catch (Exception e) {
				}
				// Sent whether or not the request succeeded.
				Message message = handler.obtainMessage(1);
				handler.sendMessage(message);
			}
		};

		Thread thread = new Thread(null, shopRunnable);
		thread.start();
	}
}
