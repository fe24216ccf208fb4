/*
 * Resumes a download for a pass id after checking connectivity and the stored mobile-data
 * preferences, and moves that item ahead of all others in the download order. The carrier warning
 * dialog is registered with the activity and given the pass id both here and after restoreState.
 */
package rnow;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import content.LocalContentTable;

import utilities.DialogToast;
import utilities.Internet;
import utilities.WifiWatcher;

public class ResumeDownLoadAction extends BaseAction {

	private LocalContentTable localContentTable = null;
	public ResumeDownLoadAction rAction = this;
	private ResumeDownLoad_CarrierWarning mCarrierWarning;

	public int mPassId;
	private static String PASS_ID = "resDl_ID";

	public ResumeDownLoadAction(BaseActivity activity, CallBack callBack) {
		super(activity, callBack);
		mCarrierWarning = new ResumeDownLoad_CarrierWarning(activity, rAction);
		localContentTable = new LocalContentTable(activity);
		activity.mDialogBuilders.add(mCarrierWarning);
	}

	public void downloadToWatch(int passId) {
		mPassId = passId;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		// The warning shows unless "CarrierWarning" is stored false; mobile downloads are off
		// unless "DownloadOnMobileNetwork" is stored true.
		boolean dontShowCarrierWarning = !sp.getBoolean(
				"CarrierWarning", true);
		boolean downloadOnMobileNetwork = sp.getBoolean(
				"DownloadOnMobileNetwork", false);
		if (!Internet.connected(mActivity)) {
			DialogToast.showMsg(R.string.need_internet_connection);
			fireOnFail();
		} else {
			if (!WifiWatcher.connected(mActivity)) {
				// Off Wi-Fi with the warning enabled, the dialog is shown and the download is left
				// to it, using passID.
				if (!dontShowCarrierWarning) {
					mCarrierWarning.passID = mPassId;
					mActivity.showDialog(mCarrierWarning);
					return;
				}
				if (!downloadOnMobileNetwork) {
					DialogToast.showMsg(R.string.download_not_allow_on_3G);
					fireOnFail();
					return;
				}
			}
			if (dontShowCarrierWarning) {
				if (downloadOnMobileNetwork) {
					MediaManager.downloadOnMobileNetwork(true);
				} else {
					MediaManager.downloadOnMobileNetwork(false);
				}
			}
			executeDownload(passId);
		}
	}

	public void executeDownload(int passId) {
		// Setting the order one below the current minimum puts this item first: with a minimum of
		// 3 it gets 2.
		localContentTable.updateDownloadOrder(passId,
				localContentTable.getMinDownloadOrder() - 1);
		MediaManager.startDownload(passId);
	}

	@Override
	public void saveState(Bundle out) {
		out.putInt(PASS_ID, mPassId);
	}

	@Override
	public void restoreState(Bundle bundle) {
		mPassId = bundle.getInt(PASS_ID);
		mCarrierWarning.passID = mPassId;
	}
}
