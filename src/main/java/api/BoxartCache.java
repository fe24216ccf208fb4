/*
 * Fetches box-art images, keeps their bytes in a file cache and their decoded bitmaps in a
 * size-limited in-memory cache, then hands each bitmap to a listener. Callers queue a
 * BoxartRequest through get or getOnPriority; the worker threads started by initialize take
 * requests from the shared queue and decode from the file cache when the image is stored there,
 * otherwise download it through cacheThumbnail. initialize must run on the single instance before
 * any request is accepted, since every get variant returns null while mFileCache is null. shutDown
 * interrupts the workers and closes the file cache.
 */
package api;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;

public class BoxartCache {

	private static final String TAG = "BoxartCache";

	/**
	 * Number of worker threads; initialize lowers it to 3 before Honeycomb, but threadsPool below
	 * is sized from the value when the instance is created.
	 */
	private static int THREAD_COUNT = 5;

	private static BoxartCache _instance = null;

	private FileCache mFileCache;

	/**
	 * Shared between the request methods, which add at the tail or the front, and every worker
	 * thread, which blocks in take.
	 */
	private LocalLinkedBlockingQueue<BoxartRequest> mQueue = new LocalLinkedBlockingQueue<BoxartRequest>(); //BlockingQueue

	private Thread[] threadsPool = new Thread[THREAD_COUNT];

	// In-memory cache of decoded bitmaps
    ImageMemoryCache bitmapHolder;

	// Screen layout size class (Configuration.SCREENLAYOUT_SIZE_*), 0 if undefined
    int screenLayoutSize = 0;
        // Sample size used when decoding bitmaps
        int scaleValue = 1;



	// Instantiation is not allowed
	private BoxartCache() {
	}
	
	/**
	 * The file cache is created only once, but each call builds a new memory cache, a new barrier
	 * and a new set of worker threads.
	 */
	public void initialize(Context context) {
		if (this.mFileCache == null) {
			this.mFileCache = FileCache.initialize(context, "boxarts.db");
		}

        bitmapHolder = new ImageMemoryCache();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            THREAD_COUNT = 3;

        }

		// Each worker waits on this barrier until all THREAD_COUNT workers have started, so none
		// takes a request before the whole pool is running.
		CyclicBarrier barrier=new CyclicBarrier(THREAD_COUNT);

		for(int i=0;i<THREAD_COUNT;i++) {
			Thread t = new Thread(new ThumbnailRunnable(barrier));
			threadsPool[i]=t;
			t.start();
		}

