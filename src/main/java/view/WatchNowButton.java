/*
 * Starts playback of a title from a button: a stream, a downloaded copy, or a cast to a connected
 * Chromecast. A setup call installs the click listener and sets the text to Resume or Watch Now.
 * The download variant also enables the button by download rules and asks LicenseServices for the
 * license status, storing the rental period, license flag and valid duration. On click, watch()
 * works out the rental period, display title, HD rights and Widevine streaming assets from the
 * parcel, then shows an SD/HD popup or goes straight to casting or WatchAction. mIsLocal is shared
 * state: watch() refreshes it, while setup() and the helpers read its last value.
 */
package view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import api.DataTypes;

import application.CinemaNowApp;

import chromecast.GetStreamingAssetForChromeCastTask;

import downloads.DownloadRulesHelper;

import player.DownloadedPlayerUserPreferences;

import rnow.BaseAction;
import rnow.BaseActivity;
import rnow.FullTitleParcel;
import rnow.MediaManager;
import rnow.PopupButtons;
import rnow.WatchAction;

import services.LocalContentItem;

import utilities.GlobalUtils;
import utilities.StringUtils;

import widevine.LicenseServices;

public class WatchNowButton extends Button {
	private boolean mIsLocal = false;
	private boolean mIsExpired = false;
	/**
	 * Starts true and changes only through setHasLicense, so isPlayed treats a local title as
	 * licensed until a license query reports otherwise.
	 */
	private boolean mHasLicense = true;
    private long mValidDuration = 172800; // initially defaulted to two days
    private long mRentalPeriod = 48; // initially defaulted to two days
	private View.OnClickListener listener = null;
        
	public WatchNowButton(Context context) {
		super(context);
	}

	public WatchNowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WatchNowButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setHasLicense(boolean b){
		mHasLicense = b;
	}

	public void setValidDuration(long validDuration){
		mValidDuration = validDuration;
	}
    
    public void setRentalPeriod(long rentalPeriod){
        mRentalPeriod = rentalPeriod;
    }
	
	/**
	 * Each call replaces the click listener with one bound to the given parcel, so the button
	 * always plays the title from the latest setup.
	 */
	public void configureListener(FullTitleParcel fullTitleParcel){
		if (listener != null) listener = null;
		setOnClickListener(getWatchNowOnClickListener(fullTitleParcel));
	}

