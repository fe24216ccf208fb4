package api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The class is used to manager local database about boxart source and  boxart local paths
 */
class FileCache {

	/**
	 * Empty until the first FileCache is constructed, which sets it to the package's Cache
	 * directory on external storage.
	 */
	public static String CACHE_LOCATION = "";
	public static final String[] FILEPATH_PROJECTION = new String[] {
		DatabaseHelper.COLUMN_NAME_SOURCE
	};
	

	/**
	 * Single shared instance. Later initialize calls return it unchanged, whatever cacheName they
	 * pass.
	 */
	private static FileCache mFileCache = null;
	
	private static String BOX_ART_SIZE_DEFAULT = "v2_463";
	/**
	 * SUFFIX_STRING and PREFIX_STRING are built once when the class loads. The reassignments of
	 * BOX_ART_SIZE_DEFAULT in initialize do not change them.
	 */
	public static String SUFFIX_STRING = BOX_ART_SIZE_DEFAULT+".jpg";
	public static final String PREFIX_STRING = "http://cache.media.example/images/boxart/"+BOX_ART_SIZE_DEFAULT+"/";

 	public static FileCache initialize(Context context, String cacheName) {
 		
 		if(mFileCache == null)
 		{
 			mFileCache = new FileCache(context, cacheName);
 			mFileCache.open();
 		}
 		
 		// Runs on every initialize call, even when the instance already exists.
 		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
 			BOX_ART_SIZE_DEFAULT = "137";
 		}
 		else
 		{
 			 // Masking keeps only the screen-size bucket of screenLayout.
 			 switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
 	 		 {
	 	         case Configuration.SCREENLAYOUT_SIZE_SMALL:
	 	        	 BOX_ART_SIZE_DEFAULT = "137";
	 	             break;
	 	         case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	 	        	BOX_ART_SIZE_DEFAULT = "203";
	 	             break;
	 	         case Configuration.SCREENLAYOUT_SIZE_LARGE:
	 	        	BOX_ART_SIZE_DEFAULT = "269";
	 	             break;
	 	         case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	 	        	BOX_ART_SIZE_DEFAULT = "v2_463";
	 	             break;
	 	         default:
	 	        	BOX_ART_SIZE_DEFAULT = "269";
	 	             break;
	 	     }
 		}
 		return mFileCache;
 	}
 	
 	/**
 	 * The box art URL of a prefix, e.g. PREFIX_STRING + "abc" + "v2_463.jpg".
 	 */
 	public String calcCompleteURL(String boxArtPrefix) {
 		StringBuilder buffer = new StringBuilder();
 		buffer.append(PREFIX_STRING).append(boxArtPrefix).append(SUFFIX_STRING);
 		return buffer.toString();
 	}
 	
 	private FileCache(Context ctx, String name)
    {
        mContext = ctx.getApplicationContext();
        CACHE_LOCATION = Environment.getExternalStorageDirectory()+"/"+ctx.getPackageName()+"/Cache/";
        mDbHelper = new DatabaseHelper(mContext, name);
        
        mMap = new ConcurrentHashMap<String, CacheItem>();
    }
 	
 	/**
 	 * Loaded rows get isNew and isUpdated false, so writeToDatabase skips them unless query later
 	 * marks them used.
 	 */
 	private void open() {
        Cursor c = mDbHelper.getReadableDatabase().query(
        		true, DatabaseHelper.TABLE_NAME , null, null, null, null, null, null, null);

        assert (mMap.size() == 0);

        if (c != null)
        {
	        while (c.moveToNext()) {

                int sourceColumn = c.getColumnIndex(DatabaseHelper.COLUMN_NAME_SOURCE);
                int sizeColumn = c.getColumnIndex(DatabaseHelper.COLUMN_NAME_SIZE);
                int timeStampColumn = c.getColumnIndex(DatabaseHelper.COLUMN_NAME_TIME_STAMP);

                String source = c.getString(sourceColumn);
                int size = c.getInt(sizeColumn);
                long timeStamp = c.getLong(timeStampColumn);

                CacheItem item  = new CacheItem();
                item.source = source;
                item.isNew = false;
                item.isUpdated = false;
                item.size = size;
                item.timeStamp = timeStamp;

            	mMap.put(source, item);
            }
        }

        c.close();
    }

 	 /**
     * Write data in cache to table
     */
    public void writeToDatabase() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        Iterator<String> iter = mMap.keySet().iterator();
        
        while (iter.hasNext())
        {
            String key = iter.next();

            CacheItem item = mMap.get(key);
            iter.remove();
            
            // Not-found markers live only in memory and are never persisted.
            if (item.notFoundOnServer) continue;
            
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.COLUMN_NAME_SOURCE, item.source);
            values.put(DatabaseHelper.COLUMN_NAME_SIZE, item.size);
            values.put(DatabaseHelper.COLUMN_NAME_TIME_STAMP, item.timeStamp);

            // Writes when exactly one flag is set. add produces (true, false), query produces
            // (false, true), and untouched loaded rows are (false, false) and skipped.
            // CONFLICT_REPLACE covers both inserts and updates.
            if (item.isNew ^ item.isUpdated)
            {
            	db.insertWithOnConflict(DatabaseHelper.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }

       mMap.clear();

       // SQLiteOpenHelper reopens the database on the next getReadableDatabase, which limitSize
       // relies on.
       mDbHelper.close();
    }
    
    /**
     * Write the cache data when close cache
     */
    public void close() {
        /*
         * 1. close the cache in database 
         * 2.Limit the file cache size when close FileCache
         */
        writeToDatabase();
        // Flushing first lets limitSize's SQL see current sizes and timestamps.
        limitSize();
    }

    /**
     * Determine whether the cache includes the requested boxart
     * @param request
     * @return true if cache contains the boxart, or else false.
     */
    public boolean isCached(BoxartCache.BoxartRequest request) {
    	String source;
        if(request.mIsFullurl){
        	source = getBoxartName(request.mPrefix);
        }else{
        	source = calcRelativeThumbnailURL(request.mPrefix);
        }
        
    	boolean isCached = false;
    	// With the source in memory, the answer comes from the map alone. Otherwise, for
    	// example after close, it falls back to checking for the file on disk.
    	if(mMap.containsKey(source)){
    		if (mMap.containsKey(source)) {
        		CacheItem item = mMap.get(source);
        		// Size stays 0 until the download stream closes. Not-found items count as cached,
        		// so they are not requested again.
        		if (item.size > 0 || item.notFoundOnServer) isCached = true;
        	}
    	}else{
            File cacheFile = new File(CACHE_LOCATION+source);
            if (cacheFile.exists())
            	isCached=true;
    	}
    	return isCached;
    }

    /**
     * Add a new item to the cache
     * @param request
     * @return always null
     */
    public synchronized InputStream add(BoxartCache.BoxartRequest request) {
    	InputStream returnValue = null;
        CacheItem item = new CacheItem();
        if(request.mIsFullurl)
        {
        	item.source = getBoxartName(request.mPrefix);
        }else{
        	item.source = calcRelativeThumbnailURL(request.mPrefix);
        }
        item.size = 0;
        item.isNew = true;
        item.isUpdated = false;
        item.timeStamp = getCurrentTimeStamp();
        // Replaces any existing item for the same source, resetting its size to 0.
        mMap.put(item.source, item);

        return returnValue;
    }
    
    /**
     * Add a item to the cache when this item is not found on server
     * @param request
     */
    public void addNotFoundItem(BoxartCache.BoxartRequest request) {
    	CacheItem item = new CacheItem();
    	if(request.mIsFullurl)
        {
            item.source = getBoxartName(request.mPrefix);
        }else{
        	item.source = calcRelativeThumbnailURL(request.mPrefix);
        }
	    item.size = 0;
	    item.isNew = true;
	    item.isUpdated = false;
	    item.timeStamp = getCurrentTimeStamp();
	    item.notFoundOnServer = true;
	    mMap.put(item.source, item);
    }

    /**
     * Opens an OutputStream to write a new file into a temporary ".bak" file
     * @param request
     * @return the stream, or null if the file could not be created
     */
    public synchronized OutputStream openOutputStream(BoxartCache.BoxartRequest request) 
    {
    	String source;
        if(request.mIsFullurl)
        {
        	source = getBoxartName(request.mPrefix);
        }else{
        	source = calcRelativeThumbnailURL(request.mPrefix);
        }
        
    	OutputStream outputStream = null;

    	File cacheFileDir = new File(CACHE_LOCATION);
    	if(!cacheFileDir.exists())
    	{
    		cacheFileDir.mkdirs();
    	}
    	try {
    		// A .nomedia file in the package directory tells the Android media scanner not to
    		// index the images. Its content does not matter.
    		File noMediaFile = new File(Environment.getExternalStorageDirectory()+"/"+mContext.getPackageName()+"/.nomedia");
    		if(!noMediaFile.exists())
    		{
	    		FileOutputStream fos = new FileOutputStream(noMediaFile);
				fos.write(1);
				fos.close();
    		}
		} catch (IOException e1) {

		}
    	// Only getName is used, so the temporary file is CACHE_LOCATION plus the last path segment
    	// of source plus ".bak".
    	File bakCacheFile = new File(source+".bak");
        File cacheFile = new File(CACHE_LOCATION+bakCacheFile.getName());
    	try {
			outputStream = new CacheOutputStream(source, new FileOutputStream(cacheFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

    	return outputStream;
    }
    
    /**
     * If image download is successful, and image is saved into the cache then rename it.
     * @param request
     */
    public void OutputStreamSuccess(BoxartCache.BoxartRequest request) 
    {
    	String source ;
        if(request.mIsFullurl)
        {
        	source = getBoxartName(request.mPrefix);
        }else{
        	source = calcRelativeThumbnailURL(request.mPrefix);
        }
        File bakCacheFile = new File(source+".bak");
        File cacheFileBak = new File(CACHE_LOCATION+bakCacheFile.getName());
    	
    	File suffixCacheFile = new File(source);
        File cacheFile = new File(CACHE_LOCATION+suffixCacheFile.getName());
    	// The rename result is not checked. Afterwards the file sits at the final name that query
    	// and isCached look for.
    	cacheFileBak.renameTo(cacheFile);
    }
            

    /**
     * If image download fails, delete the temporary file and drop the item from the cache.
     * @param request
     */
    public void OutputStreamFail(BoxartCache.BoxartRequest request) 
    {
    	String source ;
        if(request.mIsFullurl)
        {
        	source = getBoxartName(request.mPrefix);
        }else{
        	source = calcRelativeThumbnailURL(request.mPrefix);
        }
        File bakCacheFile = new File(source+".bak");
        File cacheFileBak = new File(CACHE_LOCATION+bakCacheFile.getName());
        cacheFileBak.delete();
    	// Dropping the item makes isCached check for the file on disk again.
    	mMap.remove(source);
    }

    /**
     * get boxart's source.
     * @param boxartURL
     * @return the last path segment of the url with the suffix appended
     */
    public String getBoxartName(String boxartURL){
    	String strReturn = "";
    	String[] boxartNamelist = boxartURL.split("/");
    	int boxartNamelistCount = boxartNamelist.length;
    	if(boxartNamelistCount > 0){
    		strReturn = boxartNamelist[boxartNamelistCount-1]+SUFFIX_STRING;
    	}
    	return strReturn;
    }  
    
    /**
     * Opens the cached file of the requested boxart
     * @param request
     * @return An input stream that can be used to read the file's content, or null if the file does not exist.
     */
    public InputStream openInputStream(BoxartCache.BoxartRequest request) {        
        InputStream inputStream = null;
        
        try
        {
            // query always returns a path and also marks the item as used.
            String path = query(request);
            if (path != null && path.length() != 0)
            {
            	File file = new File(path);
            	if(file.exists()){
            		inputStream = new FileInputStream(file);
            	}
            }
            else
            {
            	inputStream = null;
            }
            
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        
        return inputStream;
    }

    /**
     * Returns a file path for the location of a specified item.
     * @param sourceName
     * @return
     */
    public String getCacheLocation(String sourceName)
    {
        return CACHE_LOCATION + sourceName;
    }
    
    /**
     * Returns the file path for the requested boxart and marks its cache item as used
     * @param request
     */
    private String query(BoxartCache.BoxartRequest request) {
    	String source;
        if(request.mIsFullurl)
        {
        	source = getBoxartName(request.mPrefix);
        }else{
        	source = calcRelativeThumbnailURL(request.mPrefix);
        }
        
    	CacheItem item = mMap.get(source);

    	// Not-found items are left untouched, so writeToDatabase still skips them.
    	if (item != null && !item.notFoundOnServer)
        {
            item.isNew = false;
            item.isUpdated = true;
            item.timeStamp = getCurrentTimeStamp();

        }

        return getCacheLocation(source);
    }

    private String calcRelativeThumbnailURL(String prefix) {
        // For example, prefix "abc" gives "abcv2_463.jpg".
        return prefix + SUFFIX_STRING;
    }

    private long getCurrentTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * Limit data table and cache size
     */
    private void limitSize() {
    	LimitSizeThread lst = new LimitSizeThread();
    	lst.limitSize();
    }

    /**
     * Runs on the calling thread. It does not start a thread.
     */
    private class LimitSizeThread{
    	//Date format, identify the date format we want to get
    	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    	//Get the last time to perform the limit the data operation
    	private String lastLimitTimeStr = getPreferences().getString(LIMIT_SIZE_TIME, "");

    	public LimitSizeThread(){
    		//If this operation is execute the first time
    		if(lastLimitTimeStr.length() == 0){
    			Date checkDate = new Date();
    			editLimitTime(checkDate);
    		}
    	}

    	public void limitSize(){
    		try {
    			Date currentTime = sdf.parse(sdf.format(new Date()));
    			Date lastLimitDate = sdf.parse(lastLimitTimeStr);

    			// Whole days by integer division. For example, 30 hours gives 1 and 23 hours gives
    			// 0.
    			long between = (currentTime.getTime() - lastLimitDate.getTime())/(24 * 60 * 60 * 1000);

    			//We want execute limit operating every day.
    			if(between >= 1){
    				//Limit the data number and cache size of each day 
    				limitOutofMaxSize();

    				//Delete the expired data
    				limitExpiredData();
    				// Saved only after a cleanup, so the one-day gap counts from the previous
    				// cleanup.
    				editLimitTime(currentTime);
    			}
    		} catch (ParseException e) {
    			e.printStackTrace();
    		}
    	}

    	/**
    	 * Delete time expired of the data
    	 */
    	private void limitExpiredData(){
    		//Get expired time, current datum plane time subtract the expired time is expired time
    		Date today = new Date();
			Timestamp ts = new Timestamp(today.getTime());//get current time
			// Rows whose TS is at or before now minus 889,032,704 ms (about 10.3 days) are
			// removed.
			long distanceTime = ts.getTime() - 889032704L; 

			String whereString = DatabaseHelper.COLUMN_NAME_TIME_STAMP+" <= " + distanceTime;

			//Defines a cursor to store query results from a query
			Cursor c = null;

			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			// The query and the row deletes share one transaction. File deletions on disk are not
			// undone if it does not commit.
			db.beginTransaction();
			try {
				c = db.query(DatabaseHelper.TABLE_NAME, FILEPATH_PROJECTION, whereString, null, null, null, null);
				deleteFilesByCursor(c, db);
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
    	}



    	/**
    	 * The size of the file cache requirements in different dates in a file not to exceed a maximum value
    	 */
    	private void limitOutofMaxSize(){
    		//Defines a cursor to store query results from a query
    		Cursor c = null;
    		// 1024 * 1024 * 25 / 2 = 13,107,200 bytes.
    		long maxLimit = 1024*1024*25/2;
    		SQLiteDatabase db = mDbHelper.getReadableDatabase();
    		db.beginTransaction();
    		try{
    			SQLiteStatement sql = db.compileStatement("SELECT SUM(Size) FROM "+DatabaseHelper.TABLE_NAME); 

    			// Sums Size over every row in the table.
    			long dayCacheSize = sql.simpleQueryForLong(); 
    			sql.close();

    			if(dayCacheSize > maxLimit){
    				//Delete the oldest tenth of the cached files
    				c = db.rawQuery("SELECT Source FROM " + DatabaseHelper.TABLE_NAME + " ORDER BY TS ASC LIMIT (SELECT count(*) FROM "+DatabaseHelper.TABLE_NAME+")/10", null);
    				deleteFilesByCursor(c, db);
				}
    			db.setTransactionSuccessful();
    		}finally{
    			db.endTransaction();
    		}
    	}

    	/**
    	 * According to cursor, find out file name, and delete the file in local.
    	 * Also deletes the entry from the cache table.
    	 */
    	private synchronized void deleteFilesByCursor(Cursor c, SQLiteDatabase db){
    		while(c.moveToNext()) {
    			try{
    				File f = new File(getCacheLocation(c.getString(0)));
    				if(f.exists()){
    					f.delete();
    				}
    				// Each row has its own try, so a failure on one row does not stop the loop.
    				db.delete(DatabaseHelper.TABLE_NAME, DatabaseHelper.COLUMN_NAME_SOURCE + "=?", new String[] {c.getString(0)});
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    		}
    		c.close();
    	}

    	/**
    	 * Save the current date
    	 * @param date
    	 * @return time of formatting
    	 */
    	private String editLimitTime(Date date){
    		SharedPreferences.Editor editor = getPreferences().edit();
    		editor.putString(LIMIT_SIZE_TIME, sdf.format(date));
    		// commit writes synchronously.
    		editor.commit();
    		return sdf.format(date);
    	}

    	/**
    	 * Get the system preference
    	 */
    	private SharedPreferences getPreferences() {
    		return PreferenceManager.getDefaultSharedPreferences(mContext);
    	}
    }

    /**
     * An OutputStream that counts the written bytes and records the file size in the cache item when closed.
     */
    private class CacheOutputStream extends OutputStream
    {
        private OutputStream mTarget;
        private String mSource;
        private long mFileSize;
        
        public CacheOutputStream(String source, OutputStream target)
        {
            mTarget = target;
            mSource = source;
        }
        
        @Override
        public void write(byte[] buffer) throws IOException 
        {
        	 mFileSize += buffer.length;
             mTarget.write(buffer, 0,buffer.length);
        }
        
        @Override
        public void write(int oneByte) throws IOException 
        {
        	mFileSize += 1;
            mTarget.write(oneByte);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException 
        {
        	// mFileSize counts exactly the bytes passed to the target file.
        	mFileSize += count;
            mTarget.write(buffer, offset,count);
        }

        @Override
        public void close() throws IOException {
            super.close();
            mTarget.close();
            
            CacheItem item = mMap.get(mSource);
            if(item != null)
            {
            	// Size is recorded only if the item is still in the map. After OutputStreamFail or
            	// a flush, the value is dropped.
            	item.size = mFileSize;
            }
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context, String name) {

            // calls the super constructor, requesting the default cursor factory.
            super(context, name, null, DATABASE_VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        DatabaseHelper.COLUMN_NAME_SOURCE + " TEXT PRIMARY KEY, " +
                        DatabaseHelper.COLUMN_NAME_SIZE + " INTEGER, " +
                        DatabaseHelper.COLUMN_NAME_TIME_STAMP + " LONG);");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        // The database version
        private static final int DATABASE_VERSION = 1;
        public static final String TABLE_NAME = "BoxartCache";
        public static final String COLUMN_NAME_SOURCE = "Source";
        public static final String COLUMN_NAME_TIME_STAMP = "TS";
        public static final String COLUMN_NAME_SIZE = "Size";
    }

    private static class CacheItem
    {
        String source;
        long size;
        long timeStamp;
        /**
         * isNew and isUpdated together decide whether writeToDatabase stores the item.
         */
        boolean isNew;
        boolean isUpdated;
        boolean notFoundOnServer = false;
    }

    private final static String LIMIT_SIZE_TIME = "LimitSize_Time";

    private DatabaseHelper mDbHelper;

    private Context mContext;
    
    /**
     * Keyed by source, the file name under CACHE_LOCATION.
     */
    public ConcurrentHashMap<String, CacheItem> mMap;

}
