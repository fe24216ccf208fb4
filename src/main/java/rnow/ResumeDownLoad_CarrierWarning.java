/*
 * Builds a cancelable dialog that asks whether to resume a download over the mobile network.
 * Tapping OK marks mobile downloading as allowed, resumes through rAction.executeDownload with
 * passID, saves preferences and tells MediaManager. Cancel saves preferences, tells MediaManager,
 * then cancels the dialog, which reaches rAction.fireOnCancel through the cancel listener. create
 * must run before any button handler or state method, since it fills the dialog and view fields
 * they use.
 */
package rnow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import application.CinemaNowApp;

import utilities.DialogBuilder;
import utilities.GlobalUtils;

public class ResumeDownLoad_CarrierWarning implements DialogBuilder{

	
	
	private Dialog dialog;
	protected BaseActivity mActivity;

	Button cancel;
	Button ok;
	CheckBox dontShowAgain;

	/**
	 * Receives both outcomes: executeDownload when OK is tapped, and fireOnCancel whenever the
	 * dialog is cancelled.
	 */
	public ResumeDownLoadAction rAction;
	
	
	public int typeNum = 0;
	/**
	 * Passed unchanged to executeDownload when OK is tapped.
	 */
	public int passID = -2144128204;

	/**
	 * Runs for the Cancel button, because dialog.cancel() fires it, and for back-key cancels, so
	 * fireOnCancel covers both paths.
	 */
	DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {

		public void onCancel(DialogInterface d) {
			rAction.fireOnCancel();
		}
	};

	View.OnClickListener onOkClicked = new View.OnClickListener() {

		public void onClick(View view) {
			BaseActivity.download_on_mobile_network = true;
			rAction.executeDownload(passID);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity); 
			SharedPreferences.Editor editor = preferences.edit();		         
			// CarrierWarning stays true unless the box is ticked, so the warning keeps appearing
			// until the user opts out.
			editor.putBoolean("CarrierWarning", !dontShowAgain.isChecked());

			// Only an opted-out choice is stored as a standing mobile-download setting; with the
			// box unticked, DownloadOnMobileNetwork keeps its previous value.
			if (dontShowAgain.isChecked()) {
				editor.putBoolean("DownloadOnMobileNetwork", true);
			}
			editor.commit();
    		MediaManager.downloadOnMobileNetwork(true);
			dialog.dismiss();
		}
	};

	View.OnClickListener onCancelClicked = new View.OnClickListener() {

		public void onClick(View view) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity); 
			SharedPreferences.Editor editor = preferences.edit();						
			editor.putBoolean("CarrierWarning", !dontShowAgain.isChecked());
			if (dontShowAgain.isChecked()) {
				// Same rule as the OK handler, but stores false, so opting out here remembers a
				// refusal.
				editor.putBoolean("DownloadOnMobileNetwork", false);
			}
			editor.commit();
    		MediaManager.downloadOnMobileNetwork(false);
			// Uses cancel rather than dismiss so that onCancel runs and rAction learns the
			// download was declined.
			dialog.cancel();
		}
	};

	public ResumeDownLoad_CarrierWarning(BaseActivity activity,
			ResumeDownLoadAction rAction) {
		this.mActivity = activity;
		this.rAction = rAction;
	}

	@Override
	public void prepare(Context context) {
	}

	@Override
	public Dialog create(Context context) {
		dialog = new Dialog(context, R.style.AppBaseTheme_Dialog);
		dialog.setContentView(R.layout.carrierwarning);
		dialog.setTitle(R.string.mobile_title);
		TextView txt=(TextView)dialog.findViewById(R.id.txt_license);
		txt.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_REGULAR"));
		txt.setText(R.string.mobile_mssg);
		dontShowAgain = (CheckBox) dialog.findViewById(R.id.checkBox1);

		ok = (Button) dialog.findViewById(R.id.possitive_button_choose_period);
		ok.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_REGULAR"));
		
		cancel = (Button) dialog.findViewById(R.id.nagitive_button_choose_period);
		cancel.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_REGULAR"));

		
		// Cancelable, so the back key also reaches onCancel.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(onCancel);
		ok.setOnClickListener(onOkClicked);
		cancel.setOnClickListener(onCancelClicked);
		return dialog;

	}

	@Override
	public void saveState(Bundle outState) {
		// The checkbox is null until create has run, and in that case nothing is saved.
		if (dontShowAgain != null) {
			outState.putBoolean("DONT_SHOW_AGAIN_KEY",
					dontShowAgain.isChecked());
		}
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		// Only works after create; if called earlier, the saved tick is ignored.
		if (dontShowAgain != null) {
			dontShowAgain.setChecked(savedInstanceState
					.getBoolean("DONT_SHOW_AGAIN_KEY"));
		}
	}
}
