/*
 * Static checks on LocalContentItem download state, each comparing the stored int against
 * MediaManager.DownloadItems.DownloadState ordinals. The results depend on the enum's declaration
 * order, so reordering those constants changes what every check returns.
 */
package downloads;

import android.content.Context;

import api.DataTypes;

import content.MediaManager;

import rnow.FullTitleParcel;

import services.LocalContentItem;

import utilities.WifiWatcher;

public final class DownloadRulesHelper {

    public static boolean isStateComplete(int stateOrdinal) {
        return isOrdinalOfState(stateOrdinal, MediaManager.DownloadItems.DownloadState.DownloadComplete);
    }

	/**
	 * Stopped, Stopping and Paused all count as paused.
	 */
	public static boolean isStatePaused(int mDownloadState) {
		return isOrdinalOfState(mDownloadState, MediaManager.DownloadItems.DownloadState.Stopped) ||
			isOrdinalOfState(mDownloadState, MediaManager.DownloadItems.DownloadState.Stopping) ||
			isOrdinalOfState(mDownloadState, MediaManager.DownloadItems.DownloadState.Paused);
	}

    public static boolean isOrdinalOfState(int mDownloadState, MediaManager.DownloadItems.DownloadState state) {
        return mDownloadState == state.ordinal();
    }

    /**
     * Active means not complete and either at or before Started, or within the inclusive range
     * TargetFilesizeRetrieved to WMPPause; a null item is never active.
     */
    public static boolean isDownloadActive(LocalContentItem downloadItem) {
        return downloadItem != null &&
                !(downloadItem.mDownloadState == MediaManager.DownloadItems.DownloadState.DownloadComplete.ordinal()) &&
                (downloadItem.mDownloadState <= MediaManager.DownloadItems.DownloadState.Started.ordinal() ||
                        downloadItem.mDownloadState >= MediaManager.DownloadItems.DownloadState.TargetFilesizeRetrieved.ordinal() &&
                                downloadItem.mDownloadState <= MediaManager.DownloadItems.DownloadState.WMPPause.ordinal());
    }

    /**
     * Logic to Determine when a download is watchable
     * 
     * @param downloadItem
     * 
     * @return true when download State = DownloadComplete and WatchStatus IS
     *         WatchNow
     */
    public static boolean isWatchable(Context context, LocalContentItem downloadItem,long secondsToWatch) {

        boolean watchable = false;

        // Rented titles trigger WifiWatcher.connected; the result still depends only on
        // WatchStatus being WatchNow and the state being DownloadComplete.
        if (new FullTitleParcel(downloadItem.mContent).isRented()) {
            WifiWatcher.connected(context);
        }

        watchable = (downloadItem.mContent.WatchStatus == DataTypes.WatchStatus.WatchNow &&
                isStateComplete(downloadItem.mDownloadState)) ? true : watchable;
        return watchable;
    }
}
