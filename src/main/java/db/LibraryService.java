/*
 * Keeps a local library cache in step with the cloud library and tells registered listeners about
 * changes. A repeating Timer starts ShouldRefreshCloudLibraryTask, which compares the stored
 * last-update time with the server's. It then either starts LibraryRefreshService or prunes
 * expired titles and notifies listeners. saveLibrary merges a downloaded library into
 * LibraryCacheNew, linking titles to their bundles. Rental expiry comes from the Widevine license
 * status for downloaded titles, or from the server's expiration message otherwise. Most other
 * methods delegate to LibraryCacheNew using the shared mContext and settings, which getInstance
 * must set first.
 */
package db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import api.Api;
import api.DataTypes;
import api.DataTypes.FullTitle;
import api.DataTypes.LibraryBrowseItem;
import api.DataTypes.LibraryBundleItem;
import api.DataTypes.PurchaseTypeFilter;
import api.DataTypes.TitleClassification;
import api.DataTypes.UserLibraryListExt;
import api.DataTypes.WatchStatus;
import api.OrbitManager;

import application.CinemaNowApp;

import db.LibraryCacheNew.LibraryItem;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import rnow.MediaManager;

import services.LocalContentItem;

import utilities.AppStatus;
import utilities.Config;
import utilities.Internet;

import widevine.LicenseServices;
import widevine.LicenseServices.QueryListener;

public class LibraryService {

	public static boolean shouldRefreshLibraryNavigation = false;
	/**
	 * Listeners that notifyReceiver calls in order; copy-on-write lets a listener add or remove
	 * listeners during dispatch without a ConcurrentModificationException.
	 */
	private static CopyOnWriteArrayList<GetUserLibraryListener> listenerList = new CopyOnWriteArrayList<GetUserLibraryListener>();
	public static SharedPreferences settings = null;
	/**
	 * Starts at 3 and is set to 2 when a refresh check finds nothing new.
	 */
	public static int isCaching = 3;
	/**
	 * Holds the latest refresh check so the next timer tick can cancel it before starting another.
	 */
	public ShouldRefreshCloudLibraryTask mShouldUpdateTask;
	public static String newCacheTime = "";
	public static LibraryService mLibraryService = null;
	/**
	 * Single shared timer; startGetLibraryCache cancels it before scheduling a new one, so at most
	 * one refresh schedule is active.
	 */
	private static Timer mTimer;
	public static Context mContext;

	/**
	 * Creates the singleton lazily, but refreshes mContext and settings on every call, so static
	 * helpers that read them depend on getInstance having run at least once.
	 */
	public static LibraryService getInstance() {
		if (mLibraryService == null) {
			mLibraryService = new LibraryService();
		}
		mContext = CinemaNowApp.getInstatnce().getApplicationContext();
		settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		return mLibraryService;
	}

	private LibraryService() {

	}

	/**
	 * Schedules refreshes only when the app is online and the user is signed in; otherwise it does
	 * nothing.
	 */
	public void start() {
		if (AppStatus.onlineMode() && OrbitManager.getIsSignIn())
			startGetLibraryCache();
	}

