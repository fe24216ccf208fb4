/*
 * Process-wide holder of a database cache for page data stored under "pages.dat". initialize
 * creates the instance, the database is opened on first use, and uninitialize closes it and drops
 * the instance; the static methods do nothing or return null until initialize has run.
 */
package api;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;

public class CacheManager {
	private DatabaseCache mDatabaseCache;

	private Context mContext;

	private static CacheManager MInstance = null;
	
	private CacheManager(final Context context) {
		mContext = context;
	}

	public static CacheManager getCacheManager() {
		return MInstance;
	}
	
	/**
	 * Only the first call creates the instance; later calls keep the first context.
	 */
	public static void initialize(final Context context, int dataLevel) {
		if (MInstance == null) {
			MInstance = new CacheManager(context);
		}
	}
	
	public static void uninitialize() {
		if (MInstance != null) {
			MInstance.mContext = null;
			
			if (MInstance.mDatabaseCache != null) {
				MInstance.mDatabaseCache.close();
			}
			
			MInstance = null;
		}
	}

	/**
	 * Copies the stream byte by byte into the cache entry for page; a read error stops copying but
	 * the entry is still closed, and the input stream is left open for the caller.
	 */
	public static void cachePage(String page, InputStream is) {
		if (MInstance != null) {
			try {
				OutputStream os = MInstance.getDatabaseCache().openOutputStream(page, 1024);
				
				try {
					int c = 0;
					
					while ((c = is.read()) != -1) {
						os.write(c);
					}
				} catch (IOException e) {
				}
				
				os.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Returns null when the manager is not initialized.
	 */
	public static ObjectInputStream getCachedPage(String page) {
		ObjectInputStream is = null;
		if (MInstance != null) {
			is = MInstance.getDatabaseCache().openInputStream(page);
		}
		
		return is;
	}
	
	public static void flushDataCache() {
		if (MInstance != null) {
			MInstance.getDatabaseCache().deleteAll();
		}
	}
	
	/**
	 * Opens the database on first use, so uninitialize has nothing to close if no page was ever
	 * cached or read.
	 */
	public DatabaseCache getDatabaseCache() {
		if (this.mDatabaseCache == null) {
			this.mDatabaseCache = new DatabaseCache(this.mContext);
			this.mDatabaseCache.open("pages.dat");
		}
		return this.mDatabaseCache;
	}
}
