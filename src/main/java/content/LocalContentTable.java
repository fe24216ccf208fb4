/*
 * Stores downloaded titles in a single SQLite table, LocalContents, for a download queue. Each row
 * holds a serialized ContentItem blob beside plain columns for queue position, download state,
 * byte counts, license flag and rental data. insert checks for an existing pass or title, then
 * appends the item after the current highest download_order. query reads one row back,
 * deserializes the blob and converts older-format items. The queue helpers find the lowest-ordered
 * row that is not yet complete, and they also rewrite order and status.
 */
package content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import api.DataTypes.AccessType;
import api.DataTypes.Asset;
import api.DataTypes.AudioFile;
import api.DataTypes.AudioProfile;
import api.DataTypes.BonusAsset;
import api.DataTypes.BonusAssetType;
import api.DataTypes.ClosedCaption;
import api.DataTypes.CommonSense;
import api.DataTypes.ContentGridItem;
import api.DataTypes.ContentItem;
import api.DataTypes.DRMProvider;
import api.DataTypes.FileDownloadInfo;
import api.DataTypes.FileProfile;
import api.DataTypes.NameAndValue;
import api.DataTypes.Product;
import api.DataTypes.ProductName;
import api.DataTypes.PromotionBadging;
import api.DataTypes.PurchaseTypeFilter;
import api.DataTypes.StreamStatus;
import api.DataTypes.TitleClassification;
import api.DataTypes.TitleWheelOptions;
import api.DataTypes.VideoFormat;
import api.DataTypes.WatchStatus;
import api.DataTypes.enumMediaProfile;

import content.MediaManager.DownloadItems.DownloadState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import services.LocalContentItem;

public class LocalContentTable {
	/**
	 * Shared by every instance through getRatingSystem. While it is empty, getRating skips the
	 * MetaValues lookup and falls back to MPAARating.
	 */
	private static String sRatingSystem = "";
	/**
	 * Opens "downloads.db" at schema version 2. Fresh installs get every column from onCreate,
	 * while version-1 databases gain the rental columns in onUpgrade.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "downloads.db", null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// The rental columns are created here directly, so a new database never goes
				// through onUpgrade. Any failure is only printed, and the helper still returns
				// without the table.
				db.execSQL("CREATE TABLE LocalContents (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
								+ " pass_id INTEGER, title_id INTEGER NOT NULL, title_name TEXT NOT NULL, boxart_prefix TEXT NOT NULL, datas BLOB NOT NULL, download_order INTEGER, "
								+ "download_status INTEGER, total_bytes INTEGER, downloaded_bytes INTEGER, rating TEXT NOT NULL, license_received INTEGER, "
								+ "ISRENTAL INTEGER NOT NULL DEFAULT 0, "
								+ "HASBEENWATCHED INTEGER NOT NULL DEFAULT 0, "
								+ "RENTALEXPIREON TEXT" + ");");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			System.out.println("---------------------------------------DB UPDATING!!!!!!!!!!!!!!!!!!!!! OLDVERSION: " + oldVersion + " NEWVERSION: " + newVersion);
			String upgradeQuery = "ALTER TABLE LocalContents ADD COLUMN ISRENTAL INTEGER NOT NULL DEFAULT 0";
			String upgradeQuery2 = "ALTER TABLE LocalContents ADD COLUMN HASBEENWATCHED INTEGER NOT NULL DEFAULT 0";
			String upgradeQuery3 = "ALTER TABLE LocalContents ADD COLUMN RENTALEXPIREON INTEGER NOT NULL DEFAULT 0";
			// Each ALTER runs in its own try block, so a column that already exists only fails its
			// own statement and does not stop the other two from being added.
			if (newVersion > oldVersion) {
				try {
					db.execSQL(upgradeQuery);
				} catch (Exception e) {
				}
				try {
					db.execSQL(upgradeQuery2);
				} catch (Exception e) {
				}
				try {
					db.execSQL(upgradeQuery3);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Every public method opens its database through this helper. Only insertContentItem and
	 * updateRentalStatus close the handle afterwards.
	 */
	private DatabaseHelper mDbHelper;
	public LocalContentTable(Context context) {
		mDbHelper = new DatabaseHelper(context);
	}

	public static String getRatingSystem() {
		return sRatingSystem;
	}