        //Getting information about the screen size to decide returing picture size
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // Copies the masked layout size into screenLayoutSize; any value not listed, such as
        // undefined, becomes 0.
        switch (size) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE: {
                screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_LARGE;
                break;
            }
            case Configuration.SCREENLAYOUT_SIZE_NORMAL: {
                screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;
                break;
            }
            case Configuration.SCREENLAYOUT_SIZE_SMALL: {
                screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_SMALL;
                break;
            }
            case Configuration.SCREENLAYOUT_SIZE_XLARGE :{
                screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_XLARGE;
                break;
            }
            default: {
                // "unknown" screen size, returning normal or low res image
                screenLayoutSize=0;
            }
        }

        // Low density with a normal or smaller layout (unknown counts, since it is 0) decodes at
        // inSampleSize 2; for example a 240 dpi normal phone gets half the width and height of
        // each image, a quarter of the pixels.
        if (context.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH && screenLayoutSize <=Configuration.SCREENLAYOUT_SIZE_NORMAL){
            scaleValue = 2;
        }

	}

	/**
	 * Lazily creates the one shared instance on first call.
	 */
	public static BoxartCache getInstance() {
		if (_instance == null) {
			_instance = new BoxartCache();
		}
		return _instance;
	}
	
	/**
	 * Does nothing before initialize or after a previous shutDown; interrupted workers leave their
	 * loop, and a null mFileCache makes later get calls return null.
	 */
	public void shutDown() {
		if (this.mFileCache != null) {
            for(Thread t : threadsPool) {
                t.interrupt();
            }

            mFileCache.close();
            mFileCache = null;
		}
	}

	/**
	 * Returns the memory-cached bitmap when it is still usable; otherwise opens the image URL,
	 * stores the bytes in the file cache, decodes them and puts the result in the memory cache.
	 * Returns null when the URL cannot be opened or decoding fails.
	 */
	public Bitmap cacheThumbnail(BoxartRequest data) {
		Bitmap bitmap = null;
        InputStream is = null;

        Bitmap held = bitmapHolder.get(data.mPrefix);
        // A recycled or zero-height bitmap is treated as a miss and is downloaded again.
        if((held != null) && (!held.isRecycled()) && (held.getHeight()>0)){
            bitmap = held;
        }else {
            try {
                URL url;
                if (data.mIsFullurl) {
                    url = new URL(data.mPrefix);
                } else {
                    url = new URL(mFileCache.calcCompleteURL(data.mPrefix));
                }

                is = url.openStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();

                // Records the request as not found in the file cache before giving up on it.
                mFileCache.addNotFoundItem(data);
                return null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (is != null) {
                InputStream inputStream = new BufferedInputStream(is, 8192);

                try {
                    // saveStream also writes the downloaded bytes to the file cache, so the image
                    // is stored before it is decoded.
                    byte[] array = saveStream(inputStream, data);
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = scaleValue;
                    opt.inDither = true;

                    // RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory on older
                    // devices.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    }


                    try {

                        bitmap = BitmapFactory.decodeByteArray(array, 0, array.length, opt);
                        bitmapHolder.put(data.mPrefix, bitmap);

                    } catch (OutOfMemoryError err) {
                        err.printStackTrace();
                        System.gc();
                        cleanBitmaps();
                        // Retry after clearing the memory cache, with 2-byte pixels and twice the
                        // sample size; a second OutOfMemoryError is not caught in this method.
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;
                        opt.inSampleSize = scaleValue*2;


                        bitmap = BitmapFactory.decodeByteArray(array, 0, array.length, opt);
                        bitmapHolder.put(data.mPrefix, bitmap);
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
		return bitmap;
	}

	/**
	 * Writes the buffered image into the file cache entry for the request; add is called in every
	 * case, then the file cache is told whether the write succeeded. Returns true only when no
	 * IOException occurred.
	 */
	private boolean downloadBoxart(ByteArrayOutputStream baos, BoxartRequest data) {
		boolean retVal = true;

		OutputStream os = null;
		try {
			os = this.mFileCache.openOutputStream(data);
			baos.writeTo(os);
			
		} catch (IOException e) {
			retVal = false;
			e.printStackTrace();
		} finally {
			this.mFileCache.add(data);
			closeStream(os);
		}
		
		if (retVal) {
			this.mFileCache.OutputStreamSuccess(data);
		} else {
			this.mFileCache.OutputStreamFail(data);
		}

		return retVal;
	}

	/**
	 * Reads the whole stream into memory through a 1 KB channel buffer, closes the input, saves
	 * the bytes to the file cache and returns them. A read error stops the copy but still returns
	 * and saves the bytes read so far.
	 */
	private byte[] saveStream(InputStream is, BoxartRequest data) {

		ByteBuffer buf = ByteBuffer.allocate(1024);
		ReadableByteChannel from = Channels.newChannel(is);

        ByteArrayOutputStream baos = new ByteArrayOutputStream(32*1024);
        WritableByteChannel to = Channels.newChannel(baos);

		try {
			// Keeps going while reads bring data or the buffer still holds unwritten bytes; flip
			// readies those bytes for writing and compact moves any left over to the front for the
			// next read.
			while (from.read(buf) > 0 || buf.position() != 0) {
				((Buffer) buf).flip();
				to.write(buf);
				buf.compact();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(is);
		}

		// The result of the file write is not checked; the bytes are returned for decoding either
		// way.
		downloadBoxart(baos, data);

        return baos.toByteArray();
	}

	/**
	 * Queues a request at the tail and returns it so the caller can later cancel it with
	 * removeThubmanil. If the thread is interrupted while queueing, the interrupt flag is restored
	 * and the returned request is never processed.
	 */
	public BoxartRequest get(String boxartPrefix, OnCachedListener listener) {
		BoxartRequest data = null;
		if (this.mFileCache != null) {
			try {
				data = new BoxartRequest(boxartPrefix, listener);
				mQueue.put(data);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		return data;
	}

	/**
	 * Same as get, but the request is marked as a full URL, so cacheThumbnail opens mPrefix
	 * directly instead of building the address with calcCompleteURL.
	 */
	public BoxartRequest get(String boxartUrl, OnCachedListener listener, boolean isUrl) {
        BoxartRequest data = null;
		if (this.mFileCache != null) {
			try {
                data = new BoxartRequest(boxartUrl, listener, true);
				mQueue.put(data);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		return data;
	}

	/**
	 * Adds the request at the front of the queue so a free worker takes it before anything queued
	 * with get.
	 */
	public BoxartRequest getOnPriority(String boxartPrefix, OnCachedListener listener, boolean isUrl) throws InterruptedException {
		BoxartRequest data = null;
		if (this.mFileCache != null) {
			try {
				data = new BoxartRequest(boxartPrefix, listener, true);
				mQueue.addFirst(data);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		return data;
	}

	public BoxartRequest getOnPriority(String boxartPrefix, OnCachedListener listener) throws InterruptedException {
		BoxartRequest data = null;
		if (this.mFileCache != null) {
			try {
				data = new BoxartRequest(boxartPrefix, listener);
				mQueue.addFirst(data);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		return data;
	}

	/**
	 * Cancels a request: a worker that has not yet taken it skips it, and one already loading it
	 * finds no listener and sends no callback.
	 */
	public void removeThubmanil(BoxartRequest data) {
		if (data != null) {
			data.mIgnore = true;
			data.mListener = null;
		}
	}

	public interface OnCachedListener {

		public void onCached(String key, Bitmap bitmap);
	}

	/**
	 * Close failures are ignored because the data has already been read or written.
	 */
	private void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Calls the listener on the worker thread, only for a usable bitmap; exceptions thrown by the
	 * listener are caught so the worker keeps running.
	 */
	private void notifyListener(String key, Bitmap bitmap, OnCachedListener listener) {
		if (listener != null) {
            if((bitmap != null) && (!bitmap.isRecycled()) && (bitmap.getHeight()>=0)){
                try{
                    listener.onCached(key, bitmap);
                }catch(Exception ex){
                    ex.printStackTrace();
                }

            }
		}
	}

    /**
     * Downloads through cacheThumbnail when the file cache lacks the image; otherwise decodes the
     * stored bytes, retrying with a doubled sample size after an OutOfMemoryError. Bitmaps decoded
     * from the file cache are not added to the memory cache.
     */
    private Bitmap loadLocalBitmap(BoxartRequest mRequest){
        Bitmap bitmap = null;
        if (!mFileCache.isCached(mRequest)) {
            bitmap = cacheThumbnail(mRequest);
        } else {
            InputStream is = mFileCache.openInputStream(mRequest);
            if (is != null) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = scaleValue;
                opt.inDither = true;

                try {
                    bitmap = BitmapFactory.decodeStream(is, null, opt);
                }catch(OutOfMemoryError err){
                    err.printStackTrace();
                    System.gc();
                    cleanBitmaps();
                    opt.inSampleSize = scaleValue*2;
                    bitmap = BitmapFactory.decodeStream(is, null, opt);
                }



                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return bitmap;

    }

    /**
     * Recycles and drops all memory-cached bitmaps, requests garbage collection and prints the
     * resulting memory use in MB, converting from the kilobyte values Debug reports.
     */
    public void cleanBitmaps(){
        bitmapHolder.clear();
        System.gc();
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        String formatted = String.format("Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
                memoryInfo.getTotalPss() / 1024.0,
                memoryInfo.getTotalPrivateDirty() / 1024.0,
                memoryInfo.getTotalSharedDirty() / 1024.0);
        System.out.println("memory after cleaning: " + " " + formatted);
    }


	/**
	 * One queued image request; mPrefix is both the key passed to the listener and the
	 * memory-cache key.
	 */
	public static class BoxartRequest {

		public String mPrefix;
		public OnCachedListener mListener;
		/**
		 * Volatile because callers set these flags while worker threads read them.
		 */
		public volatile boolean mIsFullurl = false;
		public volatile boolean mIgnore = false;

		public BoxartRequest(String prefix, OnCachedListener listener) {
			this.mPrefix = prefix;
			this.mListener = listener;
		}

		public BoxartRequest(String prefix, OnCachedListener listener, boolean isFullUrl) {
			this.mPrefix = prefix;
			this.mListener = listener;
			this.mIsFullurl = isFullUrl;
		}
	}

	/**
	 * Worker loop run by each pool thread.
	 */
	private class ThumbnailRunnable implements Runnable {

		private CyclicBarrier barrier;

		public ThumbnailRunnable(CyclicBarrier barrier) {
			this.barrier = barrier;
		}

		@Override
		public void run() {

            Bitmap bitmap;

			try {
				barrier.await();
			} catch (Exception e1) {
				e1.printStackTrace();
			} 

			// take blocks until a request arrives; an interrupt during take restores the flag so
			// this condition ends the loop.
			while(!Thread.currentThread().isInterrupted()){
				try {
					BoxartRequest mRequest = mQueue.take(); //got the element-> removing it
					if (!mRequest.mIgnore) {

                        bitmap = loadLocalBitmap(mRequest);

						if((bitmap != null) && (!bitmap.isRecycled()) && (bitmap.getHeight()>0)) {

							notifyListener(mRequest.mPrefix, bitmap, mRequest.mListener);
						}
					}

				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
                } catch (NullPointerException e) {
                    // After shutDown sets mFileCache to null, a request reaching loadLocalBitmap
                    // throws here and the worker stops.
                    break;
				} catch (Exception e) {
                    e.printStackTrace();
                }
			}
		}
	}

    /**
     * Bitmaps keyed by request prefix, with their total byte size tracked so the least recently
     * used entries can be evicted once over the limit. The limit is a twentieth of the maximum
     * heap, for example about 3,355,443 bytes for a 64 MB heap.
     */
    private class ImageMemoryCache {

        private Map<String, Bitmap> cache;


        private long size = 0;//current allocated size
        private long limit = 1000000;//max memory in bytes

        public ImageMemoryCache(){
            // Access order means each get moves an entry to the end, so iteration starts at the
            // least recently used entry, which checkSize evicts first.
            cache=Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10,1.5f,true));//Last argument true for LRU ordering
            setLimit(Runtime.getRuntime().maxMemory()/20);
        }

        /**
         * Sets the maximum amount of memory this cache can hold.
         */
        public void setLimit(long new_limit){
            limit = new_limit;

        }

        /**
         * Retrieves a {@link android.graphics.Bitmap Bitmap} of an image given the <code>id</code> of the resource.
         * @return bitmap
         */
        public Bitmap get(String id){
            Bitmap bitmap;
            try{
                if(!cache.containsKey(id)){
                    bitmap = null;
                }else {
                    bitmap = cache.get(id);
                }
            }catch(NullPointerException ex){
                ex.printStackTrace();
                bitmap=null;
            }
            return bitmap;
        }

        /**
         * Replacing a key first subtracts the old bitmap's size so the total stays accurate; any
         * Throwable, including OutOfMemoryError, is printed and swallowed.
         */
        public void put(String id, Bitmap bitmap){
            try{
                if(cache.containsKey(id)){
                    size -= getSizeInBytes(cache.get(id));
                }

                cache.put(id, bitmap);
                size += getSizeInBytes(bitmap);
                checkSize();

            }catch(Throwable th){
                th.printStackTrace();
            }
        }

        /**
         * Evicts entries from least recently used until size is within the limit, also dropping
         * the key from the file cache's mMap; evicted bitmaps are not recycled. Example: with a
         * limit of 3,355,443 bytes, two 800x600 ARGB bitmaps of 1,920,000 bytes each total
         * 3,840,000, so the older one is removed and size falls to 1,920,000.
         */
        private void checkSize() {
            if(size>limit){
                String[] keys = new String[cache.size()];
                //Used copy keys to looop over it and delete items preventing concurrent modification
                cache.keySet().toArray(keys);

                for(int i=0; keys.length>i ; i++){
                    mFileCache.mMap.remove(keys[i]);

                    size -= getSizeInBytes(cache.get(keys[i]));
                    cache.remove(keys[i]);
                    if(size<=limit){
                        break;
                    }

                }
            }

        }

        /**
         * Unlike eviction, recycles each bitmap; a failure on one key is ignored and the loop
         * moves to the next, then size is reset to 0.
         */
        public void clear() {
            try{
                String[] keys = new String[cache.size()];
                //Used copy keys to looop over it and delete items preventing concurrent modification
                cache.keySet().toArray(keys);

                for(int i=0; keys.length>i ; i++){
                    try{
                        mFileCache.mMap.remove(keys[i]);
                        cache.get(keys[i]).recycle();
                        cache.remove(keys[i]);
                    }catch(NullPointerException ex){ }catch (Exception ex){}


                }
                cache.clear();
                size=0;

            }catch(NullPointerException ex){
                ex.printStackTrace();
            }
        }
        /*
         * Get the size in bytes of a bitmap.
         */
        long getSizeInBytes(Bitmap bitmap) {
            if(bitmap == null)
                return 0;
            // For example a 400x300 RGB_565 bitmap has 800 row bytes, so 800 times 300 gives
            // 240,000 bytes.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

        public boolean containsKey(String string) {
            if(string != null)
                return cache.containsKey(string);
            return false;
        }

    }
}
