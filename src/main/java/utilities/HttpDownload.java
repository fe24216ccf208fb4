package utilities;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

/**
 * Http download and save file at a specific folder
 *
 */
public class HttpDownload implements Runnable {
	//enum type that define download error types
	public enum ErrorType{
		FileNotFound,LocationReadOnly,InternetDisconnected,NoEnoughSpace, Paused
	}
	//instance variable that point to the download url
	private String url;
	//instance variable that is the target save folder
	private String saveFolder;
	//target file length
	private long length;
	//flag indicates that the download is canceled.
	private Boolean isCancelDownload = false;
	//flag indicates that the download is paused.
	private Boolean isPauseDownload = false;
	//one instance variable of FileOutputStream 
	FileOutputStream fileOutStream = null;
	//one instance variable of BufferedInputStream
	BufferedInputStream bufferStream = null;
	//one instance variable of HttpURLConnection
	HttpURLConnection httpConnection = null;
	//one instance variable of Thread
	Thread thread = null;

	/**
	 * Constructor of class of HttpDownload
	 * 
	 * @param folder The target save folder
	 * @param downloadUrl The url that need to download
	 */
	public HttpDownload(String folder, String downloadUrl) {
		this.saveFolder = folder;
		this.url = downloadUrl;

	}

	/**
	 * Start download 
	 */
	public void startDownload()
	{
		try {
			Thread work = new Thread(this,"HttpDownload");
			work.setPriority(Thread.NORM_PRIORITY);
			work.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Actual download method
	 */
	private void doDownload() {
		URL downloadUrl = null;
		byte buffer[] = new byte[8096];
		int read;
		long total = 0;
		int percentage = 0;
		// The file name is everything after the last '/', so ".../video/b.mp4" gives "b.mp4". A
		// url ending in '/' gives an empty name.
		String fileName = url.substring(url.lastIndexOf("/")+1);
		
		try 
		{
			
			downloadUrl = new URL(url);
			httpConnection = (HttpURLConnection) downloadUrl.openConnection();
			// getResponseCode opens the connection and reads the headers, so this 6 s connect
			// timeout must be set before it.
			httpConnection.setConnectTimeout(6000);
			int code = httpConnection.getResponseCode();
			// Any status other than 200, such as 404 or a redirect, is reported as
			// InternetDisconnected.
			if (code !=HttpURLConnection.HTTP_OK)
			{
				notifyDownloadErrorEvent(ErrorType.InternetDisconnected);
				return;
			}
			
			// The connection is already open here, so connect() does nothing. The 10 s read
			// timeout then covers only the body reads.
			httpConnection.connect();
			httpConnection.setReadTimeout(10000);

			length = httpConnection.getContentLength();
			// Only a length of exactly zero is reported as FileNotFound.
			if (length == 0) {
				notifyDownloadErrorEvent(ErrorType.FileNotFound);
				return;
			}
			bufferStream = new BufferedInputStream(httpConnection
					.getInputStream());
			File newFolder = new File(this.saveFolder);
			if (!newFolder.exists()) {
				// mkdir creates only the last folder, so its parent must already exist. A failed
				// mkdir is caught by the canWrite check below.
				newFolder.mkdir();
			}
			if (!newFolder.canWrite()) {
				notifyDownloadErrorEvent(ErrorType.LocationReadOnly);
				return;
			}

			// The folder and name are joined with no separator, so saveFolder must end with one.
			File file = new File(this.saveFolder + fileName);
			// Any earlier file is removed, so every download starts from byte zero.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fileOutStream = new FileOutputStream(file);

			// The cancel and pause flags are set from other threads and checked once per buffer. A
			// read already blocking finishes first.
			while (!isCancelDownload) {
				if (isPauseDownload) {
					// While paused, the loop checks every 300 ms and the connection stays open.
					Thread.sleep(300);
					continue;
				}
				read = bufferStream.read(buffer);
				if (read == -1) {
					isCancelDownload = false;
					break;
				}
				fileOutStream.write(buffer, 0, read);
				total += read;
				// Percentage of bytes received, e.g. 2500 of 10000 gives 25.
				percentage = (int) ((float)((double) total / (double) length) * 100f);
				// Listeners run on the download thread, once per buffer.
				notifyDownloadProgressEvent(new DownloadProgressInfo(this,percentage));
			}
			
			fileOutStream.flush();
			fileOutStream.close();
			bufferStream.close();

			httpConnection.disconnect();
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
			notifyDownloadErrorEvent(ErrorType.FileNotFound);
		}
		catch (IOException e) 
		{
			// An IOException means NoEnoughSpace only when free external space is 0 or storage is
			// unmounted (-1). Otherwise it means InternetDisconnected.
			if (getAvailableExternalMemorySize() <= 0)
				notifyDownloadErrorEvent(ErrorType.NoEnoughSpace);
			else
				notifyDownloadErrorEvent(ErrorType.InternetDisconnected);
			e.printStackTrace();
			
		} 
		catch (SecurityException e) {
			e.printStackTrace();
			notifyDownloadErrorEvent(ErrorType.LocationReadOnly);
			
		} 
		catch (Exception e) {
			// Other exceptions are only logged and no listener is told.
			e.printStackTrace();
		} 
		finally {
			
			// The flag is reset so the next run is not stopped at once. The streams may already be
			// closed here, and closing them again is harmless.
			isCancelDownload = false;
			try {
				if (bufferStream != null)
					bufferStream.close();
				if (fileOutStream != null)
					fileOutStream.close();
				if (httpConnection != null)
					httpConnection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Get available storage space
	 * 
	 * @return The available storage space, or -1 if external storage is not mounted
	 */
	private long getAvailableExternalMemorySize() {

		long size = -1;
		boolean externalStorageAvailable = Environment
				.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (externalStorageAvailable) {
			File path = Environment.getExternalStorageDirectory();

			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();

			// Free bytes are available blocks times block size, e.g. 1000 × 4096 = 4096000.
			size = availableBlocks * blockSize;
		}
		return size;

	}

	/**
	 * Cancel download work
	 */
	public void cancelDownload() {
		// Cancel also clears pause, so the instance is not left paused.
		this.isPauseDownload = false;
		this.isCancelDownload = true;

	}

	/**
	 * Pause download work
	 */
	public void pauseDownload() {
		isPauseDownload = true;
	}

	/**
	 * Resume download work
	 */
	public void resumeDownload() {
		isPauseDownload = false;
	}

	/**
	 * Runs the download on the worker thread
	 */
	@Override
	public void run() {
		doDownload();
	}

	/**
	 * Interface of OnDownloadProgressListener
	 * 
	 */
	public static interface OnDownloadProgressListener extends EventListener {
		/**
		 * This method is used to release a download event
		 * 
		 * @param p_object The event object
		 */
		void DownloadProgressChangedEvent(DownloadProgressInfo p_object);
	   
	}
	
	/**
	 * This class declares the progress event object, which is derived from EventObject
	 *  
	 */
	public class DownloadProgressInfo extends java.util.EventObject {

		private static final long serialVersionUID = -8569194854794375010L;
		private int percentage = 0;

		/**
		 * @param source The source object, the object that triggers the event
		 */
		public DownloadProgressInfo(Object source, int Percentage_) {
			super(source);
			this.percentage = Percentage_;
		}
		/**
		 * This method is used to get download percentage.
		 * 
		 * @return The percentage of download
		 */
		public int getPercentage() {
			return percentage;
		}
	}
	/**
	 * Interface of OnDownloadErrorListener
	 * 
	 */
	public interface OnDownloadErrorListener extends EventListener {
	     void DownloadErrorEvent(ErrorType errorType);
	}
	//The listener for tracking download progress
	OnDownloadProgressListener progressListener;
	//The listener for tracking download error
	OnDownloadErrorListener errorListener;
	//The progress listener repository vector.
	Vector<OnDownloadProgressListener> progressRepository = new Vector<OnDownloadProgressListener>();
	//The error listener repository vector.
	Vector<OnDownloadErrorListener> errorRepository = new Vector<OnDownloadErrorListener>();

	/**
	 * Add download progress listener
	 * 
	 * @param listener The progress listener object.
	 */
	public void addOnDownloadProgressListener(OnDownloadProgressListener listener)
	{
		// Duplicates are kept, so a listener added twice is called twice.
		progressRepository.addElement(listener);
	}
	
	/**
	 * Add download error listener
	 * 
	 * @param listener The error listener object.
	 */
	public void addOnDownloadErrorListener(OnDownloadErrorListener listener)
	{
		errorRepository.addElement(listener);
	}
	/**
	 * Notify all listeners that the download progress has changed
	 * 
	 * @param progress The DownloadProgressInfo object.
	 */
	public void notifyDownloadProgressEvent(DownloadProgressInfo progress) {
		// Listeners are called in the order they were added.
		Enumeration <OnDownloadProgressListener> enu = progressRepository.elements(); 
		while (enu.hasMoreElements()) {
			progressListener = enu.nextElement();
			progressListener.DownloadProgressChangedEvent(progress);
		}

	}
	/**
	 * Notify all listeners that the download error has occurred
	 * 
	 * @param errorType The ErrorType enum object.
	 */
	public void notifyDownloadErrorEvent (ErrorType errorType) {
		Enumeration <OnDownloadErrorListener> enu = errorRepository.elements(); 
		while (enu.hasMoreElements()) {
			errorListener = enu.nextElement();
			errorListener.DownloadErrorEvent(errorType);
		}
	}
}