	/**
	 * The first non-empty KeyValue whose KeyName equals the rating system wins. If none is found,
	 * the US MPAARating is used, and it is mapped to a Canadian code when the system is
	 * "CHVRSRating". The result is what insertContentItem stores in the rating column that
	 * queryAll filters on.
	 */
	public String getRating(ContentItem aItem) {
		//prefer the rating stored in MetaValues under the rating system's key
		String ratingSystem = getRatingSystem();
		String rating = null;
		if (ratingSystem.length() > 0)
		{
			for(Object obj: aItem.MetaValues)
			{
				NameAndValue pair = (NameAndValue)obj;
				if(pair.KeyName.equals(ratingSystem)){
					rating = pair.KeyValue;
					// An empty or null value for the matching key does not stop the search, so a
					// later pair with the same key can still supply the rating.
					if (rating != null && rating.equals("")==false) return rating;
				}
			}
		}
		if (ratingSystem.equalsIgnoreCase("CHVRSRating")==true){
			rating = getCARatingFromUSRating(aItem.MPAARating);
		} else {
			rating = aItem.MPAARating;
		}
		return rating;
	}

	/**
	 * Maps a US rating string to its Canadian code by exact, case-sensitive match. For example,
	 * "PG13" gives "14A" and "TVY7" gives "C8". A null, empty or unlisted input such as "pg13"
	 * returns null.
	 */
	public String getCARatingFromUSRating(String usRating)
	{
		String canRating = null;
		if(usRating!=null && usRating.equals("")==false)
		{	//We have a US Rating
			if(usRating.equals("G"))
			{	//G --> G
				canRating = "G";
			}
			else if(usRating.equals("NC17"))
			{	//NC17 --> 18A
				canRating = "18A";
			}
			else if(usRating.equals("NR"))
			{	//NR --> NR
				canRating = "NR";
			}
			else if(usRating.equals("PG"))
			{	//PG --> PG
				canRating = "PG";
			}
			else if(usRating.equals("PG13"))
			{	//PG13 --> 14A
				canRating = "14A";
			}
			else if(usRating.equals("R"))
			{	//R --> R
				canRating = "R";
			}
			else if(usRating.equals("X"))
			{	//X --> NR
				canRating = "NR";
			}
			else if(usRating.equals("TV14"))
			{	//TV14 --> 14+
				canRating = "14+";
			}
			else if(usRating.equals("TVG"))
			{	//TVG --> G
				canRating = "G";
			}
			else if(usRating.equals("TVMA"))
			{	//TVMA --> 18+
				canRating = "18+";
			}
			else if(usRating.equals("TVY"))
			{	//TVY --> C
				canRating = "C";
			}
			else if(usRating.equals("TVY7"))
			{	//TVY7 --> C8
				canRating = "C8";
			}
			else if(usRating.equals("TVPG"))
			{	//TVPG --> PG
				canRating = "PG";
			}
		}
		return canRating;
	}

	/**
	 * Returns -2 if the pass is already stored and -3 if the title is, checking the pass first.
	 * Otherwise it returns the result of insertContentItem: the new row id, or -1 when
	 * serialization fails.
	 */
	public long insert(ContentItem item) {
		if (passExists(item.PassID))
			return -2;
		if (titleExists(item.TitleID))
			return -3;
		return insertContentItem(item);
	}

	/**
	 * Builds the whole row and starts it as Queued at the back of the queue. Serialization happens
	 * before the insert, so a ContentItem that cannot be written never creates a row.
	 */
	private long insertContentItem(ContentItem item) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("pass_id", item.PassID);
		cv.put("title_id", item.TitleID);
		cv.put("title_name", item.Name);
		cv.put("boxart_prefix", item.BoxartPrefix);
		// The rating is fixed at insert time from the current rating system, so changing the
		// system later does not change the rating of stored rows.
		cv.put("rating", getRating(item));

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			// The entire ContentItem is Java-serialized into the datas column. query must later be
			// able to load its class, or convertOldContentItemToNew must handle it.
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(item);
			oos.flush();
			cv.put("datas", bos.toByteArray());
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		// Example: with stored orders 1, 2 and 3, the new row gets 4. getMaxDownloadOrder starts
		// from 0, so the first row on an empty table is meant to get 1.
		cv.put("download_order", getMaxDownloadOrder() + 1);
		// The status is stored as the enum ordinal. Reordering DownloadState constants would
		// change the meaning of every stored row and of the where clauses built below.
		cv.put("download_status", DownloadState.Queued.ordinal());
		cv.put("total_bytes", -1);
		cv.put("downloaded_bytes", -1);
		cv.put("license_received", 0);

		// db.insert returns the new row id, or -1 if SQLite rejects the row.
		long returnval = db.insert("LocalContents", null, cv);
		try {
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return returnval;
	}

