/*
 * A compound view for a title's detail screen. It inflates the action buttons (watch, download,
 * wishlist, trailer, buy, rent, rent again) and decides which are visible and enabled. setActions
 * is the main entry point: it wires the listeners and then, through setUpPhoneButtons, applies the
 * flags mIsExpired, mIsAvailable and mRemainLicense together with the local download state and
 * whether the device is rooted. These flags are shared mutable state, so setRemainLicense and
 * setExpButtonStatus only affect that result if they run before setActions. Most public methods
 * post their work to the UI thread and require the view's context to be an Activity.
 */
package rnow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.DataTypes;

import application.CinemaNowApp;

import db.LibraryService;

import downloads.DownloadProgressButton;

import services.LocalContentItem;

import utilities.DialogHelper;
import utilities.GlobalUtils;
import utilities.MessageBoxBuilder;

import view.WatchNowButton;

public class VideoActionsView extends FrameLayout {

	/**
	 * Set only by setExpButtonStatus. While true, the watch and download controls stay hidden.
	 */
	protected boolean mIsExpired = false;
	/**
	 * Starts at 1, so the download button shows until a caller or updateVideoActions reports that
	 * no licenses remain.
	 */
	protected int mRemainLicense = 1;
	/**
	 * Cleared by setActions when the title has no available products. This then hides the watch
	 * and download controls.
	 */
	protected boolean mIsAvailable = true;

	protected MessageBoxBuilder mHDdownloadmessage = null;
	/**
	 * Set by showConfirmationDeleteDialog and read by the delete listener to decide whether the
	 * download button returns after deletion.
	 */
	protected boolean mIsRental = false;
	
	protected DownloadProgressButton downloadProgressButton;
	protected Button addWishList;
	protected Button removeWishList;
	protected Button trailerButton;
	protected WatchNowButton watchNow;
	protected Button buy;
	protected TextView buyPrice;
	protected Button rent;
	protected TextView rentPrice;
	protected Button rentAgain;
	protected Button btnDisableDownload;
	LinearLayout buyLL;
	LinearLayout rentLL;
	
	/**
	 * These four views are looked up in only one of the constructor's two styling branches. In the
	 * other branch they stay null.
	 */
	protected TextView nectarPointsBuy;
	protected ImageView nectarLogoBuy;
	protected TextView nectarPointsRent;
	protected ImageView nectarLogoRent;
	
