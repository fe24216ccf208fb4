/*
 * Runs as an Android service that keeps a local table of downloadable titles, drives a download
 * manager through them, and reports changes to in-process and remote clients. Startup registers a
 * Wi-Fi receiver and starts a background task. That task waits for the web service layer, then
 * polls the server every ten minutes for new items and sweeps expired rentals every hour. Poll
 * results are inserted into the table, and the download manager reports each state change back
 * through update. update saves the state, reports status to the server, fetches licences, posts
 * notifications and starts the next queued item. The mAllowDownload flag gates every automatic
 * start.
 */
package services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import api.ApiAsync;
import api.Callback;
import api.DataTypes;
import api.OrbitManager;

import content.LocalContentTable;
import content.MediaManager.DownloadItems;

import downloads.MemoryStatus;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import rnow.BaseActivity;
import rnow.CinemaNow;

import utilities.GlobalUtils;
import utilities.Internet;
import utilities.WifiWatcher;

import widevine.LicenseServices;

/**
 * Implements Observer so the download manager, registered in onCreate, can push each DownloadItem
 * state change into update.
 */
public class MediaManagerService extends Service implements Observer
{

	/**
	 * Remote clients bound through the stub; beginBroadcast/finishBroadcast on it must be paired,
	 * and only one broadcast may run at a time.
	 */
	private final RemoteCallbackList<IMediaManagerCallback> mRemoteCallbacks =new RemoteCallbackList<IMediaManagerCallback>();
	/**
	 * Keyed by the title name passed at registration, so a second registration under the same name
	 * is ignored until that name is unregistered.
	 */
	private final HashMap<String, IMediaManagerCallback> mHashMapCallback = new HashMap<String, IMediaManagerCallback>();
	/**
	 * Copy-on-write so a local client can register or unregister while a broadcast is iterating
	 * the list.
	 */
	private final CopyOnWriteArrayList<MediaManagerCallback> mLocalCallbacks = new CopyOnWriteArrayList<MediaManagerCallback>();
	/**
	 * Created when the service object is built, so it is bound to that thread's looper and handed
	 * to the API for its callbacks.
	 */
	private Handler mHandler =new Handler();
	/**
	 * False until a client calls startDownload or checkNewDownloads; stopDownload clears it, and
	 * every automatic start of the next queued item checks it first.
	 */
	private boolean mAllowDownload=false;
	private DownloadMgr downloadManager=null;
	private LocalContentTable localContentTable=null;
	private Timer pollForDownloads=null;
	private Timer rentalCheck=null;
	
	private WifiStatusReceiver mWifiStatusReceiver=null;
	private NetworkStatusReceiver mNetworkStatusReceiver=null;
	
