/*
 * Static entry point to the download and media service that sends each call either to the
 * in-process MediaManagerService or to the IMediaManager AIDL proxy. The two ServiceConnection
 * callbacks set the shared static fields, and the local flag decides the route. bindLocalService
 * must be called, and its connection must complete, before calls are served locally. Until then
 * they go to the remote proxy, where a RemoteException is only printed. getAllTitles and
 * hasAnyActiveDownload build on getAllLocalContents and getLocalContent. The converter maps a
 * LocalContentItem onto the LibraryItem type used by the library cache.
 */
package rnow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import api.DataTypes;

import application.CinemaNowApp;

import db.LibraryCacheNew;

import downloads.DownloadRulesHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import services.IMediaManager;
import services.IMediaManagerCallback;
import services.LocalContentItem;
import services.MediaManagerService;

import utilities.GlobalUtils;

public class MediaManager {
	
	/**
	 * Set from the local binder on connect and cleared on disconnect, so it is null until the
	 * connection arrives.
	 */
	public static MediaManagerService mLocalService;
	private static boolean mIsLoalServiceBound;
	private static IMediaManager mRemoteService = null;
	private static boolean mIsRemoteServiceBound;
	static SimpleDateFormat sf;
	/**
	 * Counted down by the remote connection callback after the proxy is stored, so code awaiting
	 * this latch sees mRemoteService already set.
	 */
	private static CountDownLatch latch = null;
	
