/*
 * Groups static helpers shared across screens: opening URLs in a browser, finding localized labels
 * for library filter options, reading values from key/value arrays, reading parental-control
 * settings from default SharedPreferences, HD checks on products, and showing or hiding a message
 * panel. Two static fields carry state between calls. One is a downloaded-video playback flag, set
 * and read through its accessors. The other is a country id that setCountryId replaces and
 * isUSDeviceRegion compares with the application's country. Each method that takes a Context falls
 * back to the application instance when it is null.
 */
package utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import api.DataTypes;

import application.CinemaNowApp;

import java.util.HashMap;

public final class CommonUtility 
{
    /**
     * Process-wide flag that stays as last set until setIsPlayingDownloadedVideo is called again.
     */
    private static boolean mIsPlayingDownloadedVideo = false;
    /**
     * Starts as "1" and is replaced by setCountryId; isUSDeviceRegion compares the application's
     * country id against whatever this holds at that moment.
     */
    private static String COUNTRY_ID_US = "1";
    
    /**
     * current video play flag
     * 
     * @param isPlaying true if playing download video, otherwise false
     */
    public static void setIsPlayingDownloadedVideo(boolean isPlaying)
    {
        mIsPlayingDownloadedVideo = isPlaying;
    }
    
    public static boolean getIsPlayingDownloadedVideo()
    {
        return mIsPlayingDownloadedVideo;
    }