	private void startGetLibraryCache() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		int delay = 0;
		// The interval serves as both the first delay and the period, in milliseconds. With an
		// empty cache the first check runs at once (delay 0); with cached items it waits one
		// interval.
		int interval = getCloudLibraryRefreshInterval();
		if (LibraryCacheNew.getInstance(mContext).getLibraryCache().size() > 0) {
			delay = interval;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// Cancels any check still running from the previous tick so checks do not pile
					// up on a slow network.
					if (mShouldUpdateTask != null) {
						mShouldUpdateTask.cancel(true);
						mShouldUpdateTask = null;
					}
					mShouldUpdateTask = new ShouldRefreshCloudLibraryTask();
					mShouldUpdateTask.execute();
				} catch (ExceptionInInitializerError eie) {
					eie.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}, delay, interval);
	}

	/**
	 * Restarts the refresh timer, so an immediate check happens only when the cache is empty.
	 */
	public void refreshLibraryCache() {
		if (mLibraryService == null) {
			getInstance();
		}
		mLibraryService.startGetLibraryCache();
	}

	private class ShouldRefreshCloudLibraryTask extends
			AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			if (!AppStatus.onlineMode() || !Internet.connected(mContext))
				return false;
			// Polls every 10 ms until OrbitManager reports it has started, because the Api object
			// is built from it on the next line.
			while (!OrbitManager.isStarted()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Api.Library lib = OrbitManager.newApi().getLibrary();
			if (isCancelled()) {
				return false;
			}
			String lastUpdateTime = "";
			try {
				// A pending "ShouldClearLibraryCache" flag is cleared, the stored update time is
				// blanked and the whole cache is wiped. The empty lastUpdateTime then forces a
				// full refresh below.
				if (settings.getBoolean("ShouldClearLibraryCache", false)) {
					lastUpdateTime = "";
					Editor editor = settings.edit();
					editor.putBoolean("ShouldClearLibraryCache", false);
					editor.putString("LastUpdateLibraryTimeUTC", "");
					editor.commit();
					clearLibraryAll();

				} else {
					lastUpdateTime = settings.getString(
							"LastUpdateLibraryTimeUTC", "");
				}

				if (lastUpdateTime != null && lastUpdateTime.length() != 0) {
					// Ask the server if there is a new cache
					newCacheTime = lib.getLastLibraryUpdateTimeUTC();
					if (newCacheTime.equals("")
							|| compareDate(newCacheTime, lastUpdateTime)) {
						// refresh Library
						return true;
					} else {
						return false;
					}
				} else { // if the lastUpdateTime is null or empty
					// No stored time means the library was never saved (or was just cleared), so a
					// refresh is forced and newCacheTime is reset to null.
					newCacheTime = null;
					return true; // refresh Library
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		// true if either time is missing or cacheTime sorts after nowTime
		private boolean compareDate(String cacheTime, String nowTime) {
			// Compares the strings lexically, which matches time order only when both use the same
			// fixed-width timestamp layout. For example "2020-01-02T…" sorts after "2020-01-01T…".
			if (cacheTime == null || cacheTime.length() == 0) {
				return true;
			} else if (nowTime == null || nowTime.length() == 0) {
				return true;
			} else {
				return cacheTime.compareTo(nowTime) > 0;
			}

		}

		@Override
		protected void onPostExecute(Boolean shouldRefresh) {
			super.onPostExecute(shouldRefresh);
			// On a refresh the work is handed to LibraryRefreshService; the application object
			// stands in when mContext is null.
			if (shouldRefresh) {
				if (mContext != null) {
					LibraryRefreshService.startRefresh(mContext);
				} else {
					LibraryRefreshService.startRefresh(CinemaNowApp
							.getInstatnce());
				}
			} else {
				// With nothing new on the server, expired titles are pruned and listeners get
				// message 1 with false.
				isCaching = 2;
				removeExpiredMoive(Config.REMOVE_EXPIRED_MOVIE_TIME);
				notifyReceiver(1, false);
			}
		}
	}

	/**
	 * Returns minutes left on a purchase: Integer.MAX_VALUE when there is no message and -1 when
	 * it contains "Expired". With "Expires in" it parses hours and minutes. For another "Expires"
	 * message it uses purchase date plus 30 days minus now. Anything else gives 0.
	 */
	public static long parseExpirationMessage(
			DataTypes.FullTitlePurchased mFullTitlePurchased) {
		long mMinutesExpired = 0;
		
		String mExpirationMessage = mFullTitlePurchased.ExpirationMessage;

        if(mFullTitlePurchased.ExpirationMessage == null) {
           return Integer.MAX_VALUE;
        }
		// Only the ExpirationMessage field can be null-checked before this point, since
		// mExpirationMessage is a copy of it.
		if (mExpirationMessage.indexOf("Expired") > -1) {
			return -1;
		}
		if (mExpirationMessage.indexOf("Expires") > -1) {
			String expiresIn = "Expires in ";
			if (mExpirationMessage.indexOf(expiresIn) > -1) {
				// Trace for "Expires in 5 hr 30 min": hrTemp is "5 hr 30 min", start is 2, so
				// hrTemp becomes "5", giving 300 minutes.
				String hrTemp = mExpirationMessage.substring(
						expiresIn.length()).trim();
				int start = hrTemp.indexOf("hr");
				hrTemp = hrTemp.substring(0, start).trim();
				int tempMinute = 0;
				if(hrTemp.length() > 0) 
					tempMinute = Integer
						.parseInt(hrTemp) * 60;

				String mhrTemp = mExpirationMessage
						.substring(expiresIn.length()).trim();

				int minuteEnd = mhrTemp.indexOf("m");

				if (minuteEnd > -1) {
					// start still indexes into the same trimmed text, so start + 2 skips "hr". In
					// the example, minuteEnd is 8, substring(4, 8) trims to "30", and the total
					// becomes 330.
					mhrTemp = mhrTemp.substring(start + 2, minuteEnd).trim();
					if (mhrTemp.length() > 0) {
						tempMinute = tempMinute + Integer.parseInt(mhrTemp);
					}
				}
				mMinutesExpired = tempMinute;
			} else {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss.SSS");
				Calendar calendar = new GregorianCalendar();
				Date nowDate = new Date();
				Date tempDate;
				try {
					tempDate = format.parse(mFullTitlePurchased.DatePurchased);
					calendar.setTime(tempDate);
					calendar.add(Calendar.DATE, 30);

					// Milliseconds between purchase date + 30 days and now, divided by 60000 to
					// get minutes. The value is negative once that date has passed.
					long time = (calendar.getTimeInMillis() - nowDate.getTime()) / 60000;
					return (int) time;
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		}
		return mMinutesExpired;
	}

	/**
	 * remove expired movies from the library cache
	 * 
	 * @param timeSecond
	 *            be removed Duration(time that between ExpirationTime and now)
	 */
	public long removeExpiredMoive(long timeSecond) {
		// Delegates to the cache, which decides which rows count as expired for the given
		// duration.
		return LibraryCacheNew.getInstance(mContext).removeExpiredMoive(
				timeSecond);
	}

	/**
	 * update expired time which online retrival
	 * 
	 * @param passId
	 *            of Items
	 * @param titleId
	 *            of Items
	 */
	public void updateExpiredTime(int passId, int titleId) {
		// Uses the license on a downloaded copy when one exists; otherwise it asks the server
		// through UpdateExpireTimeTask.
		LocalContentItem item = MediaManager.getLocalContent(passId);
		if (item != null && item.mContent != null
				&& item.mContent.AvailableProducts[0] != null) {

			// Only rentals expire, so a downloaded title whose first product is not a rental is
			// left unchanged.
			if (item.mContent.AvailableProducts.length > 0
					&& item.mContent.AvailableProducts[0].PurchaseType != DataTypes.PurchaseTypeFilter.rent) {
				return;
			}
			// The license query answers asynchronously through MyQueryListener, which updates the
			// cache and notifies listeners.
			LicenseServices.getLicenseStatus(mContext,
					item.mContent.PrimaryFile.LicenseURL, item.getLoalFilePath(),
					new MyQueryListener(passId, item));
		} else {
			new UpdateExpireTimeTask().execute(passId, titleId);
		}
	}

	/**
	 * send a broadcasting which updated Expirating time
	 * 
	 */
	private class UpdateExpireTimeTask extends AsyncTask<Integer, Void, Integer> {
		/**
		 * Result codes from doInBackground; only KEY_SEND_BROADCASTING makes onPostExecute notify
		 * listeners.
		 */
		final private int KEY_SEND_BROADCASTING = 1;
		final private int KEY_NOT_BROADCASTING = 2;
		final private int KEY_ERROR = 3;
		int passId = 0;
		int titleId = 0;

		@Override
		protected Integer doInBackground(Integer... parameter) {
			try {
				if (Internet.connected(mContext)) {
					DataTypes.FullTitlePurchased mFullTitlePurchased = null;

					// Expects passId then titleId; with fewer arguments both stay 0.
					if (parameter != null && parameter.length >= 2) {
						try {
							passId = parameter[0];
							titleId = parameter[1];
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Both exceptions and errors from the server call are printed and leave
					// mFullTitlePurchased null, which is reported as KEY_ERROR.
					try {
						mFullTitlePurchased = OrbitManager.newApi()
								.getLibrary().getPurchasedTitle(passId, titleId);
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}

					if (mFullTitlePurchased == null
							|| mFullTitlePurchased.ResponseCode != 0) {
						return KEY_ERROR;
					}
					if (mFullTitlePurchased.AvailableProducts == null
							|| mFullTitlePurchased.AvailableProducts.length == 0) {
						return KEY_NOT_BROADCASTING;
					}

					else if (mFullTitlePurchased.AvailableProducts[0].PurchaseType != DataTypes.PurchaseTypeFilter.rent) {
						return KEY_NOT_BROADCASTING;
					}

					long newMinute = parseExpirationMessage(mFullTitlePurchased);
					DataTypes.LibraryBrowseItem mCacheLibraryBrowseItem = getOnlineLibraryCacheByPassId(passId);
					if (mCacheLibraryBrowseItem == null) {
						return KEY_ERROR;
					} else {
						// The cache is updated only when the server shortens the time. For
						// example, a cached 300 minutes against a parsed 120 writes 120 and
						// broadcasts; a parsed 400 changes nothing.
						if (mCacheLibraryBrowseItem.MinutesToExpire > newMinute) {
							return (updateExpireTimeByPassId(passId, newMinute) ? KEY_SEND_BROADCASTING
									: KEY_NOT_BROADCASTING);
						} else {
							return KEY_NOT_BROADCASTING;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			return KEY_NOT_BROADCASTING;
		}

		@Override
		protected void onPostExecute(Integer shouldSend) {
			super.onPostExecute(shouldSend);
			// Listeners get message 2 with the passId that doInBackground stored in the field.
			if (shouldSend == KEY_SEND_BROADCASTING) {
				notifyReceiver(2, passId);
			}
		}
	}

	/**
	 * Turns a Widevine license query result for a downloaded title into a cache expiry update,
	 * then notifies listeners.
	 */
	class MyQueryListener implements QueryListener {
		private long rentalPeroid;
		private int passID;
		/**
		 * Only ever set here, so sendcallBack always sends message 2 unless this value is changed
		 * to 4.
		 */
		private int messageType = 2;
		private LocalContentItem mLocalContentItem;
		private LibraryBrowseItem mLibraryBrowseItem;

		public MyQueryListener(int passID, LocalContentItem mLocalContentItem) {
			this.passID = passID;
			this.mLocalContentItem = mLocalContentItem;
			if (mLocalContentItem.mContent.AvailableProducts.length > 0) {
				// RentalPeriod is read from the first product only; with no products it stays 0.
				this.rentalPeroid = mLocalContentItem.mContent.AvailableProducts[0].RentalPeriod;
			}
			// A blank LibraryBrowseItem stands in when the title is not cached, so MinutesToExpire
			// can be read without a null check.
			mLibraryBrowseItem = getOnlineLibraryCacheByPassId(passID);
			if (mLibraryBrowseItem == null) {
				mLibraryBrowseItem = new LibraryBrowseItem();
			}
		}

		@Override
		public void onQueryResultEvent(boolean hasLicense, long validDuration) {

			if (!hasLicense) {
				LocalPlayOff(mLocalContentItem);
				sendcallBack();

			} else {
				if (validDuration > 0) {
					// The rental period is multiplied by 3600 to compare it with validDuration in
					// seconds. For example, 48 becomes 172800. A license reporting exactly the
					// full period falls back to the purchase-date rule in LocalPlayOff.
					long tempRentalPeroid = rentalPeroid * 3600;
					if (validDuration == tempRentalPeroid) {
						LocalPlayOff(mLocalContentItem);

					} else {
						LocalPlayOn(validDuration, tempRentalPeroid);
					}

				} else {
					// A license with no time left marks a cached expiry that is still positive as
					// -1 before notifying; listeners are notified in either case.
					if (mLibraryBrowseItem.MinutesToExpire > 0) {
						updateExpireTimeByPassId(passID, -1);
						sendcallBack();
					} else {
						sendcallBack();
					}
				}
			}
		}

		private void sendcallBack() {
			if (messageType == 4) {
				notifyReceiver(4, passID);
			} else {
				notifyReceiver(2, passID);
			}
		}

		private void LocalPlayOn(long validDuration, long rentalPeroid) {
			// Seconds are converted to whole minutes, so 5400 s of license time becomes 90
			// minutes.
			updateExpireTimeByPassId(passID, validDuration / 60);
			sendcallBack();

		}

		/**
		 * whether the cached expiredTime is later than newTime
		 * 
		 * @param passId
		 *            of titles
		 * @param newTime
		 *            new expiration timestamp
		 */
		private boolean isUpdateExpiredTime(int passId, long newTime) {

			List<LibraryItem> list = getLibraryCacheByPassIds(new int[] { passId });
			if (list.size() > 0) {
				LibraryItem mLibraryItem = list.get(0);
				String tempTime = mLibraryItem.expiredTimestamp;
				try {
					long oldTime = Long.parseLong(tempTime);
					if (oldTime > newTime) {
						
						return true;
					}
				} catch (Exception e) {
					
					return false;
				}
			} else {
				return false;
			}
			return false;
		}

		/**
		 * alg: use PurchaseDate + 30 days - nowTime
		 * if a titleType == buy, it will not call this method
		 */
		private void LocalPlayOff(LocalContentItem mLocalContentItem) {
			// Remaining seconds are purchase date + 30 days (from setRentedTime) minus the current
			// time from getDate. For example, 10 days left is 864000 s, stored as 14400 minutes.
			String datePurchased = mLocalContentItem.mContent.DatePurchased;
			
			long mDatePurchased = setRentedTime(datePurchased);
			
			long nowDate = getDate();
			
			int resultDate = (int) getSecondBetween(nowDate, mDatePurchased);
			
			if (resultDate > 0) {
				// The cache is written only when its stored timestamp is later than now plus the
				// remaining minutes, so the expiry can only move earlier here.
				if (isUpdateExpiredTime(passID, addMinute(resultDate / 60))) {

					updateExpireTimeByPassId(passID, resultDate / 60);
				}
				sendcallBack();
			} else {
				sendcallBack();
			}
		}
	}

	/**
	 * Current time in milliseconds minus the default time zone's offset at that instant.
	 */
	private long getDate() {

		TimeZone mTimeZone = TimeZone.getDefault();
		long t = System.currentTimeMillis();
		return t - mTimeZone.getOffset(t);
	}

	/**
	 * Difference d2 minus d1 in whole seconds, truncated toward zero and cast to int.
	 */
	private static int getSecondBetween(long d1, long d2) {
		long gap = (d2 - d1) / 1000;
		return (int) gap;
	}

	/**
	 * Parses the purchase timestamp and subtracts the US/Pacific offset for that instant, then
	 * adds 30 days of milliseconds. On a parse failure it returns Integer.MAX_VALUE, a millisecond
	 * value near the epoch, so LocalPlayOff computes a negative gap and writes nothing.
	 */
	private long setRentedTime(String timeUTC) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

		long dateBylong;
		TimeZone mTimeZone = TimeZone.getTimeZone("US/Pacific");

		Date tempDate;
		Date nowDate = new Date();
		try {
			tempDate = format.parse(timeUTC);
			dateBylong = tempDate.getTime()
					- mTimeZone.getOffset(tempDate.getTime());
			dateBylong = dateBylong + 30L * 24 * 60 * 60 * 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			dateBylong = Integer.MAX_VALUE;
		}

		return dateBylong;

	}

	/**
	 * refresh local timer
	 * 
	 * @param passId
	 *            of titles
	 * @param stopTime
	 *            the second after Play
	 */
	public void updatePlayTime(int passId, int stopTime) {
		// Stores the playback position, then sends message 4 with the passId.
		updateStreamStartTimeSeconds(passId, stopTime);
		notifyReceiver(4, passId);
	}

	private int getCloudLibraryRefreshInterval() {
		// getConfig is called for its side effect before the static interval is read.
		CinemaNowApp.getConfig();
		return Config.refreshLibraryInternal;
	}

	public void clearLibraryAll() {
		LibraryCacheNew.getInstance(mContext).clearLibraryCache();
	}

	public void saveLibrary(UserLibraryListExt mUserLibraryListExt) {

		LibraryBrowseItem[] mLibraryBrowseItem = mUserLibraryListExt.Items;
		// Bundle linking runs only when bundles were returned. Each library item that appears in a
		// movie bundle gets that bundle's TitleID as ParentBundleTitleID; all other items are
		// reset to 0.
		if (mUserLibraryListExt.PurchasedBundles != null && mUserLibraryListExt.PurchasedBundles.length > 0) {
			TreeSet<Integer> hasBundleInTitle = new TreeSet<Integer>();
			for (int i = 0; mUserLibraryListExt.PurchasedBundles.length > i; i++) {
				if (mUserLibraryListExt.PurchasedBundles[i].TitleType == TitleClassification.Movie) {
					for (int j = 0; mUserLibraryListExt.PurchasedBundles[i].BundleItems.length > j; j++) {
						for (int k = 0; mLibraryBrowseItem.length > k; k++) {
							if (mLibraryBrowseItem[k].TitleID == mUserLibraryListExt.PurchasedBundles[i].BundleItems[j].TitleID) {
								mLibraryBrowseItem[k].ParentBundleTitleID = mUserLibraryListExt.PurchasedBundles[i].TitleID;
								hasBundleInTitle.add(mLibraryBrowseItem[k].TitleID);
							}
						}
					}
				}
			}

			// clear ParentBundleTitleID from the titles which not in bundle
			for (int i = 0; mLibraryBrowseItem.length > i; i++) {
				if (!hasBundleInTitle.contains(mLibraryBrowseItem[i].TitleID))
					mLibraryBrowseItem[i].ParentBundleTitleID = 0;
			}
		}

		if (mLibraryBrowseItem.length > 0) {
			// add mLibraryBrowseItem
			for (int i = 0; i < mLibraryBrowseItem.length; i++) {
				int passId = mLibraryBrowseItem[i].PassID;
				LibraryBrowseItem mCacheLibraryBrowseItem = getOnlineLibraryCacheByPassId(passId);
				// A cached row with no name counts as missing and is added anew. Names containing
				// "episode 00" (any case) are skipped, whether they come from the incoming item or
				// from the cached row.
				if (mCacheLibraryBrowseItem == null
						|| mCacheLibraryBrowseItem.Name == null) {
					if (mLibraryBrowseItem[i] == null
							|| mLibraryBrowseItem[i].Name == null) {
						continue;
					}else if( mLibraryBrowseItem[i].Name.toLowerCase().contains("episode 00")){
						continue;
					}
					else {
						// MinutesToExpire goes in as a string; addLibraryCache converts it through
						// LibraryCacheNew.addMinute.
						addLibraryCache(
								mLibraryBrowseItem[i],
								false,
								mLibraryBrowseItem[i].MinutesToExpire
										+ "");
					}
				} else if(mCacheLibraryBrowseItem.Name.toLowerCase().contains("episode 00")){
					continue;
				}
				else {
					updatelibraryCache(mLibraryBrowseItem[i],
							mCacheLibraryBrowseItem);
				}
			}

			if (mUserLibraryListExt.PurchasedBundles != null && mUserLibraryListExt.PurchasedBundles.length > 0) {

				// Builds a comma-led list of movie bundle IDs, such as ",12,34", for one plural
				// summary request.
				String bundleIDs = "";
				FullTitle[] bundleTitles = new FullTitle[mUserLibraryListExt.PurchasedBundles.length];
				for (int i = 0; mUserLibraryListExt.PurchasedBundles.length > i; i++) {
					if (mUserLibraryListExt.PurchasedBundles[i].TitleType == TitleClassification.Movie) {
						bundleIDs += "," + mUserLibraryListExt.PurchasedBundles[i].TitleID;
					}
				}
				try {
					// If the request throws, bundleTitles keeps its array of nulls, and the null
					// check on title below skips every entry.
					bundleTitles = OrbitManager.newApi().getTitleData().getFullSummaryPlural(bundleIDs, true);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (bundleTitles != null && bundleTitles.length > 0) {
					for (FullTitle title : bundleTitles) {
						for (LibraryBundleItem bundleItem : mUserLibraryListExt.PurchasedBundles) {
							if (bundleItem != null && title != null && bundleItem.TitleID == title.TitleID) {
								String purchasedDate = "";
								// A bundle takes the PurchaseDate of the last library item that
								// matches any of its bundle items; with no match it stays "".
								for (int i = 0; bundleItem.BundleItems.length > i; i++) {
									for (int j = 0; mUserLibraryListExt.Items.length > j; j++) {
										if (bundleItem.BundleItems[i].TitleID == mUserLibraryListExt.Items[j].TitleID) {
											purchasedDate = mUserLibraryListExt.Items[j].PurchaseDate;
										}
									}
								}
								LibraryBrowseItem bundleBrowseItem = convert_FullTitle_to_LibraryBrowseItem(title,
										bundleItem.PassID, bundleItem.SkuID, purchasedDate);
								LibraryBrowseItem mCacheLibraryBrowseItem = getOnlineLibraryCacheByPassId(
										bundleItem.PassID);
								if (mCacheLibraryBrowseItem != null) {
									if(mCacheLibraryBrowseItem.Name.toLowerCase().contains("episode 00")){
										continue;
									}
									updatelibraryCache(bundleBrowseItem, mCacheLibraryBrowseItem);
								} else {
									if(bundleBrowseItem.Name.toLowerCase().contains("episode 00")){
										continue;
									}
									addLibraryCache(bundleBrowseItem, false,
											bundleBrowseItem.MinutesToExpire + "");
								}
							}
						}
					}
				}
			}

			// Listeners get message 1 with true after a non-empty save, and message 888 with true
			// when the downloaded list was empty.
			insertUnfulfillableUV(mUserLibraryListExt.UnfulfillableUVs);
			notifyReceiver(1, true);
		} else {
			notifyReceiver(888, true);
		}

	}

	/**
	 * Merges a downloaded item into its cached row, keeping the later StreamLastWatched and the
	 * cached play flag. The expiry written depends on purchase type: Integer.MAX_VALUE for buys,
	 * the raw minute count for rentals. Other types get -1 when the rental has expired, otherwise
	 * an absolute timestamp from addMinute. Always returns true.
	 */
	private boolean updatelibraryCache(DataTypes.LibraryBrowseItem temp, DataTypes.LibraryBrowseItem cacheLibraryBrowseItem ) {

		int passID = temp.PassID;
		String currentPlayTime = temp.StreamLastWatched;
		String cachePlayTime = cacheLibraryBrowseItem.StreamLastWatched;
		boolean play = (boolean) isPlay(passID);
		if (LibraryService.this.compareDate(currentPlayTime, cachePlayTime)) {
			temp.StreamLastWatched = currentPlayTime;
		} else {
			temp.StreamLastWatched = cachePlayTime;
			temp.TimeElapsed = temp.TimeElapsed;
		}

		if (temp.PurchaseType == DataTypes.PurchaseTypeFilter.buy) {// buy
			updateLibraryCacheByPassId(temp, play, Integer.MAX_VALUE + "");
		} else if (temp.PurchaseType == DataTypes.PurchaseTypeFilter.rent) {
			updateLibraryCacheByPassId(temp, play, temp.MinutesToExpire + "");
		} else {// purchaseType == else

			LocalContentItem item = MediaManager.getLocalContent(passID);
			// For a downloaded title the cached minutes are kept over the server's, since those
			// come from the license query.
			if (item != null && item.mContent != null
					&& item.mContent.AvailableProducts[0] != null) {// if is
																	// local
																	// item
				long expirationTime = addMinute(cacheLibraryBrowseItem.MinutesToExpire);
				temp.MinutesToExpire=cacheLibraryBrowseItem.MinutesToExpire;
				updateLibraryCacheByPassId(temp, play, expirationTime + "");
			} else if (temp.WatchStatus == WatchStatus.ExpiredRental) {
				// ExpiredRental is the rent has but expired.so don't get online
				// data.
				updateLibraryCacheByPassId(temp, play, -1 + "");
			} else {
				long expirationTime = addMinute(temp.MinutesToExpire);
				updateLibraryCacheByPassId(temp, play, expirationTime + "");
			}
		}
		return true;

	}

	/**
	 * Converts minutes from now into an epoch-millisecond timestamp, or -1 for zero or negative
	 * input. For example, 90 gives now + 5,400,000.
	 */
	private long addMinute(int timeMinute) {
		if (timeMinute <= 0) {
			return -1;
		} else {
			long updatedCacheTime = 0;
			// get system time
			long t = System.currentTimeMillis();
			updatedCacheTime = t + timeMinute * 60L * 1000L;
			return updatedCacheTime;
		}

	}

	// return true if cacheTime is after nowTime
	private boolean compareDate(String cacheTime, String nowTime) {

		boolean returnValue = false;
		if (cacheTime!= null && nowTime!=null) {
			DateFormat df1;
			DateFormat df2;
			// Chooses the format by length: 19 characters means no milliseconds, anything else is
			// parsed with ".SSS". Null input or a parse failure returns false.
			if(cacheTime.length()==19){
				df1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			}else{
				df1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
			}
			if(nowTime.length()==19){
				df2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			}else{
				df2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
			}

			try {
				Date dt1 = df1.parse(cacheTime);
				Date dt2 = df2.parse(nowTime);
				if (dt1.compareTo(dt2) > 0) {
					return true;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		return returnValue;
	}

	public interface GetUserLibraryListener {
		public void onGetUserLibraryEvent(int messageType, Object... args);
	}

	/**
	 * Calls every listener on the caller's thread, so a listener that blocks delays the others and
	 * the caller.
	 */
	public void notifyReceiver(int messageType, Object... args) {
		if (listenerList.size() > 0) {
			for (GetUserLibraryListener receiver : listenerList) {
				receiver.onGetUserLibraryEvent(messageType, args);
			}
		}
	}


	public ArrayList<LibraryItem> getOfflineLibrary(int genreId) {
		ArrayList<LibraryCacheNew.LibraryItem> result = LibraryCacheNew
				.getInstance(mContext).getOfflineLibrary(genreId);
		return result;
	}

	public ArrayList<LibraryItem> getLibraryByGenre(int scroll, int genreId) {
		// Passing a bare null as the varargs argument hands listeners a null args array, not an
		// array holding null.
		notifyReceiver(777, null);
		ArrayList<LibraryCacheNew.LibraryItem> result = LibraryCacheNew
				.getInstance(mContext).getLibraryByGenre(scroll, genreId);
		return result;
	}

	public ArrayList<DataTypes.LibraryBrowseItem> getLibraryCacheByTVShowName(
			String tvshowName, boolean isOnDevice) {
		notifyReceiver(777, null);
		ArrayList<DataTypes.LibraryBrowseItem> result = LibraryCacheNew
				.getInstance(mContext).getLibraryCacheByTVShowName(tvshowName,
						isOnDevice);
		return result;
	}

	public ArrayList<DataTypes.LibraryBrowseItem> getOfflineLibraryCacheByTVShowName(
			String tvshowName) {
		notifyReceiver(777, null);
		ArrayList<DataTypes.LibraryBrowseItem> result = LibraryCacheNew
				.getInstance(mContext).getOfflineLibraryCacheByTVShowName(
						tvshowName);
		return result;
	}

	public ArrayList<DataTypes.LibraryBrowseItem> getOnlineLibraryCacheByTVShowName(
			String tvshowName) {
		notifyReceiver(777, null);
		ArrayList<DataTypes.LibraryBrowseItem> result = LibraryCacheNew
				.getInstance(mContext).getOnlineLibraryCacheByTVShowName(
						tvshowName);
		return result;
	}

	public int getStreamStartTimeSeconds(int currentPlayPassID) {
		return LibraryCacheNew.getInstance(mContext).getStreamStartTimeSeconds(
				currentPlayPassID);
	}

	public boolean updateStreamStartTimeSeconds(int passID,
			int streamStartTimeSeconds) {
		return LibraryCacheNew.getInstance(mContext)
				.updateStreamStartTimeSeconds(passID, streamStartTimeSeconds);
	}

	public DataTypes.LibraryBrowseItem getOnlineLibraryCacheByPassId(int passId) {
		return LibraryCacheNew.getInstance(mContext)
				.getOnlineLibraryCacheByPassId(passId);
	}

	public void clearLibraryCache() {
		LibraryCacheNew.getInstance(mContext).clearLibraryCache();
	}

	/**
	 * remove Buy items from the cache
	 * 
	 * @param buyList
	 *            passIds to remove
	 */
	public void removeBuyItemsFromCache(ArrayList<Integer> buyList) {
		LibraryCacheNew.getInstance(mContext).removeBuyItemsFromCache(buyList);
	}

	public boolean updateRentalStatus(int passID, Long expiredTime,
			String licensesUsed, WatchStatus watchStatus,
			String licenseRemaining, Integer isPlayed) {
		return LibraryCacheNew.getInstance(mContext).updateRentalStatus(passID,
				expiredTime, licensesUsed, watchStatus,
				licenseRemaining, isPlayed);
	}

	public int getRemainingLicensesFromPassId(int passID) {
		return LibraryCacheNew.getInstance(mContext)
				.getRemainingLicensesFromPassId(passID);
	}

	public List<LibraryCacheNew.LibraryItem> getLibraryCacheByPassIds(
			int[] passIds) {
		return LibraryCacheNew.getInstance(mContext).getLibraryCacheByPassIds(
				passIds);
	}

	public boolean updateLibraryCacheByPassId(DataTypes.LibraryBrowseItem mLibraryBrowseItem,
			boolean isPlay, String mexpiredTimestamp) {
		return LibraryCacheNew.getInstance(mContext).updateLibraryCacheByPassId(
				mLibraryBrowseItem, isPlay, mexpiredTimestamp);
	}

	/**
	 * A non-blank expiry string is parsed with Long.valueOf, which throws NumberFormatException on
	 * non-numeric text, and passed through LibraryCacheNew.addMinute. A result of 0 falls back to
	 * storing the original string.
	 */
	public long addLibraryCache(DataTypes.LibraryBrowseItem mLibraryBrowseItem,
			boolean isPlay, String mexpiredTimestamp) {
		long expiredTimestamp =0;
		if(mexpiredTimestamp!=null && !mexpiredTimestamp.trim().equals(""))
		expiredTimestamp = LibraryCacheNew.getInstance(mContext).addMinute(Long.valueOf(mexpiredTimestamp));
		return expiredTimestamp==0?LibraryCacheNew.getInstance(mContext).addLibraryCache(
				mLibraryBrowseItem, isPlay, mexpiredTimestamp):LibraryCacheNew.getInstance(mContext).addLibraryCache(
						mLibraryBrowseItem, isPlay,expiredTimestamp+"");
	}

	public boolean isPlay(int passId) {
		return LibraryCacheNew.getInstance(mContext).isPlay(passId);
	}

	public long insertUnfulfillableUV(
			DataTypes.UnfulfillableUV[] unFulfillableGUV) {
		return LibraryCacheNew.getInstance(mContext).insertUnfulfillableUV(
				unFulfillableGUV);
	}

	/**
	 * get passIds in LibraryCache
	 */
	public ArrayList<Integer> getCachePassIds() {
		return LibraryCacheNew.getInstance(mContext).getCachePassIds();
	}

	/**
	 * update to expireTime
	 */

	public boolean updateExpireTimeByPassId(int passId, long newMinute) {
		return LibraryCacheNew.getInstance(mContext).updateExpireTimeByPassId(
				passId, newMinute);
	}

	public int getPassIDFromTitleID(int titleID) {
		return LibraryCacheNew.getInstance(mContext).getPassIDFromTitleID(
				titleID);
	}

	public String getSeasonSynopsisByTitleID(int titleID) {
		return LibraryCacheNew.getInstance(mContext)
				.getSeasonSynopsisByTitleID(titleID);
	}

	public int getLibraryCount() {
		// Counts items by loading the whole cache, so its cost grows with library size.
		return LibraryCacheNew.getInstance(mContext).getLibraryCacheAll().Items.length;
	}

	public boolean updateIsPlayed(int passID) {
		return LibraryCacheNew.getInstance(mContext).updateIsPlayed(passID);
	}

	public String getTitleLastUpdatedDate(int passID) {
		return LibraryCacheNew.getInstance(mContext).getTitleLastUpdatedDate(
				mContext, passID);
	}

	public String getTitleNameByTitleID(int titleID) {
		return LibraryCacheNew.getInstance(mContext).getTitleNameByTitleID(
				mContext, titleID);
	}

	/**
	 * Builds a library entry for a purchased bundle. It is marked as a buy with WatchNow status,
	 * and MinutesToExpire set to Integer.MAX_VALUE so it never counts as expiring.
	 */
	DataTypes.LibraryBrowseItem convert_FullTitle_to_LibraryBrowseItem(
			DataTypes.FullTitle pTitle, int passID, int skuID,
			String purchaseDate) {
		DataTypes.LibraryBrowseItem f = new DataTypes.LibraryBrowseItem();
		f.MetaValues = pTitle.MetaValues; // String[]
		f.IsBundle = pTitle.IsBundle; // boolean
		f.TitleClassification = pTitle.TitleType; // enum TitleClassification
		f.PassID = passID; // int
		f.TitleID = pTitle.TitleID; // int
		f.BoxartPrefix = pTitle.BoxartPrefix; // String
		f.IsInBundle = pTitle.IsInBundle; // boolean
		f.Actors = pTitle.Actors; // String[]
		f.Directors = pTitle.Directors; // String[]
		f.Producers = pTitle.Producers; // String[]
		f.PurchaseType = PurchaseTypeFilter.buy; // enum PurchaseTypeFilter
		f.BonusAssets = pTitle.BonusAssets; // AssetMeta[]
		f.Writers = pTitle.Writers; // String[]
		f.CanadianRating = pTitle.CanadianRating; // String
		f.MPAARating = pTitle.MPAARating; // String
		f.Name = pTitle.Name; // String
		f.CommonSense = pTitle.CommonSense; // String
		f.ParentBundleTitleID = pTitle.ParentBundleTitleID; // int
		f.Synopsys = pTitle.Synopsys; // String
		f.WatchStatus = WatchStatus.WatchNow; // enum WatchStatus
		f.PurchasedSkuID = skuID; // int
		f.PurchaseDate = purchaseDate;
		f.MinutesToExpire = Integer.MAX_VALUE;
		return f;
	}

	public ArrayList<LibraryCacheNew.LibraryItem> getTitlesByTVShowName(
			Context context, String tvShowName) {

		return LibraryCacheNew.getInstance(context).getTitlesByTVShowName(
				context, tvShowName);
	}
}