	public static void bindLocalService (Context context) {
		
		// bindService returns at once; the connection is delivered later to mLocalConnection, and
		// BIND_AUTO_CREATE starts the service if it isn't running.
		context.bindService(new Intent(context,MediaManagerService.class), mLocalConnection, Context.BIND_AUTO_CREATE);
	}

	
	private static ServiceConnection mLocalConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast holds only because the service hands back its LocalBinder, that is, when
			// the service runs in this process.
			mLocalService = ((MediaManagerService.LocalBinder) service).getService();
			// Calls are routed locally only once the connection has completed.
			mIsLoalServiceBound = true;

		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Clearing the flag sends every later call down the remote branch again.
			mLocalService = null;
			mIsLoalServiceBound = false;

		}
	};

	
	public static void unbindRemoteService (Context context){
		
		if (mIsRemoteServiceBound){
			
			context.unbindService(mRemoteConnection);
			mRemoteService = null;
			mIsRemoteServiceBound = true;
		}
	}
	
	private static ServiceConnection mRemoteConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the binder in a proxy, so later calls cross the process boundary
			// and can throw RemoteException.
			mRemoteService = IMediaManager.Stub.asInterface(service);
			latch.countDown();
			
		}

		public void onServiceDisconnected(ComponentName name) {
			mRemoteService = null;
			mIsRemoteServiceBound = false;
		}
	};

	/**
	 * Every dispatcher below follows the same two-way pattern, and a RemoteException is printed
	 * rather than passed on, so the caller gets no error.
	 */
	public static void checkNewDownloads (){
		if (mIsLoalServiceBound)
			mLocalService.checkNewDownloads();
		else{
			try {
				mRemoteService.checkNewDownloads();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public static void startDownload(int passID){
		if (mIsLoalServiceBound)
			mLocalService.startDownload(passID);
		else{
			try {
				mRemoteService.startDownload(passID);
			} catch (RemoteException e) {
				e.printStackTrace();
			} 
		}
	}
	
	public static void stopDownload(){
		if (mIsLoalServiceBound)
			mLocalService.stopDownload();
		else{
			try {
				mRemoteService.stopDownload();
			} catch (RemoteException e) {
				e.printStackTrace();
			} 
		}
	}
	
	public static void downloadOnMobileNetwork(boolean allow){
		if (mIsLoalServiceBound)
			mLocalService.downloadOnMobileNetwork(allow);
		else{
			try {
				mRemoteService.downloadOnMobileNetwork(allow);
			} catch (RemoteException e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Returns null when the remote call fails or the service has no such item.
	 */
	public static LocalContentItem getLocalContent(int passID){
			LocalContentItem item = null;
			
			if (mIsLoalServiceBound)
				item = mLocalService.getLocalContent(passID);
			else{
				try {
					item = mRemoteService.getLocalContent(passID);
				} catch (RemoteException e) {
					e.printStackTrace();
				} 
			}
				
			return item;
		
	}
	
	/**
	 * Only the local service supports this call; when it isn't bound nothing is updated and 0 is
	 * returned.
	 */
	public static int updateRentalStatus(int passID, boolean isRental, boolean hasBeenWatched, String date)
	{
		int litError = 0;
		
		if (mIsLoalServiceBound)
			litError = mLocalService.updateRentalStatus(passID, isRental, hasBeenWatched, date);
	
		return litError;
	}
	
	/**
	 * Any failure on the remote path, RemoteException or otherwise, leaves the result null.
	 */
	public static int[] getAllLocalContents(String titleClassifications){
		int[] passIDs = null;
		if (mIsLoalServiceBound)
			passIDs = mLocalService.getAllLocalContents(titleClassifications);
		else{
			try {
				passIDs = mRemoteService.getAllLocalContents(titleClassifications);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e){
				
			}
		}
		return passIDs;
	}
	
	/**
	 * Calls the local service without checking the bound flag, so it requires a completed local
	 * connection.
	 */
	public static LocalContentItem getLocalONLY(int passID){
		LocalContentItem item = null;
		item = mLocalService.getLocalONLY(passID);
		return item;
	}
	
	public static void deleteContent(int passID){
		if (mIsLoalServiceBound)
			mLocalService.deleteContent(passID);
		else{
			try {
				mRemoteService.deleteContent(passID);
			} catch (RemoteException e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Callbacks of this type are registered only with the local service; when it isn't bound the
	 * call does nothing.
	 */
	public static void registerCallback(MediaManagerService.MediaManagerCallback callback){
		if (mIsLoalServiceBound)
			mLocalService.registerCallback(callback);
	}
	

	public static void unregisterCallback(MediaManagerService.MediaManagerCallback callback){
		if (mIsLoalServiceBound)
			mLocalService.unregisterCallback(callback);	
	}
	
	/**
	 * Remote callbacks are removed per passID string, and the call is skipped when no proxy is
	 * connected.
	 */
	public static void unregisterCallback(IMediaManagerCallback callback, String passID){
		try {
			if (mRemoteService != null)
				mRemoteService.unregisterCallback(callback, passID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Get the current download PassID from the service.
	 * @return Current download pass id, or 0
	 */
	public static int getCurrDownloading (){
		// Stays 0 if the remote call throws.
		int passID = 0;

		if (mIsLoalServiceBound)
			passID = mLocalService.getCurrDownloading();
		else {
			try {
				passID = mRemoteService.getCurrDownloading();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return passID;
	}
	
	/**
	 * Fetches each id's item one call at a time and skips nulls. For example, with ids [5, 7]
	 * where 5 is complete and 7 is still downloading, passing true returns only item 5 and passing
	 * false returns both. When no ids come back, the list is empty.
	 */
	public  static List<LocalContentItem> getAllTitles (boolean onlyDownloadedTitles, String titleClassification){
		
		int[] passIDs = null;
		LocalContentItem localItem = null;
		passIDs = MediaManager.getAllLocalContents(titleClassification);
		List<LocalContentItem> titlesDownloaded = new ArrayList<LocalContentItem>();
		if (passIDs != null)
			for (int passID : passIDs) {

				localItem = MediaManager.getLocalContent(passID);

				if (localItem != null && titlesDownloaded != null){			
					if (onlyDownloadedTitles == false){
						titlesDownloaded.add(localItem);
					}
					else if (DownloadRulesHelper.isStateComplete(localItem.mDownloadState))
						titlesDownloaded.add(localItem);
				}
			}
		
		return titlesDownloaded;
		
	}
	
	/**
	 * Stops at the first active item, so at most one getLocalContent call is made per id.
	 */
	public static boolean hasAnyActiveDownload (String titleClassification){
		int[] passIDs = null;
		LocalContentItem localItem = null;
		
		passIDs = MediaManager.getAllLocalContents(titleClassification);
		if (passIDs != null)
			for (int i = 0; i <passIDs.length; i++){
				
				localItem = MediaManager.getLocalContent(passIDs[i]);
				
				if (DownloadRulesHelper.isDownloadActive(localItem))
					return true;
			}
		
		return false;
	}
	/**
	 * Converts a LocalContentItem object to the old one that was used.
	 * @param localItem
	 * @return LibraryItem
	 */
	public static LibraryCacheNew.LibraryItem convert_LocalContentItem_to_LibraryItem (LocalContentItem localItem){
		// Fields are copied in order inside one try, so an exception partway leaves the later
		// fields at their defaults and still returns the partly filled item. Reading indices 1, 6,
		// 7 and 8 needs MetaValues to have at least 9 entries.
		LibraryCacheNew.LibraryItem li = new LibraryCacheNew.LibraryItem();
		
		try{
		li.BoxartPrefix = localItem.mContent.BoxartPrefix;
		li.expiredTimestamp = localItem.mContent.DateExpired;
		li.licensesUsed = localItem.mContent.MetaValues[1].KeyValue;
		li.ExpireTime = localItem.mContent.DateExpired;
		li.Name = localItem.mContent.Name;
		li.PassID = localItem.mContent.PassID;
		li.purchaseType = DataTypes.PurchaseTypeFilter.any;
		
		// Handle the ratings as each country puts the rating in a different spot.
		try{
			// The inner try keeps a rating failure from skipping the fields after it. The choice
			// between the MPAA and Canadian fields depends on branding checks plus the country id
			// string.
			if (GlobalUtils.isSainsburys() || GlobalUtils.isCinemaNowUK()){
				if (CinemaNowApp.getInstatnce().getCountryID().equals("82")){
					li.Rating = localItem.mContent.MPAARating;
				}
				else{
					li.Rating = localItem.mContent.CanadianRating;
				}
			}
			else if (GlobalUtils.isCinemaNowCanada()){
				li.Rating =  localItem.mContent.CanadianRating;
			}
			else{
				if (CinemaNowApp.getInstatnce().getCountryID().equals("1"))
					li.Rating = localItem.mContent.MPAARating;
				else
					li.Rating = localItem.mContent.CanadianRating;
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
		li.TimeElapsed = localItem.mContent.StreamStartTimeSeconds;
		li.TitleClassification = localItem.mContent.TitleType;
		li.TitleID = localItem.mContent.TitleID;
		// Always 0 here; nothing in this conversion counts shows.
		li.tvShowCount = 0;
		
		li.TVShowName = localItem.mContent.MetaValues[6].KeyValue;
		li.watchStatus = localItem.mContent.WatchStatus;	
		li.seasonNumber =  localItem.mContent.MetaValues[7].KeyValue;
		li.showNumber = localItem.mContent.MetaValues[8].KeyValue;
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
		return li;
	}

	public static SimpleDateFormat getDateFormat() {
		if (sf == null)
			sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		return sf;
	}
}
