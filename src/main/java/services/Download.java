/*
 * Runs one resumable HTTP file download on a low-priority background thread and reports progress
 * through the shared DownloadItem to Observable listeners. download() starts the thread. run()
 * checks free external storage and opens the local file at its current length. It then reads
 * Content-Length, reconnects with a Range request when bytes already exist, and copies 64 KB
 * chunks, refreshing speed, time-left and watch estimates every two seconds. stop() and error()
 * clear the flag the read loop polls and set the item's state; every state is stored as a
 * DownloadState ordinal and published by stateChanged().
 */
package services;

import android.os.Environment;
import android.os.StatFs;

import api.DataTypes;

import content.MediaManager.DownloadItems.DownloadState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;

public class Download extends Observable implements Runnable {
	/**
	 * 200 MiB, that is 209,715,200 bytes; when external storage is mounted with less free space
	 * than this, run() ends with Error_OutOfSpace before connecting.
	 */
	public static long mExternalStorageThreshold = 200 * 1024 * 1024;

	DownloadItem mItem;

	/**
	 * True from download() until run() ends, stop() or error(); DownloadMgr.isDownloading()
	 * returns this value.
	 */
	public boolean mIsDownloading;
	/**
	 * Polled before each read in run(), so clearing it ends the loop only after the current read
	 * returns.
	 */
	private boolean bContinue;

	/**
	 * The thread starts only at download(), so an observer added before it hears every state change.
	 */
	public Download(DownloadItem item) {
		mItem = item;
		mItem.mDownloadState = DownloadState.Connecting_ConnectingToServer
				.ordinal();
		mIsDownloading = false;
	}

	/**
	 * Stopping is not an active state in DownloadItem.isDownloading(), so when the loop exits the
	 * item ends as Stopped rather than DownloadComplete.
	 */
	public synchronized void stop() {
		mIsDownloading = false;
		bContinue = false;
		mItem.mDownloadState = DownloadState.Stopping.ordinal();
		stateChanged();
	}

	/**
	 * DownloadMgr.update treats any ordinal at or above Error as final, releasing its Wi-Fi lock
	 * and unregistering.
	 */
	private void error(DownloadState DownloadState_error) {
		mIsDownloading = false;
		bContinue = false;
		mItem.mDownloadState = DownloadState_error.ordinal();
		stateChanged();
	}