	public VideoActionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.video_actions_view, this);

		downloadProgressButton = (DownloadProgressButton) findViewById(R.id.downloadProgressButton);
		addWishList = (Button) findViewById(R.id.addWishList);
		removeWishList = (Button) findViewById(R.id.removeWishList);
		trailerButton = (Button) findViewById(R.id.trailer);
		// Posted, so the label is built on the UI thread after construction rather than inline.
		trailerButton.post(new Runnable() {
			
			@Override
			public void run() {
				// Prefix the trailer label with an icon span
				SpannableString ss = new SpannableString("   " + getContext().getString(R.string.trailersBtnTxt));

				Drawable d = getResources().getDrawable(R.drawable.detail_clip_icon);
				// An ImageSpan draws its drawable at the drawable's bounds, so without setting
				// them the icon would have zero size.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				
				trailerButton.setText(ss);
				
			}
		});
		watchNow = (WatchNowButton) findViewById(R.id.watchNow);
		buy = (Button) findViewById(R.id.buy);
		buyPrice = (TextView) findViewById(R.id.buyPrice);
		rent = (Button) findViewById(R.id.rent);
		rentPrice = (TextView) findViewById(R.id.rentPrice);
		rentAgain = (Button) findViewById(R.id.rentAgain);
		btnDisableDownload = (Button) findViewById(R.id.btnDisableDownload);
        buyLL = (LinearLayout) findViewById(R.id.buyLL);
        rentLL = (LinearLayout) findViewById(R.id.rentLL);
        
        // Chooses between two sets of typefaces. The first branch also binds the four points views
        // and logos declared above.
        if (GlobalUtils.isSainsburys()) {
        	nectarPointsBuy = (TextView) findViewById(R.id.nectarPointsBuy);
    		nectarLogoBuy = (ImageView) findViewById(R.id.nectarLogoBuy);
    		nectarPointsRent = (TextView) findViewById(R.id.nectarPointsRent);
    		nectarLogoRent = (ImageView) findViewById(R.id.nectarLogoRent);
    		
        	addWishList.setTypeface(GlobalUtils.getTypeFace(context, "FONT_TAHOMA_REGULAR"));
    		removeWishList.setTypeface(GlobalUtils.getTypeFace(context, "FONT_TAHOMA_REGULAR"));
    		trailerButton.setTypeface(GlobalUtils.getTypeFace(context, "FONT_TAHOMA_REGULAR"));
    		watchNow.setTypeface(GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD"));
    		buy.setTypeface(GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD"));
    		buyPrice.setTypeface(GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD"));
    		rent.setTypeface(GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD"));
    		rentPrice.setTypeface(GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD"));
    		rentAgain.setTypeface(GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD"));
		} else {
    		addWishList.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_LIGHT"));
    		removeWishList.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_LIGHT"));
    		trailerButton.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_LIGHT"));
    		watchNow.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_BOLD"));
    		buy.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_BOLD"));
    		buyPrice.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_BOLD"));
    		rent.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_BOLD"));
    		rentPrice.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_BOLD"));
    		rentAgain.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_BOLD"));
		}
	}
	
	public void setRemainLicense(int remainLicense){
		this.mRemainLicense = remainLicense;
	}
	
	public void setDownloadClickListener(View.OnClickListener clickListener) {
		downloadProgressButton.setOnDownloadButtonClickListener(clickListener);
	}
	
	/**
	 * In the downloaded state, a click asks to confirm deletion from the device instead of
	 * starting playback.
	 */
	public void setDownloadedClickListener(FullTitleParcel ftp) {
		downloadProgressButton.setOnDownloadedButtonClickListener(getDeleteFromDeivceOnClickListener(ftp));
	}
	
	public void setPauseResumeButtonClickListener(View.OnClickListener listener) {
		downloadProgressButton.setPauseResumeButtonClickListener(listener);
	}
	
	/**
	 * This and the other show methods post to the UI thread, so download callbacks running on
	 * background threads can call them directly.
	 */
	public void showDownloadProgress() {
		((Activity)getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				downloadProgressButton.showProgressButton();
			}
		});
	}
	
	public void showDownloadPausedButton() {
		((Activity)getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				downloadProgressButton.showResumeDownloadButton();
			}
		});
	}
	
	public void showDownloadButton() {
		((Activity)getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				downloadProgressButton.showDownloadButton();
			}
		});
	}
	
	public void showDownloadedButton() {
		((Activity)getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				downloadProgressButton.showDownloadedButton();
			}
		});
	}
	
	public void showWaitingDownloadButton() {
		((Activity)getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The waiting state reuses the resume-download presentation of the progress
				// button.
				downloadProgressButton.showResumeDownloadButton();
			}
		});
	}
	
	/**
	 * Unlike the show methods, this is not posted to the UI thread, so callers must already be on
	 * it.
	 */
	public void setDownloadProgress(int progress, LocalContentItem item, long secondsLeft) {
		downloadProgressButton.setProgress(progress, item, secondsLeft);
	}
	
	public void setActions(final FullTitleParcel fullTitleParcel) {
		((Activity)getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				watchNow.configureListener(fullTitleParcel);
				rentAgain.setOnClickListener(getRentAgainOnClickListener(fullTitleParcel));
				
				// A null product list marks the title unavailable before setUpPhoneButtons reads
				// mIsAvailable.
				if (fullTitleParcel.getAvailableProducts() == null) {
					mIsAvailable = false;
				}
				
				if (fullTitleParcel.getWatchStatus() == null) {
					watchNow.setVisibility(View.GONE);
				}
				
				// The order matters. mIsAvailable is set above before setUpPhoneButtons reads it,
				// and the casting check runs last so its enabled or disabled decision for the
				// watch button is final.
				setUpPhoneButtons(fullTitleParcel);
				checkIfTitleIsCasting(fullTitleParcel);
				
			}
		});
		
	}
	
	private OnClickListener getRentAgainOnClickListener(final FullTitleParcel fullTitleParcel) {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rents the first available product, so getAvailableProducts must be non-null and
				// non-empty when the button is clicked.
				Actions.rent(getContext(), fullTitleParcel, fullTitleParcel
						.getAvailableProducts()[0]);
			}
		};
	}
	
	public void showConfirmationDeleteDialog(FullTitleParcel fullTitleParcel) {
		// Once set, mIsRental stays true for this view; nothing in this class resets it.
		if(fullTitleParcel.isRentedTitle())
			mIsRental = true;
		
		DialogHelper.showDialogMsg(getContext(), getContext().getString(R.string.delete), 
				getContext().getString(R.string.deleteFromDeviceConfirmationMsg),
				getDeleteOnClickListener(fullTitleParcel.getPassID()), true);
	}
	
	private OnClickListener getDeleteFromDeivceOnClickListener(final FullTitleParcel fullTitleParcel) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmationDeleteDialog(fullTitleParcel);
			}
		};
	}
	
	private OnClickListener getDeleteOnClickListener(final int passId) {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For a rental whose download had completed, the download button is hidden after
				// deletion rather than offered again. In every other case the content is deleted
				// and the download button is shown. Either way the watch button stops treating the
				// title as local.
				LocalContentItem localContent = MediaManager.getLocalContent(passId);

				// mDownloadState holds an ordinal, so it is compared against
				// DownloadComplete.ordinal() rather than against the enum constant.
				if (mIsRental && localContent!=null && localContent.mDownloadState == content.MediaManager.DownloadItems.DownloadState.DownloadComplete.ordinal()) {
					downloadProgressButton.setVisibility(View.GONE);
					MediaManager.deleteContent(passId);
				}
				else {
					MediaManager.deleteContent(passId);
					showDownloadButton();
				}
				
				watchNow.setLocalFlag(false);
			}
		};
	}
	
	private void setUpPhoneButtons(final FullTitleParcel fullTitleParcel) {
		((Activity)getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The wishlist and buy controls are always hidden in this layout. The rest follows
				// a precedence: expired or unavailable hides watch and download; otherwise a
				// rooted device disables watch and shows the disabled-download button; otherwise
				// watch is enabled and the download button is set up.
				addWishList.setVisibility(View.GONE);
				removeWishList.setVisibility(View.GONE);
				
				buy.setVisibility(View.GONE);
				buyPrice.setVisibility(View.GONE);
				
				boolean isDownloaded = false;
				if(MediaManager.getLocalContent(fullTitleParcel.getPassID())!=null)
					isDownloaded = true;
				
				
				// With no local copy and no licenses left there is nothing to download, so the
				// button is hidden. For example, mRemainLicense 0 with no local item hides it,
				// while a local item keeps it.
				if(MediaManager.getLocalContent(fullTitleParcel.getPassID())==null && mRemainLicense < 1)
					downloadProgressButton.setVisibility(View.GONE);
				
				if(mIsExpired || !mIsAvailable){
					watchNow.setVisibility(View.GONE);
					watchNow.setEnabled(false);
					downloadProgressButton.setVisibility(View.GONE);

				} else {
					if (BaseActivity.isRooted) {
						disableWatchNowButton();
						downloadProgressButton.setVisibility(View.GONE);
						btnDisableDownload.setVisibility(View.VISIBLE);
					} else {
						watchNow.setVisibility(View.VISIBLE);
						watchNow.setEnabled(true);
						// The resume label applies only when the status is WatchNow and playback
						// has already started.
						if(DataTypes.WatchStatus.WatchNow.equals(fullTitleParcel.getWatchStatus()) && fullTitleParcel.isVideoStarted()){
							watchNow.setText(R.string.lblWatchNowResume);
						}
						
						setupDownloadButton(fullTitleParcel);
					}
				}
			}
			
		});
		
	}
	
	public void updateVideoActions( FullTitleParcel ftp ) {
		if ( watchNow != null ) {
			// More than 30 seconds of earlier streaming counts as resumable: 31 shows the resume
			// label, while 30 shows Watch Now. The start time is also stored on the parcel before
			// the listener is reconfigured, so playback starts from it.
			int streamStartTimeSeconds = LibraryService.getInstance().getStreamStartTimeSeconds( ftp.PassID );
			if ( streamStartTimeSeconds > 30 ) {
				watchNow.setText( R.string.lblWatchNowResume );
			} else {
				watchNow.setText( R.string.WatchNow );
			}
			
			ftp.setStreamStartTimeSeconds( streamStartTimeSeconds );
			watchNow.configureListener( ftp );
			
			// Only rentals re-read the license count. Other titles keep whatever mRemainLicense
			// already holds.
			if(ftp.isRentedTitle()){
				mRemainLicense = LibraryService.getInstance().getRemainingLicensesFromPassId(ftp.PassID);
			}
		
			if(MediaManager.getLocalContent(ftp.getPassID())==null && mRemainLicense < 1)
				downloadProgressButton.setVisibility(View.GONE);
		}
	}	
	
	private void setupDownloadButton(final FullTitleParcel fullTitleParcel) {
		// Shows the download button only when the title is not expired, is available and has no
		// local content. When content is already local, the button's current state is left
		// untouched.
		if(mIsExpired || !mIsAvailable){
			downloadProgressButton.setVisibility(View.GONE);
		}
		else if(MediaManager.getLocalContent(fullTitleParcel.getPassID())==null && !mIsExpired) {
				showDownloadButton();
		}
	}				
	
	public void disableWatchNowButton(){
		((Activity) getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				watchNow.setEnabled(false);
				// View.setAlpha is unavailable on older platforms, so the button's background
				// drawable is dimmed instead, at 100 of 255, roughly 39% opacity.
				if (GlobalUtils.hasICS()) {
					watchNow.setAlpha(0.5f);
				} else {
					watchNow.getBackground().setAlpha(100);
				}
			}
		});
	}
	
	public void enableWatchNowButton(){
		((Activity) getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				watchNow.setEnabled(true);
				if (GlobalUtils.hasICS()) {
					watchNow.setAlpha(1.0f);
				} else {
					watchNow.getBackground().setAlpha(255);
				}
			}
		});
	}
	
	public void setupWatchNow(FullTitleParcel title){
		// A rooted device gets the same treatment as in setUpPhoneButtons: watch disabled,
		// download hidden and the disabled-download button shown.
		if (BaseActivity.isRooted) {
			watchNow.setEnabled(false);
			downloadProgressButton.setVisibility(View.GONE);
			btnDisableDownload.setVisibility(View.VISIBLE);
		} else {
			watchNow.setLocalFlag(false);
			watchNow.setup(title);
			setupDownloadButton(title);
		}
	}
	
	public void setWatchAction(WatchAction watchAction){
		if (BaseActivity.isRooted) {
			watchNow.setEnabled(false);
			downloadProgressButton.setVisibility(View.GONE);
			btnDisableDownload.setVisibility(View.VISIBLE);
		} else {
			watchNow.setWatchAction(watchAction);
		}
	}

	// To support Expire Button
	public void setExpButtonStatus(boolean isExpired){
		// Only true has an effect. Passing false leaves mIsExpired and the buttons unchanged, and
		// the flag also keeps watch and download hidden in later setActions or setupDownloadButton
		// calls.
		if(isExpired){
			this.mIsExpired = true;
			watchNow.setVisibility(View.GONE);
			
			buy.setVisibility(View.GONE);
			buyPrice.setVisibility(View.GONE);
			downloadProgressButton.setVisibility(View.GONE);
			rentAgain.setVisibility(View.VISIBLE);
		}
	}
	
	public void checkIfTitleIsCasting( FullTitleParcel fullTitleParcel ) {
		// Skipped on platforms before ICS and for a null title or a PassID of 0. The watch button
		// is disabled only when the cast session is connected and has loaded this title's media.
		// Any other outcome, including an exception, re-enables it.
		if ( GlobalUtils.hasICS() && ( fullTitleParcel != null ) && ( fullTitleParcel.PassID != 0 ) ) {
			try {
				if ( CinemaNowApp.getCastManager( getContext() ).isConnected() ) {
					// optInt falls back to 0 when the media lacks a passID. That can never match,
					// because titles with PassID 0 were excluded above.
					int remotePassId = CinemaNowApp.getCastManager( getContext() ).getRemoteMediaInformation().getCustomData().optInt( "passID", 0 );
					if ( ( remotePassId == fullTitleParcel.PassID ) && CinemaNowApp.getCastManager( getContext() ).isRemoteMediaLoaded() ) {	
						watchNow.setEnabled( false );
						watchNow.setAlpha( 0.5f );
					} else {
						watchNow.setEnabled( true );
						watchNow.setAlpha( 1.0f );
					}
				} else {
					watchNow.setEnabled( true );
					watchNow.setAlpha( 1.0f );
				}
				watchNow.invalidate();
			} catch ( Exception ex ) {
				ex.printStackTrace();
				watchNow.setEnabled( true );
				watchNow.setAlpha( 1.0f );
				watchNow.invalidate();
			}
		}
	}
}
