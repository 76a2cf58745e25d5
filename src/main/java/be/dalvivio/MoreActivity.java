/*
 * Runs the home screen. On a first start it fetches featured promotions, shops, news and floors
 * from the web service on a background thread and posts usage stats, then hides the splash screen
 * on the UI thread. Without a network it restores those four lists from the private files that
 * each successful fetch writes, or shows a connection-problem dialog when any of them can't be
 * read. The lists, the saved user and the started flag live in the shared application object,
 * which is kept across screens. The hasLoaded field and the global going-back flag decide on
 * resume whether to fetch again or only redraw.
 */
package be.dalvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import be.dalvivio.BusinessObjects.MapFloor;
import be.dalvivio.BusinessObjects.MobileUser;
import be.dalvivio.BusinessObjects.News;
import be.dalvivio.BusinessObjects.Promotion;
import be.dalvivio.BusinessObjects.Shop;
import be.dalvivio.Utils.DateDeserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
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

public class MoreActivity extends Activity {
	/**
	 * Application object cast once in onCreate; every list fetched or restored here is stored on
	 * it rather than on this activity.
	 */
	private MyAppGlobal myAppGlobal;
	/**
	 * When true, each fetch reads a static .txt file at the domain URL instead of the REST
	 * endpoint, and nothing is written to the cache files; it starts false and nothing here sets
	 * it.
	 */
	private Boolean debugMode = false;
	/**
	 * Work done off the UI thread by LoadContent: four fetches, then stats, then a message to the
	 * UI Handler.
	 */
	private Runnable loadRunnable;
	/**
	 * True once this instance has shown its content; onResume then redraws without fetching, and
	 * onAttachedToWindow opens the options menu.
	 */
	private Boolean hasLoaded = false;
	private Boolean hasShownPopupEasterGame = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        
        myAppGlobal = ((MyAppGlobal)this.getApplicationContext());
        
        // Restores the user object serialized under settingsUserInfos. A missing or unreadable
        // file is ignored and leaves the global user as it was; SendStats builds a default user
        // when it is still null.
        try {
	 		   FileInputStream fis = this.getApplicationContext().openFileInput("settingsUserInfos");
	 		   ObjectInputStream ois = new ObjectInputStream(fis);
	 		   MobileUser mu = (MobileUser) ois.readObject();
	 		   ois.close();
	 		   myAppGlobal.set_mu(mu);
        }
        catch (Exception ex) {

        }
        
        // Only a first start fetches from onCreate; once the app is marked started, onResume
        // handles new instances instead.
        if (!myAppGlobal.isApplicationStarted())
        {
	        LoadContent();
        }
        
