/*
 * Application subclass that sets up process-wide services in onCreate and exposes them through
 * static and instance accessors. onCreate turns off the permanent menu key flag, creates the
 * navigation task, binds the media service, builds the HTTP user agent suffix, creates the
 * download queue and installs a Picasso singleton. That Picasso instance gets its disk cache size
 * from the chain createBigCacheDownloader, calculateDiskCacheSize, calculateAvailableCacheSize.
 * The static app reference is assigned last, so getInstatnce and the context fallback in
 * getCastManager depend on onCreate having finished. Category, sub-category and country values are
 * plain holders shared by whoever reads the application object.
 */
package application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StatFs;
import android.support.multidex.MultiDexApplication;
import android.view.ViewConfiguration;

import api.BoxartCache;
import api.DataTypes;
import api.HttpConnection;

import chromecast.PreferenceAccessor;
import chromecast.VideoCastManager;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import downloads.QueueDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rnow.MediaManager;

import utilities.Config;
import utilities.FetchCategoriesTask;
import utilities.GlobalUtils;

public class CinemaNowApp extends MultiDexApplication {

	private static String TAG = "";

	private static CinemaNowApp app = null;

	private static VideoCastManager mCastMgr = null;
	public static boolean chromeCastEnabled = true;
	private static Config sConfig;
	private String countryID;

	public static String PACKAGE_NAME = "";

	/**
	 * Disk cache bounds in bytes, 32 MB and 512 MB; calculateDiskCacheSize overwrites both on
	 * pre-Honeycomb devices.
	 */
	private static int MIN_DISK_CACHE_SIZE = 32 * 1024 * 1024;

	private static int MAX_DISK_CACHE_SIZE = 512 * 1024 * 1024;
	
	private static String APPLICATION_ID;

	private QueueDownloadManager queueDownloadCallback;

	// ===========================================================================================
	// Public Functions
	// ===========================================================================================

	private DataTypes.Genre category = null;
	private DataTypes.Genre subCategory = null;
	
	public DataTypes.Genre getCategory() {
		return category;
	}
	
	public void setCategory(DataTypes.Genre cat){
		category = cat;
	}
	
	public DataTypes.Genre getSubCategory(){
		return subCategory;
	}
	
	public void setSubCategory(DataTypes.Genre scat) {
		subCategory = scat;
	}
	
	private static FetchCategoriesTask fetchNavigationTask;
	/**
	 * Returns the shared task and creates it lazily if none exists; onCreate also replaces it with
	 * a fresh instance on each process start.
	 */
	public FetchCategoriesTask getNavigation(){
		if(fetchNavigationTask != null)
			return fetchNavigationTask;
		
		fetchNavigationTask = new FetchCategoriesTask();
		
		return fetchNavigationTask;
	}

	@Override
	public void onCreate() {

		TAG = this.getClass().getSimpleName();
		PACKAGE_NAME = getPackageName();
		chromeCastEnabled = true;

        // Reflection sets the private static flag so ViewConfiguration reports no permanent menu
        // key. Any failure, such as the field not existing on a platform version, is swallowed and
        // startup continues. This runs before super.onCreate.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);

            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if(menuKeyField != null)
            {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch(Exception ex) {
            // Ignore
        }

		super.onCreate();

		fetchNavigationTask = new FetchCategoriesTask();
		
		APPLICATION_ID = getString(R.string.app_id);
		
		PreferenceAccessor.getInstance(getApplicationContext())
        .saveFloatToPreference("volume-increment", 0.05f);
		MediaManager.bindLocalService(getApplicationContext());

		// On every application start, the User Agent Suffix should be set.
		String s = getResources().getString(R.string.app_name);

		// The App_Name should not contain whitespace, but to be sure, filter it out
		s = s.replace(" ", "_");

		// If the package lookup fails, version stays empty and the suffix reads "CNSDK:<release>|"
		// with nothing after the bar.
		String version = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}

		// Example: an app name of "My App", release 4.4 and versionName 2.1 give "My_App
		// CNSDK:4.4|2.1 CNMODEL:<model> CNMANUF:<manufacturer>".
		s += " CNSDK:" + android.os.Build.VERSION.RELEASE + "|" + version;
		s += " CNMODEL:" + android.os.Build.MODEL;
		s += " CNMANUF:" + android.os.Build.MANUFACTURER;
		HttpConnection.setUserAgentSuffix(s);

		queueDownloadCallback = new QueueDownloadManager(getApplicationContext());

		// Pre-Honeycomb devices get a 3-thread pool, a very small memory cache and RGB_565
		// bitmaps, which take 2 bytes per pixel instead of 4 for ARGB_8888. Newer devices get 10
		// threads and Picasso's default memory cache. Picasso accepts setSingletonInstance only
		// once per process, so this has to come before any other code obtains the default
		// instance.
		if(GlobalUtils.isOlderThanHoneyComb()) {

			ExecutorService myService = Executors.newFixedThreadPool(3);
			LruCache memoryCache = new com.squareup.picasso.LruCache(4);
			Picasso picasso = new Picasso.Builder(this)
						.executor(myService)
						.memoryCache(memoryCache)
						.defaultBitmapConfig(Bitmap.Config.RGB_565)
						.downloader(createBigCacheDownloader(this))
						.build();
			Picasso.setSingletonInstance(picasso);

		} else {
			ExecutorService myService = Executors.newFixedThreadPool(10);

			Picasso picasso = new Picasso.Builder(this)
						.executor(myService)
						.downloader(createBigCacheDownloader(this))
						.build();
			Picasso.setSingletonInstance(picasso);
		}
		
		// Assigned last, so the static accessor returns this instance only after all the setup
		// above has run.
		app = this;
	}

