/*
 * Starts playback of a purchased or rented title once any needed warnings have been shown. Watch
 * stores the title's details in fields and fails when a streamed title has no connection. On a
 * non-Wi-Fi connection it either proceeds or shows the carrier dialog, depending on a preference.
 * executeWatch(false) may then show the rental warning or the cast warning for a downloaded
 * rental, and executeWatch(true) launches the downloaded or streaming player and reports success.
 * The constructor adds the three inner dialog builders and a message box to the activity's builder
 * list, and their listeners read the fields Watch sets, so Watch must run before any of them is
 * shown.
 */
package rnow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import api.DataTypes;

import application.CinemaNowApp;

import db.LibraryService;

import utilities.DialogBuilder;
import utilities.DialogToast;
import utilities.GlobalUtils;
import utilities.Internet;
import utilities.MessageBoxBuilder;
import utilities.WifiWatcher;

import widevine.WidevineDownloadedPlayer;
import widevine.WidevineStreamPlayer;

/**
 * Fields hold the values of the latest Watch call, so a second call before a dialog closes changes
 * what that dialog's buttons will play.
 */
public class WatchAction extends BaseAction {
	private boolean mIsMovie;
	private boolean mIsRental;
	private int mPassId;
	private int mRemainingLicenses;
	private int mResumeSeconds;
	private String mTitleName;
	private MessageBoxBuilder mHDmessage=null;
	/**
	 * Defaults to 24; Watch overwrites it with the caller's value, and it is used only as the
	 * hours argument of the rental warning text.
	 */
	private int mRemainHour=24*1; 
	private boolean mIsDownloaded;
	private boolean mIsHD;
	private boolean mIsUV;
	private boolean mIsPlayed;
	/**
	 * Shown instead of playing when the connection is not Wi-Fi and the "CarrierWarning"
	 * preference is false; both OK and back lead to cancel, so this path ends in fireOnCancel
	 * rather than playback.
	 */
	private class CarrierWarning implements DialogBuilder {
		Button cancel;

		private Dialog dlg;
		CheckBox dontShowAgain;