        ImageButton mailButton = (ImageButton)findViewById(R.id.mailButton);
        mailButton.setOnClickListener(new View.OnClickListener() {
   		 
            @Override
          	public void onClick(View v) {
              // ACTION_SEND with the message/rfc822 type limits the chooser to mail apps; the
              // recipients, subject and body come from constants and string resources.
              Intent i = new Intent(Intent.ACTION_SEND);
              i.setType("message/rfc822");
              i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"info@mall.example", "contact@mall.example"});
              i.putExtra(Intent.EXTRA_SUBJECT, myAppGlobal.getResources().getString(R.string.contact_email_title));
              i.putExtra(Intent.EXTRA_TEXT   , myAppGlobal.getResources().getString(R.string.contact_email_message));
              try {
                  // With no app able to handle the intent, startActivity throws
                  // ActivityNotFoundException, which is turned into a short toast instead of a
                  // crash.
                  startActivity(Intent.createChooser(i, "Send mail..."));
              } catch (android.content.ActivityNotFoundException ex) {
                  Toast.makeText(MoreActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
              }
         }
        });
        
        ImageButton shareButton = (ImageButton)findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
   		 
            @Override
          	public void onClick(View v) {
              Intent i = new Intent(Intent.ACTION_SEND);
              // text/plain lets any app that accepts shared text answer, not just mail apps.
              i.setType("text/plain");
              i.putExtra(Intent.EXTRA_SUBJECT, myAppGlobal.getResources().getString(R.string.share_email_title));
              i.putExtra(Intent.EXTRA_TEXT   , myAppGlobal.getResources().getString(R.string.share_email_desc));
              try {
                  startActivity(Intent.createChooser(i, "Share with ..."));
              } catch (android.content.ActivityNotFoundException ex) {
                  Toast.makeText(MoreActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
              }
         }
        });
        
        // Each of the following buttons starts a screen by explicit class through the application
        // context and awaits no result.
        ImageButton settingsButton = (ImageButton)findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {
   		 
            @Override
          	public void onClick(View v) {
                  startActivity(new Intent(getApplicationContext(),MoreSettingsActivity.class));
         }
        });
        
        ImageButton infoButton = (ImageButton)findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
   		 
            @Override
          	public void onClick(View v) {
                  startActivity(new Intent(getApplicationContext(),MoreInfoActivity.class));
         }
        });
       
        ImageButton carButton = (ImageButton)findViewById(R.id.carButton);
        carButton.setOnClickListener(new View.OnClickListener() {
   		 
            @Override
          	public void onClick(View v) {
                  startActivity(new Intent(getApplicationContext(),MoreParkingActivity.class));
         }
        });
       
        ImageButton teamButton = (ImageButton)findViewById(R.id.teamButton);
        teamButton.setOnClickListener(new View.OnClickListener() {
   		 
            @Override
          	public void onClick(View v) {
                  startActivity(new Intent(getApplicationContext(),MoreEditorActivity.class));
         }
        });
        
        ImageButton mapButton = (ImageButton)findViewById(R.id.mapButton);
        mapButton.setOnClickListener(new View.OnClickListener() {
   		 
            @Override
          	public void onClick(View v) {
                  startActivity(new Intent(getApplicationContext(),MapActivity.class));
         }
        });
        
        ImageButton coeurButton = (ImageButton)findViewById(R.id.coeurButton);
        coeurButton.setOnClickListener(new View.OnClickListener() {
   		 
            @Override
          	public void onClick(View v) {
            	try {
            		// The market scheme opens this package's listing in a store app; with none
            		// installed the toast below is shown.
            		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=be.dalvivio")));
            	} catch (ActivityNotFoundException ex) {
            		Toast.makeText(MoreActivity.this, "There is no app store installed.", Toast.LENGTH_SHORT).show();
            	}
         }
        });
        
        ImageButton oeufButton = (ImageButton)findViewById(R.id.oeufButton);
        oeufButton.setOnClickListener(new View.OnClickListener() {
   		 
            @Override
          	public void onClick(View v) {
            	startActivity(new Intent(getApplicationContext(),UnityTestActivity.class));
         }
        });
    }
    
    @Override
    public void onResume()
    {  // After a pause OR at startup
        super.onResume();

        // Clears the shop and promotion chosen in the global object each time this screen comes to
        // the front.
        myAppGlobal.setSelectedShop(null);
        myAppGlobal.setSelectedPromotion(null);
        
        // On a first start the app isn't marked started yet and onCreate's load is still running,
        // so nothing happens here. Once started, an instance that already loaded, or one reached
        // through a home menu item that set the going-back flag, only redraws; any other fresh
        // instance fetches again.
        if (myAppGlobal.isApplicationStarted())
        {
        	if (myAppGlobal.isGoingBackHomePageFromInternal() || hasLoaded) {
        		// Setting hasLoaded before the call keeps ActionWhenLoaded from opening the
        		// options menu itself.
        		hasLoaded = true;
        		ActionWhenLoaded();
        		// Reset so that a later fresh instance reached another way fetches again.
        		myAppGlobal.setGoingBackHomePageFromInternal(false);
        	}
        	else {
        		LoadContent();
        	}
        }
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The menu is opened here only when content was already shown; on a first start
        // ActionWhenLoaded opens it once loading ends.
        if (hasLoaded) {
            openOptionsMenu();
        }
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Returning true lets the inflated main_menu be displayed.
        inflater.inflate(R.menu.main_menu, menu);
        return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item starts its screen and returns true to consume the click; unknown ids go to the
        // superclass.
        switch (item.getItemId()) {
     	case R.id.barcodeMenu:
            // Demarrage d'une nouvelle activite
        	startActivity(new Intent(getApplicationContext(),BarcodesActivity.class));
            return true;
        case R.id.searchMenu:
            // Demarrage d'une nouvelle activite
            startActivity(new Intent(getApplicationContext(),SearchActivity.class));
            return true;
        case R.id.newsMenu:
            // Demarrage d'une nouvelle activite
            startActivity(new Intent(getApplicationContext(),NewsActivity.class));
            return true;
        case R.id.promotionsMenu:
            // Demarrage d'une nouvelle activite
            startActivity(new Intent(getApplicationContext(),FeaturedActivity.class));
            return true;
        case R.id.shopsMenu:
            // Demarrage d'une nouvelle activite
            startActivity(new Intent(getApplicationContext(),ShopsActivity.class));
            return true;
        case R.id.mapMenu:
            // Demarrage d'une nouvelle activite
            startActivity(new Intent(getApplicationContext(),MapActivity.class));
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Runs on the UI thread once data is available: from the loader's Handler, from the offline
     * path in LoadContent or from onResume. It hides the splash and progress bar, marks the app
     * started, opens the menu on this instance's first load and merges the viewed lists saved on
     * disk. It touches views, so calling it from the loader thread would fail.
     */
    public void ActionWhenLoaded() {
    	
    	FrameLayout splashScreen = (FrameLayout)findViewById(R.id.splashScreen);
    	
    	// Stop la progress bar
  		ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar_default);
    	pb.setVisibility(View.GONE);
    	splashScreen.setVisibility(View.GONE);
    	
    	// This flag makes later onCreate calls skip LoadContent and sends onResume down its
    	// started branch.
    	myAppGlobal.setApplicationStarted(true);
    	myAppGlobal.setUniqueFloorImage(getResources().getDrawable(R.drawable.contour150));
    	
    	// Opens the menu only on this instance's first load; redraw paths set hasLoaded first, so
    	// they skip it.
    	if (!hasLoaded)
    		openOptionsMenu();
    	
    	hasLoaded = true;
    	
    	// Get the data from the viewed files
		try {
			
			// Each viewed list is read from its file only while still empty in memory, as at a new
			// start. A file that was never written (FileNotFoundException) leaves its list empty
			// and does not stop the other list or the later steps.
			if (myAppGlobal.getPromotionListViewed().isEmpty())
			{
				try {
				FileInputStream fis = this.getApplicationContext().openFileInput("PromotionListViewed");
			    ObjectInputStream ois = new ObjectInputStream(fis);
			    List<Promotion> promotionList = (List<Promotion>) ois.readObject();
			    ois.close();
			    
			    myAppGlobal.setPromotionListViewed(promotionList);
				} catch (Exception ex) { }
			}   	
			
			if (myAppGlobal.getNewsListViewed().isEmpty())
			{
				try {
				FileInputStream fis = this.getApplicationContext().openFileInput("NewsListViewed");
			    ObjectInputStream ois = new ObjectInputStream(fis);
			    List<News> newsList = (List<News>) ois.readObject();
			    ois.close();
			    
			    myAppGlobal.setNewsListViewed(newsList);
				} catch (Exception ex) { }
			} 
			
			Calendar toCompareBegin = new GregorianCalendar(2014,2,14);
			Calendar toCompareEnd = new GregorianCalendar(2014,4,3);
			Calendar currentDate = new GregorianCalendar();
			
			int compareTo1 = toCompareBegin.compareTo(currentDate);
			int compareTo2 = toCompareEnd.compareTo(currentDate);
			
			// Every step sits in one catch that does nothing, so an exception thrown above this
			// line leaves the version layout hidden.
			LinearLayout versionLayout = (LinearLayout) findViewById(R.id.versionLayout);
			versionLayout.setVisibility(View.VISIBLE);
			
		}		
		catch (Exception ex) {
		}
    }
    
    /**
     * Chooses one of three ways to get content. With a network, a background thread fetches the
     * four lists and posts stats, then signals the UI Handler. Offline with the app already
     * started, it only redraws. Offline on a first start, it reads the four cache files that the
     * fetch methods write.
     */
    public void LoadContent() {
     	// A Handler built with no Looper binds to the calling thread's looper, so LoadContent must
     	// be called on the UI thread for ActionWhenLoaded to run there. handleMessage ignores the
     	// message's what value.
     	final Handler handler = new Handler() {
 	        @Override
 	        public void handleMessage(Message message) {
 	            // This is where you do your work in the UI thread.
 	            // Your worker tells you in the message what to do.
 	        	ActionWhenLoaded();
 	        }
 	    };

 	    loadRunnable = new Runnable() {
 	    	   
 	       public void run() {
 	    	  // The calls run one after another on the same thread. callWebService and the
 	    	  // fromJson helper turn HTTP and parse failures into an unchanged list, so the
 	    	  // message is still posted when the server fails, and ActionWhenLoaded works with
 	    	  // whatever lists are in memory.
 	    	  GetFeaturedWebServiceCall();
 	    	  GetShopsWebServiceCall();
 	    	  GetNewsWebServiceCall();
 	    	  GetFloorsWebServiceCall();
 	    	  SendStats();
 	    	  
 	    	   // When all data is fetched, notify the UI thread
 	           Message message = handler.obtainMessage(1);
 	           handler.sendMessage(message);
 	       }
 	    };
 	    
 	   if (myAppGlobal.isNetworkAvailable())
 	   {
 	    	// Start lengthy operation in a background thread
 	    	Thread thread =  new Thread(null, loadRunnable);
 	    	thread.start();
 	   }
 	   else
 	   {
 		   // Offline but already started: the lists from the earlier load are still in memory, so
 		   // only the UI is refreshed.
 		   if (myAppGlobal.isApplicationStarted())
 	        {
 	        	hasLoaded = true;
 	        	ActionWhenLoaded();
 	        	myAppGlobal.setGoingBackHomePageFromInternal(false);
 	        }
 	        else
 	        {
 		        // The files are read in a fixed order, and the first missing or unreadable one
 		        // jumps to the catch. If shopList fails, for example, featuredList has already
 		        // been replaced from its file while shops, news and floors keep their prior
 		        // values. ActionWhenLoaded is then never called, so the splash screen stays up
 		        // behind the dialog.
 		        try {
 		        	FileInputStream fis = this.getApplicationContext().openFileInput("featuredList");
 				    ObjectInputStream ois = new ObjectInputStream(fis);
 				    List<Promotion> promotionList = (List<Promotion>) ois.readObject();
 				    ois.close();
 				    myAppGlobal.setFeaturedList(promotionList);
 				    
 				    fis = this.getApplicationContext().openFileInput("shopList");
 				    ois = new ObjectInputStream(fis);
 				    List<Shop> shopList = (List<Shop>) ois.readObject();
 				    ois.close();
 				    myAppGlobal.setShopList(shopList);
 				    
 				    fis = this.getApplicationContext().openFileInput("newsList");
 				    ois = new ObjectInputStream(fis);
 				    List<News> newsList = (List<News>) ois.readObject();
 				    ois.close();
 				    myAppGlobal.setNewsList(newsList);
 				    
 				    fis = this.getApplicationContext().openFileInput("floorList");
 				    ois = new ObjectInputStream(fis);
 				    List<MapFloor> floorList = (List<MapFloor>) ois.readObject();
 				    ois.close();
 				    myAppGlobal.setFloorList(floorList);
 				    
 				    hasLoaded = true;
 				    ActionWhenLoaded();
 		        }
 		        catch (Exception ex) {
 		        	// Stop la progress bar
 			  		  ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar_default);
 			    	  pb.setVisibility(View.GONE);
 					  // The dialog is built on this activity, since showing a dialog needs an
 					  // activity context; it has no buttons.
 					  AlertDialog alertDialog = new AlertDialog.Builder(this).create();
 					  alertDialog.setTitle(R.string.connection_problem_title);
 					  alertDialog.setMessage(this.getResources().getString(R.string.connection_problem));
 					  alertDialog.show();
 		        }
 	        }
 	   }
    }
    
    /**
     * Runs on the loader thread. It makes sure a user object exists, fills it with the build
     * fields, app version and language, serializes it with Gson including null fields, and posts
     * the JSON to the stats endpoint. Any exception is swallowed, so stats can never keep the load
     * from finishing.
     */
    private void SendStats()
    {
       try {
        	// Create a default user if none has been saved
            if (myAppGlobal.get_mu() == null)
            {
                myAppGlobal.set_mu(new MobileUser());
                // The default user is only kept in memory here; onCreate is the place that
                // restores a saved one.
                myAppGlobal.get_mu().setUniqueId(myAppGlobal.generateUniqueId());
                myAppGlobal.get_mu().setCenterId(myAppGlobal.getCenterId());
                myAppGlobal.get_mu().setYearOfBirth("1/1/1753");
            }
            
            // The "" + prefix turns each build field into a String; a null field would become the
            // text null.
            myAppGlobal.get_mu().setOsVersion("" + android.os.Build.VERSION.RELEASE);
            myAppGlobal.get_mu().setDeviceManufacturer("" + android.os.Build.MANUFACTURER);
            myAppGlobal.get_mu().setDeviceName("" + android.os.Build.MODEL);
            myAppGlobal.get_mu().setOsName("Android");
            myAppGlobal.get_mu().setAppVersion("1.1.4");
            myAppGlobal.get_mu().setLang(myAppGlobal.getLanguage());
            
            
            GsonBuilder gsonBuilder = new GsonBuilder();
    		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
    		Gson gson = gsonBuilder.serializeNulls().create();

    		// serializeNulls makes unset user fields appear as JSON nulls instead of being left
    		// out.
    		String json = gson.toJson(myAppGlobal.get_mu());
        
    		HttpPost request = new HttpPost(myAppGlobal.getWebServiceDomainUrl()
			+ "/phoneService/sendStats");

            StringEntity se = new StringEntity(json);
            se.setContentEncoding("UTF-8");
            se.setContentType("application/json");
            request.setEntity(se);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(request);
            
            // The body is read line by line with a newline after each, and the connection manager
            // is shut down only afterwards, since shutting down first would close the stream being
            // read.
            if(response != null){
                InputStream in = response.getEntity().getContent(); 
                BufferedReader reader = new BufferedReader(
                   new InputStreamReader(in, "UTF-8"));
                StringBuilder responseBuilder = new StringBuilder();
                String line = null;
                while((line =  reader.readLine()) != null){
                    responseBuilder.append(line).append("\n");
                }
                
                String result = responseBuilder.toString();
                httpClient.getConnectionManager().shutdown();
                if (result.contains("200"))
                {
                	
                }
                else
                {
                	
                }
            } 
 		} catch (Exception ex) {
 		}
    }
    
    /**
     * Performs a GET and returns the body as a string. On a protocol or IO error it returns "".
     * BasicResponseHandler raises non-2xx statuses as ClientProtocolException, so those also
     * return "". Gson.fromJson on "" yields null, so callers then keep the list they had. Each call
     * builds its own client and shuts it down.
     */
    public String callWebService(String URL, String Tag) {
        // Create an httpclient object to call the webservice object
        HttpClient httpclient = new DefaultHttpClient();
 
        // Prepare a request object
        HttpGet request = new HttpGet(URL);
 
        // Create a response handler
        ResponseHandler<String> handler = new BasicResponseHandler();
        // Stays "" when execute throws, which is the value the fetch methods treat as no data.
        String result = "";
        try {
            // Execute the request, the response will be converted in a string
            result = httpclient.execute(request, handler);     
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
 
        // Do not forget to close the connection
        httpclient.getConnectionManager().shutdown();
        
        // Logs the whole body, or "" on failure, under the caller's tag.
        Log.i(Tag, result);
        return result;
    }
    
    /**
     * The list in a reply, or null when the reply is empty or not JSON (an error page).
     */
    private static <T> T fromJson(Gson gson, String json, Type type) {
        // JsonSyntaxException, which Gson throws for malformed text and for a well-formed reply of
        // the wrong shape, extends JsonParseException, so this one catch covers both.
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
    
    /**
     * Fetches the what's-hot promotions into the global whatsHotList. Unlike the four load
     * methods, it assigns Gson's result directly, so an empty reply from callWebService leaves the
     * list null, a parse error propagates, and nothing is cached to a file.
     */
    public void GetWhatsHotWebServiceCall()
 	{
  		GsonBuilder gsonBuilder = new GsonBuilder();
 		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
 		Gson gson = gsonBuilder.serializeNulls().create();

 		// The anonymous TypeToken subclass keeps the List<Promotion> element type that erasure
 		// would otherwise lose, so Gson builds Promotion objects instead of maps.
 		java.lang.reflect.Type collectionType = new TypeToken<List<Promotion>>() {}.getType();

 		// The debug path appends the file name straight to the domain URL and joins lines with no
 		// separator, which is harmless for JSON.
 		if (debugMode)
 		{
 			try
		        {
		           URL url = new URL(myAppGlobal.getWebServiceDomainUrl()
				+ "getWhatsHot.txt");
		           BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
		           String json="";
		           String str;
		           while ((str = in.readLine()) != null) {
		               json += str;
		           }
		           
		           myAppGlobal.whatsHotList = gson.fromJson(json, collectionType);
		           in.close();
		        }
		        catch (MalformedURLException e)
		        {
		           e.printStackTrace();
		        }
		        catch (IOException e)
		        {
		           e.printStackTrace();
		        }
 		}
 		else
 		{
 			// The URL takes the form domain/phoneService/getWhatsHot/{language}/{centerId}; with
 			// language fr and center 3 it ends in getWhatsHot/fr/3.
 			String restResponse = callWebService(myAppGlobal.getWebServiceDomainUrl() + "/phoneService/getWhatsHot/" + myAppGlobal.getLanguage() + "/" + myAppGlobal.getCenterId(), "Get Whats Hot Web Service Call");
 			myAppGlobal.whatsHotList =  gson.fromJson(restResponse, collectionType);
 		}
 	}
     
     /**
      * Fetches the featured promotions for the current language and center. The result is cached
      * to featuredList for offline starts. An empty or unreadable reply keeps the list in memory
      * and the cache file of the last good fetch.
      */
     public void GetFeaturedWebServiceCall()
  	{
   		GsonBuilder gsonBuilder = new GsonBuilder();
  		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
  		Gson gson = gsonBuilder.serializeNulls().create();

  		java.lang.reflect.Type collectionType = new TypeToken<List<Promotion>>() {}.getType();

  		// The debug path assigns the parse result directly and writes no cache file.
  		if (debugMode)
  		{
  			try
		        {
		           URL url = new URL(myAppGlobal.getWebServiceDomainUrl()
				+ "getFeatured.txt");
		           BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
		           String json="";
		           String str;
		           while ((str = in.readLine()) != null) {
		               json += str;
		           }
		           
		           myAppGlobal.featuredList = gson.fromJson(json, collectionType);
		           in.close();
		        }
		        catch (MalformedURLException e)
		        {
		           e.printStackTrace();
		        }
		        catch (IOException e)
		        {
		           e.printStackTrace();
		        }
  		}
  		else
  		{
  			String restResponse = callWebService(myAppGlobal.getWebServiceDomainUrl()
				+ "/phoneService/getFeatured/" + myAppGlobal.getLanguage() + "/" + myAppGlobal.getCenterId(), "Get Featured Web Service Call");
  			// Null here means an empty reply or one Gson couldn't parse; returning early keeps
  			// both the list in memory and the file from the last good fetch.
  			List<Promotion> featuredList = fromJson(gson, restResponse, collectionType);
  			if (featuredList == null)
  				return;
  			myAppGlobal.featuredList = featuredList;
  			
  			try {
  		         // MODE_PRIVATE replaces the file; LoadContent reads it back under the same name
  		         // when offline, so both names must match. writeObject throws if the list or an
  		         // element isn't Serializable, and that is swallowed below.
  		         FileOutputStream fos = this.getApplicationContext().openFileOutput("featuredList", MODE_PRIVATE);
  		         ObjectOutputStream oos = new ObjectOutputStream(fos);
  		         oos.writeObject(myAppGlobal.featuredList);
  		         oos.close();
  	        } catch (Exception e) {
  	        	// This should not happen
  	        }
  		}
  	}
     
     
     /**
      * Fetches the shop list for the current language and center into the global shopList and
      * caches it under shopList. An empty or unparsable reply returns early and keeps the list and
      * file from the last good fetch; the debug path assigns directly and caches nothing.
      */
     public void GetShopsWebServiceCall()
  	{
   		GsonBuilder gsonBuilder = new GsonBuilder();
  		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
  		Gson gson = gsonBuilder.serializeNulls().create();

  		java.lang.reflect.Type collectionType = new TypeToken<List<Shop>>() {}.getType();

  		if (debugMode)
  		{
  			try
		        {
		           URL url = new URL(myAppGlobal.getWebServiceDomainUrl()
				+ "getShops.txt");
		           BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
		           String json="";
		           String str;
		           while ((str = in.readLine()) != null) {
		               json += str;
		           }
		           
		           myAppGlobal.shopList = gson.fromJson(json, collectionType);
		           in.close();
		        }
		        catch (MalformedURLException e)
		        {
		           e.printStackTrace();
		        }
		        catch (IOException e)
		        {
		           e.printStackTrace();
		        }
  		}
  		else
  		{
  			String restResponse = callWebService(myAppGlobal.getWebServiceDomainUrl()
				+ "/phoneService/getShops/" + myAppGlobal.getLanguage() + "/" + myAppGlobal.getCenterId(), "Get Shops Web Service Call");
  			// The same null check as the featured fetch: "" from callWebService and non-JSON
  			// replies both end here.
  			List<Shop> shopList = fromJson(gson, restResponse, collectionType);
  			if (shopList == null)
  				return;
  			myAppGlobal.shopList = shopList;
  			
  			try {
  		         // LoadContent reads this file second when offline, after featuredList.
  		         FileOutputStream fos = this.getApplicationContext().openFileOutput("shopList", MODE_PRIVATE);
  		         ObjectOutputStream oos = new ObjectOutputStream(fos);
  		         oos.writeObject(myAppGlobal.shopList);
  		         oos.close();
  	        } catch (Exception e) {
  	        	// This should not happen
  	        }
  		}
  	}
     
     /**
      * Fetches the news list for the current language and center into the global newsList and
      * caches it under newsList. A failed or unreadable reply keeps the earlier list; only a
      * parsed list replaces it and is written to disk.
      */
     public void GetNewsWebServiceCall()
  	{
   		GsonBuilder gsonBuilder = new GsonBuilder();
  		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
  		Gson gson = gsonBuilder.serializeNulls().create();

  		java.lang.reflect.Type collectionType = new TypeToken<List<News>>() {}.getType();

  		if (debugMode)
  		{
  			try
		        {
		           URL url = new URL(myAppGlobal.getWebServiceDomainUrl()
				+ "getNews.txt");
		           BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
		           String json="";
		           String str;
		           while ((str = in.readLine()) != null) {
		               json += str;
		           }
		           
		           myAppGlobal.newsList = gson.fromJson(json, collectionType);
		           in.close();
		        }
		        catch (MalformedURLException e)
		        {
		           e.printStackTrace();
		        }
		        catch (IOException e)
		        {
		           e.printStackTrace();
		        }
  		}
  		else
  		{
  			String restResponse = callWebService(myAppGlobal.getWebServiceDomainUrl()
				+ "/phoneService/getNews/" + myAppGlobal.getLanguage() + "/" + myAppGlobal.getCenterId(), "Get News Web Service Call");
  			// An empty JSON array parses to an empty list, not null, so it does replace the stored
  			// news and is cached.
  			List<News> newsList = fromJson(gson, restResponse, collectionType);
  			if (newsList == null)
  				return;
  			myAppGlobal.newsList = newsList;
  			
  			try {
  		         FileOutputStream fos = this.getApplicationContext().openFileOutput("newsList", MODE_PRIVATE);
  		         ObjectOutputStream oos = new ObjectOutputStream(fos);
  		         oos.writeObject(myAppGlobal.newsList);
  		         oos.close();
  	        } catch (Exception e) {
  	        	// This should not happen
  	        }
  		}
  	}
    
    /**
     * Fetches the map floors for the current language and center into the global floorList and
     * caches them under floorList, following the same keep-on-failure rule as the other load
     * methods.
     */
    public void GetFloorsWebServiceCall()
   	{
    		GsonBuilder gsonBuilder = new GsonBuilder();
   		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
   		Gson gson = gsonBuilder.serializeNulls().create();

   		java.lang.reflect.Type collectionType = new TypeToken<List<MapFloor>>() {}.getType();

   		if (debugMode)
   		{
   			try
 	        {
 	           URL url = new URL(myAppGlobal.getWebServiceDomainUrl()
			+ "getFloors.txt");
 	           BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
 	           String json="";
 	           String str;
 	           while ((str = in.readLine()) != null) {
 	               json += str;
 	           }
 	           
 	           myAppGlobal.floorList = gson.fromJson(json, collectionType);
 	           in.close();
 	        }
 	        catch (MalformedURLException e)
 	        {
 	           e.printStackTrace();
 	        }
 	        catch (IOException e)
 	        {
 	           e.printStackTrace();
 	        }
   		}
   		else
   		{
   			String restResponse = callWebService(myAppGlobal.getWebServiceDomainUrl()
			+ "/phoneService/getFloors/" + myAppGlobal.getLanguage() + "/" + myAppGlobal.getCenterId(), "Get Floors Web Service Call");
   			List<MapFloor> floorList = fromJson(gson, restResponse, collectionType);
   			if (floorList == null)
   				return;
   			myAppGlobal.floorList = floorList;
   			
   			try {
   		         // LoadContent reads this file last; if it is missing, the three lists restored
   		         // before it stay replaced while the floors keep their prior value.
   		         FileOutputStream fos = this.getApplicationContext().openFileOutput("floorList", MODE_PRIVATE);
   		         ObjectOutputStream oos = new ObjectOutputStream(fos);
   		         oos.writeObject(myAppGlobal.floorList);
   		         oos.close();
   	        } catch (Exception e) {
   	        	// This should not happen
   	        }
   		}
   	}
}