	/**
	 * Android calls onTerminate only in emulated process environments, so on devices this cleanup
	 * is not a dependable shutdown hook.
	 */
	@Override
	public void onTerminate(){
		
		queueDownloadCallback.terminate();
		BoxartCache.getInstance().shutDown();

		MediaManager.unbindRemoteService(this);

		super.onTerminate();
	}

	public static CinemaNowApp getInstatnce(){
		return app;
	}


    public String getCountryID() {
        return countryID;
    }

    public void setCountryID(String countryID) {
        this.countryID = countryID;
    }

	public QueueDownloadManager getQueueDownloadManager() {
		return queueDownloadCallback;
	}

	public static Config getConfig(){
		return sConfig;
	}

	/**
	 * Masks the size bits of screenLayout; LARGE and XLARGE both count as tablet, while SMALL and
	 * NORMAL do not.
	 */
	public boolean isTablet() {
		return (getApplicationContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * With no context given, it falls back to the application's base context and then its
	 * application context, which needs app to have been set by onCreate. The manager is created
	 * once, with the app id and the namespace from resources. Each later call only rebinds it to
	 * the given context and sets stop-on-disconnect again.
	 */
	public static VideoCastManager getCastManager(Context context) {
		try{
			if(context == null){
				context = app.getBaseContext();
				if(context == null){
					context = app.getApplicationContext();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
		if (mCastMgr == null) {
			mCastMgr = VideoCastManager.initialize(context, APPLICATION_ID, null,
	                    context.getString(R.string.namespace));
	            // Cast library feature flags
	            mCastMgr.enableFeatures(6);
	    }
		mCastMgr.setContext(context);
		mCastMgr.setStopOnDisconnect(true);
        return mCastMgr;
    }

	/**
	 * Create directory on external device for caching the images
	 * @param cacheDir - name of the directory
	 * @return File object for the folder
	 */
	File createDefaultCacheDir(String cacheDir) {
		// getExternalCacheDir returns null when external storage is unavailable, so internal cache
		// storage is used instead. The result of mkdirs is not checked.
		File cache = getApplicationContext().getExternalCacheDir();
		if (cache == null) {
			cache = getApplicationContext().getCacheDir();
		}
		File newCache = new File(cache, cacheDir);

		if (!newCache.exists()) {
			newCache.mkdirs();
		}

		return newCache;
	}

	/**
	 * Create the Picasso downloader object
	 * @param ctx ApplicationContext
	 * @return Downloader based on OkHttp or just a regular UrlConnectionDownloader
	 */
	Downloader createBigCacheDownloader(Context ctx) {
		Downloader downloader;
		try {
			// Checks whether OkHttp is on the classpath. If it is, images use an on-disk HTTP
			// cache in a directory named after the package, which onCreate sets in PACKAGE_NAME
			// before this runs. Otherwise a UrlConnectionDownloader is built from the context.
			Class.forName("com.squareup.okhttp.OkHttpClient");

            // Needed for the calculation of the cache size
			File dir = createDefaultCacheDir(PACKAGE_NAME);
			long size = calculateDiskCacheSize(dir);

			downloader = new OkHttpDownloader(dir, size);
		} catch (ClassNotFoundException e) {
			downloader = new UrlConnectionDownloader(ctx);
		}
		return downloader;
	}


	long calculateDiskCacheSize(File dir) {

		// On pre-Honeycomb devices the minimum becomes 32 MB * 0.75 = 25165824 bytes (24 MB) and
		// the maximum 16384 bytes. The min step then yields at most 16384, so the max step returns
		// 24 MB.
		if (GlobalUtils.isOlderThanHoneyComb()) {
			MIN_DISK_CACHE_SIZE *= 0.75; // 24 MB
			MAX_DISK_CACHE_SIZE = 16 * 1024;
		}

		long availableBytes = calculateAvailableCacheSize(dir);
		// Example on a newer device: 2 GB allowed by calculateAvailableCacheSize is capped to 512
		// MB. 10 MB is raised to 32 MB, and 0 from a failed StatFs also becomes 32 MB.
		long size = Math.min(availableBytes, MAX_DISK_CACHE_SIZE);

		// Bound inside min/max size for disk cache.
		return Math.max(size, MIN_DISK_CACHE_SIZE);
	}

	long calculateAvailableCacheSize(File dir) {
		long size = 0;
		try {
			StatFs statFs = new StatFs(dir.getAbsolutePath());
			long available;
			long total;
			// Before API 18 StatFs offers only int block counts and block sizes, so they are
			// widened to long before multiplying to avoid int overflow on large volumes.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				//noinspection deprecation
				int blockSize = statFs.getBlockSize();

				//noinspection deprecation
				available = (long) statFs.getAvailableBlocks() * blockSize;
				total = (long) statFs.getBlockCount() * blockSize;
			} else {
				available = statFs.getAvailableBytes();
				total = statFs.getTotalBytes();
			}
			// Takes the smaller of 90% of free space and 25% of total space; e.g. 10 GB free on a
			// 16 GB volume gives min(9 GB, 4 GB) = 4 GB.
			size = Math.min((long) (available * .90f), (long) (total * .25f));
		} catch (IllegalArgumentException ignored) {
		}
		// Stays 0 when StatFs rejects the path with IllegalArgumentException;
		// calculateDiskCacheSize then raises it to the minimum.
		return size;
	}
}
