/*
 * Runs the steps before a purchased pass is queued for download: a connectivity check, an optional
 * mobile-data warning dialog, a confirmation dialog with an estimated file size, and a background
 * request that queues the pass. downloadToWatch stores the pass details in fields that the dialog
 * listeners and the task read later, so it must run before any dialog is answered. Every path ends
 * in fireOnSuccess, fireOnFail or fireOnCancel from BaseAction. The mobile-data choice is kept in
 * the default SharedPreferences and mirrored into MediaManager.
 */
package rnow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import api.DataTypes;
import api.OrbitManager;

import application.CinemaNowApp;

import java.io.IOException;
import java.util.Date;

import utilities.DialogBuilder;
import utilities.DialogToast;
import utilities.GlobalUtils;
import utilities.Internet;
import utilities.MessageBoxBuilder;
import utilities.WifiWatcher;

public class DownLoadAction extends BaseAction {

	private int mPassId;
	private Date mExpire;
	private boolean mIsRental;
	private String mRuntime = "";

	public DownLoadAction(BaseActivity activity, CallBack callback) {
		super(activity, callback);
		// The builder fields are initialized before this constructor body runs, so they are
		// non-null here even though they are declared further down.
		mActivity.mDialogBuilders.add(mCarrierWarning);
		mActivity.mDialogBuilders.add(mStoreMsg);
		mActivity.mDialogBuilders.add(mConfirm);
	}

	public void downloadToWatch(int passId, boolean isRental, String runtime, Date expire) {
		mPassId = passId;
		mExpire = expire;
		mIsRental = isRental;
		mRuntime = runtime;
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(mActivity);

		// CarrierWarning defaults to true, so the warning is suppressed only after the user ticks
		// the dialog's don't-show-again box; the ternary is just a negation.
		boolean dontShowCarrierWarning = !prefs.getBoolean("CarrierWarning", true) ? true : false;
		boolean downloadOnMobileNetwork = prefs.getBoolean("DownloadOnMobileNetwork", false);

		//Check Device Connectivity
		if (!Internet.connected(mActivity)) {
			DialogToast.showMsg(new int[] {R.string.CheckWirelessState});
			fireOnFail();
		} else {
			// On mobile data with the warning still enabled, the flow pauses here and continues
			// from the dialog's OK button; with it suppressed, the stored DownloadOnMobileNetwork
			// choice decides whether to go on or fail.
			if (!WifiWatcher.connected(mActivity)) {
				//No Wifi but connected via carrier, do we want to ask user about using carrier?
				if (!dontShowCarrierWarning) {
					mActivity.showDialog(mCarrierWarning);
					return;
				} else {
					//do not download on carrier?
					if (!downloadOnMobileNetwork) {
						DialogToast.showMsg(new int[] {R.string.download_on_carrier_toast});
						fireOnFail();
						return;
					}
				}

			}
			// Also reached on Wi-Fi; the stored choice is pushed to MediaManager only once the
			// user has saved it through the don't-show-again box.
			if (dontShowCarrierWarning) {
				if(downloadOnMobileNetwork){
					MediaManager.downloadOnMobileNetwork(true);
				}
				else{
					MediaManager.downloadOnMobileNetwork(false);
				}
			}
			// Passing false shows the confirmation first; the queue request starts only when
			// confirmListener calls back with true.
			executeDownload(false);
		}
	}

	private void executeDownload(boolean confirmed){
		//Show download message
		if (!confirmed) {
			final String title = mActivity.getString(R.string.DownloadTitle);
			final String ok = mActivity.getString(R.string.Ok);
			final String cancel = mActivity.getString(R.string.Cancel);
			int runtime = convertRuntimeToSeconds(mRuntime);
			// Estimates megabytes at 796 kilobits per second: for 1 hour 30 min, 5400 * 796 / 1000
			// / 8 = 537, which is then rounded up to 540. The rounding always adds at least one
			// step of 10, so 530 becomes 540 and an unknown runtime of 0 becomes 10.
			int fileMB = runtime * 796 / 1000 / 8;
			fileMB += 10 - (fileMB % 10);
			String fileSize;
			// A zero runtime comes from a null runtime or text with no hour or min part, and picks
			// the generic batch size message instead of the per-title estimate.
			if(runtime == 0){ //no runtime known
				fileSize = mActivity.getString(R.string.batch_file_size, fileMB);
			}
			else {
				fileSize = mActivity.getString(R.string.download_file_size, fileMB);
			}

			final String rental = mActivity.getString(R.string.rental_only);
			// The rental note is added as a second message line only for rentals.
			if (mIsRental) {
				mConfirm.setMsgValues(title, ok, cancel, false, null, new String[] { fileSize, rental });
			} else {
				mConfirm.setMsgValues(title, ok, cancel, false, null, new String[] { fileSize });
			}
			mActivity.showDialog(mConfirm);
		} else {
			// onPostExecute reports the outcome once the queue request finishes.
			new downloadRun().execute();
		}
	}

