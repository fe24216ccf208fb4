/*
 * Keeps serialized streams as blobs in a SQLite table keyed by entry id, with an in-memory map of
 * each entry's size and last-use timestamp. open must run first: it creates the helper, loads
 * every row into the map and sums their sizes into mTotalStreamSize. Writes go through
 * CacheOutputStream, whose close inserts a new row and may trigger limitSize. Reads go through
 * openInputStream, which writes the refreshed timestamp to the table at once. close runs
 * updateDatabase, which writes pending timestamps for flagged entries and empties the map.
 */
package api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is used to manage the local cache, it contains stream file data and the timestamp information of the cache stream file
 */
class DatabaseCache
{
    //Cursor query data fields
   	public static final String[] DATA_PROJECTION = new String[] {
   		DatabaseHelper.COLUMN_NAME_DATA
   	};

    //the cache item count which is updated count
    private AtomicInteger mAtomicCacheCount = new AtomicInteger(0);

    //Current stream cache size
    private int mTotalStreamSize = 0;

    /**
     * In-memory record of one table row, without its blob; mMap holds one per entry id.
     */
    private static class CacheItem
    {
        String entryId;
        int streamSize;
        long streamTS;
        /**
         * Set when a stream is closed for an id already in the map; updateDatabase writes back
         * only the timestamps of flagged items.
         */
        boolean shouldUpdate = false;
    }

    /**
     * Open the cache database connection and load the entries stored in the cache database
     * @param name
     *            cache database name
     * @throws android.database.SQLException
     *            if the database cannot be opened
     */
    public void open(String name) throws SQLException {
    	// mDbHelper is assigned only here, so every other method that touches the database needs
    	// open to have run first.
    	mDbHelper = new DatabaseHelper(mCtx, name);

    	//Query all the entries stored in the streams table
        Cursor c = mDbHelper.getReadableDatabase().query(
        		true, DatabaseHelper.TABLE_NAME , null, null, null, null, null, null, null);

        assert (mMap.size() == 0);

        if (c != null)
        {
	        while (c.moveToNext()) {
	        	
	        	//Read the entry information from cursor
                int entryIdColumn = c.getColumnIndex(DatabaseHelper.COLUMN_NAME_ENTRY_ID);
                int streamSizeColumn = c.getColumnIndex(DatabaseHelper.COLUMN_NAME_STREAM_SIZE);
                int streamTSColumn = c.getColumnIndex(DatabaseHelper.COLUMN_NAME_STREAM_TS);
                
                String entryId = c.getString(entryIdColumn);
                int streamSize = c.getInt(streamSizeColumn);
                long streamTS = c.getLong(streamTSColumn);

                //Added the entry information in mMap
                CacheItem item  = new CacheItem();
                item.entryId = entryId;
                item.streamSize = streamSize;
                item.streamTS = streamTS;
            	mMap.put(entryId, item);

            	// The running total starts from the stored sizes, e.g. rows of 3 MB and 5 MB give
            	// 8 MB before any new write.
            	mTotalStreamSize += streamSize;
            }
        }
        c.close();
    }
    
    /**
     * Close cache database, synchronize the memory data to database
     */
    public void close() {
    	// Pending timestamps must be written before the helper closes; this step also leaves mMap
    	// empty.
    	updateDatabase();

        mDbHelper.close();
    }
    
    /**
     * Save the data in memory to the database
     */
    synchronized private void updateDatabase() {

    	SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // Each key is removed as it is visited, so the map ends empty whether or not its item was
        // flagged.
        Iterator<String> iter = mMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();

            CacheItem item = mMap.get(key);
            iter.remove();

            // Unflagged rows already hold their latest timestamp, because new entries are inserted
            // with it and reads update the table directly.
            if (item.shouldUpdate) {
                ContentValues values = new ContentValues();
                values.put(DatabaseHelper.COLUMN_NAME_STREAM_TS, item.streamTS);

            	db.update(DatabaseHelper.TABLE_NAME, values,
            			DatabaseHelper.COLUMN_NAME_ENTRY_ID + " = ?", new String[] {key});
            }
        }