		Button ok;
		DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				fireOnCancel();
			}
			
		};

		View.OnClickListener onOkClicked = new View.OnClickListener() {
			
			public void onClick(View v) {
				dlg.cancel();
			}
		};

		

		public CarrierWarning() {
		}

		public Dialog create(Context ctx) {
			Activity activity = (Activity) ctx;
			activity.getWindowManager().getDefaultDisplay();
			
			dlg = new Dialog(ctx, R.style.knowBackDialog2);
			dlg.setContentView(R.layout.carrier_warning);
			dlg.setTitle(R.string.carrierwarning);
			
			
			TextView message=(TextView)dlg.findViewById(R.id.textViewMessage);
			message.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_BOLD"));
			message.setText(R.string.carriermsg);
			
			
			
			ok = (Button) dlg.findViewById(R.id.ok);
			ok.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_REGULAR"));
			
			cancel = (Button) dlg.findViewById(R.id.cancel);
			cancel.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_REGULAR"));
			// Hiding cancel leaves OK as the only visible choice, and OK calls dlg.cancel, so it
			// still reaches onCancel.
			cancel.setVisibility(View.GONE);
			
			dlg.setCancelable(true);
			// Back still cancels, but a touch outside the dialog is ignored.
			dlg.setCanceledOnTouchOutside(false);
			dlg.setOnCancelListener(onCancel);
			ok.setOnClickListener(onOkClicked);
			return dlg;
		}
		
		public void prepare(Context ctx) {
		}

		public void saveState(Bundle state) {
			if (dontShowAgain != null)
				state.putBoolean("DONT_SHOW_AGAIN_KEY", dontShowAgain
						.isChecked());
		}

		public void restoreState(Bundle state) {
			if (dontShowAgain != null)
				dontShowAgain
						.setChecked(state.getBoolean("DONT_SHOW_AGAIN_KEY"));
		}
	
	}

	

	/**
	 * Shown before the first play of a rental; the checkbox is stored inverted in the
	 * "RentalWarning" preference, so checking it stores false and executeWatch skips this dialog
	 * for later titles.
	 */
	private class RentedWarning implements DialogBuilder {
		Button cancel;

		private Dialog dlg;
		CheckBox dontShowAgain;

		Button ok;
		
		private String warningMsg;
		DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				fireOnCancel();
			}
			
		};

		View.OnClickListener onOkClicked = new View.OnClickListener() {
			
			// Goes on to playback unless the title is downloaded while a cast device is connected,
			// in which case the cast warning is shown and its OK button starts playback instead.
			public void onClick(View v) {
				boolean isChromecastDownloadRental = false;
				
				if(mIsDownloaded && CinemaNowApp.getCastManager(CinemaNowApp.getInstatnce().getApplicationContext()).isConnected())
				{
					isChromecastDownloadRental = true;
					mActivity.showDialog(mChromeCastDownloadedRentalWarning);
				}
				
				if(!isChromecastDownloadRental)
					executeWatch(true);
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
				SharedPreferences.Editor editor = prefs.edit();
				// Stored inverted so that the default of true read in executeWatch means "show the
				// warning".
				editor.putBoolean("RentalWarning", !dontShowAgain.isChecked());
				editor.commit();
				dlg.dismiss();
			}
		};
		View.OnClickListener onCancelClicked = new View.OnClickListener() {
			
			public void onClick(View v) {

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
				SharedPreferences.Editor editor = prefs.edit();
				// Cancel still saves the checkbox, so "don't show again" takes effect even when
				// the user backs out; dlg.cancel then runs onCancel and fireOnCancel.
				editor.putBoolean("RentalWarning", !dontShowAgain.isChecked());
				editor.commit();
				dlg.cancel();
			}
		};

		

		public RentedWarning() {
		}

		public Dialog create(Context ctx) {
			Activity activity = (Activity) ctx;
			activity.getWindowManager().getDefaultDisplay();
			
			dlg = new Dialog(ctx, R.style.knowBackDialog2);
			dlg.setContentView(R.layout.rental_warning_dialog);
			dlg.setTitle(R.string.rental_dialog_title);
			
			
			TextView message=(TextView)dlg.findViewById(R.id.rental_warning_message);
			message.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_REGULAR"));
			// Placeholder text only; prepare replaces it with the formatted message passed to
			// setWarningMsg.
			message.setText(R.string.rental_warning2);
			
			
			dontShowAgain = (CheckBox) dlg.findViewById(R.id.dontShowAgain);
			dontShowAgain.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_REGULAR"));
			
			ok = (Button) dlg.findViewById(R.id.ok);
			ok.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_REGULAR"));
			
			cancel = (Button) dlg.findViewById(R.id.cancel);
			cancel.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_REGULAR"));
			
			dlg.setCancelable(true);
			dlg.setOnCancelListener(onCancel);
			ok.setOnClickListener(onOkClicked);
			cancel.setOnClickListener(onCancelClicked);
			return dlg;
		}
		
		/**
		 * Must be called before showDialog, because prepare copies this text into the view each
		 * time the dialog is shown.
		 */
		public void setWarningMsg(String msg) {
			warningMsg = msg;
		}
		
		public void prepare(Context ctx) {
			TextView mTextViewMessage = (TextView)dlg.findViewById(R.id.rental_warning_message);
			mTextViewMessage.setText(warningMsg);
		}

		/**
		 * Saving the message lets restoreState bring back the formatted text after the activity is
		 * recreated, since prepare needs it.
		 */
		public void saveState(Bundle state) {
			state.putString("warningMsgTxt", warningMsg);
			if (dontShowAgain != null)
				state.putBoolean("DONT_SHOW_AGAIN_KEY", dontShowAgain
						.isChecked());
		}

		public void restoreState(Bundle state) {
			warningMsg = state.getString("warningMsgTxt");
			if (dontShowAgain != null)
				dontShowAgain
						.setChecked(state.getBoolean("DONT_SHOW_AGAIN_KEY"));
		}
	}
	/**
	 * Warns that a downloaded rental is about to play while a cast device is connected; OK plays
	 * through executeWatch(true), while cancel or back ends in fireOnCancel.
	 */
	private class ChromeCastDownloadedRentalWarning implements DialogBuilder {
		Button cancel;

		private Dialog dlg;
		CheckBox dontShowAgain;

		Button ok;
		
		DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				fireOnCancel();
			}
			
		};

		View.OnClickListener onOkClicked = new View.OnClickListener() {
			
			public void onClick(View v) {
					executeWatch(true);
					dlg.dismiss();
			}
		};
		View.OnClickListener onCancelClicked = new View.OnClickListener() {
			
			public void onClick(View v) {

				dlg.cancel();
			}
		};

		

		public ChromeCastDownloadedRentalWarning() {
		}

		public Dialog create(Context ctx) {
			Activity activity = (Activity) ctx;
			activity.getWindowManager().getDefaultDisplay();
			
			dlg = new Dialog(ctx, R.style.knowBackDialog2);
			dlg.setContentView(R.layout.rental_warning_dialog);
			dlg.setTitle(R.string.rental_dialog_title);
			
			
			TextView message=(TextView)dlg.findViewById(R.id.rental_warning_message);
			message.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_REGULAR"));
			message.setText(R.string.casting_download_rental_message);
			
			dontShowAgain = (CheckBox) dlg.findViewById(R.id.dontShowAgain);
			// The shared rental layout contains a checkbox that has no role here, so it is hidden
			// when present.
			if (dontShowAgain != null){
				dontShowAgain.setVisibility(View.GONE);
			}
			
			ok = (Button) dlg.findViewById(R.id.ok);
			ok.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_REGULAR"));
			
			cancel = (Button) dlg.findViewById(R.id.cancel);
			cancel.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_REGULAR"));
			
			dlg.setCancelable(true);
			dlg.setOnCancelListener(onCancel);
			ok.setOnClickListener(onOkClicked);
			cancel.setOnClickListener(onCancelClicked);
			return dlg;
		}
		
		public void prepare(Context ctx) {
			TextView mTextViewMessage = (TextView)dlg.findViewById(R.id.rental_warning_message);
			mTextViewMessage.setText(R.string.casting_download_rental_message);
		}

		/**
		 * Nothing needs keeping, because the message is a fixed string resource that prepare sets
		 * again.
		 */
		public void saveState(Bundle state) {
			
		}

		public void restoreState(Bundle state) {

		}
	}

	private CarrierWarning mCarrierWarning = new CarrierWarning();

	private RentedWarning mRentedWarning = new RentedWarning();

	private ChromeCastDownloadedRentalWarning mChromeCastDownloadedRentalWarning = new ChromeCastDownloadedRentalWarning();
	/**
	 * Registering the builders with the activity lets it create, prepare and save their dialogs
	 * when showDialog is called with them.
	 */
	public WatchAction(BaseActivity a, CallBack cb) {
		super(a, cb);
		a.mDialogBuilders.add(mCarrierWarning);
		a.mDialogBuilders.add(mRentedWarning);
		a.mDialogBuilders.add(mChromeCastDownloadedRentalWarning);
		// Message box whose positive button continues to the warning checks; any other button
		// cancels the action.
		mHDmessage=new MessageBoxBuilder(new DialogInterface.OnClickListener() {
			
			
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					executeWatch(false);
				} else
					fireOnCancel();
			}
		});
		
		a.mDialogBuilders.add(mHDmessage);
	
	
	}
	
	/**
	 * The caller's isRental is only a fallback: a cached library entry for the pass id overrides
	 * it and also decides whether the title counts as already played.
	 */
	public void Watch(int passId, boolean isRental, int remainingLicenses, 
			int resumeSeconds,int remainHour,boolean isDownload,boolean isPlayed,String titleName,boolean isBuyHD,boolean isUV,boolean isMovie) {
				DataTypes.LibraryBrowseItem lbi = LibraryService.getInstance().getOnlineLibraryCacheByPassId(passId);
				mIsPlayed = false;
				mIsRental = isRental;
				if(lbi != null) {
					// A title counts as played if any time has elapsed or fewer than 2880 minutes
					// remain; for example, MinutesToExpire 2000 marks it played even when
					// TimeElapsed is 0, and a played title skips the rental warning.
					if(lbi.TimeElapsed > 0) 
						mIsPlayed = true;
					if(lbi.MinutesToExpire < 2880)
						mIsPlayed = true;
					mIsRental = lbi.PurchaseType == DataTypes.PurchaseTypeFilter.rent;
				}
				mPassId = passId;
				mRemainingLicenses = remainingLicenses;
				mResumeSeconds = resumeSeconds;
				mRemainHour=remainHour;
				mIsDownloaded=isDownload;
				mTitleName=titleName;
				mIsHD=isBuyHD;
				mIsMovie=isMovie;
				mIsUV=isUV;
				// Downloaded titles skip both connectivity checks and go straight to executeWatch.
				if(!Internet.connected(mActivity) && !mIsDownloaded)
				{
					DialogToast.showMsg(R.string.NO_INTERNET_CONNECTIVITY);
					fireOnFail();
				}
				else if (!WifiWatcher.connected(mActivity) && !mIsDownloaded) 
				{
					// The preference defaults to true, so cellular playback proceeds unless it has
					// been set to false; only then is the carrier dialog shown.
					boolean allowCellularData = PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("CarrierWarning", true);
					if (allowCellularData) {
						executeWatch(false);
					} else {
						mActivity.showDialog(mCarrierWarning);
					}
			} else  {
				executeWatch(false);
			
			}
	
	}

	// false: show any pending warning dialog first; true: start the player
	private void executeWatch(boolean submitQuery) {
		if (!submitQuery) {
			boolean dontShowRentedWarning = !PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("RentalWarning", true);
			// The rental warning appears only for a rental that starts from the beginning, has not
			// been played and has not been suppressed through its checkbox; for example,
			// mResumeSeconds 120 skips it.
			if (mIsRental && !dontShowRentedWarning && mResumeSeconds == 0 && !mIsPlayed) {
				// rental_warning2 is formatted with the title name and the remaining hours, for
				// example 24 when Watch was given remainHour 24.
				String warning = mActivity.getString(R.string.rental_warning2, mTitleName,mRemainHour);
				mRentedWarning.setWarningMsg(warning);
				mActivity.showDialog(mRentedWarning);
			}
			else if(mIsDownloaded && mIsRental && CinemaNowApp.getCastManager(CinemaNowApp.getInstatnce().getApplicationContext()).isConnected()){
				// A downloaded rental with a cast device connected gets its own warning here; when
				// the rental warning above is shown instead, its OK button repeats the same cast
				// check.
				mActivity.showDialog(mChromeCastDownloadedRentalWarning);
			}
			else
				executeWatch(true);
		} else {
			
			
			// The two players read differently named extras ("PassId" here, "PassID" for
			// streaming), and only the downloaded player gets the resume offset in seconds, so
			// keys must match what each player expects.
			if (mIsDownloaded){
				Intent intent = new Intent();
				intent.putExtra("PassId", mPassId);
				intent.putExtra("REMAINING_LICENSES", mRemainingLicenses);
				intent.putExtra("RESUME_SECONDS", mResumeSeconds);
				intent.putExtra("titleName", mTitleName);
				intent.putExtra("isMovie", mIsMovie);
				intent.putExtra("isRental", mIsRental);
				intent.putExtra("isHD", mIsHD);
				intent.putExtra("isUV", mIsUV);
				
				intent.setClass(mActivity,			
						WidevineDownloadedPlayer.class);
				mActivity.startActivityForResult(intent, 0);
			}else{
				Intent intent = new Intent(mActivity,			
						WidevineStreamPlayer.class);
				intent.setClass(mActivity,			
						WidevineStreamPlayer.class);
				intent.putExtra("PassID", mPassId);
				intent.putExtra("REMAINING_LICENSES", mRemainingLicenses);
				// True for any positive offset; for example, 120 seconds gives true and 0 gives
				// false.
				intent.putExtra("IsResume", mResumeSeconds > 0);
				intent.putExtra("RemainHour", mResumeSeconds);
				intent.putExtra("titleName", mTitleName);
				intent.putExtra("isMovie", mIsMovie);
				intent.putExtra("isRental", mIsRental);
				intent.putExtra("isHD", mIsHD);
				intent.putExtra("isUV", mIsUV);
				mActivity.startActivityForResult(intent, 0);
			}
			// Success is reported as soon as the player activity is started, not when playback
			// ends; the player's result returns to the activity under request code 0.
			fireOnSuccess();
		}
	}

	/**
	 * Keeps the values that executeWatch needs if a restored dialog's button is pressed after the
	 * activity is recreated.
	 */
	public void saveState(Bundle state) {
		state.putInt("PASS_ID", mPassId);
		state.putBoolean("IS_RENTAL", mIsRental);
		state.putInt("REMAIN_DAY",mRemainHour);
		state.putInt("RESUME",mResumeSeconds);
		state.putBoolean("isHD",mIsHD);
		state.putBoolean("isUV",mIsUV);
		state.putBoolean("IS_DOWNLOADED", mIsDownloaded);
		state.putBoolean("IS_PLAYED", mIsPlayed);
	}

	/**
	 * Reads back the keys written by saveState, so any key renamed there must be renamed here too.
	 */
	public void restoreState(Bundle state) {
		mPassId = state.getInt("PASS_ID");
		mIsRental = state.getBoolean("IS_RENTAL");
		mRemainHour= state.getInt("REMAIN_DAY");
		mResumeSeconds=state.getInt("RESUME");
		mIsDownloaded=state.getBoolean("IS_DOWNLOADED");
		mIsPlayed = state.getBoolean("IS_PLAYED");
	}
}