	/**
	 * Sets the rental and watched flags on the row with this pass id and returns the number of
	 * rows updated. pass_id is written back with its own value, so it does not change.
	 */
	public int updateRentalStatus(int passID, boolean _isRental, boolean _hasBeenWatched, String expiresOn) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("pass_id", passID);
		cv.put("ISRENTAL", ((_isRental)?1:0));
		cv.put("HASBEENWATCHED", ((_hasBeenWatched)?1:0));
		Cursor cr = db.rawQuery("SELECT RENTALEXPIREON FROM LocalContents WHERE pass_id = '" + passID + "'", null);
		if(cr.moveToFirst()){
			// The expiry is only written when the stored value is null, blank or "0", where "0" is
			// the default onUpgrade gives upgraded rows. Once a real expiry is stored, later calls
			// keep it.
			if (cr.getString(cr.getColumnIndex("RENTALEXPIREON")) == null || cr.getString(cr.getColumnIndex("RENTALEXPIREON")).trim().equals("") || cr.getString(cr.getColumnIndex("RENTALEXPIREON")).trim().equals("0")) {
				cv.put("RENTALEXPIREON", expiresOn);
			}
		}
		cr.close();

		int returnval = db.update("LocalContents", cv, "pass_id = '" + passID + "'", null);
		try {
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return returnval;
	}