    public static void setCountryId(String countryId)
    {
        COUNTRY_ID_US = countryId;
    }
    /**
     * Builds a VIEW intent in the browsable category for the URI. Android requires
     * FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that is not an Activity;
     * without it the call throws. A null context is replaced by the application instance, which
     * takes that flagged path.
     */
    public static void navigate(Context context, Uri url) {
		if(context == null){
			context = CinemaNowApp.getInstatnce();
		}
		Intent LaunchBrower = new Intent();
			LaunchBrower.setAction(Intent.ACTION_VIEW);
			LaunchBrower.addCategory(Intent.CATEGORY_BROWSABLE);
			LaunchBrower.setData(url);
			if (!(context instanceof Activity)) {
				LaunchBrower.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(LaunchBrower);
		}
	public static void navigate(Context context, String url) {
		// Resolves a null context here as well and parses the string with Uri.parse before
		// delegating to the Uri overload.
		navigate(context == null ? CinemaNowApp.getInstatnce() : context, Uri.parse(url));
	}
	
    /**
     * Maps each master wheel option to its localized string. Any option the switch does not cover
     * leaves the result as an empty string.
     */
    public static String getLibMasterWheelOptionName(Context context, DataTypes.LibMasterWheelOptions libMasterWheelOption)
    {
    	if(context==null) context = CinemaNowApp.getInstatnce();
        String retValue = "";
        switch (libMasterWheelOption)
        {
            case All: retValue = context.getString(R.string.lib_master_all); break;
            case HD_Movies: retValue = context.getString(R.string.lib_master_hd_movies); break;
            case HD_TV_Shows: retValue = context.getString(R.string.lib_master_hd_tv_shows); break;
            case Movie_Rentals: retValue = context.getString(R.string.lib_master_movie_rentals); break;
            case Movies: retValue = context.getString(R.string.lib_master_movies); break;
            case TV_Shows: retValue = context.getString(R.string.lib_master_tv_shows); break;
        }
        return retValue;
    }
    
    /**
     * Get slave wheel option name
     * 
     * @param option
     * @return option name
     */
    public static String getLibSlaveWheelOptionName(Context context, DataTypes.LibSlaveWheelOptions option)
    {
    	if(context==null) context = CinemaNowApp.getInstatnce();
        // Stays empty for any option the switch below does not list.
        String retValue = "";
        
        switch (option)
        {
            case All:
                retValue = context.getString(R.string.lib_slave_all);
                break;
                
            case Expired:
                retValue = context.getString(R.string.lib_slave_expired);
                break;
                
            case Expiring_Soon:
                retValue = context.getString(R.string.lib_slave_expiring_soon);
                break;
                
            case Never_Watched:
                retValue = context.getString(R.string.lib_slave_never_watched);
                break;
                
            case Unavailable:
                retValue = context.getString(R.string.lib_slave_unavailable);
                break;
     
        }
        
        return retValue;
    }
    
    /**
     * setup device, getting string from ConfigValues of the session
     * 
     * @param session the session holding the config values
     * @param key the key of KeyValue
     * @return the string value of your key
     */
    public static String setupDevice(DataTypes.Session session, String key)
    {
        // Linear scan of session.ConfigValues: the first entry whose KeyName equals key exactly
        // wins, and an empty string is returned when none matches.
        String retString = "";
        
        // according to key name to get key value
        for (DataTypes.NameAndValue value : session.ConfigValues)
        {
            if (key.equals(value.KeyName))
            {
                retString = value.KeyValue;
                break;
            }
        }
        return retString;
    }
    
    /**
     * if current device is belonged to US region
     * 
     * @return true if belonged to US region, otherwise return false
     */
    public static boolean isUSDeviceRegion()
    {
        // Compares against the stored id, which is "1" unless setCountryId has changed it.
        return COUNTRY_ID_US.equals(CinemaNowApp.getInstatnce().getCountryID());
    }
    
    /**
     * Casting is refused only when both the model and the device codename match,
     * case-insensitively. Every other device returns true.
     */
    public static boolean deviceShouldAllowChromecastFromPlayer() {
    	// Nexus 7 devices "grouper" and "tilapia" may not cast from the player.
		if(Build.MODEL.equalsIgnoreCase("nexus 7") && 
				(Build.DEVICE.equalsIgnoreCase("grouper") || Build.DEVICE.equalsIgnoreCase("tilapia")) ){
			return false;
		}
		return true;
	}
    
    /**
     * Requires the activity's layout to contain the layout_message view with its title and text
     * children; otherwise findViewById returns null and these calls fail. Both texts get the same
     * regular typeface from GlobalUtils before the panel is made visible. hideLayoutMessage undoes
     * only the visibility.
     */
    public static void showLayoutMessage(Activity activity, int titleId, int messageId)
    {
        View medialAccessLayout = activity.findViewById(R.id.layout_message);
        
        TextView messageTitleTextView = (TextView) medialAccessLayout.findViewById(R.id.layout_message_title);
        messageTitleTextView.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_REGULAR"));
        messageTitleTextView.setText(titleId);
        
        TextView messageTextView = (TextView) medialAccessLayout.findViewById(R.id.layout_message_text);
        messageTextView.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_REGULAR"));
        messageTextView.setText(messageId);
        medialAccessLayout.setVisibility(View.VISIBLE);
    }
    
    public static void hideLayoutMessage(Activity activity)
    {
        View medialAccessLayout = activity.findViewById(R.id.layout_message);
        // GONE rather than INVISIBLE, so the hidden panel stops taking layout space.
        medialAccessLayout.setVisibility(View.GONE);
    }
    
    /**
     * get rating list from parental config, if "ParentalControls" key in shared preference is false,
     * it will return an empty string.
     * 
     * @param context Context which will be used to get SharedPreferences. 
     * @return - rating list
     */
    public static String getRatingList(Context context)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context==null?CinemaNowApp.getInstatnce():context);

        String content = "";
        // A missing ParentalControls entry reads as false, so no list is returned even if
        // RatingList is stored.
        boolean filterRating = sharedPrefs.getBoolean("ParentalControls", false);
        if (filterRating)
        {
            content = sharedPrefs.getString("RatingList", "");
        }
        
