/*
 * Application subclass that holds state shared by every activity: the current MobileUser, the
 * chosen web service domain, center id and language, lists of promotions, shops, floors, news and
 * barcodes, the current selections, map and point sizes, and cached drawables. Activities reach it
 * by casting getApplicationContext() and read or replace these fields through plain getters and
 * setters. It also offers helpers to load an image from a URL, build a per-device id and check for
 * a network. The class itself writes nothing to storage, so its values last only as long as the
 * process.
 */
package be.dalvivio;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import be.dalvivio.BusinessObjects.Barcode;
import be.dalvivio.BusinessObjects.MapFloor;
import be.dalvivio.BusinessObjects.MobileUser;
import be.dalvivio.BusinessObjects.News;
import be.dalvivio.BusinessObjects.Promotion;
import be.dalvivio.BusinessObjects.Shop;
import be.dalvivio.Utils.DrawableManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class MyAppGlobal extends Application {
	private MobileUser _mu;
    /**
     * Selects which domain the constructor copies into WebServiceDomainUrl; it must hold LIVE,
     * STAGING or LOCAL, since any other value leaves the URL null. Changing it after construction
     * does not change the URL; setWebServiceDomainUrl does.
     */
    public int _webServicePoint=LIVE;
    private String _webServiceLiveDomain="http://api-main.example";
	private String _webServiceStagingDomain="http://api-test.example";
    private String _webServiceLocalDomain="http://127.0.0.1:81";
    /**
     * These are compile-time constants, so the field initializer above can use LIVE even though it
     * is declared later.
     */
    private static final int LIVE = 1;
    private static final int STAGING = 2;
    private static final int LOCAL = 3;

    /**
     * Public and also exposed through getters, so activities share the same list instances and see
     * each other's changes until a setter replaces a list.
     */
    public List<Promotion> whatsHotList=new ArrayList<Promotion>();
	public List<Promotion> featuredList=new ArrayList<Promotion>();
	public List<Shop> shopList=new ArrayList<Shop>();
	public List<MapFloor> floorList=new ArrayList<MapFloor>();
	public List<News> newsList=new ArrayList<News>();

	/**
	 * No initializer, so this stays null until setDrawableMap is called.
	 */
	private Map<String, Drawable> drawableMap;
	private Map<Integer, Drawable> floorImages=new HashMap<Integer,Drawable>();
	private Drawable uniqueFloorImage;

	/**
	 * Read from the device locale once, when the application object is created; a later locale
	 * change is not seen unless setLanguage is called.
	 */
	private String Language=Locale.getDefault().getLanguage();
	/**
	 * Default center id, sent with every user save unless replaced through setCenterId.
	 */
	private int CenterId=4;

	private Promotion selectedPromotion;
	private Shop selectedShop;
	
	private int mapWidth=1280;
	private int mapHeight=1920;
	private int poiWidthToMove=9;
	private int poiHeightToMove=43;
	private int poiWidth=38;
	private int poiHeight=43;
	private List<Barcode> barcodeList=new ArrayList<Barcode>();

	private List<Promotion> promotionListViewed=new ArrayList<Promotion>();
	private List<News> newsListViewed=new ArrayList<News>();

	/**
	 * Only stored here; nothing in this class reads or changes it except its getter and setter.
	 */
	private boolean applicationStarted=false;

	private Barcode selectedBarcode;

	/**
	 * Set by the More screens' Home menu item before they start MoreActivity; nothing in this
	 * class resets it.
	 */
	private boolean goingBackHomePageFromInternal=false;
	/**
	 * Built during field initialization with this application as its argument, so it exists before
	 * onCreate runs.
	 */
	public DrawableManager drawableManager = new DrawableManager(this);
	
	/**
	 * Holds the base URL that MoreSettingsActivity prefixes to "/phoneService/setUserInfos";
	 * filled by the constructor and replaceable through the setter.
	 */
	private String WebServiceDomainUrl;

	

	/**
	 * Field initializers run before this body, so _webServicePoint and the three domain strings
	 * are already set; with LIVE, the live domain becomes WebServiceDomainUrl.
	 */
	public MyAppGlobal()
	{
		switch(_webServicePoint)
		{
		case LIVE: {
		    WebServiceDomainUrl=_webServiceLiveDomain;
			break;
		}
		case STAGING: {
			WebServiceDomainUrl=_webServiceStagingDomain;
			break;
		}
        case LOCAL: {
            WebServiceDomainUrl=_webServiceLocalDomain;
            break;
        }
		}
	}
	
	public Map<String, Drawable> getDrawableMap() {
		return drawableMap;
	}

	public void setDrawableMap(Map<String, Drawable> drawableMap) {
		this.drawableMap = drawableMap;
	}


    public MobileUser get_mu() {
        return _mu;
    }

    public void set_mu(MobileUser _mu) {
        this._mu = _mu;
    }

    public int getCenterId() {
		return CenterId;
	}

	public void setCenterId(int centerId) {
		CenterId = centerId;
	}

	public String getLanguage() {
		return Language;
	}

	public void setLanguage(String language) {
		Language = language;
	}

	public boolean isGoingBackHomePageFromInternal() {
		return goingBackHomePageFromInternal;
	}

	public void setGoingBackHomePageFromInternal(
			boolean goingBackHomePageFromInternal) {
		this.goingBackHomePageFromInternal = goingBackHomePageFromInternal;
	}

	public boolean isApplicationStarted() {
		return applicationStarted;
	}
	public void setApplicationStarted(boolean applicationStarted) {
		this.applicationStarted = applicationStarted;
	}
	public List<News> getNewsListViewed() {
		return newsListViewed;
	}
	public void setNewsListViewed(List<News> newsListViewed) {
		this.newsListViewed = newsListViewed;
	}
	public List<Promotion> getPromotionListViewed() {
		return promotionListViewed;
	}
	public void setPromotionListViewed(List<Promotion> promotionListViewed) {
		this.promotionListViewed = promotionListViewed;
	}
	public Barcode getSelectedBarcode() {
		return selectedBarcode;
	}
	public void setSelectedBarcode(Barcode selectedBarcode) {
		this.selectedBarcode = selectedBarcode;
	}
	
	
	public int getPoiWidth() {
		return poiWidth;
	}

	public void setPoiWidth(int poiWidth) {
		this.poiWidth = poiWidth;
	}

	public int getPoiHeight() {
		return poiHeight;
	}

	public void setPoiHeight(int poiHeight) {
		this.poiHeight = poiHeight;
	}

	public int getPoiHeightToMove() {
		return poiHeightToMove;
	}

	public void setPoiHeightToMove(int poiHeightToMove) {
		this.poiHeightToMove = poiHeightToMove;
	}

	public int getPoiWidthToMove() {
		return poiWidthToMove;
	}

	public void setPoiWidthToMove(int poiWidthToMove) {
		this.poiWidthToMove = poiWidthToMove;
	}

	public List<Barcode> getBarcodeList() {
		return barcodeList;
	}

	public void setBarcodeList(List<Barcode> barcodeList) {
		this.barcodeList = barcodeList;
	}

	public int getMapWidth() {
		return mapWidth;
	}

	public void setMapWidth(int mapWidth) {
		this.mapWidth = mapWidth;
	}

	public int getMapHeight() {
		return mapHeight;
	}

	public void setMapHeight(int mapHeight) {
		this.mapHeight = mapHeight;
	}

	public String getWebServiceDomainUrl() {
		return WebServiceDomainUrl;
	}

	public void setWebServiceDomainUrl(String webServiceDomainUrl) {
		WebServiceDomainUrl = webServiceDomainUrl;
	}

	public DrawableManager getDrawableManager() {
		return drawableManager;
	}

	public void setDrawableManager(DrawableManager drawableManager) {
		this.drawableManager = drawableManager;
	}

	public List<MapFloor> getFloorList() {
		return floorList;
	}

	public void setFloorList(List<MapFloor> floorList) {
		this.floorList = floorList;
	}

	public List<Promotion> getWhatsHotList() {
		return whatsHotList;
	}

	public void setWhatsHotList(List<Promotion> whatsHotList) {
		this.whatsHotList = whatsHotList;
	}

	public List<Promotion> getFeaturedList() {
		return featuredList;
	}

	public void setFeaturedList(List<Promotion> featuredList) {
		this.featuredList = featuredList;
	}

	public Promotion getSelectedPromotion() {
		return selectedPromotion;
	}

	public void setSelectedPromotion(Promotion selectedPromotion) {
		this.selectedPromotion = selectedPromotion;
	}

	public Shop getSelectedShop() {
		return selectedShop;
	}

	public void setSelectedShop(Shop selectedShop) {
		this.selectedShop = selectedShop;
	}

	public List<Shop> getShopList() {
		return shopList;
	}

	public void setShopList(List<Shop> shopList) {
		this.shopList = shopList;
	}

	public List<News> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<News> newsList) {
		this.newsList = newsList;
	}

	public Map<Integer, Drawable> getFloorImages() {
		return floorImages;
	}

	public void setFloorImages(Map<Integer, Drawable> floorImages) {
		this.floorImages = floorImages;
	}

	public Drawable getUniqueFloorImage() {
		return uniqueFloorImage;
	}

	public void setUniqueFloorImage(Drawable uniqueFloorImage) {
		this.uniqueFloorImage = uniqueFloorImage;
	}

	/**
	 * Fetches the URL's content as a stream and decodes it into a Drawable; any exception is
	 * printed and turns into a null result, so callers must handle null. The second argument to
	 * createFromStream is only a source name label.
	 */
	public Drawable LoadImageFromWebOperations(String url) {
	    Drawable d  = null;
	    try {
	        InputStream is = (InputStream) new URL(url).getContent(); 
	        d = Drawable.createFromStream(is, "src name");
	        is.close();
	    } catch (Exception e) {
	        System.out.println("Exc="+e);
	        return null;
	    }
	    return d;
	}
	
	/**
	 * Combines the device id, SIM serial and Android id into a UUID that comes out the same on
	 * every call while those three values don't change.
	 */
	public String generateUniqueId()
	{
		final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null result into the text "null", so hashCode below is
        // never called on null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // The Android id hash fills the high 64 bits; the low 64 bits put the device id hash in
        // the upper half, OR-ed with the SIM serial hash. For example, hashes 1, 2 and 3 give
        // 00000000-0000-0001-0000-000200000003.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
	}
	
	/**
	 * Returns true whenever some network is reported active, without asking whether it is actually
	 * connected.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}
}
