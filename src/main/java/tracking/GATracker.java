package tracking;

import android.content.Context;
import android.provider.Settings;

import application.CinemaNowApp;

import com.cinemanow.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import rnow.FullTitleParcel;

/**
 * Lazily created singleton. The context and tracker come from the application instance, so the
 * first getInstance must run after the application exists.
 */
public class GATracker {
	private static Context mContext;
	private static EasyTracker mTracker;
	
	private static GATracker instance = null;
	
	public static GATracker getInstance() {
		if (instance == null) {
			instance = new GATracker();
			mContext = CinemaNowApp.getInstatnce().getApplicationContext();
			CinemaNowApp.getInstatnce().getString(R.string.ga_tracking_id);
			mTracker = EasyTracker.getInstance(CinemaNowApp.getInstatnce());
		}
		
		return instance;
	}
	
	/**
	 * Sets the screen name and sends an app view hit.
	 * @param dimensionValue String value of the view
	 */
	public void sendView(String dimensionValue) {
		// This is the screen-name field. It stays set on the tracker, so later hits carry it too
		// until it is changed.
		mTracker.set("&cd", dimensionValue);
		mTracker.send(MapBuilder.createAppView().build());
	}
	
	public void sendEvent(String category, String action, String label) {
		// The event value is null, so only category, action and label are sent.
		mTracker.send(MapBuilder.createEvent(category, action, label, null).build());
	}
	
	/**
	 * Compiles the event label string from the title attributes and sends the event
	 * @param category
	 * @param action
	 * @param titleName  Movie/TVShow Name
	 * @param isMovie
	 * @param isRental
	 * @param isHD
	 * @param isUV
	 */
	public void sendEvent(String category, String action, String titleName, boolean isMovie, boolean isRental, boolean isHD, boolean isUV) {
		sendEvent(category, action, getStringFromValues(isMovie, isRental, isHD, titleName, isUV));
	}
	
	/**
	 * Get string that represents item for event tracking in GA
	 * @param isMovie
	 * @param isRental
	 * @param isHD
	 * @param titleName
	 * @param isUV
	 * @return
	 */
	private String getStringFromValues(boolean isMovie, boolean isRental, boolean isHD, String titleName, boolean isUV) {
		String dlString = isRental ? "Rent" : "Buy";
		String hdString = isHD ? "HD" : "SD";
		String movieOrShowString = isMovie ? "Movie" : "TV";
		String uvString = isUV ? "UV" : "Not UV";
		// For example, a rented HD movie "Title" without UV gives "Movie | Rent | HD | Title | Not
		// UV".
		return movieOrShowString + " | " + dlString + " | " + hdString + " | " + titleName + " | " + uvString;
	}
	
	/**
	 * Get string that represents item for event tracking in GA
	 * @param title
	 * @return null if title is null
	 */
	private String getStringFromFullTitle(FullTitleParcel title) {
		if (title == null) return null;
		
		return getStringFromValues(title.isMovie(), title.isRentAvail(), title.isHD(), title.getName(), title.hasUV());
	}
	
	/**
	 * @param action
	 * @param title
	 */
	public void sendDownloadEvent(String action, FullTitleParcel title) {
		// The label is null when the title is null.
		sendEvent("Download Management", action, getStringFromFullTitle(title));
	}
	
	/**
	 * 
	 * @param name title name
	 * @param SKU
	 * @param skuType {"Rent", "Buy"}
	 * @param isUV
	 * @param isRental
	 * @param price double 
	 */
	public void sendECommerceData(String name, String SKU, String skuType, boolean isUV, boolean isRental, double price) {

		
		//generate pseudo-random transaction ID
		String deviceID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// This is the device's ANDROID_ID followed by a random integer from 0 to 8999999999, with
		// no padding. Repeats are unlikely but possible.
		String transactionID = deviceID + (long)Math.floor(Math.random()*9000000000l); 

		//format the skuType
		if (skuType.equalsIgnoreCase("Rent")) {
			skuType = "SDRent";
		} else if (skuType.equalsIgnoreCase("Buy")) {
			skuType = "SDBuy";
		}

		//format the uv
		String uv = "";
		if (isUV) {
			uv = "UV";
		} else {
			uv = "Not UV";
		}

		//rental or buying
		String rental = "";
		if (isRental) {
			rental = "Rent";
		} else {
			rental = "Buy";
		}

		//product name e.g. Title | SkuType | UV
		String productName = name + " | " + skuType + " | " + uv;

		// The transaction and its item share one ID. Tax and shipping are zero and the quantity is
		// 1. The item category comes from isRental, not from skuType.
		mTracker.send(MapBuilder.createTransaction(transactionID, "CinemaNow", price, 0.0d, 0.0d, "USD").build());
		mTracker.send(MapBuilder.createItem(transactionID, productName, SKU, rental, price, 1L, "USD").build());

	}
}
