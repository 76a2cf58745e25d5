/*
 * Loads five lists from a remote JSON service at startup, stores each in the shared application
 * object, and then opens the news screen. onCreate starts one worker thread that runs the five
 * fetch methods in a fixed order: what's hot, featured, shops, news, floors. The news screen is
 * opened only after the last fetch returns. Each fetch builds a Gson with a custom Date
 * deserializer. It then reads either a static text file (when debugMode is set) or a service
 * endpoint through callWebService. The floor fetch also looks up a bundled drawable for each floor
 * and caches it in the shared object by floor number.
 */
package be.dalvivio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import be.dalvivio.BusinessObjects.MapFloor;
import be.dalvivio.BusinessObjects.News;
import be.dalvivio.BusinessObjects.Promotion;
import be.dalvivio.BusinessObjects.Shop;
import be.dalvivio.Utils.DateDeserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class SplashScreenActivityOld extends Activity {

	/**
	 * Application-wide object that receives the parsed lists; screens opened later, such as the
	 * what's hot list, read from it.
	 */
	private MyAppGlobal myAppGlobal;
	/**
	 * When true, each fetch reads a static .txt file under the same domain instead of calling the
	 * JSON service endpoint.
	 */
	private Boolean debugMode = false;
	/**
	 * Base for both the service endpoints and the debug text files; each fetch appends its own
	 * path.
	 */
	private String WebServiceDomainUrl = "http://www.service.example/MyVoucherAdmin/";
	private Runnable loadRunnable;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  myAppGlobal = (MyAppGlobal) getApplicationContext();
	  
	  // All loading runs on this separate thread so onCreate returns without waiting on the
	  // network.
	  loadRunnable = new Runnable(){
          public void run() {
        	  GetWhatsHotWebServiceCall();
        	  GetFeaturedWebServiceCall();
        	  GetShopsWebServiceCall();
        	  GetNewsWebServiceCall();
        	  // Floors go last; that method also builds the floor image map from whatever
        	  // floorList holds after its fetch.
        	  GetFloorsWebServiceCall();
  
        	  // Reached once all five fetches have returned, whether or not each one succeeded,
        	  // since their I/O failures are only printed.
        	  startActivity(new Intent(getApplicationContext(), NewsActivity.class));
          }
      };
      // A null thread group puts the new thread in the current thread's group.
      Thread thread =  new Thread(null, loadRunnable);
      thread.start();	  
	}
	
	/**
	 * Performs a blocking GET and returns the response body, or an empty string if the request
	 * throws. BasicResponseHandler also throws for any status of 300 or above, so error responses
	 * end up as the empty string too. Tag is used only as the log tag.
	 */
	public String callWebService(String URL, String Tag) {
	    //a BasicResponseHandler strips the status line and headers,
	    //keeping just the response body as a string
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
	    //lets not forget to shutdown the connection manager.
	    httpclient.getConnectionManager().shutdown();
	    // Runs after the catch blocks, so a failed request still logs, as an empty body.
	    Log.i(Tag, result);
	    return result;
	}
	
	/**
	 * Fills whatsHotList with Promotion objects; the featured, shops, news and floors fetches
	 * repeat these same steps with their own type, path and target field.
	 */
	public void GetWhatsHotWebServiceCall() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Date fields in the JSON go through DateDeserializer instead of Gson's default date
		// handling.
		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
		// serializeNulls only changes how JSON is written, so it does not affect the parsing done
		// here.
		Gson gson = gsonBuilder.serializeNulls().create();
		
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// Promotion objects rather than untyped maps.
		Type collectionType = new TypeToken<List<Promotion>>(){}.getType();

		if(debugMode) {
			try {
			    URL url = new URL(WebServiceDomainUrl + "getWhatsHot.txt");
			    BufferedReader in = new BufferedReader(
			    new InputStreamReader(url.openStream()));
	
			    String str;
			    String jsonText = "";
			    // Lines are joined without their line breaks; this is harmless for JSON, where
			    // newlines can only appear as whitespace between tokens.
			    while ((str = in.readLine()) != null) {
			    	jsonText += str;
			    }
			    
			    // In debug mode the result is stored even when it is null (for example an empty
			    // file), unlike the service path below.
			    myAppGlobal.whatsHotList = gson.fromJson(jsonText, collectionType);
			    
			    in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			List<Promotion> whatsHotList = gson.fromJson(this.callWebService(WebServiceDomainUrl + "PhoneService.svc/json/getWhatsHot/4", "Get Whats Hot Web Service Call"), collectionType);
			// An empty reply (no network, a timeout, an error status) parses to null and keeps the
			// list as it was.
			if (whatsHotList != null)
				myAppGlobal.whatsHotList = whatsHotList;
		}
	}
	
	/**
	 * Same steps as the what's hot fetch, filling featuredList from the getFeatured file or
	 * endpoint.
	 */
	public void GetFeaturedWebServiceCall() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
		Gson gson = gsonBuilder.serializeNulls().create();
		
		Type collectionType = new TypeToken<List<Promotion>>(){}.getType();

		if(debugMode) {
			try {
			    URL url = new URL(WebServiceDomainUrl + "getFeatured.txt");
			    BufferedReader in = new BufferedReader(
			    new InputStreamReader(url.openStream()));
	
			    String str;
			    String jsonText = "";
			    while ((str = in.readLine()) != null) {
			    	jsonText += str;
			    }
			    
			    myAppGlobal.featuredList = gson.fromJson(jsonText, collectionType);
			    
			    in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			List<Promotion> featuredList = gson.fromJson(this.callWebService(WebServiceDomainUrl + "PhoneService.svc/json/getFeatured/4", "Get Featured Web Service Call"), collectionType);
			if (featuredList != null)
				myAppGlobal.featuredList = featuredList;
		}
	}
	
	/**
	 * Fills shopList, which the what's hot rows use to look up each promotion's shop title.
	 */
	public void GetShopsWebServiceCall() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
		Gson gson = gsonBuilder.serializeNulls().create();
		
		Type collectionType = new TypeToken<List<Shop>>(){}.getType();

		if(debugMode) {
			try {
			    URL url = new URL(WebServiceDomainUrl + "getShops.txt");
			    BufferedReader in = new BufferedReader(
			    new InputStreamReader(url.openStream()));
	
			    String str;
			    String jsonText = "";
			    while ((str = in.readLine()) != null) {
			    	jsonText += str;
			    }
			    
			    myAppGlobal.shopList = gson.fromJson(jsonText, collectionType);
			    
			    in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			List<Shop> shopList = gson.fromJson(this.callWebService(WebServiceDomainUrl + "PhoneService.svc/json/getShops/4", "Get Shops Web Service Call"), collectionType);
			if (shopList != null)
				myAppGlobal.shopList = shopList;
		}
	}
	
	/**
	 * Same steps as the other fetches, filling newsList from the getNews file or endpoint.
	 */
	public void GetNewsWebServiceCall() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
		Gson gson = gsonBuilder.serializeNulls().create();
		
		Type collectionType = new TypeToken<List<News>>(){}.getType();

		if(debugMode) {
			try {
			    URL url = new URL(WebServiceDomainUrl + "getNews.txt");
			    BufferedReader in = new BufferedReader(
			    new InputStreamReader(url.openStream()));
	
			    String str;
			    String jsonText = "";
			    while ((str = in.readLine()) != null) {
			    	jsonText += str;
			    }
			    
			    myAppGlobal.newsList = gson.fromJson(jsonText, collectionType);
			    
			    in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			List<News> newsList = gson.fromJson(this.callWebService(WebServiceDomainUrl + "PhoneService.svc/json/getNews/4", "Get News Web Service Call"), collectionType);
			if (newsList != null)
				myAppGlobal.newsList = newsList;
		}
	}
	
	/**
	 * Fetches floors like the other methods, then loads a bundled drawable for every floor in
	 * floorList and caches it by floor number.
	 */
	public void GetFloorsWebServiceCall() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
		Gson gson = gsonBuilder.serializeNulls().create();
		
		Type collectionType = new TypeToken<List<MapFloor>>(){}.getType();

		if(debugMode) {
			try {
			    URL url = new URL(WebServiceDomainUrl + "getFloors.txt");
			    BufferedReader in = new BufferedReader(
			    new InputStreamReader(url.openStream()));
	
			    String str;
			    String jsonText = "";
			    while ((str = in.readLine()) != null) {
			    	jsonText += str;
			    }
			    
			    myAppGlobal.floorList = gson.fromJson(jsonText, collectionType);
			    
			    in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			List<MapFloor> floorList = gson.fromJson(this.callWebService(WebServiceDomainUrl + "PhoneService.svc/json/getFloors/4", "Get Floors Web Service Call"), collectionType);
			if (floorList != null)
				myAppGlobal.floorList = floorList;
		}
		
		// floorList must not be null by this point, since the loop dereferences it; after a failed
		// service call it still holds its previous value.
		for (MapFloor mapFloor : myAppGlobal.floorList) {
			// The resource name is built from the floor number: floor 2 gives "floor2plancity2".
			// getIdentifier returns 0 when no such drawable exists, and getDrawable then throws.
			// So every floor number the service returns needs a matching drawable.
			int resId = getResources().getIdentifier("floor" + mapFloor.getFloorNumber() + "plancity2", "drawable", "be.dalvivio");            
			Drawable imageContour = getResources().getDrawable(resId);
            myAppGlobal.getFloorImages().put(mapFloor.getFloorNumber(), imageContour);
		}
	}
	
	/**
	 * Reads the resource at url as a stream and decodes it into a Drawable; on any exception it
	 * prints the error and returns null.
	 */
	private Drawable LoadImageFromWebOperations(String url) {
		Drawable d = null;
		try {
			InputStream is = (InputStream) new URL(url).getContent();
			d = Drawable.createFromStream(is, "src name");
		} catch (Exception e) {
			System.out.println("Exc="+e);
		}
		return d;
	}
}
