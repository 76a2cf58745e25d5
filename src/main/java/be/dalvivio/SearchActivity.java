/*
 * Lets the user search the current center's shops by keyword and shows each hit as a row with an
 * image, the shop name, the matched words and a map button. A search click checks the keyword and
 * the network, then starts a worker thread that runs searchRunnable. That thread calls
 * GetSearchResult, which queries the web service and adds shops whose titles match, then messages
 * a Handler built in onCreate. The Handler's handleMessage calls LoadSearchResults to rebuild the
 * rows. The worker and the Handler share only searchResults and searchResultsWithShop, and shop
 * data and the selected shop live in MyAppGlobal.
 */
package be.dalvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.dalvivio.BusinessObjects.Search;
import be.dalvivio.BusinessObjects.SearchToSend;
import be.dalvivio.BusinessObjects.Shop;
import be.dalvivio.BusinessObjects.Word;
import be.dalvivio.Utils.DateDeserializer;
import be.dalvivio.Utils.ImageHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class SearchActivity extends Activity {

	private SearchAdapter s_adapter;
	/**
	 * Server results of the last finished search. GetSearchResult replaces the whole list and
	 * never edits it in place.
	 */
	public List<Search> searchResults = new ArrayList<Search>();
	/**
	 * The list LoadSearchResults draws: shops whose titles match come first, then the server
	 * results, and each entry points to a shop by id.
	 */
	public List<Search> searchResultsWithShop = new ArrayList<Search>(); 
	private MyAppGlobal myAppGlobal;

	/**
	 * Built once in onCreate and reused by every search click; each click runs it on a new Thread.
	 */
	private Runnable searchRunnable;

	public SearchAdapter getS_adapter() {
		return s_adapter;
	}

	public void setS_adapter(SearchAdapter s_adapter) {
		this.s_adapter = s_adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// Global
		myAppGlobal = (MyAppGlobal) getApplicationContext();
		// Created on the main thread, so handleMessage runs there and may touch views; the
		// message's what value (1) is never read.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LoadSearchResults();
			}
		};
		searchRunnable = new Runnable() {
			public void run() {
				GetSearchResult();
				// Sent only after GetSearchResult returns, so LoadSearchResults sees the lists
				// that search published.
				Message message = handler.obtainMessage(1);
				handler.sendMessage(message);
			}
		};
		ImageButton searchButton = (ImageButton) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText searchBox = (EditText) findViewById(R.id.search_box);
				// The keyword is trimmed before the check: " a " has length 1 and is refused,
				// while "ab" passes. GetSearchResult sends the same trimmed text.
				if (searchBox.getText().toString().trim().length() < 2) {
					AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
					alertDialog.setTitle(v.getContext().getResources().getString(R.string.search_min_character_title));
					alertDialog.setMessage(v.getContext().getResources().getString(R.string.search_min_character_desc));
					alertDialog.show();

				} else if (!myAppGlobal.isNetworkAvailable()) {
					// Offline, no thread starts and the current rows stay as they are.
					AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
					alertDialog.setTitle(R.string.connection_problem_title);
					alertDialog.setMessage(v.getContext().getResources().getString(R.string.connection_problem));
					alertDialog.show();
				} else {
					// Shown here and hidden again by LoadSearchResults when the worker reports
					// back.
					ProgressBar progressbar_search = (ProgressBar) findViewById(R.id.progressbar_search);
					progressbar_search.setIndeterminate(true);
					progressbar_search.setVisibility(View.VISIBLE);
					// Network calls run off the main thread; this thread reports back through
					// handler.
					Thread thread = new Thread(null, searchRunnable);
					thread.start();
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_menu, menu);
		return true;
	}

	/**
	 * Only homeMenu is handled here. It flags the return in MyAppGlobal and opens MoreActivity
	 * with CLEAR_TOP, which removes any activities above an existing MoreActivity in the task.
	 * Other items go to the superclass.
	 */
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
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Makes a blocking GET with a fresh client and returns the body. BasicResponseHandler throws
	 * for status 300 or higher; on that or any I/O error the stack trace is printed and an empty
	 * string is logged under Tag and returned.
	 */
	public String callWebService(String URL, String Tag) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(URL);
		ResponseHandler<String> handler = new BasicResponseHandler();
		String result = "";
		try {
			result = httpclient.execute(request, handler);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		Log.i(Tag, result);
		return result;
	}

	/**
	 * Runs on the worker thread. It posts the keyword as JSON, and the parsed reply replaces
	 * searchResults. If anything in the request or parsing throws, or the reply is empty, this
	 * search has no server results. Each call fills lists of its own and only then publishes them,
	 * so a search started while another runs neither mixes with it nor changes the shown lists.
	 */
	public void GetSearchResult() {

		// Read on the worker thread. The trimmed keyword is used both for the request and for the
		// title match below.
		EditText searchBox = (EditText) findViewById(R.id.search_box);
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
		// Reply dates go through DateDeserializer, and serializeNulls writes null fields of
		// SearchToSend as JSON null instead of leaving them out.
		Gson gson = gsonBuilder.serializeNulls().create();
		// The TypeToken keeps the element type, so Gson builds Search objects rather than maps.
		Type collectionType = new TypeToken<List<Search>>() {
		}.getType();
		// Starts empty, so a failed request still leaves a list to merge.
		List<Search> results = new ArrayList<Search>();
		try {


			SearchToSend searchToSend = new SearchToSend();

			searchToSend.setCenterId(myAppGlobal.getCenterId());
			searchToSend.setKeyword(searchBox.getText().toString().trim());
			searchToSend.setUniqueId(myAppGlobal.generateUniqueId());
			searchToSend.setLang(myAppGlobal.getLanguage());
			String json = gson.toJson(searchToSend);
			HttpPost request = new HttpPost(myAppGlobal.getWebServiceDomainUrl() + "/phoneService/searchJsonByGroup");
			// The body is encoded as UTF-8 and the header says so, which keeps accented keywords
			// intact.
			StringEntity se = new StringEntity(json, "UTF-8");
			se.setContentType("application/json; charset=UTF-8");
			request.setEntity(se);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			if (response != null) {
				InputStream in = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				StringBuilder builder = new StringBuilder();
				String line = null;
				// Reads the whole reply. Line breaks become "\n", which the JSON parser ignores.
				while ((line = reader.readLine()) != null) {
					builder.append(line).append("\n");
				}

				String s = builder.toString();
				httpClient.getConnectionManager().shutdown();
				// Gson returns null for an empty body, and the check then keeps the empty list.
				List<Search> parsed = gson.fromJson(s, collectionType);
				if (parsed != null)
					results = parsed;
			}
		} catch (Exception e) {
			e.getMessage();

		}
		// A new list, so each search shows only its own results.
		List<Search> withShop = new ArrayList<Search>();
		
		// A shop matches when its title contains the keyword, ignoring case: "bak" matches
		// "Central Bakery". Only the shop id is set on these entries.
		for(Shop s: myAppGlobal.getShopList()){
			if(s.getTitle().toLowerCase().contains(searchBox.getText().toString().trim().toLowerCase())){
				Search searchItem = new Search();
				searchItem.setShopId(s.getShopId());
				withShop.add(searchItem);
			}
		}
		// Server results follow the title matches, so one shop can appear twice, once for each
		// reason.
		for(Search s: results){
			withShop.add(s);
		}
		// Both fields are assigned only here, each as a complete list.
		searchResults = results;
		searchResultsWithShop = withShop;
	}

	/**
	 * Runs on the main thread through the Handler and always hides the progress bar. When
	 * searchResultsWithShop is empty, it shows a no-result dialog and leaves the earlier rows as
	 * they are.
	 */
	public void LoadSearchResults() {	
		ProgressBar progressbar_search = (ProgressBar) findViewById(R.id.progressbar_search);
		progressbar_search.setIndeterminate(false);
		progressbar_search.setVisibility(View.GONE);
		if (searchResultsWithShop.size() > 0) {
			LinearLayout searchLayoutVertical = (LinearLayout) findViewById(R.id.searchLayoutVertical);
			searchLayoutVertical.removeAllViews();
			// Each entry's shop id is looked up in the shop list. An id that matches no shop adds
			// no row, and break stops at the first match.
			for (final Search s : searchResultsWithShop) {
				for (final Shop shop : myAppGlobal.getShopList()) {
					if (shop.getShopId() == s.getShopId()) {
						// Thumbnail
						LinearLayout searchLayoutHorizontal = new LinearLayout(this);
						searchLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 51);
						lp.setMargins(0, 15, 0, 0);
						searchLayoutHorizontal.setLayoutParams(lp);
						// Image
						ImageView iv = new ImageView(this);
						// A fixed 60 by 60 image, the same size passed when the placeholder's
						// corners are rounded.
						LinearLayout.LayoutParams lpiv = new LinearLayout.LayoutParams(60, 60);
						lpiv.setMargins(10, 0, 10, 0);
						iv.setLayoutParams(lpiv);
						Drawable d = getResources().getDrawable(R.drawable.pictureloading);
						// The rounded placeholder shows until fetchDrawableOnThread swaps in the
						// shop image.
						iv.setImageDrawable(ImageHelper.transformDrawableWithRoundedCorner(d, 10, 60, 60));
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// ShopActivity reads the selected shop from MyAppGlobal in
								// onCreate, so it must be set before the start.
								myAppGlobal.setSelectedShop(shop);
								startActivity(new Intent(getApplicationContext(), ShopActivity.class));
							}
						});
						myAppGlobal.drawableManager.fetchDrawableOnThread(shop.getImageUrl(), iv);
						// Linear itemList
						LinearLayout searchLayoutResultList = new LinearLayout(this);
						searchLayoutResultList.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 51);
						// The 60 right margin leaves room for the map button, which a -140 left
						// margin pulls back over this column.
						lp2.setMargins(0, 0, 60, 0);
						searchLayoutResultList.setLayoutParams(lp2);
						// Shop name
						LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 51);
						textLayoutParam.setMargins(0, -6, 0, 0);
						TextView searchShopTitle = new TextView(this);
						searchShopTitle.setLayoutParams(textLayoutParam);
						searchShopTitle.setTextSize(22);
						searchShopTitle.setTextColor(android.graphics.Color.WHITE);
						searchShopTitle.setText(shop.Title);
						searchLayoutResultList.addView(searchShopTitle);
						// Words
						for (Word word : s.getWords()) {
							TextView searchWord = new TextView(this);
							searchWord.setTextSize(16);
							searchWord.setTextColor(0xFFBBBBBB);
							searchWord.setText(word.getWord());

							searchLayoutResultList.addView(searchWord);
						}
						// Map Icon
						ImageButton ib = new ImageButton(this);
						ib.setBackgroundDrawable(getResources().getDrawable(R.drawable.rougemapbutton));
						LinearLayout.LayoutParams lpib = new LinearLayout.LayoutParams(56, 69, 53);
						lpib.setMargins(-140, 0, 8, 0);
						ib.setLayoutParams(lpib);
						ib.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// MapActivity gets the shop through MyAppGlobal, so the selection
								// is set first.
								myAppGlobal.setSelectedShop(shop);
								Intent i = new Intent(getApplicationContext(), MapActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							}
						});
						// Adding to view
						searchLayoutHorizontal.addView(iv);
						searchLayoutHorizontal.addView(searchLayoutResultList);
						searchLayoutHorizontal.addView(ib);
						searchLayoutVertical.addView(searchLayoutHorizontal);
						break;
					}
				}
			}
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getResources().getString(R.string.no_result_title));
			alertDialog.setMessage(getResources().getString(R.string.no_result_desc));
			alertDialog.show();
		}
	}

	/**
	 * Fills searchlistitem rows from Search entries and reuses convertView when one is given.
	 */
	private class SearchAdapter extends ArrayAdapter<Search> {

		private List<Search> items;

		public SearchAdapter(Context context, int textViewResourceId, List<Search> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.searchlistitem, null);
			}
			Search s = items.get(position);
			if (s != null) {
				for (final Shop shop : myAppGlobal.getShopList()) {
					// Title and image come from the first shop whose id equals the entry's shop
					// id; with no match, the row keeps its earlier content.
					if (shop.getShopId() == s.getShopId()) {
						TextView tt = (TextView) v.findViewById(R.id.searchShopTitle);
						tt.setText(shop.Title);
						ImageView iv = (ImageView) v.findViewById(R.id.iconListItem);
						myAppGlobal.drawableManager.fetchDrawableOnThread(shop.getImageUrl(), iv);
						break;
					}
				}
				FrameLayout layoutList = (FrameLayout) findViewById(R.id.listArticle);
				for (Word word : s.getWords()) {

					TextView title = new TextView(getContext());
					title.setText(word.getWord());
					title.setTextSize(14);
					title.setTextColor(myAppGlobal.getResources().getColor(R.color.newsDescription));
					title.setGravity(Gravity.TOP | Gravity.LEFT);
					LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lpTitle.setMargins(0, 0, 0, 0);
					title.setLayoutParams(lpTitle);
					layoutList.addView(title);

				}
			}
			return v;
		}

	}

}