	/**
	 * Each call starts another thread running run() on the same item, so it should be called once,
	 * after observers are added.
	 */
	void download() {
		mIsDownloading = true;
		bContinue = true;
		Thread thread = new Thread(this);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	@Override
	public void run() {
		RandomAccessFile output = null;
		boolean bOpenedInputStream = false;
		InputStream input = null;

		try {
			String sLocalFile = mItem.getLoalFilePath();
			// Splits at the last '/': "/sdcard/a/b.mp4" gives folder "/sdcard/a/" and name
			// "b.mp4"; with no '/', idx is -1, so the folder is "" and the name is the whole path.
			int idx = sLocalFile.lastIndexOf("/");
			String sFolder = sLocalFile.substring(0, idx + 1);
			String sFileName = sLocalFile.substring(idx + 1);
			File dirFolder = new File(sFolder);
			// mkdir creates only the last directory level, and its result is not checked.
			dirFolder.mkdir();
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdCardDirectory = Environment
						.getExternalStorageDirectory();
				StatFs statFs = new StatFs(sdCardDirectory.getPath());
				long blockSize = statFs.getBlockSize();
				long freeBlocks = statFs.getAvailableBlocks();
				// Both factors are longs, so the product does not overflow int on large cards.
				long availableSpace = freeBlocks * blockSize;
				if (availableSpace < mExternalStorageThreshold) {
					error(DownloadState.Error_OutOfSpace);
					return;
				}
			}

			File file = new File(sFolder, sFileName);
			// The existing file length is the resume offset; a missing file has length 0.
			mItem.mDownloadedBytes = file.length();
			try {
				output = new RandomAccessFile(mItem.getLoalFilePath(), "rw");
				// Writes then append after the bytes already on disk.
				output.seek(mItem.mDownloadedBytes);
			} catch (IOException e) {
				error(DownloadState.Error_CantOpenTargetFile);
				return;
			}

			URL url = new URL(mItem.getDownloadURL());
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.connect();
			// Integer division by 100 accepts every 2xx status, for example 200 or 206.
			if ((connection.getResponseCode() / 100) != 2) {
				error(DownloadState.Error);
				return;
			}
			String sLength = connection.getHeaderField("Content-Length");
			if (sLength == null || sLength.length() == 0) {
				error(DownloadState.Error_CantOpenTargetFile);
				return;
			}

			long nReceivedLength = 0;
			try {
				// This first request carries no Range header, so the value is the full file size.
				nReceivedLength = Long.parseLong(sLength);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				error(DownloadState.Error_CantOpenTargetFile);
				return;
			}

			mItem.mTotalBytes = nReceivedLength;
			// The watch time is worked out once per item, only while it is still 0.
			if (mItem.mTotalWatchTime == 0) {
				String value = "";
				DataTypes.NameAndValue[] metadata = mItem.mContent.MetaValues;

				// If no RunTime entry exists, value stays "" and convertRuntimeToSeconds returns
				// 0; a null metadata array throws and ends in the Error state.
				for (DataTypes.NameAndValue nameAndValue : metadata) {
					if (nameAndValue.KeyName.equals("RunTime")) {
						value = nameAndValue.KeyValue;
						break;
					}
				}

				if (value.equals("0 minute")) {
					// 796 kb per 8 seconds.
					mItem.mTotalWatchTime = (nReceivedLength / 796 / 1000 * 8);
				} else {
					mItem.mTotalWatchTime = convertRuntimeToSeconds(value);
				}
			}

			mItem.mDownloadState = DownloadState.TargetFilesizeRetrieved
					.ordinal();
			stateChanged();

			// A file already at or past the reported size is reported complete without reading
			// anything.
			if (mItem.mDownloadedBytes >= mItem.mTotalBytes) {
				mIsDownloading = false;
				mItem.mDownloadState = DownloadState.DownloadComplete.ordinal();
				stateChanged();
				return;
			}

			if (mItem.mDownloadedBytes > 0) {
				connection.disconnect();
				// The first connection was sized without a range, so a fresh one requests only the
				// bytes after the local offset.
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Range", "bytes="
						+ mItem.mDownloadedBytes + "-");
				connection.setConnectTimeout(30000);
				// read time out
				connection.setReadTimeout(30000);
				connection.connect();
				mItem.mDownloadState = DownloadState.Connecting_ConnectedToServer
						.ordinal();
				stateChanged();
				if ((connection.getResponseCode() / 100) != 2) {
					error(DownloadState.Error);
					return;
				}
				// A 200 reply ignores the Range header and sends the whole body, so the write
				// position restarts at 0.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					mItem.mDownloadedBytes = 0;
					output.seek(0);
				}
			}

			input = connection.getInputStream();
			bOpenedInputStream = true;
			long nStartTime = System.currentTimeMillis();
			long nLastTotalDownloaded = mItem.mDownloadedBytes;
			double fTotalKbPerSecond = 0;
			int nLoop = 0;
			// Ring buffer of the last 30 speed samples, used for a moving average.
			int nAverageRange = 30;
			double fSecondsLeftAverage[] = new double[nAverageRange];

			mItem.mAverageKbPerSecond = 0;

			if (mItem.mTotalWatchTime > 0) {
				// Starts a 30-second watch countdown, which the early progress updates shorten.
				mItem.mSecondsToWatch = 30;
			}

			byte firstBuf[] = new byte[64 * 1024];
			int nCount;
			mItem.mDownloadState = DownloadState.Started.ordinal();
			stateChanged();