        mMap.clear();
    }

    /**
     * To Limit SQLite Database Max Size
     */
    private void limitSize() {
        // This runs only past 20,971,520 bytes, and each call drops at most the 10 rows with the
        // oldest StreamTS. A total of 21 MB can therefore still be over the limit afterwards if
        // those rows are small.
        if (mTotalStreamSize > CACHE_LIMIT) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            Cursor c = db.rawQuery("SELECT EntryId, StreamSize FROM " + DatabaseHelper.TABLE_NAME + " ORDER BY StreamTS ASC LIMIT 10", null);

            while (c.moveToNext()) {
                // The size is taken from the deleted row itself, which keeps mTotalStreamSize in
                // step with what the table holds.
                mTotalStreamSize -= c.getInt(1);
                db.delete(DatabaseHelper.TABLE_NAME, "EntryId=?", new String[]{c.getString(0)});
                mMap.remove(c.getString(0));
            }
            
            c.close();
        }
    }

    /**
	 * To Delete all the streams data from the cache database
	 */
    public void deleteAll() {
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
    	// The table, the in-memory map and the running size are all emptied.
    	db.delete(DatabaseHelper.TABLE_NAME, null, null);
    	mMap.clear();
    	mTotalStreamSize = 0;
    }
    
    public ObjectInputStream openInputStream(String entryId) {
    	ObjectInputStream objectIn = null;
        // Only ids present in mMap are read; after close the map is empty, so this returns null
        // for every id.
        CacheItem item = mMap.get(entryId);
        if (item != null)
        {
            try
			{
            	byte[] dataBuffer = getStreamBytes(entryId); 
            	// Null here also covers an id that has no row in the table.
            	if(dataBuffer == null) return objectIn;
				objectIn = new ObjectInputStream(new ByteArrayInputStream(dataBuffer));
			} catch (IOException e) {
				e.printStackTrace();
				return objectIn;
			}
            

            // Marks the entry as recently used, both in memory and in the table. Because limitSize
            // orders by StreamTS, this entry is evicted later than untouched ones.
            item.streamTS = getCurrentTimeStamp();
            updateStreamTS(entryId, item.streamTS);
        }
        return objectIn;
        
    }
    
    /**
     * Bytes are buffered in memory and reach the table only when the returned stream is closed;
     * streamSize is just the initial buffer capacity.
     */
    public OutputStream openOutputStream(String entryId, int streamSize)
    {
    	return new CacheOutputStream(entryId, streamSize);
    }
    
    private long getCurrentTimeStamp() {
        return System.currentTimeMillis();
    }

    private void updateStreamTS(String entryId, long streamTS) {
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_NAME_STREAM_TS, streamTS);

        db.update(DatabaseHelper.TABLE_NAME, values, DatabaseHelper.COLUMN_NAME_ENTRY_ID + " = ?", new String[] {entryId});
    }

    /**
	 * Read the stream data for the cache item
	 */
    private byte[] getStreamBytes(String entryId) {
    	SQLiteDatabase db = mDbHelper.getReadableDatabase();
    	Cursor c = db.query(
    			DatabaseHelper.TABLE_NAME,
    			DATA_PROJECTION,
	            DatabaseHelper.COLUMN_NAME_ENTRY_ID + " = ?",
	            new String[] {entryId},
	            null,
	            null,
	            null,
	            null);

    	try {
    		if (!c.moveToNext()) return null;
    		return c.getBlob(0);
    	}
    	finally {
    		c.close();
    	}
    }    
    
    /**
     * A ByteArrayOutputStream that stores its buffered data in the cache database when closed
     */
    private class CacheOutputStream extends ByteArrayOutputStream
    {
    	private String mKey;
    	public CacheOutputStream(String key, int len)
    	{
    		super(len);
    		mKey = key;
    	}
    	
    	@Override
    	public void close() throws IOException
    	{
    		// The first write for an id inserts the row with its bytes. A later write for the same
    		// id keeps the stored bytes and only refreshes the in-memory timestamp, flagged for
    		// updateDatabase.
    		if (!mMap.containsKey(mKey))
            {
    			CacheItem newItem = new CacheItem();
                newItem.entryId = mKey;
                // count is the number of bytes written into this ByteArrayOutputStream so far.
                newItem.streamSize = count;
                newItem.streamTS = getCurrentTimeStamp();

                mMap.put(mKey, newItem);
                writeToDatabase(newItem);

                mTotalStreamSize += count;

                // The counter only grows, so once 1000 new entries have been added, every later
                // new entry runs the size check.
                if (mAtomicCacheCount.incrementAndGet() > CACHE_UPDATE_THRESHOLD) {
                   limitSize();
                }
            }
            else
            {
                CacheItem item = mMap.get(mKey);
                item.streamTS = getCurrentTimeStamp();
                item.shouldUpdate = true;
            }
    		super.close();
    	}
    	
    	private void writeToDatabase(CacheItem item) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.COLUMN_NAME_ENTRY_ID, item.entryId);
            values.put(DatabaseHelper.COLUMN_NAME_STREAM_SIZE, item.streamSize);
            values.put(DatabaseHelper.COLUMN_NAME_STREAM_TS, item.streamTS);
            // toByteArray takes the buffer contents as they stand at close, before super.close
            // runs.
            values.put(DatabaseHelper.COLUMN_NAME_DATA, toByteArray());

            // An SQLException from the insert is caught and ignored.
            try {
            	if(db != null)
            	{
            		db.insertOrThrow(DatabaseHelper.TABLE_NAME, null, values);
            	}
            } catch (SQLException e) {}
        }
    }

    /**
     * The database version is 2. onCreate makes the Streams table with EntryId as primary key, and
     * onUpgrade leaves an existing table as it is.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String name) {

            // calls the super constructor, requesting the default cursor factory.
            super(context, name, null, 2);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        COLUMN_NAME_ENTRY_ID + " TEXT PRIMARY KEY, " +
                        COLUMN_NAME_STREAM_SIZE + " INTEGER, " +
                        COLUMN_NAME_STREAM_TS + " LONG, " +
                        COLUMN_NAME_DATA + " BLOB);");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        public static final String TABLE_NAME = "Streams";
        public static final String COLUMN_NAME_ENTRY_ID = "EntryId";
        public static final String COLUMN_NAME_STREAM_SIZE = "StreamSize";
        public static final String COLUMN_NAME_STREAM_TS = "StreamTS";
        public static final String COLUMN_NAME_DATA = "Data";
    }

    private DatabaseHelper mDbHelper;

    private Context mCtx;

    /**
     * The number of new entries after which each further insert calls limitSize.
     */
    private final int CACHE_UPDATE_THRESHOLD = 1000;

    
    /**
     * Keyed by entry id. It is filled by open and by new writes, shrunk by limitSize, and emptied
     * by updateDatabase and deleteAll.
     */
    private ConcurrentHashMap<String, CacheItem> mMap;

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, compared against mTotalStreamSize.
     */
    private final int CACHE_LIMIT = 20 *1024*1024;//20M bytes

    /**
     * Only stores the context and creates the map; open must still be called before the cache is
     * used.
     */
    public DatabaseCache(Context ctx)
    {
        mCtx = ctx;
        mMap = new ConcurrentHashMap<String, CacheItem>();

    }

}