        return content;
    }
    
    /**
     * Reads the same ParentalControls switch that gates getRatingList, defaulting to false.
     */
    public static boolean getIfRatingsShouldFilter(Context context)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context==null?CinemaNowApp.getInstatnce():context);

        return sharedPrefs.getBoolean("ParentalControls", false);
    }

    
    /**
     * Decides HD first by SKU type, then by scanning the product's assets through the Asset
     * overload for any HD or 3D profile. A null product counts as not HD.
     */
    public static boolean isHD(DataTypes.Product product)
    {
        if (product != null)
        {
            if (product.SkuType == DataTypes.ProductName.HDBuy
                || product.SkuType == DataTypes.ProductName.HDUVBuy
                || product.SkuType == DataTypes.ProductName.HDRent
                || product.SkuType == DataTypes.ProductName.HDBuyUpgrade
                || product.SkuType == DataTypes.ProductName.HDNQBuyUpgrade
                || product.SkuType == DataTypes.ProductName.HDUPBuyUpgrade
                || product.SkuType == DataTypes.ProductName.HDUPNQBuyUpgrade)
            {
                return true;
            }
            else
            {
                // Check for HD or 3D assets
                for (DataTypes.Asset asset : product.AvailableAssets)
                {
                	if(isHD(asset)){
                		return true;
                	}                    
                }
            }
        }
        return false;
    }
    
    /**
     * Matches the three high-definition file profiles, including both 3D variants.
     */
    public static boolean isHD(DataTypes.Asset asset){
    	return  asset.File_FileProfile == DataTypes.FileProfile.HIGH_DEFINITION
                || asset.File_FileProfile == DataTypes.FileProfile.HIGH_DEFINITION_3D
                || asset.File_FileProfile == DataTypes.FileProfile.HIGH_DEFINITION_REALD_3D;
    }
    
    /**
     * Turns a comma-separated list of numeric rating ids into rating codes, keeping input order
     * and silently dropping ids not in the table. Ids are not trimmed, so "3,5,99" gives "PG,R"
     * but "3, 5" gives only "PG". The table is rebuilt on every call.
     */
    public static String translateRatingList(String ratingIDList)
    {
        String translatedList = "";

        if (ratingIDList == null || ratingIDList.trim().length() == 0) 
        {
            return "";
        }
        
        HashMap<String, String> dictionary = new HashMap<String, String>();
        dictionary.put("2", "G");       //good for all
        dictionary.put("3", "PG");      //parental guidance
        dictionary.put("4", "PG13");    //parental guidance 13+
        dictionary.put("5", "R");       //restricted
        dictionary.put("6", "NC17");    //no one 17 and under admitted
        dictionary.put("10", "NR");     
        dictionary.put("11", "TVY");    //for children
        dictionary.put("12", "TVY7");   //for children ages 7+
        dictionary.put("14", "TVG");
        dictionary.put("15", "TVPG");
        dictionary.put("16", "TV14");
        dictionary.put("17", "TVMA");
        // Canadian Ratings
        dictionary.put("22", "C_G");
        dictionary.put("23", "C_PG");
        dictionary.put("24", "C_14A");
        dictionary.put("25", "C_18A");
        dictionary.put("26", "C_R");
        dictionary.put("30", "C_NR");
        dictionary.put("31", "C_TVC");  //tv children
        dictionary.put("32", "C_TVC8"); //tv children 8+
        dictionary.put("33", "C_TVG");  //tv general
        dictionary.put("34", "C_TVPG"); //tv parental guidance
        dictionary.put("35", "C_TV14P");
        dictionary.put("36", "C_TV18P");
        dictionary.put("37", "C_TVE");  //tv explict
        // UK Ratings.
        dictionary.put("50", "E_U");
        dictionary.put("51", "E_PG");
        dictionary.put("52", "E_12A");
        dictionary.put("53", "E_12");
        dictionary.put("54", "E_15");
        dictionary.put("55", "E_18");
        dictionary.put("56", "E_R18");
        
        String[] ratingIDs = ratingIDList.split(",");
        
        for (String strID : ratingIDs)
        {
            if (dictionary.containsKey(strID))
            {
                translatedList += "," + dictionary.get(strID);
            }
        }
        
        if (translatedList.length() > 0)
        {
            // Drops the leading comma that each appended code brings, e.g. ",PG,R" becomes "PG,R".
            // An input with no known ids stays empty.
            translatedList = translatedList.substring(1);
        }
        return translatedList;
    }
    
    /**
     * Returns the value of the first entry keyed exactly CriticsReview, or null when values is
     * null or holds no such key.
     */
    public static String getCriticsReview(DataTypes.NameAndValue[] values){
    	String result = null;
    	if(values != null){
    		for (DataTypes.NameAndValue nameAndValue : values) {
				if(nameAndValue.KeyName.equals("CriticsReview")){
					result = nameAndValue.KeyValue;
					break;
				}
			}
    	}
    	return result;
    }
    
    /**
     * Same first-match lookup as getCriticsReview, for its own key; returns null when the key is
     * absent.
     */
    public static String getFlixsterUsers(DataTypes.NameAndValue[] values){
    	String result = null;
    	if(values != null){
    		for (DataTypes.NameAndValue nameAndValue : values) {
				if(nameAndValue.KeyName.equals("Flixster Users")){
					result = nameAndValue.KeyValue;
					break;
				}
			}
    	}
    	return result;
    }
}
