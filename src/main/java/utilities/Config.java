/*
 * Holds build-wide defaults as public static fields: service URIs, feature switches, genre ids and
 * timing values. None of them is final, so any class can overwrite a value at run time and later
 * readers see the change. The Uri fields are parsed once, when the class is first initialized.
 */
package utilities;

import android.net.Uri;

public final class Config {
	/**
	 * 30 * 60 * 1000 = 1,800,000, which is thirty minutes when counted in milliseconds.
	 */
	public static int refreshLibraryInternal = 30 * 60 * 1000;
    
    /**
     * Several account fields parse the same address into separate Uri objects, so pointing one
     * elsewhere leaves the others unchanged.
     */
    public static Uri accountUrl = Uri.parse("https://www.videoshop.example/account/details");
    public static Uri registerUrl = Uri.parse("https://www.videoshop.example/account/register");
    public static Uri billingUrl = Uri.parse("https://www.videoshop.example/account/details");
    public static Uri helpUrl = Uri.parse("http://www.videoshop.example/faq");
    public static Uri deactivateUrl = Uri.parse("https://www.videoshop.example/devices");
    public static Uri uvPendingUrl = Uri.parse("https://www.videoshop.example/account/details");
    public static Uri uvExpiredUrl = Uri.parse("https://www.videoshop.example/account/details");
    public static Uri uvSigninOrRegisterUrl = Uri.parse("https://www.videoshop.example/account/details");
    public static Uri parentalControlUrl = Uri.parse("https://www.videoshop.example/account/profiles");
    public static Uri website  = Uri.parse("https://www.videoshop.example");
    
    public static String testServer = "api";
    /**
     * Same default value as the country id CommonUtility starts with, but the two are separate
     * fields.
     */
    public static String countryID = "1";

    public static boolean supportUserProfile = true;
    public static boolean supportDownload = true;
    public static boolean runOnRootedDevice = true;

    public static boolean supportHD = true;

    public static String ratingSystem = "";

    /**
     * Separate from AppStatus.openDetectedWV, which defaults to true; nothing here links the two
     * fields.
     */
    public static boolean openDetectedWV =false;

    public static boolean useLocalFile = false;

    public static boolean isWhiteLabel = false;

    public static boolean supportSeasonPage = false;

    public static boolean supportRatingsReviewsPage = false;

    public static int expireSoonPeriod = 86400;
    
    public static boolean showTitleDetailAllGenres = true;
    
    public static boolean targetUp = true;
    
    //Temporary content blacklist, compared with the content id.
    public static String blackList ="yyy";
    
    public static int genreIdMovie = 13851;
    public static int genreIdTvshow = 13852;
    public static int genreIdKids = 13853;
    public static int genreIdFeaturedNewRelease = 13856;
    //filter tv show most popular
    public static int genreIdMostPopularTvShow = 13908;
    //filter kids all ages
    public static int genreIdKidsAllAge = 13881;

    public static int genreIdCharacters = 14216;
    public static int genreIdCollections = 13855;

    public static boolean showCommonSense = true;

    public static boolean supportClosedCaption = true;
    
    /**
     * Purchase_Types_Enum is used without an import, so it resolves within this package.
     */
    public static Purchase_Types_Enum current_PurchaseType = Purchase_Types_Enum.Tender_Purchase;

    public static boolean openSlidingMenu = false;

    public static boolean showDiffListItemBackground = false;

    public static boolean showDownloadItemCountOnTitleBar = false;

    public static boolean useDTS = false;
    
    public static int REMOVE_EXPIRED_MOVIE_TIME = 0;
}