	/**
	 * Sends the queue request off the UI thread; doInBackground only records an exception in
	 * mError, and onPostExecute on the UI thread turns the result into a dialog or a callback.
	 */
	private class downloadRun extends AsyncTask<Void, Void, DataTypes.AssignPassToDownloadDestinationResponse> {

		/**
		 * Written in doInBackground and read in onPostExecute; any exception, not only
		 * IOException, leads to the error dialog.
		 */
		Exception mError = null;

		protected DataTypes.AssignPassToDownloadDestinationResponse doInBackground(Void... params) {
			DataTypes.AssignPassToDownloadDestinationResponse response = null;
			try {
				response = OrbitManager.newApi().getDownload().queueDownload(mPassId);
				if (response.ResponseCode == 0) {
					if (response.TotalDownloads != 0 || response.TotalLicenses != 0 ) {
					}
					// MediaManager looks for new downloads only after a successful queue
					// (ResponseCode 0); other codes are left for onPostExecute.
					MediaManager.checkNewDownloads();
				}
			} catch (IOException e) {
				e.printStackTrace();
				mError = e;
			} catch (Exception f) {
				f.printStackTrace();
				mError = f;
			}

			return response;
		}

		protected void onPostExecute(DataTypes.AssignPassToDownloadDestinationResponse response) {
			// An exception takes precedence, so any response received before the failure is
			// ignored.
			if (mError != null) {
				//Error Message
				mStoreMsg.setErrorMsgValues(mError, R.string.DownloadErrorMessageTitle);
				mActivity.showDialog(mStoreMsg);
			} else { //no exceptions got response
				// ResponseCode 0 is success; any other code is shown in the error dialog, whose OK
				// reports the failure. A null response without an exception fails with no message.
				if (response != null && response.ResponseCode == 0) { //All is well
					fireOnSuccess();
				} else if (response != null && response.ResponseCode != 0) {
					//Error Message
					mStoreMsg.setMsgValues(mActivity.getString(R.string.DownloadErrorMessageTitle), null,
							mActivity.getString(R.string.label_ok), false,
							mActivity.getString(R.string.DownloadErrorMessage, response.ResponseCode), new String[] {});
					mActivity.showDialog(mStoreMsg);
				} else {
					fireOnFail();
				}
			}
		}

	}

	/**
	 * Mobile-data warning dialog: OK continues to the confirmation and Cancel ends the action, and
	 * both save the don't-show-again choice together with the answer.
	 */
	private class CarrierWarning implements DialogBuilder {

		private Dialog dlg;
		CheckBox dontShowAgain;
		Button ok;
		Button cancel;

		DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				fireOnCancel();
			}

		};

		View.OnClickListener onOkClicked = new View.OnClickListener() {
			public void onClick(View v) {
				BaseActivity.download_on_mobile_network = true;
				// OK opens the confirmation before saving preferences; with the box ticked it
				// stores DownloadOnMobileNetwork true, so later calls to downloadToWatch skip this
				// dialog and proceed on mobile data.
				executeDownload(false);

				SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(mActivity);
				SharedPreferences.Editor editor = prefs.edit();
				// Saved as the inverse of the box, matching how downloadToWatch reads
				// CarrierWarning.
				editor.putBoolean("CarrierWarning", !dontShowAgain.isChecked());
				if (dontShowAgain.isChecked()) {
					editor.putBoolean("DownloadOnMobileNetwork", true);
				}
				editor.commit();
				MediaManager.downloadOnMobileNetwork(true);
				// dismiss, unlike cancel, does not trigger onCancel, so OK never reports a cancel.
				dlg.dismiss();
			}
		};

		View.OnClickListener onCancelClicked = new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(mActivity);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("CarrierWarning", !dontShowAgain.isChecked());
				// With the box ticked, DownloadOnMobileNetwork is stored false, so later downloads
				// on mobile data fail at once with a toast instead of asking again.
				if (dontShowAgain.isChecked()) {
					editor.putBoolean("DownloadOnMobileNetwork", false);
				}
				editor.commit();
				MediaManager.downloadOnMobileNetwork(false);
				// cancel runs the onCancel listener, which reports fireOnCancel; the back key
				// takes the same path without saving preferences.
				dlg.cancel();
			}
		};

		public void prepare(Context context) {
		}

		public Dialog create(Context context) {

			WindowManager windowManager = ((Activity) context).getWindowManager();
			windowManager.getDefaultDisplay();

			// custom dialog
			dlg = new Dialog(context, R.style.TransparentDialog);
			dlg.setContentView(R.layout.carrier_warning);
			dlg.setTitle(R.string.carrier_warning_title);

			TextView text = (TextView) dlg.findViewById(R.id.carrier_warning_text);
			text.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_LIGHT"));
			text.setText(R.string.carrier_warning_text);
			dontShowAgain = (CheckBox) dlg.findViewById(R.id.carrier_warning_checkbox);
			ok = (Button) dlg.findViewById(R.id.ok_button);
			ok.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_BOLD"));
			cancel = (Button) dlg.findViewById(R.id.cancel_button);
			cancel.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_BOLD"));
			// The back key cancels but touches outside do not, so the dialog ends only through a
			// button or back.
			dlg.setCancelable(true);
			dlg.setCanceledOnTouchOutside(false);
			dlg.setOnCancelListener(onCancel);
			ok.setOnClickListener(onOkClicked);
			cancel.setOnClickListener(onCancelClicked);
			return dlg;
		}

		public void saveState(Bundle savedInstanceState) {
			// The checkbox exists only after create has run, so nothing is saved or restored until
			// the dialog has been built.
			if (dontShowAgain != null) {
				savedInstanceState.putBoolean("DONT_SHOW_AGAIN_KEY", dontShowAgain.isChecked());
			}

		}

		public void restoreState(Bundle outState) {
			if (dontShowAgain != null) {
				dontShowAgain.setChecked(outState.getBoolean("DONT_SHOW_AGAIN_KEY"));
			}
		}

	}

	/**
	 * Handles the error dialog: a positive button queues the pass again without another
	 * confirmation, and any other button ends the action as a failure.
	 */
	private DialogInterface.OnClickListener storeMsgListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				executeDownload(true);
			} else {
				fireOnFail();
			}
		}
	};

	/**
	 * Positive queues the download; any other button reports a cancel, not a failure.
	 */
	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				executeDownload(true);
			} else {
				fireOnCancel();
			}
		}
	};

	/**
	 * Declared after the listeners so each builder is given a non-null listener, since field
	 * initializers run in textual order.
	 */
	private CarrierWarning mCarrierWarning = new CarrierWarning();
	private MessageBoxBuilder mStoreMsg = new MessageBoxBuilder(storeMsgListener);
	private MessageBoxBuilder mConfirm = new MessageBoxBuilder(confirmListener);

	/**
	 * Parses text such as "1 hour, 30 mins" into seconds: the part before "hour" gives hours, the
	 * rest has commas and the plural s blanked and is trimmed to "30 min", whose part before "min"
	 * gives minutes, so (60 + 30) * 60 = 5400. A unit word at position 0 is ignored, null yields
	 * 0, and a non-numeric prefix makes parseInt throw.
	 */
	private int convertRuntimeToSeconds(String runtime) {
		int seconds = 0;
		if (runtime != null) {
			String hour = "";
			String minute = "";
			int hours = 0;
			int minutes = 0;
			int index = runtime.indexOf("hour");
			if (index > 0) {
				hour = runtime.substring(0, index);
				runtime = runtime.substring(index + 4);
				runtime = runtime.replace("s", " ").replace(",", " ").trim();
			}
			index = runtime.indexOf("min");
			if (index > 0) {
				minute = runtime.substring(0, index);
			}

			if (hour != null && !hour.trim().equals("")) {
				hours = Integer.parseInt(hour.trim());
			}
			if (minute != null && !minute.trim().equals("")) {
				minutes = Integer.parseInt(minute.trim());
			}
			minutes += 60 * hours;
			seconds = minutes * 60;
		}

		return seconds;
	}

	/* (non-Javadoc)
	 * @see rnow.BaseAction#saveState(android.os.Bundle)
	 */
	@Override
	public void saveState(Bundle savedInstanceState) {
		// Keeps what executeDownload and downloadRun need to rebuild the confirmation and queue
		// the same pass after the activity is recreated.
		savedInstanceState.putInt("PASS_ID", mPassId);
		savedInstanceState.putBoolean("IS_RENTAL", mIsRental);
		savedInstanceState.putString("RUNTIME", mRuntime);
	}

	/* (non-Javadoc)
	 * @see rnow.BaseAction#restoreState(android.os.Bundle)
	 */
	@Override
	public void restoreState(Bundle outState) {
		mPassId = outState.getInt("PASS_ID");
		mIsRental = outState.getBoolean("IS_RENTAL");
		mRuntime = outState.getString("RUNTIME");
	}
}
