/*
 * Caches the user's video library in a local SQLite store and turns its rows into list items for
 * library screens. Rows are written from browse items by libraryExtToContentValues and read back
 * by cursorToLibraryItem or cursorToLibraryBrowseItem. The list queries build their SQL by
 * appending filter and sort clauses, plus a PassID restriction taken from MediaManager's local
 * downloads in offline mode. getInstance must run first, because it sets the static preferences
 * and database helper that every other method uses. Most methods hold _writeLock and open the
 * helper before a query and close it afterwards.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.util.Log;

import api.DataTypes;
import api.DataTypes.Genre;
import api.DataTypes.LibraryBrowseItem;
import api.DataTypes.NameAndValue;
import api.DataTypes.PurchaseTypeFilter;
import api.DataTypes.TitleClassification;
import api.DataTypes.UnfulfillableUV;
import api.DataTypes.UserLibraryListExt;
import api.DataTypes.WatchStatus;
import api.DataTypes.enumMediaProfile;

import application.CinemaNowApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rnow.MediaManager;

import services.LocalContentItem;

import utilities.AppStatus;
import utilities.Config;
import utilities.GlobalUtils;

import widevine.LicenseServices;

public class LibraryCacheNew {
	/**
	 * Shared monitor for the methods that open, query and close mydb. Holding it keeps one method
	 * from closing the helper while another is still reading, since each method does its own open
	 * and close.
	 */
	private static final byte[] _writeLock = new byte[0];
	/**
	 * Set once by the first getInstance call. Every instance method uses it, so none of them can
	 * run before getInstance.
	 */
	public static MyDbHelper mydb;
	/**
	 * Default shared preferences captured by getInstance. They supply the parental-control flags
	 * and rating list read by the two pass-ID filter builders.
	 */
	private static SharedPreferences settings = null;
	public static LibraryCacheNew mLibraryCacheNew = null;
	
	/**
	 * Formats the current time written to rentalFirstWatchedOn by libraryExtToContentValues, for
	 * example 2000-01-31T13:45:07.123.
	 */
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

	private LibraryCacheNew() {
	}

	/**
	 * Lazy singleton. Only the first caller's context is used to fetch preferences and the helper,
	 * and later contexts are ignored.
	 */
	public static LibraryCacheNew getInstance(Context mContext) {
		if (mLibraryCacheNew == null) {
			mLibraryCacheNew = new LibraryCacheNew();
			settings = PreferenceManager.getDefaultSharedPreferences(mContext);
			mydb = MyDbHelper.getInstance(mContext);
		}
		return mLibraryCacheNew;
	}

	/**
	 * Row summary used by the grid-style library lists, filled by cursorToLibraryItem and by
	 * getUnfulfillableCache, which sets PassID to -1.
	 */
	public static class LibraryItem implements Serializable{

		private static final long serialVersionUID = 1L;
		public String BoxartPrefix;
		public String Name;
		public int TitleID;
		/**
		 * Kept as the text of the numeric ExpireTime column. removeNotExpiring parses it back with
		 * Integer.parseInt.
		 */
		public String ExpireTime;
		public String expiredTimestamp;
		public int PassID;
		public String licensesUsed;
		public String TVShowName;
		/**
		 * Defaults to empty so that a NULL SeasonNumber or EpisodeNumber column leaves a usable
		 * value. cursorToLibraryItem only overwrites these when the column is not null.
		 */
		public String showNumber = "";
		public String seasonNumber = "";
		/**
		 * Filled from the TvShowSameCount column. For grouped queries this is the number of rows
		 * sharing the TVShowName; for ungrouped queries it is always 1.
		 */
		public int tvShowCount;
		public int TimeElapsed;
		public int IsPlayed;
		public DataTypes.WatchStatus watchStatus;
		public DataTypes.PurchaseTypeFilter purchaseType;
		public DataTypes.TitleClassification TitleClassification;
		public String Rating;
		public int episodesOwnedInSeries = 0;
		public int RunTime;
		public boolean isBundle = false;
		public int ParentBundleTitleID = 0;
	}
	
	/**
	 * Builds the downloaded-only library for offline or out-of-region use. Rows are limited to
	 * passes whose download has completed, and then filtered by the filter code (0 to 8 fixed
	 * lists, anything else a genre ID). When no completed downloads exist, the result is empty and
	 * the database is never touched.
	 */
	public ArrayList<LibraryItem> getOfflineLibrary(int filter) {
		ArrayList<LibraryItem> list = new ArrayList<LibraryItem>();

		String sqlStr = "select expiredTimestamp,Runtime,StreamStartTimeSeconds,BoxartPrefix,Name,TitleID,ExpireTime,PassID,"
				+ "PurchaseType,TitleClassification,TVShowName,LicensesUsed,parentBundleTitleID,IsBundle,"
				+ "CanadianRating,MPAARating,UKRating,IsPlayed,TimeElapsed,SeasonNumber,EpisodeNumber from movieCache where _id > 0 ";
		// Returns either an empty string or a clause like " and PassID in (5,7) ". Every case
		// below appends to it, so an empty value must stop here.
		String whereStr = getCompletedDownloadPassIDs();
		if (whereStr.length() == 0) {
			// no matching pass falls into app's library
			return list;
		}

		// Most cases group by TVShowName. Movies are stored with their PassID as TVShowName, so
		// each movie stays its own group, while the episodes of one show collapse into a single
		// row.
		switch (filter) {
		case 0: // List Genre - AllFilms
			whereStr += " group by TVShowName order by _id asc";
			break;
		case 1: // List Genre - Ultra Violet
			whereStr += " and IsPassUV = 1 ";
			whereStr += " group by TVShowName order by _id asc";
			break;
		case 2:	// List Genre - Add License
			whereStr += " and LicensesUsed = 0 and TimeElapsed = 0 and IsPlayed= 0  ";
			whereStr += " group by TVShowName order by _id asc";
			break;
		case 3:	// List Genre - WatchList
			whereStr += " and WatchStatus != 'ExpiredRental'  "
					+ " and  WatchStatus != '" + DataTypes.WatchStatus.WatchNow.name()+"' ";
			whereStr += " order by _id asc";
			break;
		case 4:	// List Genre - Expired
			whereStr += " and ExpireTime = 0 or WatchStatus = '" + DataTypes.WatchStatus.ExpiredRental.name() + "' ";
			whereStr += " order by _id asc";
			break;
		case 5:	// List Genre - Expiring Soon
			whereStr += " and ExpireTime > 0  and  ExpireTime < " + Config.expireSoonPeriod + " "
					+ " and  WatchStatus = '" + DataTypes.WatchStatus.WatchNow.name() + "' and PurchaseType = '" + DataTypes.PurchaseTypeFilter.rent.name() + "'  ";
			whereStr += " order by _id asc";
			break;
		case 6:	// List Genre - My Rentals
			whereStr += " and WatchStatus = '" + DataTypes.WatchStatus.WatchNow.name() + "' "
					+ " and  ExpireTime > 0 ";
			whereStr += " group by TVShowName order by _id asc";
			break;
			
		case 7: //list genre high definition
			whereStr +=" and IsHD = 1 ";
			whereStr += " group by TVShowName order by _id asc";
			break;
		case 8: //list genre closed caption
			whereStr +=" and HasClosedCaption = 1 ";
			whereStr += " group by TVShowName order by _id asc";
			break;
			
		// Genres_id is stored as ",12,34," so wrapping the ID in commas matches whole IDs only.
		// For example, filter 9 matches ",9," but not ",19,".
		default:	// Any other Genre
			whereStr += " and Genres_id like '%," + filter + ",%' ";
			whereStr += " group by TVShowName order by _id asc";
		}
		
		// The selected column list has no alias, so a TvShowSameCount column is injected after the
		// select keyword. It is count(*) per group when grouping, else a constant 1, so
		// cursorToLibraryItem always finds the column.
		if (whereStr.contains("group by")) {
			sqlStr = sqlStr.replace("select", "select count(*) as TvShowSameCount , ") + whereStr;
		} else {
			sqlStr = sqlStr.replace("select", "select 1 as TvShowSameCount , ") + whereStr;
		}

		synchronized (_writeLock) {
			Cursor cursor = null;
			try {
				String[] args = {};
				mydb.open();

				cursor = mydb.rawQuery(sqlStr, args);

				// Each row is mapped in position order. Any exception stops the loop and is only
				// printed, so a partial list can be returned.
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					list.add(cursorToLibraryItem(cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				mydb.close();
			}
		}
		// For the Expiring Soon list (filter 5) in white-label builds, played titles with a large
		// remaining ExpireTime are dropped afterwards.
		if(Config.isWhiteLabel && filter == 5){//only include the titles which are expiring
			list = removeNotExpiring(list);
		}
		return list;
	}
	
	/**
	 * Maps one movieCache row to a LibraryItem by column name. It therefore works for any query
	 * that includes the named columns, and getColumnIndex returns -1 for columns the query did not
	 * select.
	 */
	private LibraryItem cursorToLibraryItem(Cursor cursor) {
		LibraryItem mLibraryItem = new LibraryItem();
		mLibraryItem.BoxartPrefix = cursor.getString(cursor.getColumnIndex("BoxartPrefix"));
		mLibraryItem.Name = cursor.getString(cursor.getColumnIndex("Name"));
		mLibraryItem.TitleID = cursor.getInt(cursor.getColumnIndex("TitleID"));
		mLibraryItem.ExpireTime = cursor.getString(cursor.getColumnIndex("ExpireTime"));
		mLibraryItem.PassID = cursor.getInt(cursor.getColumnIndex("PassID"));
		mLibraryItem.purchaseType = purchaseTypeToEnum(cursor.getString(cursor.getColumnIndex("PurchaseType")));
		mLibraryItem.licensesUsed = cursor.getString(cursor.getColumnIndex("LicensesUsed"));		
		mLibraryItem.TVShowName = cursor.getString(cursor.getColumnIndex("TVShowName"));
		mLibraryItem.TitleClassification = titleClassificationTypeToEnum(cursor.getString(cursor.getColumnIndex("TitleClassification")));
		
		// Nullable columns are checked first, so a NULL keeps the field's default: "" for season
		// and episode, 0 for the ints.
		if(!cursor.isNull(cursor.getColumnIndex("SeasonNumber")))
			mLibraryItem.seasonNumber = cursor.getString(cursor.getColumnIndex("SeasonNumber"));
		if(!cursor.isNull(cursor.getColumnIndex("EpisodeNumber")))
			mLibraryItem.showNumber = cursor.getString(cursor.getColumnIndex("EpisodeNumber"));
		if(!cursor.isNull(cursor.getColumnIndex("TvShowSameCount")))
			mLibraryItem.tvShowCount = cursor.getInt(cursor.getColumnIndex("TvShowSameCount"));

		if(!cursor.isNull(cursor.getColumnIndex("TimeElapsed")))
			mLibraryItem.TimeElapsed= cursor.getInt(cursor.getColumnIndex("TimeElapsed"));	
		mLibraryItem.IsPlayed = cursor.getInt(cursor.getColumnIndex("IsPlayed"));
		
		mLibraryItem.RunTime = cursor.getInt(cursor.getColumnIndex("Runtime"));

		mLibraryItem.isBundle = cursor.getInt(cursor.getColumnIndex("IsBundle")) != 0;
		mLibraryItem.ParentBundleTitleID = cursor.getInt(cursor.getColumnIndex("parentBundleTitleID"));
		
		// The rating block runs only when the query selected MPAARating. Otherwise Rating and
		// watchStatus stay null, as happens with getLibraryCache's column list.
		try {
			if(cursor.getColumnIndex("MPAARating") != -1){

				String MPAARating = cursor.getString(cursor.getColumnIndex("MPAARating"));
				String CanadianRating = cursor.getString(cursor.getColumnIndex("CanadianRating"));
				String UKRating = cursor.getString(cursor.getColumnIndex("UKRating"));
				// The configured rating system picks which stored rating becomes Rating. Values
				// other than CanadianRating or UKRating, ignoring case, fall back to MPAARating.
				String RatingType = CinemaNowApp.getConfig().ratingSystem;
				if(!cursor.isNull(cursor.getColumnIndex("WatchStatus"))){
					String watchstatus = cursor.getString(cursor.getColumnIndex("WatchStatus"));
					if(watchstatus != null)
						mLibraryItem.watchStatus = WatchStatus.valueOf(watchstatus);
				}
				
				if(RatingType.equalsIgnoreCase("CanadianRating")){
					mLibraryItem.Rating = CanadianRating;
				}else if(RatingType.equalsIgnoreCase("UKRating")){
					mLibraryItem.Rating = UKRating;
				}else{
					mLibraryItem.Rating = MPAARating;
				}
			}
		} catch (IllegalStateException e){
			e.printStackTrace();
		}
		
		
		mLibraryItem.expiredTimestamp = cursor.getString(cursor.getColumnIndex("expiredTimestamp"));
		
		return mLibraryItem;
	}
	
	/**
	 * Returns the constant whose name matches exactly, or null for null and unknown text. The
	 * match is case-sensitive, so "Rent" does not match rent.
	 */
	private PurchaseTypeFilter purchaseTypeToEnum(String purchaseType) {
		for (PurchaseTypeFilter pt : PurchaseTypeFilter.values()) {
			if (purchaseType != null && purchaseType.equals(pt.name())) {
				return pt;
			}
		}
		return null;
	}
	
	/**
	 * Like purchaseTypeToEnum, but an unknown or null value defaults to Movie instead of null.
	 */
	private TitleClassification titleClassificationTypeToEnum(String titleClassification) {
		for (TitleClassification tc : TitleClassification.values()) {
			if (titleClassification != null && titleClassification.equals(tc.name())) {
				return tc;
			}
		}
		
		return TitleClassification.Movie;
	}
	
	/**
	 * Unknown or null status text defaults to WatchNow.
	 */
	private WatchStatus watchStatusTypeToEnum(String watchStatus) {
		for (WatchStatus ws : WatchStatus.values()) {
			if (watchStatus != null && watchStatus.equals(ws.name())) {
				return ws;
			}
		}
		
		return WatchStatus.WatchNow;
	}

	/**
	 * Picks the source for a library list. Offline and out-of-region modes use the downloaded-only
	 * query keyed by sort. Filter 7 means all online titles except rentals. Any other filter is
	 * passed to getOnlineLibraryByGenre unchanged.
	 */
	public ArrayList<LibraryItem> getLibraryByGenre(int filter, int sort) {
		ArrayList<LibraryItem> list;
		if (AppStatus.offlineMode || AppStatus.outOfRegionMode){
			list = getOfflineLibrary(sort);
		} else if (filter == 7) { // Exclude Rental
			ArrayList<LibraryItem> onlineLibraryItems;
			// Fetches every title with filter 0 and sort 0, then keeps the items whose purchase
			// type name is not "rent" in any letter case.
			onlineLibraryItems = getOnlineLibraryByGenre(0, 0);
			list = new ArrayList<LibraryItem>();
			for (int i = 0; i < onlineLibraryItems.size(); i++) {
				if (!onlineLibraryItems.get(i).purchaseType.name().equalsIgnoreCase("rent")) {
					list.add(onlineLibraryItems.get(i));
				}
			}
						
		} else {
			list = getOnlineLibraryByGenre(filter, sort);
		}
		return list;
	}

	/**
	 * Online library query built in two steps: filter narrows by download state or title type,
	 * then sort adds the list-specific clause and ordering by PurchaseDate, newest first. sort 3
	 * also appends unfulfillable entries from the separate table.
	 */
	public ArrayList<LibraryItem> getOnlineLibraryByGenre(int filter, int sort) {
		
		ArrayList<LibraryItem> list = new ArrayList<LibraryItem>();
		String sqlStr = "select TimeElapsed,expiredTimestamp,Runtime,StreamStartTimeSeconds,WatchStatus,BoxartPrefix,Name,TitleID,ExpireTime,PassID,PurchaseType,TitleClassification,TVShowName,LicensesUsed,CanadianRating,"
		+ "MPAARating,UKRating,IsBundle,parentBundleTitleID,IsPlayed,SeasonNumber,EpisodeNumber from movieCache where _id > 0 ";
		String whereStr = "";

		switch (filter) {
		case 1: // downloaded titles only
			// Filter 1 restricts to passes present on the device in any download state. When there
			// are none, the result is an empty list.
			whereStr = getAllDownloadedPassIDs();
			if (whereStr.length() == 0) {
				// no matching pass falls into app's library
				return list;
			}
			break;
		case 2: // List Genre - AddLicense
			whereStr = "";
			break;
		case 3: // List Genre - Movies
			// Filters 3 to 5 compare TitleClassification text with enum names, matching how
			// libraryExtToContentValues stores the column.
			whereStr = " and TitleClassification = '" + TitleClassification.Movie.name() + "' ";
			break;
		case 4: // List Genre - Rentals
			whereStr = " and TitleClassification = '" + TitleClassification.Movie.name() + "'  "
					+ "and PurchaseType = '" + DataTypes.PurchaseTypeFilter.rent.name() + "' ";
			break;
		case 5: // List Genre - Tv Show
			whereStr = " and TitleClassification != '" + TitleClassification.Movie.name() + "' ";
			break;
		}

		switch (sort) {
		case 0: // List Genre - AllFilms
			whereStr += " group by TVShowName order by PurchaseDate desc";
			break;
		case 1: // List Genre - Ultra Violet
			whereStr += " and IsPassUV = 1 ";
			whereStr += " group by TVShowName order by PurchaseDate desc";
			break;
		case 2:	// List Genre - Add License
			whereStr += " and LicensesUsed = 0 and TimeElapsed = 0 and IsPlayed= 0  ";
			whereStr += " group by TVShowName order by PurchaseDate desc";
			break;
		case 3:	// List Genre - WatchList
			whereStr += " and WatchStatus != 'ExpiredRental'  "
					+ " and  WatchStatus != '" + WatchStatus.WatchNow.name()+"' ";
			whereStr += " order by PurchaseDate desc";
			break;
		case 4:	// List Genre - Expired
			whereStr += " and ExpireTime = 0 or WatchStatus = '" + DataTypes.WatchStatus.ExpiredRental.name() + "' ";
			whereStr += " order by PurchaseDate desc";
			break;
		case 5:	// List Genre - Expiring Soon
			whereStr += " and ExpireTime > 0  and  ExpireTime <= " + Config.expireSoonPeriod + " "
					+ " and  WatchStatus = '" + DataTypes.WatchStatus.WatchNow.name() + "' and PurchaseType = '" + DataTypes.PurchaseTypeFilter.rent.name() + "'  ";
			whereStr += " order by PurchaseDate desc";
			break;
		case 6:	// List Genre - My Rentals
			whereStr += " and WatchStatus = '" + DataTypes.WatchStatus.WatchNow.name() + "' "
					+ " and  ExpireTime > 0 ";
			whereStr += " group by TVShowName order by PurchaseDate desc";
			break;
			
		case 7: //List Genre - High Definition
			whereStr +=" and IsHD = 1 ";
			whereStr += " group by TVShowName order by PurchaseDate desc";
			break;
		case 8: //List Genre - Closed Caption
			whereStr +=" and HasClosedCaption = 1 ";
			whereStr += " group by TVShowName order by PurchaseDate desc";
			break;
		
		default:
			whereStr += " and Genres_id like '%," + sort + ",%' ";
			whereStr += " group by TVShowName order by PurchaseDate desc";
		}
		
		if (whereStr.contains("group by")) {
			sqlStr = sqlStr.replace("select", "select count(*) as TvShowSameCount , ") + whereStr;
		} else {
			sqlStr = sqlStr.replace("select", "select 1 as TvShowSameCount , ") + whereStr;
		}
		
		
		synchronized (_writeLock) {
			Cursor cursor = null;
			try {
				String[] args = {};
				mydb.open();

				cursor = mydb.rawQuery(sqlStr, args);

				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					list.add(cursorToLibraryItem(cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				mydb.close();
			}
		}

		// For the WatchList sort, entries from UnfulfillableUVs are added at the end. The filter
		// is mapped to a genre code for that table: Movies and Rentals both use 3, TV Shows uses
		// 5, and anything else takes every row.
		if (sort == 3) {
			ArrayList<LibraryItem> unfulfillableCache = new ArrayList<LibraryItem>();

			switch (filter) {
			case 2: // List Genre - AddLicense
				unfulfillableCache = getUnfulfillableCache(0);
				break;

			case 3: // List Genre - Movies
				unfulfillableCache = getUnfulfillableCache(3);
				break;
			case 4: // List Genre - Rentals
				unfulfillableCache = getUnfulfillableCache(3);
				break;
			case 5: // List Genre - Tv Show
				unfulfillableCache = getUnfulfillableCache(5);
				break;

			default:
				unfulfillableCache = getUnfulfillableCache(0);
				break;
			}

			// The appended items carry PassID -1, so code reading this list can tell them from
			// cached passes.
			if (unfulfillableCache.size() > 0) {
				for (LibraryItem item : unfulfillableCache) {
					list.add(item);
				}
			}
		}
		if(Config.isWhiteLabel && sort == 5)
				list = removeNotExpiring(list);
		
		return list;
	}

	/**
	 * Keeps an item unless it is both played and has a parsed ExpireTime above 43200. For example,
	 * ExpireTime "50000" with IsPlayed 1 is dropped, while "50000" with IsPlayed 0 is kept. A
	 * non-numeric ExpireTime throws NumberFormatException to the caller.
	 */
	private ArrayList<LibraryItem> removeNotExpiring(ArrayList<LibraryItem> list) {
		ArrayList<LibraryItem> listTemp = new ArrayList<LibraryItem>();
		for(LibraryItem item:list){
			if(Integer.parseInt(item.ExpireTime) > 43200 && item.IsPlayed == 1){
				continue;
			}else{
				listTemp.add(item);
			}
		}
		return listTemp;
	}

	/**
	 * Returns one row per TVShowName group across the whole cache, with no download or genre
	 * filter. The columns include no MPAARating, so Rating stays null.
	 */
	public ArrayList<LibraryItem> getLibraryCache() {
		ArrayList<LibraryItem> list = new ArrayList<LibraryItem>();
		synchronized (_writeLock) {
			Cursor cursor = null;
			try {

				String sqlStr = "select TimeElapsed,expiredTimestamp,Runtime,StreamStartTimeSeconds,WatchStatus,BoxartPrefix,Name,TitleID,ExpireTime,PassID,PurchaseType,TitleClassification,TVShowName,LicensesUsed,IsBundle,parentBundleTitleID,IsPlayed,SeasonNumber,EpisodeNumber from movieCache group by TVShowName";
				String[] args = {};
				mydb.open();

				cursor = mydb.rawQuery(sqlStr, args);

				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					list.add(cursorToLibraryItem(cursor));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				mydb.close();
			}
			return list;
		}
	}

	/**
	 * Chooses the per-show episode source: downloaded-complete rows offline, any downloaded rows
	 * when on a sub-device, otherwise the whole cache.
	 */
	public ArrayList<LibraryBrowseItem> getLibraryCacheByTVShowName(String tvshowName, boolean onsubdevice) {
		if (AppStatus.offlineMode || AppStatus.outOfRegionMode)
			return getOfflineLibraryCacheByTVShowName(tvshowName);
		else if(onsubdevice){
			return getOnDeviceLibraryCacheByTVShowName(tvshowName);
		}else{
			return getOnlineLibraryCacheByTVShowName(tvshowName);
		}
	}

	/**
	 * Episodes of one show limited to passes stored on the device in any download state. The show
	 * name is bound as a parameter and must equal TVShowName exactly.
	 */
	public ArrayList<LibraryBrowseItem> getOnDeviceLibraryCacheByTVShowName(String tvshowName){
		ArrayList<LibraryBrowseItem> list = new ArrayList<LibraryBrowseItem>();
		synchronized (_writeLock) {
			Cursor cursor = null;
			String whereStr = getAllDownloadedPassIDs();
			
			if(whereStr.length() == 0)
				return list;
			try {
				String sqlStr = "select * from movieCache where _id > 0 " + whereStr + " and TVShowName= ? order by EpisodeNumber";
				String[] args = { tvshowName };
				mydb.open();

				cursor = mydb.rawQuery(sqlStr, args);
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					LibraryBrowseItem libraryBrowseItem = new LibraryBrowseItem();
					libraryBrowseItem = cursorToLibraryBrowseItem(cursor);
					list.add(libraryBrowseItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();

				mydb.close();
			}
			return list;
		}
	}
	
	/**
	 * Rebuilds a full LibraryBrowseItem from a select-* row. It mirrors libraryExtToContentValues
	 * field for field, so a column added there must also be read here.
	 */
	private LibraryBrowseItem cursorToLibraryBrowseItem(Cursor cursor) {
		LibraryBrowseItem libraryBrowseItem = new LibraryBrowseItem();
		
		libraryBrowseItem.ALID = cursor.getString(cursor.getColumnIndex("ALID"));
		libraryBrowseItem.ContentID = cursor.getString(cursor.getColumnIndex("ContentID"));
		libraryBrowseItem.IsHD = cursor.getInt(cursor.getColumnIndex("IsHD")) > 0 ? true : false;
		libraryBrowseItem.IsPassUV = cursor.getInt(cursor.getColumnIndex("IsPassUV")) > 0 ? true : false;
		libraryBrowseItem.LicenseDate = cursor.getString(cursor.getColumnIndex("LicenseDate"));

		// The five MetaValues entries are rebuilt in the same index order that
		// libraryExtToContentValues reads them from: total, used, remaining, delivered licenses,
		// then closed caption.
		libraryBrowseItem.MetaValues = new NameAndValue[5];

		NameAndValue nameAndValue = new NameAndValue();
		nameAndValue.KeyName = "TotalLicenses";
		nameAndValue.KeyValue = cursor.getString(cursor.getColumnIndex("TotalLicenses"));
		libraryBrowseItem.MetaValues[0] = nameAndValue;

		NameAndValue nameAndValue1 = new NameAndValue();
		nameAndValue1.KeyName = "LicensesUsed";
		nameAndValue1.KeyValue = cursor.getString(cursor.getColumnIndex("LicensesUsed"));
		libraryBrowseItem.MetaValues[1] = nameAndValue1;

		NameAndValue nameAndValue2 = new NameAndValue();
		nameAndValue2.KeyName = "LicensesRemaining";
		nameAndValue2.KeyValue = cursor.getString(cursor.getColumnIndex("LicensesRemaining"));
		libraryBrowseItem.MetaValues[2] = nameAndValue2;

		NameAndValue nameAndValue3 = new NameAndValue();
		nameAndValue3.KeyName = "LicensesDelivered";
		nameAndValue3.KeyValue = cursor.getString(cursor.getColumnIndex("LicensesDelivered"));
		libraryBrowseItem.MetaValues[3] = nameAndValue3;

		NameAndValue nameAndValue4 = new NameAndValue();
		nameAndValue4.KeyName = "HasClosedCaption";
		nameAndValue4.KeyValue = cursor.getString(cursor.getColumnIndex("HasClosedCaption"));
		libraryBrowseItem.MetaValues[4] = nameAndValue4;

		libraryBrowseItem.MinutesToExpire = cursor.getInt(cursor.getColumnIndex("MinutesToExpire"));
		libraryBrowseItem.PassID = cursor.getInt(cursor.getColumnIndex("PassID"));
		libraryBrowseItem.PurchaseDate = cursor.getString(cursor.getColumnIndex("PurchaseDate"));
		libraryBrowseItem.PurchaseType = purchaseTypeToEnum(cursor.getString(cursor.getColumnIndex("PurchaseType")));
		libraryBrowseItem.PurchasedSkuID = cursor.getInt(cursor.getColumnIndex("PurchasedSkuID"));
		libraryBrowseItem.RightsTokenID = cursor.getString(cursor.getColumnIndex("RightsTokenID"));
		libraryBrowseItem.SkuType = cursor.getString(cursor.getColumnIndex("SkuType"));
		libraryBrowseItem.TimeElapsed = cursor.getInt(cursor.getColumnIndex("TimeElapsed"));
		libraryBrowseItem.WatchStatus = watchStatusTypeToEnum(cursor.getString(cursor.getColumnIndex("WatchStatus")));

		// YourRating is stored as text. A null or unparsable value throws inside parseFloat and
		// leaves the field at its default.
		try {
			libraryBrowseItem.YourRating = Float.parseFloat(cursor.getString(cursor.getColumnIndex("YourRating")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		libraryBrowseItem.CanadianRating = cursor.getString(cursor.getColumnIndex("CanadianRating"));
		libraryBrowseItem.CriticScore = cursor.getInt(cursor.getColumnIndex("CriticScore"));
		libraryBrowseItem.EpisodeNumber = cursor.getInt(cursor.getColumnIndex("EpisodeNumber"));
		libraryBrowseItem.EpisodeNumber = cursor.getInt(cursor.getColumnIndex("EpisodeNumber"));
		libraryBrowseItem.FlixterRating = cursor.getInt(cursor.getColumnIndex("FlixterRating"));
		// Genres is a Java-serialized array written by classToBlob. It is deserialized once to
		// inspect its class. When the class name carries the other package prefix, the blob is
		// read a second time as that type and each field is copied into new DataTypes.Genre
		// objects.
		try {
			if (cursor.getBlob(cursor.getColumnIndex("Genres")) != null) {
				Object o = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(cursor.getColumnIndex("Genres")))).readObject();
				// genres serialized with the older package layout are copied field by field
				if (o.getClass().getName().contains("com.zalroren")) {
					com.zalroren.api.DataTypes.Genre[] Genres = (com.zalroren.api.DataTypes.Genre[]) new ObjectInputStream(new ByteArrayInputStream(
							cursor.getBlob(cursor.getColumnIndex("Genres")))).readObject();	
					libraryBrowseItem.Genres = new DataTypes.Genre[Genres.length];
					for (int i = 0; Genres.length > i; i++){
						try {
							libraryBrowseItem.Genres[i] = new DataTypes.Genre();
							libraryBrowseItem.Genres[i].ID = Genres[i].ID;
							libraryBrowseItem.Genres[i].ParentId = Genres[i].ParentId;
							libraryBrowseItem.Genres[i].IsShowcase = Genres[i].IsShowcase;
							libraryBrowseItem.Genres[i].Name = Genres[i].Name;
							libraryBrowseItem.Genres[i].Visible = Genres[i].Visible;
						} catch (ArrayIndexOutOfBoundsException el){
							el.printStackTrace();
							break;
						}
					}
				} else {
					// Blobs written with the current DataTypes.Genre class are cast directly.
					libraryBrowseItem.Genres = (DataTypes.Genre[]) o;
				}

			}
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		libraryBrowseItem.HasHD = cursor.getInt(cursor.getColumnIndex("HasHD")) > 0 ? true : false;
		libraryBrowseItem.MPAARating = cursor.getString(cursor.getColumnIndex("MPAARating"));
		libraryBrowseItem.Runtime = cursor.getInt(cursor.getColumnIndex("Runtime"));
		libraryBrowseItem.SeasonNumber = cursor.getInt(cursor.getColumnIndex("SeasonNumber"));
		libraryBrowseItem.Synopsys = cursor.getString(cursor.getColumnIndex("Synopsys"));
		libraryBrowseItem.TVShowName = cursor.getString(cursor.getColumnIndex("TVShowName"));

		libraryBrowseItem.TitleClassification = titleClassificationTypeToEnum(cursor.getString(cursor.getColumnIndex("TitleClassification")));
		libraryBrowseItem.UKRating = cursor.getString(cursor.getColumnIndex("UKRating"));
		libraryBrowseItem.UserRating = cursor.getInt(cursor.getColumnIndex("UserRating"));
		libraryBrowseItem.BoxartPrefix = cursor.getString(cursor.getColumnIndex("BoxartPrefix"));
		libraryBrowseItem.Name = cursor.getString(cursor.getColumnIndex("Name"));
		libraryBrowseItem.TitleID = cursor.getInt(cursor.getColumnIndex("TitleID"));
		libraryBrowseItem.HasPromo = cursor.getString(cursor.getColumnIndex("HasPromo"));
		libraryBrowseItem.ReleaseYear = cursor.getString(cursor.getColumnIndex("ReleaseYear"));
		libraryBrowseItem.IsTentpoleTitle = cursor.getInt(cursor.getColumnIndex("IsTentpoleTitle")) > 0 ? true : false;
		libraryBrowseItem.DiscreteMediaRemaining = cursor.getInt(cursor.getColumnIndex("DiscreteMediaRemaining"));
		libraryBrowseItem.UVMediaProfile = enumMediaProfileToEnum(cursor.getString(cursor.getColumnIndex("UVMediaProfile")));
		libraryBrowseItem.HasUV = cursor.getInt(cursor.getColumnIndex("HasUV")) > 0 ? true : false;
		
		libraryBrowseItem.IsBundle = cursor.getInt(cursor.getColumnIndex("IsBundle")) != 0;
		libraryBrowseItem.ParentBundleTitleID = cursor.getInt(cursor.getColumnIndex("parentBundleTitleID"));
		
		return libraryBrowseItem;
	}
	
	/**
	 * Returns the media profile whose name matches exactly, or null when the text is null or
	 * unknown.
	 */
	private enumMediaProfile enumMediaProfileToEnum(String uvMediaProfile) {
		for (enumMediaProfile emp : enumMediaProfile.values()) {
			if (uvMediaProfile != null && uvMediaProfile.equals(emp.name())) {
				return emp;
			}
		}
		return null;
	}

	/**
	 * Episodes of one show limited to passes whose download is complete. Apostrophes are removed
	 * from the name because libraryExtToContentValues strips them before storing TVShowName. The
	 * name is used with LIKE and no wildcards, so it matches as a pattern.
	 */
	public ArrayList<LibraryBrowseItem> getOfflineLibraryCacheByTVShowName(
			String tvshowName) {
		ArrayList<LibraryBrowseItem> list = new ArrayList<LibraryBrowseItem>();
		String whereStr = getCompletedDownloadPassIDs();
		if (whereStr.length() == 0) {
			// no matching pass falls into app's library
			return list;
		}
		
		synchronized (_writeLock) {
			Cursor cursor = null;
			try {
				String sqlStr = "select * from movieCache where _id > 0 " + whereStr + " and TVShowName like ? order by EpisodeNumber";
				// Stripping apostrophes here matches the stored form. For example, "Bob's Show"
				// becomes "Bobs Show".
				String[] args = { tvshowName.replaceAll("'", "") };
				mydb.open();

				cursor = mydb.rawQuery(sqlStr, args);
				if (cursor.moveToFirst()) {
					do {
						LibraryBrowseItem libraryBrowseItem = cursorToLibraryBrowseItem(cursor);
						list.add(libraryBrowseItem);
					} while (cursor.moveToNext());
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				mydb.close();
			}
			return list;
		}
	}
	
	/**
	 * Same per-show lookup over the whole cache, with no download restriction.
	 */
	public ArrayList<LibraryBrowseItem> getOnlineLibraryCacheByTVShowName(
			String tvshowName) {
		ArrayList<LibraryBrowseItem> list = new ArrayList<LibraryBrowseItem>();

		synchronized (_writeLock) {
			Cursor cursor = null;
			try {
				String sqlStr = "select * from movieCache where TVShowName like ? order by EpisodeNumber";
				String[] args = { tvshowName.replaceAll("'", "") };
				
				mydb.open();

				cursor = mydb.rawQuery(sqlStr, args);
				if (cursor.moveToFirst()) {
					do {
						LibraryBrowseItem libraryBrowseItem = cursorToLibraryBrowseItem(cursor);
						list.add(libraryBrowseItem);
					} while (cursor.moveToNext());
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				mydb.close();
			}
			return list;
		}
	}
	
	/**
	 * Builds a PassID restriction from every local content item MediaManager reports, filtered by
	 * the stored rating list only when both ParentalControls and FilterContent are on. A null
	 * array gives "", and so does an empty one, so callers treat "" as nothing local.
	 */
	public String getAllDownloadedPassIDs() {
		boolean isParentCtrl = settings.getBoolean("ParentalControls", false);
		boolean isFilter = settings.getBoolean("FilterContent", false);
		String strRatings = "";
		if (isParentCtrl == true && isFilter == true) {
			strRatings = settings.getString("RatingList", "");
		}

		String whereStr = "";
		int[] passIds = MediaManager.getAllLocalContents(strRatings);
		if (passIds != null) {
			String strPassIds = "";
			for (int passId : passIds) {
				// Collects "5,7," and then trims the trailing comma to give " and PassID in (5,7)
				// ".
				strPassIds += passId + ",";
			}

			if (strPassIds.length() == 0) {
				return "";
			}
			strPassIds = strPassIds.substring(0, strPassIds.length() - 1);
			whereStr = " and PassID in (" + strPassIds + ") ";
		}

		return whereStr;
	}
	
	/**
	 * Same as getAllDownloadedPassIDs, but a pass is kept only when its LocalContentItem exists
	 * and its download state equals the DownloadComplete ordinal. Passes still downloading are
	 * therefore left out of the offline lists.
	 */
	public String getCompletedDownloadPassIDs() {
		boolean isParentCtrl = settings.getBoolean("ParentalControls", false);
		boolean isFilter = settings.getBoolean("FilterContent", false);
		String strRatings = "";
		if (isParentCtrl == true && isFilter == true) {
			strRatings = settings.getString("RatingList", "");
		}

		String whereStr = "";
		int[] passIds = MediaManager.getAllLocalContents(strRatings);
		if (passIds != null) {
			String strPassIds = "";
			for (int passId : passIds) {
				LocalContentItem li = MediaManager.getLocalContent(passId);
				if (li != null) {
					if (li.mDownloadState == content.MediaManager.DownloadItems.DownloadState.DownloadComplete.ordinal()) {
						strPassIds += passId + ",";
					}
				}
			}

			if (strPassIds.length() == 0) {
				return "";
			}
			strPassIds = strPassIds.substring(0, strPassIds.length() - 1);
			whereStr = " and PassID in (" + strPassIds + ") ";
		}

		return whereStr;
	}

	/**
	 * Converts a browse item into movieCache column values. IsPlayed is always 0 here and
	 * rentalFirstWatchedOn is always the current time, so an update through this method overwrites
	 * both.
	 */
	public ContentValues libraryExtToContentValues(LibraryBrowseItem source) {
		ContentValues initValues = new ContentValues();
		
		initValues.put("ALID", source.ALID);
		initValues.put("ContentID", source.ContentID);
		initValues.put("IsHD", source.IsHD ? 1 : 0);
		initValues.put("IsPassUV", source.IsPassUV ? 1 : 0);
		initValues.put("LicenseDate", source.LicenseDate);

		initValues.put("parentBundleTitleID", source.ParentBundleTitleID);

		// Each MetaValues slot is written only when the array is long enough. A shorter array
		// leaves the remaining license columns out of the values.
		if (source.MetaValues != null) {
			if (source.MetaValues.length > 0) {
				initValues.put("TotalLicenses", source.MetaValues[0].KeyValue);
			}

			if (source.MetaValues.length > 1) {
				initValues.put("LicensesUsed", source.MetaValues[1].KeyValue);
			}

			if (source.MetaValues.length > 2) {
				initValues.put("LicensesRemaining", source.MetaValues[2].KeyValue);
			}

			if (source.MetaValues.length > 3) {
				initValues.put("LicensesDelivered", source.MetaValues[3].KeyValue);
			}

			if (source.MetaValues.length > 4) {
				initValues.put("HasClosedCaption", source.MetaValues[4].KeyValue);
			}
		}
		initValues.put("MinutesToExpire", source.MinutesToExpire);
		initValues.put("PassID", source.PassID);
		initValues.put("PurchaseDate", source.PurchaseDate);
		if (source.PurchaseType != null) {
			initValues.put("PurchaseType", source.PurchaseType.name());
		}

		initValues.put("PurchasedSkuID", source.PurchasedSkuID);
		initValues.put("RightsTokenID", source.RightsTokenID);
		initValues.put("SkuType", source.SkuType);
		initValues.put("TimeElapsed", source.TimeElapsed);
		if (source.WatchStatus != null) {
			initValues.put("WatchStatus", source.WatchStatus.name());
		}
		initValues.put("YourRating", source.YourRating);

		initValues.put("CanadianRating", source.CanadianRating);
		initValues.put("CriticScore", source.CriticScore);
		initValues.put("EpisodeNumber", source.EpisodeNumber);
		initValues.put("FlixterRating", source.FlixterRating);
		// Genres are stored twice: as a ",id,id," string used by the LIKE genre filters, and as a
		// serialized blob that cursorToLibraryBrowseItem restores.
		if(source.Genres != null){
			initValues.put("Genres_id", parseGenre(source.Genres));//for Filter and Category
			initValues.put("Genres", classToBlob(source.Genres));
		}
		initValues.put("HasHD", source.HasHD ? 1 : 0);
		// The MPAARating column receives the region's own rating, UK or Canadian, depending on the
		// build checks, and the US rating otherwise.
		if(GlobalUtils.isSainsburys() || GlobalUtils.isCinemaNowUK()){
			initValues.put("MPAARating", source.UKRating);
		}else if(GlobalUtils.isCinemaNowCanada()){
			initValues.put("MPAARating", source.CanadianRating);
		}else{
			initValues.put("MPAARating", source.MPAARating);
		}
		initValues.put("Runtime", source.Runtime);
		initValues.put("SeasonNumber", source.SeasonNumber);
		initValues.put("Synopsys", source.Synopsys);
		// TVShowName is the grouping key for the lists. Movies get their PassID, which makes every
		// movie its own group. An empty show name is taken from the title before " - ", for
		// example "Show X - Pilot" becomes "Show X". Apostrophes are removed in both show
		// branches. A null TitleClassification or null name throws here.
		if (source.TitleClassification.name().equals(TitleClassification.Movie.name())) {
			initValues.put("TVShowName", source.PassID + "");
		} else if(source.TVShowName != null && source.TVShowName.length() == 0){
			String[] arr = source.Name.split(" - ");
			if(arr.length > 0)
				initValues.put("TVShowName", arr[0].replaceAll("'", "").trim());
			else
				initValues.put("TVShowName", source.TVShowName.replaceAll("'", "").trim());

		} else {
			initValues.put("TVShowName", source.TVShowName.replaceAll("'", "").trim());
		}

		initValues.put("TitleClassification", source.TitleClassification.name());
		initValues.put("UKRating", source.UKRating);
		initValues.put("UserRating", source.UserRating);
		initValues.put("BoxartPrefix", source.BoxartPrefix);
		initValues.put("Name", source.Name);
		initValues.put("TitleID", source.TitleID);
		// Buy titles get Integer.MAX_VALUE. Other types get MinutesToExpire times 60, for example
		// 90 becomes 5400. When PurchaseType is null, ExpireTime is left out.
		if(source.PurchaseType != null){
			if(source.PurchaseType == PurchaseTypeFilter.buy)
				initValues.put("ExpireTime", Integer.MAX_VALUE);
			else
				initValues.put("ExpireTime", source.MinutesToExpire * 60);
		}
		
		initValues.put("IsPlayed", 0);
		
		initValues.put("HasPromo", source.HasPromo);
		initValues.put("ReleaseYear", source.ReleaseYear);
		initValues.put("IsTentpoleTitle", source.IsTentpoleTitle);
		initValues.put("DiscreteMediaRemaining", source.DiscreteMediaRemaining);

		initValues.put("IsBundle", source.IsBundle);
		initValues.put("parentBundleTitleID", source.ParentBundleTitleID);

		if (source.UVMediaProfile != null) {
			initValues.put("UVMediaProfile", source.UVMediaProfile.name());
		}

		initValues.put("HasUV", source.HasUV);
		
		if (sf == null)
			sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		initValues.put("rentalFirstWatchedOn", sf.format(new Date()));
		
		return initValues;
	}
	/**
	 * Adds play state on top of the base conversion: IsPlayed follows isPlay, and lastPlayTime and
	 * expiredTimestamp are written. Both addLibraryCache and updateLibraryCacheByPassId use this
	 * overload.
	 */
	public ContentValues libraryExtToContentValues(LibraryBrowseItem source, boolean isPlay,String expiredTimestamp) {
		ContentValues initValues = libraryExtToContentValues(source);
			initValues.remove("IsPlayed");
			initValues.put("IsPlayed",isPlay?1:0);
			initValues.put("lastPlayTime", source.StreamLastWatched);
			initValues.put("expiredTimestamp", expiredTimestamp);
			return initValues;
	}
	
	

	/**
	 * Produces the comma-wrapped ID list, for example IDs 3 and 12 become ",3,12,". An empty array
	 * gives ",".
	 */
	private String parseGenre(Genre[] genre ){
		String temp = "";
		for(int i =0;i<genre.length;i++){
			temp += "," + genre[i].ID;
		}
		return temp + ",";
	}
	/**
	 * Java-serializes the object into bytes. An IOException is printed and null is returned, which
	 * ContentValues stores as NULL.
	 */
	private byte[] classToBlob(Object obj) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = null;

		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			oos.close();
			buf = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buf;
	}
	
	/**
	 * Reverses the comma-wrapped form by dropping the first and last characters and splitting. For
	 * example, ",a,b," becomes ["a","b"]. Text of length two or less, such as ",", gives null. A
	 * null argument throws.
	 */
	private static String[] UnfulfillableToString(String str) {
		if (str.length() > 2) 
			return str.substring(1, str.length() - 1).split(",");
		else
			return null;
	}
	
	/**
	 * Reads the UnfulfillableUVs table as LibraryItems with PassID -1, the ContentID as TitleID,
	 * and the first art reference as BoxartPrefix. A nonzero filter matches the comma-wrapped
	 * Genre column the same way Genres_id is matched.
	 */
	public ArrayList<LibraryItem> getUnfulfillableCache(int filter) {
		ArrayList<LibraryItem> list = new ArrayList<LibraryItem>();
		synchronized (_writeLock) {
			Cursor cursor = null;
			try {
				String sqlStr = "";
				if (filter != 0)
					sqlStr = "select * from UnfulfillableUVs where Genre like '%," + filter + ",%'";
				else
					sqlStr = "select * from UnfulfillableUVs";
				
				String[] args = {};
				mydb.open();

				cursor = mydb.rawQuery(sqlStr, args);

				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					LibraryItem mLibraryItem = new LibraryItem();
					mLibraryItem.PassID = -1;
					// ContentID must be numeric text. A non-number throws, the loop stops, and the
					// items read so far are returned.
					mLibraryItem.TitleID = Integer.parseInt(cursor.getString(cursor.getColumnIndex("ContentID")).trim());
					mLibraryItem.Name = cursor.getString(cursor.getColumnIndex("OriginalTitle"));
					
					String[] artReference = UnfulfillableToString(cursor.getString(cursor.getColumnIndex("ArtReference")));
					if (artReference != null && artReference.length > 0)
						mLibraryItem.BoxartPrefix = artReference[0];
					list.add(mLibraryItem);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				mydb.close();
			}
		}
		return list;
	}
	
	public ContentValues unfulfillableUVToContentValues(UnfulfillableUV source) {
		ContentValues initValues = new ContentValues();

		initValues.put("FulfillmentManifestLoc", source.FulfillmentManifestLoc);
		initValues.put("FulfillmentWebLoc", source.FulfillmentWebLoc);
		initValues.put("StreamWebLoc", source.StreamWebLoc);
		initValues.put("ALID", source.ALID);
		initValues.put("ContentID", source.ContentID);
		initValues.put("OriginalTitle", source.OriginalTitle);
		initValues.put("TitleDisplay19", source.TitleDisplay19);
		initValues.put("Summary190", source.Summary190);
		initValues.put("Genre", unfulfillableGenreParse(source.Genre));
		initValues.put("RunLength", source.RunLength);
		initValues.put("ArtReference", unfulfillableArtReferenceParse(source.ArtReference));
		
		return initValues;
	}
	
	/**
	 * Joins the strings into the ",a,b," form that UnfulfillableToString and the Genre LIKE query
	 * expect. A null array throws.
	 */
	private String unfulfillableGenreParse(String[] sourse) {
		String temp = "";
		for (int i = 0; i < sourse.length; i++) {
			temp += "," + sourse[i];
		}
		return temp + ",";
	}
	
	private String unfulfillableArtReferenceParse(String[] sourse) {
		String temp = "";
		for (int i = 0; i < sourse.length; i++) {
			temp += "," + sourse[i];
		}
		return temp + ",";
	}
	
	/**
	 * Returns LicensesRemaining of the first row for the pass, or 0 when there is none. This
	 * method does not take _writeLock.
	 */
	public int getRemainingLicensesFromPassId(int passId) {
		int remainingLicenses = 0;
		mydb.open();
		Cursor c = mydb.rawQuery("SELECT LicensesRemaining FROM movieCache WHERE PassID = '" + passId + "'", null);
		if (c.moveToFirst()) {
			remainingLicenses = c.getInt(c.getColumnIndex("LicensesRemaining"));
		}
		if (c != null) {
			c.close();
		}
		if (mydb != null) {
			mydb.close();
		}
		return remainingLicenses;
	}
	
	/**
	 * Returns TimeElapsed of the first row for the pass, or 0 when there is no row or the query
	 * fails.
	 */
	public int getStreamStartTimeSeconds(int passID) {
		int streamStartTimeSeconds = 0;
		Cursor cursor = null;
		synchronized(_writeLock) {
			try {
				String sqlStr = "select TimeElapsed from movieCache where PassID=?";
				String[] args = { "" + passID };
				mydb.open();
				cursor = mydb.rawQuery(sqlStr, args);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToNext();
					streamStartTimeSeconds = cursor.getInt(cursor.getColumnIndex("TimeElapsed"));
				}
				
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				mydb.close();
			}
			
		}		
		return streamStartTimeSeconds;
	}
	/**
	 * Writes TimeElapsed only when a row exists and the stored value differs. It returns false
	 * without writing in both other cases, and the finally block still closes the cursor and
	 * helper on those early returns.
	 */
	public boolean updateStreamStartTimeSeconds(int passID, int streamStartTimeSeconds) {
		boolean isOk = false;
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		synchronized (_writeLock) {
			try {
				String sqlStr = "select TimeElapsed from movieCache where PassID=?";
				String[] args = { "" + passID };
				mydb.open();
				cursor = mydb.rawQuery(sqlStr, args);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToNext();
					if (cursor.getInt(cursor.getColumnIndex("TimeElapsed")) == streamStartTimeSeconds) {
						return isOk;
					}
				} else {
					return isOk;
				}
				values.put("TimeElapsed", streamStartTimeSeconds);
				isOk = mydb.update("movieCache", "PassID='" + passID + "'", values);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				mydb.close();
			}
		}
		return isOk;
	}
	
	/**
	 * Returns the full browse item for a pass, or null when no row exists or the query fails.
	 */
	public LibraryBrowseItem getOnlineLibraryCacheByPassId(int passId){
		LibraryBrowseItem mlibraryBrowseItem = null;
		synchronized (_writeLock) {
			Cursor cursor = null;
			try {
				String sqlStr = "select * from movieCache where PassID= ? ";
				String[] args = { "" + passId };
				mydb.open();
				cursor = mydb.rawQuery(sqlStr, args);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToNext();
					mlibraryBrowseItem = new LibraryBrowseItem();
					mlibraryBrowseItem = cursorToLibraryBrowseItem(cursor);
				}	
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				mydb.close();
			}

			return mlibraryBrowseItem;
		}
	}
	/**
	 * Does not open the helper itself, so it relies on the caller having it open, as
	 * insertUnfulfillableUV does inside the lock. It returns true when at least one row has this
	 * ContentID.
	 */
	public boolean isExistUnfulfillableUV(String passID){
		boolean result = true;
		String sqlStr = "select ContentID from UnfulfillableUVs where ContentID=?";
		String[] args = { passID };
		Cursor cursor = mydb.rawQuery(sqlStr, args);
		if(cursor != null && cursor.getCount() > 0)
			cursor.close();
		else
			result = false;
		
		return result;
	}
	
	/**
	 * Wraps every cached row as a browse item array. If the query fails before the array is
	 * created, Items is null rather than empty.
	 */
	public UserLibraryListExt getLibraryCacheAll() {
		UserLibraryListExt mUserLibraryListExt = new UserLibraryListExt();
		Cursor cursor = null;
		LibraryBrowseItem[] items = null;
		synchronized (_writeLock) {
			try {
				mydb.open();
				String sqlStr = "select *  from movieCache";
				String[] args = {};
				cursor = mydb.rawQuery(sqlStr, args);
				items = new LibraryBrowseItem[cursor.getCount()];

				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					items[i] = cursorToLibraryBrowseItem(cursor);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				mydb.close();
			}

			mUserLibraryListExt.Items = items;
			return mUserLibraryListExt;
		}
	}
	
	/**
	 * Deletes every movieCache row. The UnfulfillableUVs table is not touched.
	 */
	public void clearLibraryCache() {
		synchronized (_writeLock) {
			try {
				mydb.open();
				mydb.delete("movieCache", null, null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mydb.close();
			}
		}
	}
	
	/**
	 * Deletes only the listed passes whose PurchaseType is buy. A null or empty list does nothing,
	 * and failures are silently ignored.
	 */
	public void removeBuyItemsFromCache(ArrayList<Integer> passIds) {
		synchronized (_writeLock) {
			try {
				mydb.open();

				String sql = "delete from movieCache where PassID in (";
				String passIDstr = "";
				if (passIds != null && passIds.size() > 0) {
					for (int i = 0; i < passIds.size(); i++) {
						passIDstr += String.valueOf( passIds.get(i) ) + ",";
					}
					Log.d("removeBuyItemsFromCache------------", "passIDs: " + passIDstr.substring(0, passIDstr.length() - 1));
					sql += passIDstr.substring(0, passIDstr.length() - 1) + ") and PurchaseType= 'buy'";
					mydb.execSQL(sql);
				}
			} catch (Exception e) {
			} finally {
				mydb.close();
			}
		}
	}
	
	/**
	 * Partial update: only non-null arguments, and non-empty license strings, become columns. A
	 * negative ExpireTime is stored as 2147483647, the same value used for buy titles. If every
	 * argument is null or empty, the values are empty and the update is left to mydb.
	 */
	public boolean updateRentalStatus(int PassID, Long ExpireTime, String LicensesUsed, WatchStatus WatchStatus, String LicensesRemaining, Integer isPlayed) {
		boolean isOk = false;
		ContentValues values = new ContentValues();
		if (ExpireTime != null) {
			if (ExpireTime < 0)
				ExpireTime = 2147483647l;
			values.put("ExpireTime", ExpireTime);
		}

		if (LicensesUsed != null && !"".equals(LicensesUsed)) {
			values.put("LicensesUsed", LicensesUsed);
		}

		if (WatchStatus != null) {
			values.put("WatchStatus", WatchStatus.name());
		}

		// "".endsWith(x) is true only when x is empty, so the negation keeps any non-empty
		// LicensesRemaining, for example "3".
		if (LicensesRemaining != null && !"".endsWith(LicensesRemaining)) {
			values.put("LicensesRemaining", LicensesRemaining);
		}

		if (isPlayed != null) {
			values.put("IsPlayed", isPlayed);
		}
		
		synchronized (_writeLock) {
			try {
				mydb.open();
				isOk = mydb.update("movieCache", "PassID='" + PassID + "'", values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mydb.close();
			}
		}
		return isOk;
	}
	
	/**
	 * Looks up rows for the given passes. For [3,4] the list becomes " 3 ,4 " after the last comma
	 * is trimmed, giving "PassID in (  3 ,4 )".
	 */
	public List<LibraryItem> getLibraryCacheByPassIds(int[] passIds){
		List<LibraryItem> mlist = new ArrayList<LibraryItem>();
		synchronized (_writeLock) {
			Cursor cursor = null;
			try {
				String[] args = {};
				String ids = " ";
				for (int id : passIds) {
					ids = ids + id + " ,";
				}
				if (ids.length() > 0)
					ids = ids.substring(0, ids.length() - 1);
				String sqlStr = "select * from movieCache where PassID in ( " + ids + ")";
			
				mydb.open();
				cursor = mydb.rawQuery(sqlStr, args);
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					mlist.add(cursorToLibraryItem(cursor));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				mydb.close();
			}
		}
		return mlist;
	}
	
	/**
	 * Rewrites every column of the pass's row from the item, including IsPlayed from isPlay and a
	 * fresh rentalFirstWatchedOn.
	 */
	public boolean updateLibraryCacheByPassId(LibraryBrowseItem item,boolean isPlay, String expiredTimestamp){
		boolean isOk = false;
		synchronized (_writeLock) {
			try {
				mydb.open();
				isOk = mydb.update("movieCache", "PassID='" + item.PassID + "'", libraryExtToContentValues(item,isPlay,expiredTimestamp));
			
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mydb.close();
			}
		}
		return isOk;
	}
	/**
	 * Inserts a new row and returns the id from mydb.insert, or -1 when an exception occurs.
	 */
	public long addLibraryCache(LibraryBrowseItem item ,boolean isPlay, String expiredTimestamp){
		long id = -1;
		synchronized (_writeLock) {
			try {
				mydb.open();
				Log.d("addLibraryCache-------", item.Name + " titleID:" + item.TitleID + " passID:" + item.PassID);
				id = mydb.insert("movieCache", libraryExtToContentValues(item,isPlay,expiredTimestamp));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mydb.close();
			}
		}
		return id;
	}
	
	/**
	 * True only when the pass's first row has a nonzero IsPlayed. A missing row or a failed query
	 * gives false.
	 */
	public boolean isPlay(int passId){
		boolean result = true;
		ArrayList<Integer> mlist = new ArrayList<Integer>();
		int playStatus = 0;
		synchronized (_writeLock) {
			Cursor cursor = null;
			try {
				String[] args = { passId +"" };
				String sqlStr = "select IsPlayed from movieCache where PassID= ? ";

				mydb.open();
				cursor = mydb.rawQuery(sqlStr, args);
				if(cursor.getCount() >0){
					cursor.moveToNext();
					playStatus = cursor.getInt(cursor.getColumnIndex("IsPlayed"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();

				mydb.close();
			}

			return playStatus == 0 ? false : result;
			
		}
	}
	
	/**
	 * Upserts each unfulfillable entry by ContentID and skips null entries. The return value
	 * reflects only the last entry processed: 1 for a successful update, -1 for a failed one, or
	 * the insert id. Exceptions are swallowed, so -1 can also mean nothing ran.
	 */
	public long insertUnfulfillableUV(UnfulfillableUV[] mUnfulfillableUV) {
	
		long id = -1;
		if (mUnfulfillableUV == null || mUnfulfillableUV.length == 0)
			return id;

		synchronized (_writeLock) {
			try {
				mydb.open();
				for (UnfulfillableUV uItem : mUnfulfillableUV) {
					if (uItem == null)
						continue;
					if (isExistUnfulfillableUV(uItem.ContentID))
						if(mydb.update("UnfulfillableUVs", "ContentID=" + DatabaseUtils.sqlEscapeString(uItem.ContentID), unfulfillableUVToContentValues(uItem)))
							id = 1;
						else
							id = -1;
					else
						id = mydb.insert("UnfulfillableUVs", unfulfillableUVToContentValues(uItem));
				}
			} catch (Exception e) {

			} finally {
				mydb.close();
			}
		}
		return id;
	}
	
	/**
	 * Lists the PassID of every cached row in table order.
	 */
	public ArrayList<Integer> getCachePassIds(){
		ArrayList<Integer> list = new ArrayList<Integer>();
		synchronized (_writeLock) {
			Cursor cursor = null;
			try {
				String sqlStr = "select PassID from movieCache";
				String[] args = {};
				mydb.open();
				cursor = mydb.rawQuery(sqlStr, args);
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					int passID = cursor.getInt(cursor.getColumnIndex("PassID"));
					list.add(passID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				mydb.close();
			}
			return list;
		}
	
	}
	
	/**
	 * Stores the minutes left and the absolute expiry in milliseconds from addMinute, for example
	 * 30 minutes becomes now plus 1,800,000.
	 */
	public boolean updateExpireTimeByPassId(int passId,long minute){
		boolean isOk = false;
		ContentValues values = new ContentValues();
		values.put("MinutesToExpire", minute);
		values.put("expiredTimestamp", addMinute(minute));
		synchronized (_writeLock) {
			try {
				mydb.open();
				isOk = mydb.update("movieCache", "PassID='" + passId + "'", values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mydb.close();
			}
		}
		return isOk;
	}
	/**
	 * Zero or negative minutes give -1 instead of a timestamp.
	 */
	long addMinute(long minute){
		
		return minute <=0 ? -1 : System.currentTimeMillis() + minute *  60 * 1000;
	}
	
	/**
	 * Finds non-buy rows whose expiredTimestamp is at or before now minus expiresTime*24*60*1000
	 * milliseconds. For example, expiresTime 2 moves the cutoff back 2,880,000 ms. For each match
	 * it removes the download license and local content when present, then deletes the rows and
	 * returns how many were found.
	 */
	public long removeExpiredMoive(long expiresTime){
		
		long t = System.currentTimeMillis();
		t -= expiresTime * 24 * 60 * 1000;
		String sqlStr = "select PassID from movieCache where expiredTimestamp<="+ t+" and PurchaseType<> 'buy'";
		List<Integer> passIds = new ArrayList<Integer>();
		synchronized (_writeLock) {
			Cursor cursor = null;
			try {
				String[] args = {};
				mydb.open();
				cursor = mydb.rawQuery(sqlStr, args);
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					passIds.add(cursor.getInt(cursor.getColumnIndex("PassID")));
				}
				
				if(passIds.size() >0){
					String passIdStr = "";
					for (int i : passIds) {
						passIdStr += i+",";
						// License removal and content deletion happen before the rows are deleted.
						// If one of them throws, the exception skips the delete and the rows stay
						// cached.
						if(MediaManager.getLocalContent(i) != null){
							LicenseServices.removeDownloadLicense(CinemaNowApp.getInstatnce()
									.getApplicationContext(), i);
							MediaManager.deleteContent(i);
						}
					}
					passIdStr = passIdStr.substring(0, passIdStr.length()-1);
					String delSqlStr = "delete from movieCache where  PassID in ("+passIdStr+") ";
					mydb.execSQL(delSqlStr);
				}
					
	
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if(mydb != null)
					mydb.close();
			}
		}
		return passIds.size();
	
	
	}
	
	
	/**
	 * Returns the PassID of the first row with this TitleID, or 0 when there is none. This method
	 * does not take _writeLock.
	 */
	public int getPassIDFromTitleID(int titleID) {
		int passID = 0;
		mydb.open();
		Cursor c = mydb.rawQuery(
				"SELECT PassID FROM movieCache WHERE TitleID = '" + titleID + "'",
				null);
		try {
			if (c.moveToFirst()) {
				passID = c.getInt(c.getColumnIndex("PassID"));
			}
			if (c != null) {
				c.close();
			}
		} catch (IllegalStateException e){
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		if (mydb != null) {
			mydb.close();
		}

		return passID;
	}
	
	/**
	 * Returns the synopsis of the first row with this TitleID, or "" when there is none or the
	 * query fails.
	 */
	public String getSeasonSynopsisByTitleID(int titleID) {
		String synop = "";
		try{
			mydb.open();
	
			Cursor c = mydb
					.rawQuery("SELECT Synopsys FROM movieCache WHERE TitleID = '" + titleID + "'",
							null);
			if (c.moveToFirst()) {
				synop = c.getString(c.getColumnIndex("Synopsys"));
	
			}
			if (c != null) {
				c.close();
			}
			if (mydb != null) {
				mydb.close();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return synop;
	}
	
	/**
	 * Sets IsPlayed to 1 for the pass. PassID 0 is rejected up front, and a failure returns false.
	 */
	public boolean updateIsPlayed(int passID) {
		
		if (passID == 0)
			return false;
		try {
			mydb.open();
	
			ContentValues cv = new ContentValues();
			cv.put("PassID", passID);
			cv.put("IsPlayed", 1);
	
			boolean update = mydb.update("movieCache", "PassID = '" + passID + "'", cv);
			mydb.close();
			return update;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Reads rentalFirstWatchedOn through a helper obtained from the given context without opening
	 * or closing it. It returns null for PassID 0, a missing row, or a value that is blank or the
	 * text "null".
	 */
	public String getTitleLastUpdatedDate(Context mContext, int mPassID) {
		synchronized(_writeLock) {

		String rentalFirstWatchedOn = null;
		try {
			if (mPassID != 0) {

				MyDbHelper mMyDbHelper = MyDbHelper.getInstance(mContext);

				Cursor cr = mMyDbHelper.rawQuery(
						"SELECT rentalFirstWatchedOn FROM movieCache WHERE PassID = '" + mPassID + "'", null);
				if (cr.moveToFirst()) {
					if (cr.getString(cr.getColumnIndex("rentalFirstWatchedOn")) != null
							&& !cr.getString(cr.getColumnIndex("rentalFirstWatchedOn")).trim().equals("")
							&& !cr.getString(cr.getColumnIndex("rentalFirstWatchedOn")).trim().toLowerCase()
									.equals("null")) {
						rentalFirstWatchedOn = cr.getString(cr.getColumnIndex("rentalFirstWatchedOn"));
					}
				}
				cr.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rentalFirstWatchedOn;
		}
	}
	
	/**
	 * Returns the Name of the first row with this TitleID, or "" when there is none.
	 */
	public String getTitleNameByTitleID(Context mContext,int titleID){
		String name = "";
		try{
			Cursor cr =MyDbHelper.getInstance(mContext) .rawQuery("SELECT Name FROM movieCache WHERE TitleID = '" + titleID + "'", null);
			if(cr.moveToFirst()){
				name = cr.getString(cr.getColumnIndex("Name"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return name;
	}
	
	/**
	 * Substring LIKE match on TVShowName after removing apostrophes. It returns null, not an empty
	 * list, when nothing matches or the query fails.
	 */
	public ArrayList<LibraryItem> getTitlesByTVShowName(Context mContext,String showName){
		try {
			Cursor cr = MyDbHelper.getInstance(mContext).rawQuery("SELECT * FROM movieCache WHERE TVShowName LIKE '%"+showName.replaceAll("'", "")+"%'", null);
			if(cr.moveToFirst()){
				ArrayList<LibraryItem> list = new ArrayList<LibraryItem>();
				do{
					LibraryItem  li = cursorToLibraryItem(cr);
					list.add(li);
				}while(cr.moveToNext());
				
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
}