	/**
	 * Returns the stored RENTALEXPIREON text for the first row with this pass id. It returns null
	 * when no row matches or the column is SQL NULL.
	 */
	public String getRentalExpirationTime(int passID) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cr = db.rawQuery("SELECT RENTALEXPIREON FROM LocalContents WHERE pass_id = '" + passID + "'", null);
		if(cr.moveToFirst()){
			if (!cr.isNull(cr.getColumnIndex("RENTALEXPIREON"))) {
				return cr.getString(cr.getColumnIndex("RENTALEXPIREON"));
			}
		}
		return null;
	}

	/**
	 * Deletes every row matching the raw clause and returns the count. An SQLException is printed
	 * and reported as 0 deleted rows.
	 */
	private int delete(String whereClause) {
		int delete = 0;

		try {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();

			delete = db.delete("LocalContents", whereClause, null /* whereArgs */);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return delete;
	}

	public int delete(int passId) {
		// Builds a clause such as "pass_id = 42". The id is an int, so nothing but digits and a
		// sign reaches the SQL.
		return delete("pass_id" + " = " + Integer.toString(passId));
	}

	/**
	 * Reads only the first matching row. It returns null when nothing matches or the blob cannot
	 * be read or its class cannot be found.
	 */
	private LocalContentItem query(String whereClause) {
		LocalContentItem cItem = null;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String[] projection = { "_id", "datas", "download_order", "download_status", "total_bytes", "downloaded_bytes", "license_received", "ISRENTAL", "HASBEENWATCHED", "RENTALEXPIREON" };

		// The projection order matters, because the reads below use positions 2 to 6
		// (download_order through license_received) instead of looking the columns up by name.
		Cursor cursor = db.query("LocalContents", projection, whereClause, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cItem = new LocalContentItem();

				try {
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(cursor.getColumnIndex("datas"))));
					Object tmp = in.readObject();
					// Blobs whose class name contains "com.zalroren" were written with the older
					// ContentItem type and are copied field by field into the current one.
					if(tmp.getClass().getName().contains("com.zalroren")){
						// convertOldContentItemToNew copies the older type's fields into a new
						// ContentItem, so mContent always holds the current class.
						cItem.mContent = convertOldContentItemToNew(tmp);
					} else {
						cItem.mContent = (ContentItem)tmp;
					}
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					return null;
				} catch (Error e) {
					e.printStackTrace();
				}

				cItem.mDownloadOrder = cursor.getInt(2);
				cItem.mDownloadState = cursor.getInt(3);
				cItem.mTotalBytes = cursor.getLong(4);
				cItem.mDownloadedBytes = cursor.getLong(5);
				// Only the stored value 1 counts as true, and any other integer reads as false.
				// The two rental flags below follow the same rule.
				cItem.mLicenseReceived = cursor.getInt(6) == 1 ? true : false;

				cItem.isRental = cursor.getInt(cursor.getColumnIndex("ISRENTAL")) == 1 ? true : false;
				cItem.hasBeenWatched = cursor.getInt(cursor.getColumnIndex("HASBEENWATCHED")) == 1 ? true : false;

				// The expiry is left unassigned when the column is SQL NULL. On upgraded databases
				// the column defaults to 0, and that value is read as "0".
				if (!cursor.isNull(cursor.getColumnIndex("RENTALEXPIREON"))) {
					cItem.expireOnDate = cursor.getString(cursor.getColumnIndex("RENTALEXPIREON"));
				}
			}

			cursor.close();
		}

		return cItem;
	}

	public LocalContentItem query(int passId) {
		return query("pass_id=" + passId);
	}

	/**
	 * Looks the row up by title_id. insert rejects a second row with the same title, so at most
	 * one row is expected.
	 */
	public LocalContentItem queryTitle(int mTitleId) {
		return query("title_id=" + mTitleId);
	}

	/**
	 * Any row with this pass id makes it true. insert relies on this check to return -2.
	 */
	public boolean passExists(int passId) {
		boolean result = false;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		Cursor cursor = db.query("LocalContents", null, "pass_id=" + passId, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0)
				result = true;
			cursor.close();
		}
		return result;
	}

	public boolean titleExists(int titleId) {
		boolean result = false;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		Cursor cursor = db.query("LocalContents", null, "title_id=" + titleId, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0)
				result = true;
			cursor.close();
		}
		return result;
	}

	/**
	 * Example: if rows have orders 3 (DownloadComplete), 5 (Queued) and 7 (Paused),
	 * getMinDownloadOrder gives 5, and this returns the order-5 row.
	 */
	public LocalContentItem queryFirstDownload() {
		int minDownloadOrder = getMinDownloadOrder();
		// getMinDownloadOrder returns Integer.MIN_VALUE only when its cursor has no first row, and
		// that is treated as an empty queue.
		if (minDownloadOrder == Integer.MIN_VALUE)
			return null;

		// The status test repeats the filter from getMinDownloadOrder, so a completed row that
		// shares the same order number is not chosen.
		String whereClause = "download_order=" + minDownloadOrder + " and download_status <> " + DownloadState.DownloadComplete.ordinal();

		return query(whereClause);
	}

	/**
	 * The aggregate ignores completed rows, so finished downloads never hold the head of the
	 * queue.
	 */
	public int getMinDownloadOrder() {
		int min = Integer.MIN_VALUE;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String sql = "select min(download_order) from LocalContents where download_status <> " + DownloadState.DownloadComplete.ordinal();

		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst())
			min = cursor.getInt(0);

		cursor.close();
		return min;
	}

	/**
	 * The maximum is taken over all rows, completed ones included, so new items always go after
	 * everything already stored.
	 */
	public int getMaxDownloadOrder() {
		int max = 0;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String sql = "select max(download_order) from LocalContents";

		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				max = cursor.getInt(0);
			cursor.close();
		}
		return max;
	}

	/**
	 * Despite the parameter name, rows are matched on pass_id, so callers must pass a pass id.
	 */
	public void updateDownloadOrder(int mTitleId, int order) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("download_order", order);

		db.update("LocalContents", cv, "pass_id=" + mTitleId, null);
	}

	/**
	 * Writes the item's in-memory state, order and byte counts back to the row that matches its
	 * content's PassID. It leaves the license and rental columns alone.
	 */
	public void updateDownloadStatus(LocalContentItem item) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("download_status", item.mDownloadState);
		cv.put("download_order", item.mDownloadOrder);
		cv.put("total_bytes", item.mTotalBytes);
		cv.put("downloaded_bytes", item.mDownloadedBytes);

		db.update("LocalContents", cv, "pass_id=" + item.mContent.PassID, null);
	}

	/**
	 * Returns the pass ids of rows whose rating matches any of the comma-separated values, or of
	 * every row when ratings is null or empty. It returns null, not an empty array, when nothing
	 * matches.
	 */
	public int[] queryAll(String ratings) {
		int[] items = null;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String[] projection = { "pass_id" };

		String whereClause = null;
		String[] whereArgs = null;
		if (ratings != null && ratings.length() > 0) {
			// one bound argument per comma-separated rating
			whereArgs = ratings.split(",", -1);
			// Example: "PG,R" splits into {"PG","R"} and gives "rating in (?,?)". With the -1
			// limit, "PG," keeps a trailing empty string, which matches rows rated "".
			StringBuilder placeholders = new StringBuilder("?");
			for (int p = 1; p < whereArgs.length; p++) {
				placeholders.append(",?");
			}
			whereClause = "rating in (" + placeholders + ")";
		}

		Cursor cursor = db.query("LocalContents", projection, whereClause, whereArgs, null, null, null, null);
		if (cursor != null) {
			// An empty result returns the still-null items instead of allocating a zero-length
			// array.
			if (!cursor.moveToFirst() || cursor.getCount() <= 0) {
				cursor.close();
				return items;
			}
			// The array is sized from the count and filled in cursor order, which has no ORDER BY,
			// so callers must not assume any particular sequence.
			items = new int[cursor.getCount()];
			int i = 0;
			do {
				items[i++] = cursor.getInt(0);
			} while (cursor.moveToNext());

			cursor.close();
		}

		return items;
	}

	/**
	 * Moves every row in a connecting, started, header or progress state to Paused, so no row is
	 * left marked as mid-transfer. Rows in any other state, such as Queued or DownloadComplete,
	 * are left as they are.
	 */
	public void resetDownloadStatus() {

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String whereClause = "download_status"
				+ " in ("
				+ DownloadState.Connecting_ConnectingToServer.ordinal()
				+ ", "
				+ DownloadState.Connecting_Redirecting.ordinal()
				+ ", "
				+ DownloadState.Started.ordinal()
				+ ", "
				+ DownloadState.TargetFilesizeRetrieved.ordinal()
				+ ", "
				+ DownloadState.HeaderComplete.ordinal()
				+ ", "
				+ DownloadState.ProgressUpdate.ordinal() + ")";

		ContentValues cv = new ContentValues();
		cv.put("download_status", DownloadState.Paused.ordinal());

		db.update("LocalContents", cv, whereClause, null);
	}

	/**
	 * Copies an item of the older ContentItem class into the current one field by field. Nested
	 * arrays are rebuilt element by element, and null or empty arrays are left unassigned.
	 */
	private ContentItem convertOldContentItemToNew(Object o){
		com.zalroren.api.DataTypes.ContentItem oldItem = (com.zalroren.api.DataTypes.ContentItem)o;
		ContentItem newItem = new ContentItem();
		// Only BonusType is carried over for each bonus asset, and only when the old type's name
		// equals Trailer regardless of case. Every other bonus type stays at the new object's
		// default.
		if(oldItem.BonusAssets!=null && oldItem.BonusAssets.length>0){
			newItem.BonusAssets = new BonusAsset[oldItem.BonusAssets.length];
			for(int i=0; oldItem.BonusAssets.length>i; i++){
				newItem.BonusAssets[i] = new BonusAsset();
				if(oldItem.BonusAssets[i].BonusType.name().toLowerCase().equals(BonusAssetType.Trailer.name().toLowerCase())){
					newItem.BonusAssets[i].BonusType = BonusAssetType.Trailer;
				}
			}
		}
		newItem.IsBundle = oldItem.IsBundle;
		newItem.ResponseCode = oldItem.ResponseCode;
		if(oldItem.WatchStatus!=null){
			// This enum, like the others below, is converted by ordinal. The old and new enum
			// types must declare their constants in the same order, or the values shift. For
			// example, the third old constant always becomes the third new one.
			newItem.WatchStatus = WatchStatus.values()[oldItem.WatchStatus.ordinal()];
		}
		newItem.Synopsys = oldItem.Synopsys;
		newItem.TitleID = oldItem.TitleID;
		newItem.BuyAvail = oldItem.BuyAvail;
		newItem.IsInBundle = oldItem.IsInBundle;
		newItem.isOwned = oldItem.isOwned;
		if(oldItem.CommonSense!=null){
			newItem.CommonSense = new CommonSense();
			if(oldItem.CommonSense.ContentGrid!=null && oldItem.CommonSense.ContentGrid.length>0){
				newItem.CommonSense.ContentGrid = new ContentGridItem[oldItem.CommonSense.ContentGrid.length];
				int i = 0;
				while(oldItem.CommonSense.ContentGrid.length>i){
					newItem.CommonSense.ContentGrid[i] = new ContentGridItem();
					newItem.CommonSense.ContentGrid[i].Description = oldItem.CommonSense.ContentGrid[i].Description;
					newItem.CommonSense.ContentGrid[i].Name = oldItem.CommonSense.ContentGrid[i].Name;
					newItem.CommonSense.ContentGrid[i].Rating = oldItem.CommonSense.ContentGrid[i].Rating;
					i++;
				}
			}
			newItem.CommonSense.NotForKids = oldItem.CommonSense.NotForKids;
			newItem.CommonSense.OffAge = oldItem.CommonSense.OffAge;
			newItem.CommonSense.OnAge = oldItem.CommonSense.OnAge;
			newItem.CommonSense.ParentsNeedToKnow = oldItem.CommonSense.ParentsNeedToKnow;
			newItem.CommonSense.Rating = oldItem.CommonSense.Rating;
			newItem.CommonSense.Summary = oldItem.CommonSense.Summary;
			newItem.CommonSense.TalkingPoints = oldItem.CommonSense.TalkingPoints;
			newItem.CommonSense.TargetAge = oldItem.CommonSense.TargetAge;
		}
		if(oldItem.AlternateFiles!=null && oldItem.AlternateFiles.length>0){
			newItem.AlternateFiles = new FileDownloadInfo[oldItem.AlternateFiles.length];
			for(int i=0; oldItem.AlternateFiles.length>i; i++){
				newItem.AlternateFiles[i] = new FileDownloadInfo();
				newItem.AlternateFiles[i].AssetID = oldItem.AlternateFiles[i].AssetID;
				newItem.AlternateFiles[i].Bitrate = oldItem.AlternateFiles[i].Bitrate;
				newItem.AlternateFiles[i].CDNID = oldItem.AlternateFiles[i].CDNID;
				newItem.AlternateFiles[i].CustomData = oldItem.AlternateFiles[i].CustomData;
				newItem.AlternateFiles[i].DownloadURL = oldItem.AlternateFiles[i].DownloadURL;
				newItem.AlternateFiles[i].FriendlyFileName = oldItem.AlternateFiles[i].FriendlyFileName;
				if(oldItem.AlternateFiles[i].FileProperties!=null){
					newItem.AlternateFiles[i].FileProperties = new Asset();
					if(oldItem.AlternateFiles[i].FileProperties.AvailableAudioProfiles!=null && oldItem.AlternateFiles[i].FileProperties.AvailableAudioProfiles.length>0){
						newItem.AlternateFiles[i].FileProperties.AvailableAudioProfiles = new AudioFile[oldItem.AlternateFiles[i].FileProperties.AvailableAudioProfiles.length];
						for(int j=0; oldItem.AlternateFiles[i].FileProperties.AvailableAudioProfiles.length>j; j++){
							newItem.AlternateFiles[i].FileProperties.AvailableAudioProfiles[j] = new AudioFile();
							newItem.AlternateFiles[i].FileProperties.AvailableAudioProfiles[j].AssetAudioId = oldItem.AlternateFiles[i].FileProperties.AvailableAudioProfiles[j].AssetAudioId;
							newItem.AlternateFiles[i].FileProperties.AvailableAudioProfiles[j].ContainsVideo = oldItem.AlternateFiles[i].FileProperties.AvailableAudioProfiles[j].ContainsVideo;
							newItem.AlternateFiles[i].FileProperties.AvailableAudioProfiles[j].FileLocation = oldItem.AlternateFiles[i].FileProperties.AvailableAudioProfiles[j].FileLocation;
							newItem.AlternateFiles[i].FileProperties.AvailableAudioProfiles[j].AudioAssetProfile = AudioProfile.values()[oldItem.AlternateFiles[i].FileProperties.AvailableAudioProfiles[j].AudioAssetProfile.ordinal()];
						}
					}
				}
			}
		}
		newItem.DownloadQueueID = oldItem.DownloadQueueID;
		// The primary file's FileProperties is always replaced with a new Asset, and only its
		// audio profiles are copied into it.
		if(oldItem.PrimaryFile!=null){
			newItem.PrimaryFile = new FileDownloadInfo();
			newItem.PrimaryFile.FriendlyFileName = oldItem.PrimaryFile.FriendlyFileName;
			newItem.PrimaryFile.Bitrate = oldItem.PrimaryFile.Bitrate;
			newItem.PrimaryFile.CustomData = oldItem.PrimaryFile.CustomData;
			newItem.PrimaryFile.DownloadURL = oldItem.PrimaryFile.DownloadURL;
			newItem.PrimaryFile.LicenseAcknowledgeURL = oldItem.PrimaryFile.LicenseAcknowledgeURL;
			newItem.PrimaryFile.LicenseURL = oldItem.PrimaryFile.LicenseURL;
			newItem.PrimaryFile.RevocationURL = oldItem.PrimaryFile.RevocationURL;
			newItem.PrimaryFile.FileProperties = new Asset();
			if(oldItem.PrimaryFile.FileProperties.AvailableAudioProfiles!=null && oldItem.PrimaryFile.FileProperties.AvailableAudioProfiles.length>0){
				newItem.PrimaryFile.FileProperties.AvailableAudioProfiles = new AudioFile[oldItem.PrimaryFile.FileProperties.AvailableAudioProfiles.length];
				for(int i=0; oldItem.PrimaryFile.FileProperties.AvailableAudioProfiles.length>i; i++){
					newItem.PrimaryFile.FileProperties.AvailableAudioProfiles[i] = new AudioFile();
					newItem.PrimaryFile.FileProperties.AvailableAudioProfiles[i].FileLocation = oldItem.PrimaryFile.FileProperties.AvailableAudioProfiles[i].FileLocation;
					newItem.PrimaryFile.FileProperties.AvailableAudioProfiles[i].ContainsVideo = oldItem.PrimaryFile.FileProperties.AvailableAudioProfiles[i].ContainsVideo;
					newItem.PrimaryFile.FileProperties.AvailableAudioProfiles[i].AssetAudioId = oldItem.PrimaryFile.FileProperties.AvailableAudioProfiles[i].AssetAudioId;
					newItem.PrimaryFile.FileProperties.AvailableAudioProfiles[i].AudioAssetProfile = AudioProfile.values()[oldItem.PrimaryFile.FileProperties.AvailableAudioProfiles[i].AudioAssetProfile.ordinal()];
				}
			}
		}
		newItem.Actors = oldItem.Actors;
		newItem.ALID = oldItem.ALID;
		if(oldItem.AvailableClosedCaptions!=null && oldItem.AvailableClosedCaptions.length>0){
			newItem.AvailableClosedCaptions = new ClosedCaption[oldItem.AvailableClosedCaptions.length];
			for(int i=0; oldItem.AvailableClosedCaptions.length>i; i++){
				newItem.AvailableClosedCaptions[i] = new ClosedCaption();
				newItem.AvailableClosedCaptions[i].ClosedCaptionAssetLocation = oldItem.AvailableClosedCaptions[i].ClosedCaptionAssetLocation;
				newItem.AvailableClosedCaptions[i].Language = oldItem.AvailableClosedCaptions[i].Language;
				newItem.AvailableClosedCaptions[i].Profile = oldItem.AvailableClosedCaptions[i].Profile;
			}
		}
		if(oldItem.AvailableProducts!=null && oldItem.AvailableProducts.length>0){
			newItem.AvailableProducts = new Product[oldItem.AvailableProducts.length];
			for(int i=0; oldItem.AvailableProducts.length>i; i++){
				newItem.AvailableProducts[i] = new Product();
				// SkuType and PurchaseType are converted by ordinal without null checks, unlike
				// the top-level enums above.
				newItem.AvailableProducts[i].SkuType = ProductName.values()[oldItem.AvailableProducts[i].SkuType.ordinal()];
				newItem.AvailableProducts[i].ExpireDateUTC = oldItem.AvailableProducts[i].ExpireDateUTC;
				newItem.AvailableProducts[i].IsUV = oldItem.AvailableProducts[i].IsUV;
				newItem.AvailableProducts[i].PromoDesc = oldItem.AvailableProducts[i].PromoDesc;
				newItem.AvailableProducts[i].Price = oldItem.AvailableProducts[i].Price;
				newItem.AvailableProducts[i].PurchaseType = PurchaseTypeFilter.values()[oldItem.AvailableProducts[i].PurchaseType.ordinal()];
				newItem.AvailableProducts[i].RentalPeriod = oldItem.AvailableProducts[i].RentalPeriod;
				newItem.AvailableProducts[i].SkuID = oldItem.AvailableProducts[i].SkuID;
				newItem.AvailableProducts[i].PromoText = oldItem.AvailableProducts[i].PromoText;
				if(oldItem.AvailableProducts[i].PromotionBadgings!=null && oldItem.AvailableProducts[i].PromotionBadgings.length>0){
					newItem.AvailableProducts[i].PromotionBadgings = new PromotionBadging[oldItem.AvailableProducts[i].PromotionBadgings.length];
					for(int d=0; oldItem.AvailableProducts[i].PromotionBadgings.length>d; d++){
						newItem.AvailableProducts[i].PromotionBadgings[d] = new PromotionBadging();
						newItem.AvailableProducts[i].PromotionBadgings[d].BadgingDescription = oldItem.AvailableProducts[i].PromotionBadgings[d].BadgingDescription;
						newItem.AvailableProducts[i].PromotionBadgings[d].BadgingType = oldItem.AvailableProducts[i].PromotionBadgings[d].BadgingType;
					}
				}
				if(oldItem.AvailableProducts[i].AvailableAssets!=null && oldItem.AvailableProducts[i].AvailableAssets.length>0){
					newItem.AvailableProducts[i].AvailableAssets = new Asset[oldItem.AvailableProducts[i].AvailableAssets.length];
					for(int j=0; oldItem.AvailableProducts[i].AvailableAssets.length>j; j++){
						newItem.AvailableProducts[i].AvailableAssets[j] = new Asset();
						// All four asset enums are mapped by position, so an extra or reordered
						// constant in either version changes the stored format, access type, DRM
						// provider or profile.
						newItem.AvailableProducts[i].AvailableAssets[j].File_VideoFormat = VideoFormat.values()[oldItem.AvailableProducts[i].AvailableAssets[j].File_VideoFormat.ordinal()];
						newItem.AvailableProducts[i].AvailableAssets[j].File_AccessType = AccessType.values()[oldItem.AvailableProducts[i].AvailableAssets[j].File_AccessType.ordinal()];
						newItem.AvailableProducts[i].AvailableAssets[j].File_DRMProvider = DRMProvider.values()[oldItem.AvailableProducts[i].AvailableAssets[j].File_DRMProvider.ordinal()];
						newItem.AvailableProducts[i].AvailableAssets[j].File_FileProfile = FileProfile.values()[oldItem.AvailableProducts[i].AvailableAssets[j].File_FileProfile.ordinal()];
						if(oldItem.AvailableProducts[i].AvailableAssets[j].AvailableAudioProfiles!=null && oldItem.AvailableProducts[i].AvailableAssets[j].AvailableAudioProfiles.length>0){
							newItem.AvailableProducts[i].AvailableAssets[j].AvailableAudioProfiles = new AudioFile[oldItem.AvailableProducts[i].AvailableAssets[j].AvailableAudioProfiles.length];
							for(int k=0; oldItem.AvailableProducts[i].AvailableAssets[j].AvailableAudioProfiles.length>k; k++){
								newItem.AvailableProducts[i].AvailableAssets[j].AvailableAudioProfiles[k] = new AudioFile();
								newItem.AvailableProducts[i].AvailableAssets[j].AvailableAudioProfiles[k].AudioAssetProfile = AudioProfile.values()[oldItem.AvailableProducts[i].AvailableAssets[j].AvailableAudioProfiles[k].AudioAssetProfile.ordinal()];
								newItem.AvailableProducts[i].AvailableAssets[j].AvailableAudioProfiles[k].AssetAudioId = oldItem.AvailableProducts[i].AvailableAssets[j].AvailableAudioProfiles[k].AssetAudioId;
								newItem.AvailableProducts[i].AvailableAssets[j].AvailableAudioProfiles[k].ContainsVideo = oldItem.AvailableProducts[i].AvailableAssets[j].AvailableAudioProfiles[k].ContainsVideo;
								newItem.AvailableProducts[i].AvailableAssets[j].AvailableAudioProfiles[k].FileLocation = oldItem.AvailableProducts[i].AvailableAssets[j].AvailableAudioProfiles[k].FileLocation;
							}
						}
					}
				}
			}
		}
		newItem.BoxartPrefix = oldItem.BoxartPrefix;
		newItem.BuyPrice = oldItem.BuyPrice;
		newItem.RentPrice = oldItem.RentPrice;
		newItem.ReleaseYear = oldItem.ReleaseYear;
		newItem.CanadianRating = oldItem.CanadianRating;
		if(oldItem.MetaValues!=null && oldItem.MetaValues.length>0){
			newItem.MetaValues = new NameAndValue[oldItem.MetaValues.length];
			int index = 0;
			// The loop condition stays true while the array is non-empty. The loop ends when index
			// reaches the array length, which raises ArrayIndexOutOfBoundsException and is caught
			// below. Example: three pairs copy indexes 0 to 2, and index 3 breaks out.
			while(newItem.MetaValues.length>0){
				try {
					if(index>=0){
						newItem.MetaValues[index] = new NameAndValue();
						newItem.MetaValues[index].KeyName = oldItem.MetaValues[index].KeyName;
						newItem.MetaValues[index].KeyValue = oldItem.MetaValues[index].KeyValue;
					}
				} catch (ArrayIndexOutOfBoundsException ex) {
					ex.printStackTrace();
					break; //terminate the loop
				}
				index++;
			}
		}
		newItem.ContentID = oldItem.ContentID;
		newItem.RightsTokenID = oldItem.RightsTokenID;
		newItem.Copyright = oldItem.Copyright;
		newItem.DateExpired = oldItem.DateExpired;
		newItem.DatePurchased = oldItem.DatePurchased;
		newItem.DiscreteMediaRemaining = oldItem.DiscreteMediaRemaining;
		newItem.Directors = oldItem.Directors;
		newItem.ExpirationMessage = oldItem.ExpirationMessage;
		newItem.HasPromo = oldItem.HasPromo;
		newItem.IsPassUV = oldItem.IsPassUV;
		newItem.MPAARating = oldItem.MPAARating;
		newItem.Name = oldItem.Name;
		newItem.ParentBundleTitleID = oldItem.ParentBundleTitleID;
		newItem.PassID = oldItem.PassID;
		newItem.RatingReason = oldItem.RatingReason;
		newItem.SeasonTitleID = oldItem.SeasonTitleID;
		newItem.ShortSynopsis = oldItem.ShortSynopsis;
		newItem.ShowTitleID = oldItem.ShowTitleID;
		newItem.StoreLogoUrl = oldItem.StoreLogoUrl;
		newItem.StoreName = oldItem.StoreName;
		if(oldItem.StreamPlayStatus!=null){
			newItem.StreamPlayStatus = StreamStatus.values()[oldItem.StreamPlayStatus.ordinal()];
		}
		newItem.StreamStartTimeSeconds = oldItem.StreamStartTimeSeconds;
		if(oldItem.TitleType!=null){
			newItem.TitleType = TitleClassification.values()[oldItem.TitleType.ordinal()];
		}
		if(oldItem.UVMediaProfile!=null){
			newItem.UVMediaProfile = enumMediaProfile.values()[oldItem.UVMediaProfile.ordinal()];
		}
		if(oldItem.WatchStatus!=null){
			newItem.WatchStatus = WatchStatus.values()[oldItem.WatchStatus.ordinal()];
		}
		if(oldItem.WheelItems!=null && oldItem.WheelItems.length>0){
			newItem.WheelItems = new TitleWheelOptions[oldItem.WheelItems.length];
			for(int i=0; oldItem.WheelItems.length>i; i++){
				// Wheel options are stored as enum values directly, so each one is remapped by
				// ordinal.
				newItem.WheelItems[i] = TitleWheelOptions.values()[oldItem.WheelItems[i].ordinal()];
			}
		}
		newItem.Writers = oldItem.Writers;
		// The returned item is what query stores in mContent. Fields not copied above keep the
		// defaults of a new ContentItem.
		return newItem;
	}
}