	/**
	 * Tracks whether mNetworkStatusReceiver is currently registered, so it is registered at most
	 * once and only unregistered when registered.
	 */
	private boolean mIsRegisted=false;
	
	
	@Override
	public void onCreate() 
	{
		// The download location must be set before the table and manager are built, since stored
		// items derive their file paths from it.
		String path = getExternalFilesDir(null) + "/";
		LocalContentItem.setDownloadLocation(path);		
		
		localContentTable= new LocalContentTable(this);
		downloadManager= new DownloadMgr();
		downloadManager.mContext=this;
		// Same pattern RunAutoDelete uses to parse purchase and rental-start times stored as
		// strings.
		sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mWifiStatusReceiver = new WifiStatusReceiver();
        registerReceiver(mWifiStatusReceiver, filter);
		
		// Must follow the creation of downloadManager; from here on every state change arrives in
		// update.
		downloadManager.addObserver(this);
		OrbitManager.addWebServiceListener(mWebServiceListener);
		
		try
		{
			// The wait for the web service layer and the timer setup run off the main thread
			// because doInBackground blocks in a sleep loop.
			new Initialize().execute();
		}catch(Error e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Background start-up: does nothing when the app is offline or out of region, otherwise waits
	 * and then schedules both periodic jobs.
	 */
	class Initialize extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) 
		{
			if(BaseActivity.isOffline || BaseActivity.isOutofRegion)
			{
				// Nothing to do!!!
				return null;
			}
			
			// Wait for OrbitManager to be started!
			while (!OrbitManager.isStarted()) 
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			} 			

			
			// Clears download state left in the table from a previous run before anything is
			// restarted.
			localContentTable.resetDownloadStatus();
			
			// At start-up mAllowDownload is still false unless a client has already called
			// startDownload or checkNewDownloads.
			if (mAllowDownload==true)
			{				
				LocalContentItem localContent = localContentTable.queryFirstDownload();
				downloadManager.startDownload(localContent);
			}
			
    		int delay = 0;
			// 1000 * 60 * 10 = 600000 ms, so with a delay of 0 the first poll runs at once and
			// then every ten minutes.
			int period = 1000 * 60 * 10;
			pollForDownloads = new Timer();
			pollForDownloads.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() 
				{
					// Asks the server for new items, whose reply lands in mWebServiceCallback,
					// then restarts the queue if the manager is idle.
					getDownload().pollForDownloads();										
					retryFailedDownloadTask();
				}
			}, delay, period);
    		
    		 // 1000 milliseconds = 1 second. This timer is set for 60 mintes.
    		 int refreshPeriod = 1000 * 60 * 60;  // 1 hr
    		 rentalCheck = new Timer();
    		 rentalCheck.scheduleAtFixedRate(new TimerTask(){
    				@Override
    				public void run()
    				{
    					RunAutoDelete();
    				}    		           
    		     },delay, refreshPeriod);
			return null;
		}
	}
	
	/**
	 * Handed to in-process clients so they can call the service's public methods directly.
	 */
	public class LocalBinder extends Binder {
		public MediaManagerService getService() {
			return MediaManagerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		// Clients that bind with the IMediaManager class name as the intent action get the remote
		// stub; any other action gets the local binder.
		if (IMediaManager.class.getName().equals(intent.getAction())) {
			return mRemoteBinder;
		} else {
			return mLocalBinder;
		}
	}
	
	public int updateRentalStatus(int PassID, boolean isRental, boolean hasBeenWatched, String RentalExpirationTime)
	{
		return localContentTable.updateRentalStatus(PassID, isRental, hasBeenWatched, RentalExpirationTime);
	}
	
	public void registerCallback(MediaManagerCallback cb) {
		mLocalCallbacks.add(cb);
	}

	public void unregisterCallback(MediaManagerCallback cb) {
		mLocalCallbacks.remove(cb);
	}
	
	/**
	 * Enables automatic downloads and asks the server for new items; starting happens later when
	 * results arrive.
	 */
	public void checkNewDownloads()
	{
		mAllowDownload=true;
		getDownload().pollForDownloads();
	}	
	
	public void startDownload(int PassID)
	{
		mAllowDownload=true;
		// An unknown PassID gives null and nothing starts, though downloads are still left
		// enabled.
		LocalContentItem localContent = localContentTable.query(PassID);
		if(localContent!=null)
		{		
			downloadManager.startDownload(localContent);
		}
	}	
	
	public void stopDownload()
	{
		// Clearing the flag first stops the completion and network handlers from starting the next
		// queued item.
		mAllowDownload=false;
		downloadManager.stopDownload();
	}
	
	public void setReservedStorage(long dwReservedStorage)
	{
		// Writes a static field on Download, so the threshold applies to every download, not just
		// this service's.
		Download.mExternalStorageThreshold=dwReservedStorage;
	}
	
	public void downloadOnMobileNetwork(boolean bAllowed)
	{		
		// Passing false does nothing here; the receiver is only unregistered once Wi-Fi connects.
		if(bAllowed)
		{	
			downloadManager.allowMobileNetwork();
			
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			
			// Reuses an existing receiver and registers it only if the Wi-Fi task has unregistered
			// it.
			if(mNetworkStatusReceiver!=null)
			{
				if(!mIsRegisted)
				{
					registerReceiver(mNetworkStatusReceiver, filter);
					mIsRegisted=true;
				}
			}
			else
			{
				mNetworkStatusReceiver= new NetworkStatusReceiver();
				registerReceiver(mNetworkStatusReceiver, filter);
				mIsRegisted=true;
			}	
			
		}
	}
	
	public LocalContentItem getLocalContent(int PassID)
	{
		LocalContentItem localContent=null;
		// For the title being downloaded, a copy of the in-memory download item is returned instead
		// of the stored row, as the binder's parcel gives, so a caller's change can't reach the
		// running download.
		if (downloadManager.isDownloading()==true && downloadManager.getDownloadItem() !=null && downloadManager.getDownloadItem().mContent.PassID==PassID)
		{
			localContent= new LocalContentItem(downloadManager.getDownloadItem());
		}
		else
		{
			localContent = localContentTable.query(PassID);
		}
		return localContent;
	}
	
	public int[] getAllLocalContents(String strSubscriptionRate)
	{
		return localContentTable.queryAll(strSubscriptionRate);
	}
	
	public LocalContentItem getLocalONLY(int PassID)
	{
		return localContentTable.query(PassID);
	}
	
	public int getCurrDownloading()
	{
		// 0 is returned when nothing is downloading, when there is no current item, or when
		// reading it throws.
		int PassID=0;
		try
		{
			if (downloadManager.isDownloading()==true && downloadManager.getDownloadItem() !=null)
			{
				PassID= downloadManager.getDownloadItem().mContent.PassID;
			}
		}catch(Exception e){
			
		}
		
		return PassID;
	}
	
	@Override
	public void onDestroy() {
		// Tears down the Wi-Fi receiver, both periodic timers and the remote callback list.
		super.onDestroy();
		
		if(mWifiStatusReceiver!=null)
		{
			unregisterReceiver(mWifiStatusReceiver);
		}
		
		
		if (pollForDownloads != null)
			pollForDownloads.cancel();
		
		if (rentalCheck != null)
			rentalCheck.cancel();

		mRemoteCallbacks.kill();
	}
	
	/**
	 * Builds the API download object once and caches it; if creation throws, null is returned and
	 * the next call tries again.
	 */
	synchronized private ApiAsync.Download getDownload()
	{
		if (mDownload == null)
		{
		    try
		    {
		    	ApiAsync apiAsync = OrbitManager.newApiAsync();
		    	apiAsync.registerCallback(mWebServiceCallback, mHandler);
		    	mDownload = apiAsync.getDownload();
		    }
		    catch (Exception e)
		    {
		    }
		}
		return mDownload;
	}	
	
	/**
	 * Return codes from the table: a row id of 0 or more means added, -1 means not added, and -2
	 * means already added. Other negative values, such as -3, which the poll callback handles,
	 * post nothing here.
	 */
	private long insertLocalContentTable(DataTypes.ContentItem content)
	{
		long rowId = localContentTable.insert(content);
	    if(rowId >= 0)
	    {
	    	broadcastAdded(content.PassID);
	    	// Only a successful insert is reported to the server as Initialized and to clients as
	    	// added.
	    	sendDownloadStatusUpdate(content, DataTypes.DownloadStatus.Initialized); //0
	    }
	    else if(-1== rowId)
	    {
	    	notification(content, R.string.notify_download_not_added);
	    }
	    else if(-2== rowId)
	    {
	    	notification(content, R.string.notify_download_already_added);   	
	    }
	    
	    return rowId;
	}
	
	/**
	 * For a title already stored: a rental whose licence is gone is replaced; anything else is
	 * reported as already added.
	 */
	private void overwriteExpired(final DataTypes.ContentItem content )
	{
    	// Looks the stored row up by TitleID, not PassID, because the new item can carry a
    	// different PassID for the same title.
    	final LocalContentItem localContent =localContentTable.queryTitle(content.TitleID);
    	if (localContent==null)
    	{   		
    		notification(content, R.string.notify_download_not_added);
    	}
    	else if(localContent.mContent.AvailableProducts[0] != null 
    		  && localContent.mContent.AvailableProducts[0].PurchaseType == DataTypes.PurchaseTypeFilter.rent) 		
    	{
    		// The licence check is asynchronous; the delete and re-insert happen in the listener,
    		// after this method has returned.
    		LicenseServices.getLicenseStatus(
    				getApplicationContext(),
    				localContent.mContent.PrimaryFile.LicenseURL,
    				localContent.getLoalFilePath(), new LicenseServices.QueryListener() 
    		{
    			
    			@Override
    			public void onQueryResultEvent(boolean hasLicense, long validDuration) 
    			{
    				boolean isLicenseExiped;
    				// No licence, or one with zero valid duration, counts as expired.
    				if(false==hasLicense || 0==validDuration)
    				{
    					isLicenseExiped=true;
    				}
    				else
    				{
    					isLicenseExiped=false;
    				}
    				
		    		if(isLicenseExiped)
		    		{
		    			// Delete old one, insert new one
		    			localContentTable.delete(localContent.mContent.PassID);
		    			broadcastDeleted(localContent.mContent.PassID);     	    			
		    			insertLocalContentTable(content);
		    		}
		    		else
		    		{
		    			notification(content, R.string.notify_download_already_added);
		    		}    				
    			}
    		});
    	}
    	else
    	{
    		notification(content, R.string.notify_download_already_added);
    	}	
	}
	
	/**
	 * Posts a tappable notification whose text is the given string resource formatted with the
	 * title name.
	 */
	private void notification(DataTypes.ContentItem content, int nStringID)
	{
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		
		int icon = 0;
		if(GlobalUtils.isSainsburys())
		{
			icon = R.drawable.sainsbury_notification_logo;
		}
		else
		{
			icon = R.drawable.notification_logo;
		}
		
		// Ticker text is the title string, ": " and the formatted message; the expanded view shows
		// them separately.
		CharSequence tickerText = this.getText(R.string.sci_notify_ticker_title) + ": " + this.getString(nStringID, content.Name);
		
		long when = System.currentTimeMillis();
		
		Notification notification = new Notification(icon, tickerText, when);
		
		Context context = getApplicationContext();
		CharSequence contentTitle = this.getText(R.string.sci_notify_ticker_title);
		CharSequence contentText = this.getString(nStringID, content.Name);
		
		Intent notificationIntent = new Intent(this, CinemaNow.class);
		notificationIntent.putExtra("selected_tab", 1);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_IMMUTABLE is passed from API 23 (M) upward, where it exists; earlier versions get
		// no flags.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// Send the notification.
		mNotificationManager.notify(content.PassID, notification);
	}
	
	/**
	 * Callback set for in-process clients; the same three events go to remote clients through
	 * IMediaManagerCallback.
	 */
	public interface MediaManagerCallback {
		void downloadChanged(int PassID, int localState, long localProcessedBytes, long localTotalBytes, long secondsLeft, long secondsToWatch);
		void added(int PassID);
		void deleted(int PassID);
		
	}
	
	/**
	 * Sends one item's state and byte and time counters to remote clients first, then to local
	 * ones.
	 */
	private void broadcastDownloadChanged(DownloadItem downloadItem)
	{
		if (mRemoteCallbacks != null)
		{
			// Holding the service lock keeps two threads from overlapping beginBroadcast calls on
			// the same list.
			synchronized(this)
			{
				final int size = mRemoteCallbacks.beginBroadcast();
				// Walks indexes from size - 1 down to 0; with three clients it visits 2, 1, 0.
				for(int i = size; i > 0;)
				{
					--i;
					try {
						IMediaManagerCallback callback = mRemoteCallbacks.getBroadcastItem(i);
						callback.downloadChanged(downloadItem.mContent.PassID, downloadItem.mDownloadState, downloadItem.mDownloadedBytes, downloadItem.mTotalBytes, downloadItem.mSecondsLeft, downloadItem.mSecondsToWatch);
					} 
					catch (RemoteException e) 
					{
						e.printStackTrace();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}	
				}
				// Must run even when callbacks fail, or the next beginBroadcast would throw.
				mRemoteCallbacks.finishBroadcast();
			}
		}

		// Local callbacks run on the caller's thread with no catch, so an exception here reaches
		// the caller.
		for(MediaManagerCallback cb : mLocalCallbacks) 
		{
			cb.downloadChanged(downloadItem.mContent.PassID, downloadItem.mDownloadState, downloadItem.mDownloadedBytes, downloadItem.mTotalBytes, downloadItem.mSecondsLeft, downloadItem.mSecondsToWatch);
		}   
	}	

	
	/**
	 * Same broadcast pattern as broadcastDownloadChanged, carrying only the PassID of a title just
	 * inserted.
	 */
	private void broadcastAdded(int PassID)
	{
		if (mRemoteCallbacks != null)
		{
			synchronized(this)
			{
				final int size = mRemoteCallbacks.beginBroadcast();
				for(int i = size; i > 0;)
				{
					--i;
					try
					{
						IMediaManagerCallback callback = mRemoteCallbacks.getBroadcastItem(i);
						callback.added(PassID);
					} 
					catch (RemoteException e) 
					{
						e.printStackTrace();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}	
				}
				mRemoteCallbacks.finishBroadcast();
			}
		}

		for(MediaManagerCallback cb : mLocalCallbacks) 
		{
			cb.added(PassID);
		}		
	}
	
	/**
	 * Same broadcast pattern, sent after a title's row has been removed from the table.
	 */
	private void broadcastDeleted(int PassID)
	{
		if (mRemoteCallbacks != null)
		{
			synchronized(this)
			{
				final int size = mRemoteCallbacks.beginBroadcast();
				for(int i = size; i > 0;)
				{
					--i;
					try 
					{
						IMediaManagerCallback callback = mRemoteCallbacks.getBroadcastItem(i);
						callback.deleted(PassID);
					} 
					catch (RemoteException e) 
					{
						e.printStackTrace();
					}	
					catch (Exception ex)
					{
						ex.printStackTrace();
					}	
				}
				mRemoteCallbacks.finishBroadcast();
			}
		}

		for(MediaManagerCallback cb : mLocalCallbacks) 
		{
			cb.deleted(PassID);
		}		
	}
	
	IBinder mLocalBinder = new LocalBinder();
	/**
	 * Remote entry points; apart from callback registration, each forwards to the matching service
	 * method.
	 */
	private final IMediaManager.Stub mRemoteBinder = new IMediaManager.Stub() 
	{
		
		public void registerCallback(IMediaManagerCallback cb,String titleName) 
		{
			if (cb == null)
				return;
			// Only the first callback registered under a title name is kept; later ones under that
			// name are dropped.
			if(!mHashMapCallback.containsKey(titleName))
			{
				mHashMapCallback.put(titleName, cb);
				mRemoteCallbacks.register(cb);
			}
		}

		public void unregisterCallback(IMediaManagerCallback cb,String titleName) 
		{
			if (cb == null)
				return;
			// The title name decides whether anything happens; the callback passed is the one
			// removed from the broadcast list.
			if(mHashMapCallback.containsKey(titleName))
			{
				mRemoteCallbacks.unregister(cb);
				mHashMapCallback.remove(titleName);
			}
		}

		
		public void checkNewDownloads() throws RemoteException 
		{
			MediaManagerService.this.checkNewDownloads();
		}


		
		public void startDownload(int PassID) throws RemoteException 
		{
			MediaManagerService.this.startDownload(PassID);
		}


		
		public void stopDownload() throws RemoteException 
		{
			MediaManagerService.this.stopDownload();
		}
		
		public void deleteContent(int PassID) throws RemoteException 
		{
			MediaManagerService.this.deleteContent(PassID);			
		}		

		public void setReservedStorage(long dwReservedStorage) throws RemoteException
		{
			MediaManagerService.this.setReservedStorage(dwReservedStorage);
			
		}

		
		public void downloadOnMobileNetwork(boolean bAllowed) throws RemoteException
		{
			MediaManagerService.this.downloadOnMobileNetwork(bAllowed);
			
		}

		
		public LocalContentItem getLocalContent(int PassID) throws RemoteException
		{
			return MediaManagerService.this.getLocalContent(PassID);
		}


		
		public int[] getAllLocalContents(String strSubscriptionRate) throws RemoteException
		{
			return MediaManagerService.this.getAllLocalContents( strSubscriptionRate);
		}

		
		public int getCurrDownloading() throws RemoteException
		{
			return MediaManagerService.this.getCurrDownloading();
		}

	};
	

    public SimpleDateFormat sf;
	/**
	 * Hourly sweep over every stored title, deleting rentals past either of two limits checked
	 * below.
	 */
	private void RunAutoDelete()
	{
		// Get all local contents
		int [] pAllLocalContents= localContentTable.queryAll("");
		if(pAllLocalContents!=null)
		{
			for(int i=0;i< pAllLocalContents.length;i++)
			{
				LocalContentItem localContent = localContentTable.query(pAllLocalContents[i]);
				// Only items whose first product is a rental are examined; others are skipped.
				if(localContent!=null 
					&& localContent.mContent.AvailableProducts!=null 
					&& localContent.mContent.AvailableProducts.length!=0
					&& localContent.mContent.AvailableProducts[0].PurchaseType == DataTypes.PurchaseTypeFilter.rent)
				{					
					// Rentals expire 30 days after purchase
					try 
					{
						if(sf==null)
						{
							sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
						}
						
						Date d = sf.parse(localContent.mContent.DatePurchased);
						Date cur=new Date();
						// 2592000000 ms is 30 days; a title bought 31 days ago gives a gap above
						// that and is deleted.
						if (cur.getTime() > (d.getTime() +2592000000l) )// 1000*60*60*24*30
						{
							deleteContent(localContent.mContent.PassID);
						}
					}
					catch(ParseException e)
					{
						e.printStackTrace();
					}
					
					// Once watched, a rental is deleted after its rental period (in hours) has passed
					try
					{
						if(localContent.mContent.AvailableProducts!=null)
						{
							for(int n=0; n<(localContent.mContent.AvailableProducts.length);n++)
							{
								// Any product with a rental SKU type and a nonzero period (hours)
								// is checked.
								if(localContent.mContent.AvailableProducts[n].SkuType== DataTypes.ProductName.HDRent
									||localContent.mContent.AvailableProducts[n].SkuType== DataTypes.ProductName.Rent)
								{
									int available=localContent.mContent.AvailableProducts[n].RentalPeriod;
									if(available!=0)
									{
										if(localContent.hasBeenWatched)
										{										
												if(sf==null)
												{
													sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
												}
												// The rental start time is read from the table; a
												// missing or bad value throws and is caught below.
												Date expirationStartTime= sf.parse(localContentTable.getRentalExpirationTime(localContent.mContent.PassID));
												Date curTime=new Date();
												long lRemainder= Math.abs(expirationStartTime.getTime()-curTime.getTime());								
												// With RentalPeriod 48 the limit is 48 * 3600000 =
												// 172800000 ms, so a title watched 49 hours ago is
												// deleted.
												if(lRemainder > (available *3600000L)) //1000*60*60
												{
													deleteContent(localContent.mContent.PassID);
												}
										}									
									}
								}
							}
						}
						
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}				
			}
		}
	}

	/**
	 * Sends the status as its enum ordinal, keyed by the item's download queue id.
	 */
	private void sendDownloadStatusUpdate(DataTypes.ContentItem content, DataTypes.DownloadStatus eStatus)
	{
		int dqId = content.DownloadQueueID;
		ApiAsync.Download download = getDownload();
		download.sendDownloadStatusUpdate(dqId, eStatus.ordinal());
	}
	
	/**
	 * Set while a licence query or fetch is in flight so overlapping calls from update do nothing.
	 */
	private boolean isDownloadingLicense=false;
	/**
	 * Always returns 0; the licence work finishes asynchronously in the listeners.
	 */
	private int downloadLicense(final int PassID)
	{
		int nReturn=0;
		if (!isDownloadingLicense)
		{
			isDownloadingLicense=true;
			LicenseServices.getLicenseStatus(getApplicationContext(),
					 PassID,  new LicenseServices.QueryListener() 
					{
						
						@Override
						public void onQueryResultEvent(boolean hasLicense, long validDuration) 
						{
							// A licence is fetched only when none exists; either way the flag is
							// cleared once the last step reports back.
							if(!hasLicense)
							{
								LicenseServices.getDownloadLicense(
										getApplicationContext(),
										PassID,
										new LicenseServices.QueryListener() 
										{
											
											@Override
											public void onQueryResultEvent(boolean hasLicense, long validDuration) 
											{
												isDownloadingLicense=false;
											}
											
										});
							}
							else
							{
								isDownloadingLicense=false;
							}
						}
					});
		}
			
		return nReturn;
	}

	public void deleteContent(int PassID) 
	{
		// Records whether the deleted title was the active download, so the queue restarts only in
		// that case.
		boolean bStoppedDownload=false;
		if(true==downloadManager.isDownloading() && downloadManager.getDownloadItem().mContent.PassID== PassID)
		{
			downloadManager.stopDownload();
			bStoppedDownload=true;
		}
		
		LocalContentItem localContent = localContentTable.query(PassID);
		if(localContent!=null)
		{
			localContentTable.delete(PassID);
			// The file is removed after the row, and only when it exists and is a regular file.
			File file =new File(localContent.getLoalFilePath());
			if(file.exists() && file.isFile())
			{
				file.delete();
			}
			
			broadcastDeleted(PassID);
			
			// Restarts the queue only if the active download was stopped here and downloads are
			// still allowed.
			if(bStoppedDownload && mAllowDownload==true)
			{
				LocalContentItem localContentNext = localContentTable.queryFirstDownload();
				downloadManager.startDownload(localContentNext);
			}
		}
	}
	
	private ApiAsync.Download mDownload = null;
	/**
	 * Listens for the web service session starting; after the first success (response code 0) it
	 * removes itself.
	 */
	private OrbitManager.WebServiceListener mWebServiceListener = new OrbitManager.WebServiceListener() 
    {
		
		@Override
		public void onWebServiceStart(DataTypes.Session session) 
		{
			if (session != null)
			{
				if (session.ResponseCode == 0)
				{
				    OrbitManager.removeWebServiceListener(mWebServiceListener);
				}
				else
				{
					String strErr= session.ResponseMessage;				
				}
			}
						
		}
		
		@Override
		public void onWebServiceError(Exception exception) 
		{
			
		}
	};
	
	/**
	 * Receives the server's poll results through the API object built in getDownload.
	 */
	private Callback mWebServiceCallback = new Callback()
	{
		@Override
		public void onPollForDownloads(DataTypes.ContentItemCollection response, Exception exception)
		{
			// On a failed poll the whole result is ignored; the ten-minute timer will try again.
			if (exception == null)
			{
				try {
					for(DataTypes.ContentItem content : response.ContentItems)
					{   
						// Show .wvm files with an mp4 extension
						String filename = content.PrimaryFile.FriendlyFileName;
						String endsWith = "wvm";
						
						if(filename.endsWith(endsWith)) {
							// For "movie.wvm", length 9 minus 3 gives index 6; substring(0, 6) is
							// "movie." and the name becomes "movie.mp4".
							int dotIndex = filename.length() - (endsWith.length());
							content.PrimaryFile.FriendlyFileName = filename.substring(0, dotIndex) + "mp4";
						}
						
						DataTypes.DownloadStatus status = DataTypes.DownloadStatus.RequestAcknowledged;
						// The server is told of receipt before the local insert, whatever the
						// insert's result.
						sendDownloadStatusUpdate(content, status);						
						
				         // Title already stored: replace it if its rental has expired
				         long rowid=insertLocalContentTable(content);
				         if (-3 == rowid) {
				        	 overwriteExpired(content);
				         }
					}
					// Once all items are processed, the first queued item starts if nothing is
					// downloading and downloads are allowed.
					retryFailedDownloadTask();
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};
	
	public void update(Observable observable, Object data)
	{
		// Only events from this service's download manager are handled; data must then be a
		// DownloadItem.
		if(observable.equals(downloadManager))
		{
			DownloadItem downloadItem=(DownloadItem)data;
			DataTypes.ContentItem contentItem=downloadItem.mContent;
			int PassID=contentItem.PassID;
			
			if(downloadItem.mDownloadState == DownloadItems.DownloadState.DownloadComplete.ordinal())
			{
				// A finished item's queue order is set to 0 before its status is saved to the
				// table just below.
				downloadItem.mDownloadOrder = 0;				
			}
			
			// Only these states, plus every state at or after Error, are persisted; Started and
			// other progress events are not saved.
			if(downloadItem.mDownloadState==DownloadItems.DownloadState.Paused.ordinal() ||
			   downloadItem.mDownloadState==DownloadItems.DownloadState.Stopped.ordinal() ||
			   downloadItem.mDownloadState==DownloadItems.DownloadState.HeaderComplete.ordinal() ||
			   downloadItem.mDownloadState==DownloadItems.DownloadState.TargetFilesizeRetrieved.ordinal() ||
			   downloadItem.mDownloadState==DownloadItems.DownloadState.DownloadComplete.ordinal() ||
			   downloadItem.mDownloadState>=DownloadItems.DownloadState.Error.ordinal())
			{
				localContentTable.updateDownloadStatus(downloadItem);
			}		
			
			// The server sees Paused both for a real pause and for every error state.
			if(downloadItem.mDownloadState==DownloadItems.DownloadState.Paused.ordinal() || DownloadItems.DownloadState.Error.ordinal()<=downloadItem.mDownloadState)
			{
				sendDownloadStatusUpdate(contentItem, DataTypes.DownloadStatus.Paused);
			}
			
			if(downloadItem.mDownloadState==DownloadItems.DownloadState.Started.ordinal() )
			{		
				// Zero bytes means a fresh start; any progress means the download is resuming.
				if(downloadItem.mDownloadedBytes==0)
				{
					sendDownloadStatusUpdate(contentItem, DataTypes.DownloadStatus.Started);
				}
				else
				{
					sendDownloadStatusUpdate(contentItem, DataTypes.DownloadStatus.Resumed);
				}
			}
			else if (downloadItem.mDownloadState==DownloadItems.DownloadState.HeaderComplete.ordinal())
			{				
				// The licence is requested as soon as the header is complete and again on
				// completion; the in-flight flag skips overlapping calls.
				downloadLicense(PassID);
			}			
			else if(downloadItem.mDownloadState==DownloadItems.DownloadState.DownloadComplete.ordinal() )
			{
				downloadLicense(PassID);
				
				notification(contentItem, R.string.sci_notify_download_download_completed);
				sendDownloadStatusUpdate(contentItem, DataTypes.DownloadStatus.Completed);
				
        		if (mAllowDownload==true)
        		{
    				// After a completed download the next queued item starts when downloads are
    				// allowed; an empty queue gives null and nothing starts.
    				LocalContentItem localContent = localContentTable.queryFirstDownload();
    				if(localContent!=null)
    				{
    					downloadManager.startDownload(localContent);
    				}
        		}
			}
			else if(downloadItem.mDownloadState==DownloadItems.DownloadState.Error.ordinal())
			{
				boolean isSDErr=false;
    			// Missing external memory, or an app files directory that cannot be written, is
    			// reported as no SD card.
    			if(!MemoryStatus.externalMemoryAvailable())
    			{
    				isSDErr=true;
    			}
    			else
    			{
        			File sdcard = getExternalFilesDir(null);
        			if (!sdcard.canWrite())
        			{
        				// SD card not writable, treat as missing/ unmounted
        				isSDErr=true; 
        			}    				
    			}

    			if(isSDErr==true)
    			{
    				notification(contentItem, R.string.sci_notify_download_no_sdcard_detected);
    			}
    			else
    			{
    				// Remaining bytes are total minus downloaded: with 1000 MB total, 400 MB done
    				// and 500 MB free, 600 MB are needed and the storage notice is posted.
    				if(MemoryStatus.getAvailableExternalMemorySize() < (downloadItem.mTotalBytes- downloadItem.mDownloadedBytes) )
    				{
    					notification(contentItem, R.string.sci_notify_download_failed_due_to_insufficient_storage);
    				}    		    				
    			}
			}
    		else if(downloadItem.mDownloadState==DownloadItems.DownloadState.Error_OutOfSpace.ordinal() )
    		{
    			notification(contentItem, R.string.sci_notify_download_failed_due_to_insufficient_storage);
    		}  
    		else if (downloadItem.mDownloadState ==DownloadItems.DownloadState.Error_NoSDCardDetected.ordinal() )
			{
				notification(contentItem, R.string.sci_notify_download_no_sdcard_detected);
			} 
			
			// Clients get every state change, whichever branch ran above.
			broadcastDownloadChanged(downloadItem);
		}
	}
	/**
	 * Runs after each poll and poll reply: starts the first queued item when idle and downloads
	 * are allowed.
	 */
	private void retryFailedDownloadTask()
	{
		// Check if all current tasks are complete or canceled
		if (!downloadManager.isDownloading() &&(mAllowDownload==true))
		{
			LocalContentItem localContent = localContentTable.queryFirstDownload();
			downloadManager.startDownload(localContent);
		}
	}
	/**
	 * Reacts to Wi-Fi state changes by checking the connection 30 seconds later.
	 */
	private class WifiStatusReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context paramContext, Intent paramIntent)
		{
			try{
				
				String strAction= paramIntent.getAction();
	        	
	        	if (strAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
	        	{       		
	        		// Each broadcast schedules a new one-shot timer, so several rapid changes give
	        		// several delayed checks.
	        		Timer timer = new Timer();
	        		timer.schedule(new TimerTaskDownload(), 30000);
	        		
	        	}
	        	
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		private class TimerTaskDownload extends TimerTask 
        {
        	@Override
        	public void run() 
        	{	        		
        		boolean isWiFiConnected = false;  
        		
        		// Wi-Fi counts as connected only when its network reports a connection.
        		if(WifiWatcher.connected(MediaManagerService.this))
        		{
        			isWiFiConnected=true;
        		}
        		
        		if(isWiFiConnected)
        		{
        			try
        			{            			
            			// With Wi-Fi up, mobile-network changes are no longer watched until
            			// downloadOnMobileNetwork(true) is called again.
            			if(mNetworkStatusReceiver!=null && mIsRegisted)// Stop listening for mobile network changes
            			{
            				unregisterReceiver(mNetworkStatusReceiver);
            				mIsRegisted=false;
            			}
		                
            			// Starts the first queued item only if nothing is downloading and
            			// downloads are allowed.
            			if (!downloadManager.isDownloading() && (mAllowDownload==true))
                		{
            				LocalContentItem localContent = localContentTable.queryFirstDownload();
            				downloadManager.startDownload(localContent);
                		}
	        				
        			}catch(Exception e){}
        		}
        	}
        }
    }
	/**
	 * Registered only after mobile downloads are allowed; restarts the queue 30 seconds after a
	 * connectivity change.
	 */
	private class NetworkStatusReceiver extends BroadcastReceiver
    {
		/**
		 * Holds the context from the latest broadcast so the delayed task can check the
		 * connection.
		 */
		private Context context=null;
        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
        	try{
        		String strAction= paramIntent.getAction();
        		context =paramContext;
	        	
	        	if (strAction.equals(ConnectivityManager.CONNECTIVITY_ACTION))
	        	{
	        		Timer timer = new Timer();
	        		timer.schedule(new TimerTaskDownload(), 30000);	        		
	        	}
	        		        	
        	}catch(Exception e)
	        {
        		e.printStackTrace();
	        }
        }
        
        private class TimerTaskDownload extends TimerTask 
        {
        	@Override
        	public void run() 
        	{	        		
        		// Checks connectivity through the stored context; before any broadcast the context
        		// is null and nothing starts.
        		boolean cellularNetwork=context!=null && Internet.connected(context);
        		if(cellularNetwork)
        		{
        			try
        			{   
                		if (!downloadManager.isDownloading() && (mAllowDownload==true) )
                		{
                			
            				LocalContentItem localContent = localContentTable.queryFirstDownload();
            				downloadManager.startDownload(localContent);
                		}	        				
        			}catch(Exception e){}
        		}
        	}
        }
    }
}
