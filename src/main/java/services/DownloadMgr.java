/*
 * Keeps at most one Download and starts it after an optional Wi-Fi check, passing each of its
 * state changes on to this manager's own observers. startDownload skips the Wi-Fi check only after
 * allowMobileNetwork() has been called. It returns early when the same PassID is already
 * downloading, stops any other running download, and takes a Wi-Fi lock before starting. update
 * releases the lock on error or completion and unregisters from a finished Download.
 */
package services;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import content.MediaManager.DownloadItems.DownloadState;

import java.util.Observable;
import java.util.Observer;

public class DownloadMgr extends Observable implements Observer {
	private Download mDownload;
	private WifiManager.WifiLock mLock;

	/**
	 * Must be set before startDownload, because acquireWifi always reads it.
	 */
	public Context mContext = null;

	private boolean mAllowMobileNetwork = false;

	public void allowMobileNetwork() {
		mAllowMobileNetwork = true;
	}

	public boolean startDownload(LocalContentItem item) {
		boolean bStarted = false;

		if (item == null) {
			return false;
		}
		try {
			DownloadItem downloadItem = new DownloadItem(item);

			if (!mAllowMobileNetwork) {
				WifiManager mainWifi = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo currentWifi = mainWifi.getConnectionInfo();
				// A null SSID counts as no Wi-Fi; the failure goes to observers, and false is
				// returned.
				if (currentWifi.getSSID() == null) {
					downloadItem.mDownloadState = DownloadState.Error_NotConntectedToWifi
							.ordinal();
					stateChanged(downloadItem);
					return false;
				}
			}

			// The same PassID already running is reported as started without a restart.
			if (mDownload != null
					&& (mDownload.mItem.mContent.PassID == downloadItem.mContent.PassID)
					&& isDownloading()) {
				return true;
			}

			if (isDownloading()) {
				stopDownload();
			}

			// An item already marked DownloadComplete creates no Download.
			if (downloadItem.mDownloadState == DownloadState.DownloadComplete
					.ordinal()) {
				return true;
			}

			mDownload = new Download(downloadItem);
			mDownload.addObserver(this);
			acquireWifi();
			mDownload.download();
		} catch (Exception e) {
			// The exception is only printed; the method still returns true.
			e.printStackTrace();
		}
		bStarted = true;

		return bStarted;
	}

	public synchronized boolean isDownloading() {
		if (mDownload != null) {
			return mDownload.mIsDownloading;
		}
		return false;
	}

	public synchronized boolean stopDownload() {
		if (mDownload != null) {
			mDownload.stop();
		}
		releaseWifi();
		return true;
	}

	@Override
	public void update(Observable o, Object arg) {
		DownloadItem item = (DownloadItem) arg;

		// Any ordinal at or above Error counts as an error, so every error state must follow Error
		// in DownloadState.
		if (item.mDownloadState >= DownloadState.Error.ordinal()
				|| item.mDownloadState == DownloadState.DownloadComplete
						.ordinal()) {
			releaseWifi();
		}
		if (item.mDownloadState >= DownloadState.Error.ordinal()
				|| item.mDownloadState == DownloadState.Stopped.ordinal()
				|| item.mDownloadState == DownloadState.DownloadComplete
						.ordinal()) {
			// Stopped also unregisters, but here the lock is kept; stopDownload releases it.
			o.deleteObserver(this);
		}
		stateChanged(item);
	}

	private void acquireWifi() {
		// A lock is created only once and only when an SSID is present.
		if (mLock == null) {
			WifiManager mainWifi = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);

			WifiInfo currentWifi = mainWifi.getConnectionInfo();
			if (currentWifi.getSSID() != null) {
				mLock = mainWifi.createWifiLock(this.getClass().getName());
				mLock.acquire();
			}
		}
	}

	private void releaseWifi() {
		try {
			if (mLock != null) {
				mLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even when release throws, so the next acquireWifi creates a fresh lock.
		mLock = null;
	}

	private void stateChanged(DownloadItem item) {
		setChanged();
		notifyObservers(item);
	}

	public DownloadItem getDownloadItem() {
		if (mDownload != null) {
			return mDownload.mItem;
		} else {
			return null;
		}
	}
}