			while (bContinue == true && (nCount = input.read(firstBuf)) != -1) {
				output.write(firstBuf, 0, nCount);
				mItem.mDownloadedBytes += nCount;
				long nTimeTaken = (System.currentTimeMillis() - nStartTime);
				// Statistics refresh only after more than 2000 ms have passed, checked once per
				// chunk.
				if (nTimeTaken > 2000) {
					// Long arithmetic gives whole percents: 5,000,000 of 20,000,000 bytes gives
					// 25.
					mItem.mPercentComplete = (mItem.mDownloadedBytes * 100 / mItem.mTotalBytes);
					// Bytes per millisecond, numerically close to kB per second: 600,000 bytes in
					// 3000 ms gives 200, truncated.
					mItem.mKbPerSecond = (mItem.mDownloadedBytes - nLastTotalDownloaded) / nTimeTaken;
					nLastTotalDownloaded = mItem.mDownloadedBytes;
					// calculate the average by last @nAverageRange values.
					fTotalKbPerSecond -= fSecondsLeftAverage[nLoop % nAverageRange];
					fSecondsLeftAverage[nLoop % nAverageRange] = mItem.mKbPerSecond;
					fTotalKbPerSecond += mItem.mKbPerSecond;
					nLoop++;
					// Divides by the number of samples so far until 30 exist: after 3 samples, by
					// 3.
					mItem.mAverageKbPerSecond = fTotalKbPerSecond
							/ (nLoop < nAverageRange ? nLoop : nAverageRange);
					// 10,000,000 bytes left at an average of 200 gives 10,000 / 200 = 50 s; an
					// average of 0 makes the double division infinite, and the cast then yields
					// Integer.MAX_VALUE.
					mItem.mSecondsLeft = (int) (((mItem.mTotalBytes - mItem.mDownloadedBytes)) / 1000 / mItem.mAverageKbPerSecond);

					if (mItem.mTotalWatchTime > 0) {
						// During the first 10 updates below 5%, the countdown drops 2 per update;
						// after that it becomes seconds left minus runtime, for example 900 − 600
						// = 300, clamped at 0.
						if (nLoop < 10 && mItem.mPercentComplete < 5)
							mItem.mSecondsToWatch -= 2;
						else
							mItem.mSecondsToWatch = mItem.mSecondsLeft
									- mItem.mTotalWatchTime;
						if (mItem.mSecondsToWatch < 0)
							mItem.mSecondsToWatch = 0;
					} else {
						// Without a known runtime, the wait equals the full time left.
						mItem.mSecondsToWatch = mItem.mSecondsLeft;
					}

					mItem.mDownloadState = DownloadState.ProgressUpdate
							.ordinal();
					stateChanged();
					// Starts the next measuring window.
					nStartTime = System.currentTimeMillis();
				}
			}

			// Complete only on an exact byte match while the state is still active; after stop()
			// the state is Stopping, so the result is Stopped. Either way this download has ended.
			mIsDownloading = false;
			if (mItem.mDownloadedBytes == mItem.mTotalBytes
					&& mItem.isDownloading() == true) {
				mItem.mDownloadState = DownloadState.DownloadComplete.ordinal();
				stateChanged();
				return;
			}
			mItem.mDownloadState = DownloadState.Stopped.ordinal();
			stateChanged();
		} catch (Exception e) {
			// Any exception, such as a network, I/O or parse failure, ends in the Error state.
			e.printStackTrace();
			error(DownloadState.Error);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The flag is set only after getInputStream returns, so input is non-null here.
			if (bOpenedInputStream == true) {
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Parses text such as "1 hour, 30 mins": "1 " is the hours, the rest becomes "30 min", and the
	 * result is (60 + 30) × 60 = 5400. "2 hours" gives 7200. A unit must appear after position 0,
	 * and a non-numeric prefix throws NumberFormatException.
	 */
	private int convertRuntimeToSeconds(String value) {
		int index = value.indexOf("hour");
		String hoursVal = "";
		String minVal = "";
		if (index > 0) {
			hoursVal = value.substring(0, index);
			value = value.substring(index + 4);
			value = value.replace("s", " ").replace(",", " ");
			value = value.trim();
		}
		index = value.indexOf("min");
		if (index > 0) {
			minVal = value.substring(0, index);
		}
		int hours = 0;
		int min = 0;
		if (hoursVal != null && !hoursVal.trim().equals(""))
			hours = Integer.parseInt(hoursVal.trim());
		if (minVal != null && !minVal.trim().equals(""))
			min = Integer.parseInt(minVal.trim());
		return ((hours * 60) + min) * 60;
	}

	private void stateChanged() {
		// Observable.notifyObservers does nothing unless setChanged was called first; observers
		// run on whatever thread calls this, usually the download thread.
		setChanged();
		notifyObservers(mItem);
	}
}
