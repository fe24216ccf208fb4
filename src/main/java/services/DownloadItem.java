/*
 * Download progress and timing fields added to a LocalContentItem; Download writes them, and
 * isDownloading reports whether the stored state is an active transfer.
 */
package services;

import content.MediaManager.DownloadItems.DownloadState;

public class DownloadItem extends LocalContentItem {
	public long mSecondsLeft;
	public boolean mWatchNotified = false;
	public boolean mHeaderCompleteNotified = false;
	public long mSecondsToWatch = 30;
	public long mTotalWatchTime;
	public double mAverageKbPerSecond;
	public double mKbPerSecond;
	public double mPercentComplete;

	public DownloadItem(LocalContentItem item) {
		super(item);
	}

	/**
	 * Any other state, including Connecting and Stopping, returns false.
	 */
	public boolean isDownloading() {
		return mDownloadState == DownloadState.Started.ordinal()
				|| mDownloadState == DownloadState.TargetFilesizeRetrieved
						.ordinal()
				|| mDownloadState == DownloadState.HeaderComplete.ordinal()
				|| mDownloadState == DownloadState.ProgressUpdate.ordinal();
	}
}
