/*
 * Shows the promotion currently selected in the shared application object: its image, title,
 * description, shop name and end date. On creation it posts a view statistic from a background
 * thread when the network is available, adds the promotion to the persisted viewed list if its id
 * is absent, and sets the shared selected shop to the shop whose id matches the promotion's. The
 * options menu opens automatically on attach and on later resumes; besides home and search it
 * opens the shop and map screens and shares the promotion as plain text. onCreate expects a
 * selected promotion to be set beforehand.
 */
package be.dalvivio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import be.dalvivio.BusinessObjects.Promotion;
import be.dalvivio.BusinessObjects.PromotionStatsToSend;
import be.dalvivio.BusinessObjects.Shop;
import be.dalvivio.Utils.DateDeserializer;
import be.dalvivio.Utils.ImageHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class PromotionActivity extends Activity {

	private MyAppGlobal myAppGlobal;
	private Runnable promotionsRunnable;
	private boolean hasLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.promotion);

		myAppGlobal = (MyAppGlobal) getApplicationContext();

		// The statistic is sent on every creation while online, before and regardless of the
		// viewed check below.
		if (myAppGlobal.isNetworkAvailable())
			SendPromotionStats();

		// Set image
		ImageView promotionImage = (ImageView) findViewById(R.id.promotionImage);

		// Check if promotion is already viewed
		boolean found = false;
		for (Promotion promotionViewed : myAppGlobal.getPromotionListViewed()) {
			// Viewed promotions are matched by promotion id, so another promotion from the same
			// shop is recorded too.
			if (promotionViewed.PromotionId == myAppGlobal
					.getSelectedPromotion().PromotionId) {
				found = true;
				break;
			}
		}

		// If promotion is not on the list, it must be added to the list and
		// the list saved to a file
		/*
		 * 2) Add the promotion to the list of viewed promotions 3) Save list
		 * of viewed promotions
		 */
		if (found == false) {
			// 2)
			myAppGlobal.getPromotionListViewed().add(
					myAppGlobal.getSelectedPromotion());

			// 3)
			try {
				FileOutputStream fos;

				// The whole list is serialized, replacing whatever the file held before.
				fos = getApplicationContext().openFileOutput(
						"PromotionListViewed", Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(myAppGlobal.getPromotionListViewed());
				oos.close();

			} catch (Exception e) {
			}
		}

		Drawable d = getResources().getDrawable(R.drawable.pictureloading);
		promotionImage.setImageDrawable(ImageHelper
				.transformDrawableWithRoundedCorner(d, 10, 100, 100));

		// The fetch runs off the UI thread; the rounded placeholder shows until it completes.
		myAppGlobal.drawableManager.fetchDrawableOnThread(myAppGlobal
				.getSelectedPromotion().getImageUrl(), promotionImage);

		TextView promotionTitle = (TextView) findViewById(R.id.promotionTitle);
		promotionTitle.setText(myAppGlobal.getSelectedPromotion().getTitle());

		TextView promotionDescription = (TextView) findViewById(R.id.promotionDescription);
		promotionDescription.setText(myAppGlobal.getSelectedPromotion()
				.getDescription());

		TextView shopTitle = (TextView) findViewById(R.id.promotionShopTitle);

		// If no shop id matches, the selected shop is left unchanged and the title keeps the
		// layout's default text.
		for (Shop shop : myAppGlobal.getShopList()) {
			if (shop.getShopId() == myAppGlobal.getSelectedPromotion()
					.getShopId()) {
				shopTitle.setText(shop.getTitle());
				myAppGlobal.setSelectedShop(shop);

				break;
			}
		}

		TextView valid_until_date = (TextView) findViewById(R.id.valid_until_date);
		// The end date string is read by fixed positions, so a value of the form YYYY-MM-DD... is
		// shown as DD/MM/YYYY; a string shorter than 10 characters makes substring throw
		// StringIndexOutOfBoundsException.
		valid_until_date.setText(myAppGlobal.getSelectedPromotion()
				.getToDate().substring(8, 10)
				+ "/"
				+ myAppGlobal.getSelectedPromotion().getToDate()
						.substring(5, 7)
				+ "/"
				+ myAppGlobal.getSelectedPromotion().getToDate()
						.substring(0, 4));
	}

	/* Opens the options menu once the window is attached */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		openOptionsMenu();
		hasLoaded = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the first resume, where onAttachedToWindow opens the menu instead, and reopens it
		// on each return to this screen.
		if (hasLoaded == true) {
			openOptionsMenu();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflator = getMenuInflater();
		inflator.inflate(R.menu.promotion_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnValue;
		switch (item.getItemId()) {

		case R.id.homeMenu:
			myAppGlobal.setGoingBackHomePageFromInternal(true);
			Intent i2 = new Intent(getApplicationContext(), MoreActivity.class);
			i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i2);
			returnValue = true;
			break;
		case R.id.searchMenu:
			Intent i3 = new Intent(getApplicationContext(),
					SearchActivity.class);
			i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i3);
			returnValue = true;
			break;
		case R.id.shopsMenu:
			// No CLEAR_TOP flag here, so a new ShopActivity is stacked on top of this one.
			startActivity(new Intent(getApplicationContext(), ShopActivity.class));

			returnValue = true;
			break;
		case R.id.mapMenu:
			startActivity(new Intent(getApplicationContext(), MapActivity.class));
			returnValue = true;
			break;
		case R.id.share:

			// The body joins two resource strings, the promotion title and a fixed address,
			// separated by blank lines.
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, "Northgate: ShopGuide" + "\n\n");
			i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_promotion_desc) + "\n\n" + 
					myAppGlobal.getSelectedPromotion().getTitle()  + "\n\n" + 
					getResources().getString(R.string.share_promotion_desc2) + "\n\n" + 
					"http://www.shopguide.example/northgate");

			try {
				// The chooser throws ActivityNotFoundException when no installed app handles
				// ACTION_SEND, which is reported with a short toast.
				startActivity(Intent.createChooser(i, "Share with ..."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, "There are no email clients installed.",
						Toast.LENGTH_SHORT).show();
			}

			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

	public void SendPromotionStats() {

		// The handler belongs to the thread calling this method, the UI thread when called from
		// onCreate, and its empty handleMessage ignores the message sent when the upload ends.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};

		promotionsRunnable = new Runnable() {
			@Override
			public void run() {
				try {

					PromotionStatsToSend pss = new PromotionStatsToSend();
					pss.setCenterId(myAppGlobal.getCenterId());
					pss.setPromotionId(myAppGlobal.getSelectedPromotion().PromotionId);
					pss.setUniqueId(myAppGlobal.generateUniqueId());

					GsonBuilder gsonBuilder = new GsonBuilder();
					gsonBuilder.registerTypeAdapter(Date.class,
							new DateDeserializer());
					// serializeNulls makes unset fields of the statistics object appear as JSON
					// nulls instead of being omitted.
					Gson gson = gsonBuilder.serializeNulls().create();

					String json = gson.toJson(pss);

					HttpPost request = new HttpPost(
							myAppGlobal.getWebServiceDomainUrl()
									+ "/phoneService/sendPromotionStats");

					StringEntity se = new StringEntity(json);
					se.setContentEncoding("UTF-8");
					// The body is sent as a JSON POST to the web service domain plus the
					// sendPromotionStats path.
					se.setContentType("application/json");

					request.setEntity(se);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response;
					response = httpClient.execute(request);

					if (response != null) {

						InputStream in = response.getEntity().getContent();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(in, "UTF-8"));

						StringBuilder builder = new StringBuilder();

						String line = null;
						while ((line = reader.readLine()) != null) {
							builder.append(line).append("\n");
						}

						// The connection manager is shut down only after the whole response body
						// has been read into the builder.
						httpClient.getConnectionManager().shutdown();
						if (builder.toString().contains("200")) {

						}

					}
				} catch (Exception ex) {

				}
				// Placed after the try block, so the message is sent whether the upload succeeded
				// or threw.
				Message message = handler.obtainMessage(1);
				handler.sendMessage(message);

			}
		};

		// Each call starts a new thread, so every creation of this screen while online makes one
		// separate request.
		Thread thread = new Thread(null, promotionsRunnable);
		thread.start();

	}

}