	/**
	 * setup(FullTitleParcel) runs first, so the listener and text are in place before the download
	 * rules decide whether the button is enabled.
	 */
	public void setup(LocalContentItem downloadItem, long position) {
        setup(new FullTitleParcel(downloadItem.mContent));

        DownloadedPlayerUserPreferences.isPlaybackStarted(getContext(), downloadItem.mContent.PassID);
		boolean isWatchable = DownloadRulesHelper.isWatchable(getContext(), downloadItem, position); 
		if (isWatchable) {
			// check whether avail license
			boolean isLicenseExist = this.isEnabled();
	        // A license query is made only while the button is still disabled; an already enabled
	        // button keeps its current license fields.
	        if (!isLicenseExist){
	        	LicenseServices.getLicenseStatus(getContext(), downloadItem.mContent.PassID, new LicenseServices.QueryListener() {
					@Override
					public void onQueryResultEvent(boolean found, long duration) {
                        // Falls back to 48 when the content has no products; otherwise the first
                        // product's RentalPeriod is used, and isPlayed later compares it with the
                        // duration.
                        long rp = 48;
                        if (downloadItem.mContent.AvailableProducts != null && downloadItem.mContent.AvailableProducts.length > 0){
                            rp = downloadItem.mContent.AvailableProducts[0].RentalPeriod;
                        }

						setRentalPeriod(rp);

						setHasLicense(found);
						if (found){
							setValidDuration(duration);
						}
					}
				});
	        }
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}
	
	/**
	 * Each click calls watch() with the parcel captured here, so the parcel in effect is the one
	 * from the last configureListener call.
	 */
	private View.OnClickListener getWatchNowOnClickListener(final FullTitleParcel fullTitleParcel) {
		return new View.OnClickListener(){
			public void onClick(View v) {
				watch(fullTitleParcel);
			}
		};
	}
    
    /**
     * Holds the last cast lookup task; a new one is started only when none exists or the previous
     * one has FINISHED, so clicks while a lookup runs start nothing.
     */
    GetStreamingAssetForChromeCastTask getAssetTask;
    
	private void watch(final FullTitleParcel fullTitleParcel)
	{
        int rp = 172800; // 48 hours should be default value.
        if (fullTitleParcel.getAvailableProducts() != null && fullTitleParcel.getAvailableProducts().length > 0){
            rp = fullTitleParcel.getAvailableProducts()[0].RentalPeriod;
        }

		fullTitleParcel.getPassID();
		// With a name of "Foo" and year "2010" the title becomes "Foo " followed by the
		// watch_title_year string formatted with 2010; a blank or null year leaves just the
		// decoded name.
		String title = StringUtils.htmlDecode(fullTitleParcel.getName());
		String year = fullTitleParcel.getReleaseYear();
		if (year != null && year.trim().length() > 0)
		{
			title += " ";
			title = title.concat(getContext().getString(R.string.watch_title_year, year));
		}

        LocalContentItem lci = MediaManager.getLocalContent(fullTitleParcel.getPassID());
        // Recomputed on every click from MediaManager, overriding any value given through
        // setLocalFlag.
        mIsLocal = lci != null;

        boolean hdRights = false;
        DataTypes.Product[] products = fullTitleParcel.getAvailableProducts();
        if (products == null) products = new DataTypes.Product[0];
        // Stops at the first product whose SkuType is in the HD buy, rent or upgrade group; null
        // products and null sku types are skipped.
        for(DataTypes.Product p: products){
            if(p != null && p.SkuType != null) {
                switch (p.SkuType) {
                    case HDBuy:
                    case HDDCBuy:
                    case HDUVBuy:
                    case HDRent:
                    case HDBuyUpgrade:
                    case HDNQBuyUpgrade:
                    case HDUPBuyUpgrade:
                    case HDUPNQBuyUpgrade:
                        hdRights = true;
                        break;
                    default:
                        break;
                }
            }

            if (hdRights){
                break;
            }
        }

        boolean isHDWidevineStreamingAssetAvailable = false;
        boolean isSDWidevineStreamingAssetAvailable = false;
        // Only Widevine STREAM assets count; any profile other than HIGH_DEFINITION counts as SD,
        // and an exception while walking one product's assets is printed and skipped.
        for (DataTypes.Product p : products) {
            if (p != null && p.AvailableAssets != null){
                try {
                    for (DataTypes.Asset asset : p.AvailableAssets) {
                        if (asset != null) {
                            if (asset.File_DRMProvider == DataTypes.DRMProvider.WIDEVINE && asset.File_AccessType == DataTypes.AccessType.STREAM) {
                                if (asset.File_FileProfile == DataTypes.FileProfile.HIGH_DEFINITION) {
                                    isHDWidevineStreamingAssetAvailable = true;
                                } else {
                                    isSDWidevineStreamingAssetAvailable = true;
                                }
                            }
                        }
                    }
                } catch (Exception ex) { ex.printStackTrace(); }
            }
        }
        // The SD/HD choice is offered only for a streamed title with HD rights on HoneyComb or
        // newer when both an HD and an SD Widevine stream exist.
        if(hdRights && !mIsLocal && !GlobalUtils.isOlderThanHoneyComb() && isHDWidevineStreamingAssetAvailable && isSDWidevineStreamingAssetAvailable){
            final int finalRp = rp;
            final String finalTitle = title;
            final FullTitleParcel finalFtp = fullTitleParcel;

            final PopupButtons popup = new PopupButtons(this);
            String sdString = getContext().getString(R.string.watch_popup_watch) + " " + getContext().getString(R.string.watch_popup_sd);
            String hdString = getContext().getString(R.string.watch_popup_watch) + " " + getContext().getString(R.string.watch_popup_hd);
            popup.setButtons(sdString, hdString);

            popup.setOnClickListeners(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The second popup button is the HD choice, as set up by setButtons(sdString,
                    // hdString).
                    boolean isHDseleted = view.getId() == R.id.button2;

                    // When casting, the popup is dismissed only after the task starts without an
                    // exception; otherwise it stays open.
                    if(CinemaNowApp.getCastManager(getContext()).isConnected()) {
                        try {
                            if(getAssetTask == null){
                                getAssetTask = new GetStreamingAssetForChromeCastTask(getContext(), finalFtp, isHDseleted, true);
                                getAssetTask.execute(finalFtp.PassID);
                            } else if(getAssetTask.getStatus() == AsyncTask.Status.FINISHED){
                                getAssetTask = new GetStreamingAssetForChromeCastTask(getContext(), finalFtp, isHDseleted, true);
                                getAssetTask.execute(finalFtp.PassID);
                            }
                            popup.dismiss();
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                        return;
                    }

                    // Popup choices that are not cast pass the HD choice instead of hdRights to
                    // WatchAction.
                    checkAndCreateAction();
                    mWatchAction.Watch(finalFtp.getPassID(), finalFtp.isRentedTitle(), finalFtp.getRemainingLicenses(), getResumeSeconds(finalFtp), finalRp, mIsLocal, isPlayed(finalFtp), finalTitle, isHDseleted, finalFtp.isPassUV(), finalFtp.isMovie());
                    popup.dismiss();
                }
            });
            popup.showLikePopDownMenu();
        }
        else {
            // With only an SD stream, HD rights are dropped so neither casting nor playback asks
            // for HD.
            if (isSDWidevineStreamingAssetAvailable && !isHDWidevineStreamingAssetAvailable) {
                hdRights = false;
            }
            // A rented title that is on the device is never cast; it is played locally through
            // WatchAction.
            if(CinemaNowApp.getCastManager(getContext()).isConnected() && (!mIsLocal || !fullTitleParcel.isRentedTitle())){
                try {
                    if(getAssetTask == null){
                        getAssetTask = new GetStreamingAssetForChromeCastTask(getContext(), fullTitleParcel, hdRights, true);
                        getAssetTask.execute(fullTitleParcel.PassID);
                    } else if(getAssetTask.getStatus() == AsyncTask.Status.FINISHED){
                        getAssetTask = new GetStreamingAssetForChromeCastTask(getContext(), fullTitleParcel, hdRights, true);
                        getAssetTask.execute(fullTitleParcel.PassID);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
            else {
                checkAndCreateAction();
                mWatchAction.Watch(fullTitleParcel.getPassID(), fullTitleParcel.isRentedTitle(), fullTitleParcel.getRemainingLicenses(), getResumeSeconds(fullTitleParcel), rp, mIsLocal, isPlayed(fullTitleParcel), title, hdRights, fullTitleParcel.isPassUV(), fullTitleParcel.isMovie());
            }
        }
    }
	
	/**
	 * Returns the larger of the saved local position and the stream start time; for example, a
	 * saved 120 and a stream start of 300 gives 300, and a title that is not local uses only the
	 * stream time.
	 */
	private int getResumeSeconds(FullTitleParcel fullTitleParcel){
		int localTime = 0;
		if (mIsLocal){
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
			// The preference key is the PassID turned into a string, with 0 when nothing is
			// stored.
			localTime = sharedPreferences.getInt("" + fullTitleParcel.getPassID(), 0);
		}
		
		if (fullTitleParcel.getStreamStartTimeSeconds() > localTime){
			localTime = fullTitleParcel.getStreamStartTimeSeconds();
		}

		return localTime;
	}
	
	private boolean isPlayed(FullTitleParcel fullTitleParcel){
        if (!mIsLocal){
            return fullTitleParcel.isVideoStarted(); //video is played?
        } else {
            // The rental period is multiplied by 3600 before the compare; with the 48 default that
            // is 172800, so a licensed copy with a valid duration of 100000 counts as played.
            return mHasLicense && mValidDuration < mRentalPeriod * 3600;
        }
    }
	
	public void setup(FullTitleParcel ftp){
		configureListener(ftp);
		
        // Which test applies depends on mIsLocal, so setLocalFlag must be called before this for
        // the label to match a downloaded copy.
        boolean isPlaybackStarted = (mIsLocal && DownloadedPlayerUserPreferences.isPlaybackStarted(getContext(), ftp.getPassID())) || (!mIsLocal && ftp.getStreamStartTimeSeconds() > 0);
        if (isPlaybackStarted){
            // if download has been started to play => Resume instead of Watch Now
            setText(getContext().getResources().getString(R.string.watch_button_resume));
        } else {
            setText(getContext().getResources().getString(R.string.watch_button_watch_now));
        }
	}

	public void setLocalFlag(boolean isLocal) {
		mIsLocal = isLocal;
	}

    public void setWatchAction(WatchAction wa){
        mWatchAction = wa;
    }

    private WatchAction mWatchAction;
    /**
     * Creates the WatchAction lazily with empty callbacks unless one was given through
     * setWatchAction; the context must be a BaseActivity or the cast throws ClassCastException.
     */
    private void checkAndCreateAction(){
        if (mWatchAction == null){
            mWatchAction = new WatchAction((BaseActivity)getContext(), new BaseAction.CallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }
}
