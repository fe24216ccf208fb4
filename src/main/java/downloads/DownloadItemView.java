/*
 * Renders one row of the downloads list from a LocalContentItem. The constructor inflates the
 * layout and caches its child views. setupWithData then fills in the title, subtitle, artwork and
 * icon flag, plus the status, measure, progress bar and button visibility for the item's download
 * state. DownloadRulesHelper picks one of three states: active shows a pause button, complete
 * shows 100% and hides both buttons, and any other state shows a download button. Callers wire
 * button clicks through the two listener setters and the watch button through setupWatchNow or
 * setupActions. The static mWatchAction is shared by all instances and is replaced each time a row
 * is constructed.
 */
package downloads;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.mediarouter.R;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.DataTypes;

import com.squareup.picasso.Picasso;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rnow.BaseAction;
import rnow.BaseActivity;
import rnow.ViewHolder;
import rnow.WatchAction;

import services.LocalContentItem;

import utilities.GlobalUtils;
import utilities.ImageCachedManager;

import view.WatchNowButton;

public class DownloadItemView extends LinearLayout {
    /**
     * Holds the image view with an ImageCachedManager built on it; setBitmap loads artwork into
     * holder.mImageView, which is the same view as thumbNail.
     */
    private ViewHolder holder;

    private ImageView thumbNail;
    private TextView title;
    private TextView subtitle;
    private TextView downloadStatus;
    private ProgressBar progressActive;
    private ProgressBar progressInactive;
    private TextView downloadMeasure;
    private ImageButton downloadButton;
    private ImageButton pauseButton;
    private WatchNowButton watchNowButton;
    private ImageView ivUV;
    private LocalContentItem data;
    /**
     * Static, so every row shares it: each constructor overwrites it with a new WatchAction bound
     * to that row's context, and only the last row built keeps its action here.
     */
    public static WatchAction mWatchAction = null;
    /**
     * Actions owned by this row; the constructor adds its WatchAction here.
     */
    protected Vector<BaseAction> mActions = new Vector<BaseAction>();

    public DownloadItemView(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.download_item_view, this);

        holder = new ViewHolder();
        holder.mImageView = (ImageView) findViewById(R.id.image);
        holder.manager = new ImageCachedManager(holder.mImageView);

        thumbNail = (ImageView) findViewById(R.id.image);
        title = (TextView) findViewById(R.id.title_name);
        subtitle = (TextView) findViewById(R.id.recent_title_description);
        downloadStatus = (TextView) findViewById(R.id.status_text);
        progressActive = (ProgressBar) findViewById(R.id.progress_bar_active);
        progressInactive = (ProgressBar) findViewById(R.id.progress_bar_inactive);
        downloadMeasure = (TextView) findViewById(R.id.download_measure);

        downloadButton = (ImageButton) findViewById(R.id.download_button);
        pauseButton = (ImageButton) findViewById(R.id.pause_button);

        watchNowButton = (WatchNowButton) findViewById(R.id.z_popup_btn_share);

        ivUV = (ImageView) findViewById(R.id.iv_uv);
        if(mWatchAction != null){
        	mWatchAction = null;
        }
        
        // The context must be a BaseActivity or this cast throws; the same action is then handed
        // to the watch button, which is marked local.
        mWatchAction = new WatchAction((BaseActivity) context, null);
        mActions.add(mWatchAction);
        watchNowButton.setWatchAction(mWatchAction);
        watchNowButton.setLocalFlag(true);

    }
    public ViewHolder getHolder() {
        return holder;
    }

    /**
     * Passes -1 for both times, so an active download shows its percentage with no remaining-time
     * text.
     */
    public void setupWithData(LocalContentItem data) {
        setupWithData(data,-1,-1);
    }

    /**
     * Returns without touching the row when the item is null, so a recycled row then keeps its
     * previous contents.
     */
    public void setupWithData(LocalContentItem downloadItem, long secondsLeft,long secondsToWatch) {
        if (downloadItem == null) {
            return;
        }
        this.data = downloadItem;
        String mTitleName= data.mContent.Name;
        // Matches a parenthesised four-digit year starting with 1 or 2 in the last six characters,
        // e.g. "Heat (1995)" yields "(1995)" and the title is cut to "Heat " with its trailing
        // space kept.
        Pattern pattern = Pattern.compile("[(][1|2][0-9][0-9][0-9][)]");
        if(mTitleName.length() >= 6){
        	Matcher matcher = pattern.matcher(mTitleName.substring(mTitleName.length()
                    - 6));
            if (matcher.find()) {
                mTitleName = mTitleName.substring(
                        0, mTitleName.length() - 6);
            }	
        }
        
        String year = "";

        // A non-empty ReleaseYear "1995" gives "(1995)"; an empty one falls back to the year
        // suffix of the raw name; a null one adds nothing, so the title shows the stripped name
        // alone.
        if(this.data.mContent.ReleaseYear != null) {
            String myear = this.data.mContent.ReleaseYear;
            if (myear == null || "".equals(myear)) {
                String tempYear = this.data.mContent.Name;
                if (tempYear.length() >= 6) {
                    Matcher matcher = pattern.matcher(tempYear.substring(tempYear
                            .length() - 6));
                    if (matcher.find()) {
                        // the matched suffix already carries its parentheses
                        year = tempYear.substring(tempYear.length() - 6);
                    }
                } 
            }else{
                year = "("+myear+")";
            }
        }

        title.setText(mTitleName + year);

        String seasonName = "";
        String episodeName = "";
        String isUV = "";

        // The icon flag is set when any available product's IsUV equals "true" ignoring case; the
        // loop stops at the first match.
        if(this.data.mContent.AvailableProducts != null) {
            for (DataTypes.Product product : this.data.mContent.AvailableProducts) {
                if (product.IsUV.equalsIgnoreCase(Boolean.TRUE.toString())) {
                    isUV = Boolean.TRUE.toString();
                    break;
                }
            }
        }

        // The icon needs both the app-wide BaseActivity.uvEnabled switch and a flagged product;
        // otherwise it is GONE and takes no space.
        if((BaseActivity.uvEnabled) && isUV.equalsIgnoreCase(Boolean.TRUE.toString())) {
            ivUV.setVisibility(View.VISIBLE);
        } else {
            ivUV.setVisibility(View.GONE);
        }

        // Later entries with the same key overwrite earlier ones; the subtitle appears only when
        // both values are non-empty, e.g. "Season 2, 5", and is cleared otherwise.
        for(DataTypes.NameAndValue nvalue : data.mContent.MetaValues) {

            if(nvalue.KeyName.equalsIgnoreCase("SeasonName")) {
                seasonName = nvalue.KeyValue;
            }

            if(nvalue.KeyName.equalsIgnoreCase("EpisodeNumber")) {
                episodeName = nvalue.KeyValue;
            }
        }

        if(seasonName.length() > 0 && episodeName.length() > 0 )
            subtitle.setText(seasonName + ", " + episodeName);
        else
            subtitle.setText("");

        setBitmap(data.mContent.BoxartPrefix);
        
        // Integer percentage in long arithmetic, e.g. 50,000,000 of 200,000,000 bytes gives 25; a
        // non-positive total gives 0, and negative results are clamped to 0.
        int progress = downloadItem.mTotalBytes > 0 ? (int)(downloadItem.mDownloadedBytes*100/downloadItem.mTotalBytes) : 0;
        
        if(progress <= 0)
		{
			progress = 0;
		}
		
		if(downloadItem.mTotalBytes < 0)
		{
			progress = 0;
		}

        // Active state: measure with remaining time, pause button shown, download button gone, bar
        // updated.
        if (DownloadRulesHelper.isDownloadActive(data)) {

            displayMeasureActive(data, downloadMeasure, secondsLeft);
            displayStatusActive();
            makeButtonDownloadGone();
            showButtonPause();
            progressActive.setProgress(progress);

        } else if(DownloadRulesHelper.isStateComplete(data.mDownloadState)){//if download is complete, show 100%

            // Complete state: the measure reads 100% regardless of byte counts, and the progress
            // bar is not touched in this branch.
            displayMeasureCompleted(data, downloadMeasure);
            displayStatusFinished();
            hidePauseAndDownloadButtons();

        } else { //if download is not active

            // Any other state: a negative downloaded-byte count is shown as waiting, and zero or
            // more as paused.
            displayMeasurePaused(data, downloadMeasure);

            if(data.mDownloadedBytes >= 0) {
                displayStatusPaused();
            } else {
                displayStatusWaiting();
            }

            showButtonDownload();
            makeButtonPauseGone();
            progressActive.setProgress(progress);

        }

    }

    /**
     * Placeholder row shown while data loads; only the title and the pause button are changed.
     */
    public void setUpLoadingRow() {
        title.setText("Loading.........");
        makeButtonPauseGone();
    }

    /**
     * Passes -1 as the seconds-to-watch value to the watch button.
     */
    public void setupWatchNow(LocalContentItem localItem) {
        setupActions(localItem,-1);
    }


    public void setupActions(LocalContentItem localItem, long secondsToWatch) {
        watchNowButton.setup(localItem,secondsToWatch);
    }

    /**
     * Computes the percentage through megabyte doubles, e.g. 52,428,800 of 209,715,200 bytes is
     * 50.0/200.0 MB, or 0.25, shown as 25; zero or negative counts give 0. This feeds the text
     * measure, while the progress bar uses the integer computation in setupWithData.
     */
    private int calculateProgress(LocalContentItem localContentItem) {
        return (localContentItem.mDownloadedBytes > 0 && localContentItem.mTotalBytes > 0) ?
                (int)((asMegabyte(localContentItem.mDownloadedBytes)/asMegabyte(localContentItem.mTotalBytes))*100) : 0;
    }

    /**
     * Non-positive byte counts map to 0 megabytes.
     */
    private double asMegabyte(double bytes) {
        return !(bytes <= 0) ? bytes / (1024 * 1024) : 0;
    }

    /**
     * The download button is removed from the layout, but the pause button only becomes invisible
     * and keeps its space.
     */
    private void hidePauseAndDownloadButtons() {
        makeButtonDownloadGone();
        makeButtonPauseInvisible();
    }

    private void makeButtonPauseGone() {
        pauseButton.setVisibility(View.GONE);
    }

    private void makeButtonPauseInvisible() {
        pauseButton.setVisibility(View.INVISIBLE);
    }

    private void showButtonDownload() {
        downloadButton.setVisibility(View.VISIBLE);
    }

    private void displayStatusPaused() {
        displayStatus(R.string.download_status_paused);
    }

    private void displayStatusWaiting() {
        displayStatus(R.string.download_status_waiting);
    }

    private void displayStatus(int stringResourceId) {
        displayStatus(stringResourceId, R.color.download_status_text, Typeface.NORMAL);
    }

    /**
     * The third argument is a Typeface style constant such as Typeface.NORMAL, turned into the
     * default typeface of that style.
     */
    private void displayStatus(int stringResourceId, int textColor, int normal) {
        downloadStatus.setText(stringResourceId);
        downloadStatus.setTextColor(getResources().getColor(textColor));
        downloadStatus.setTypeface(Typeface.defaultFromStyle(normal));
    }

    private void displayStatusFinished() {
        displayStatus(R.string.download_status_complete, R.color.download_status_text, Typeface.NORMAL);
    }

    private void displayMeasurePaused(LocalContentItem downloadItem, TextView measure) {
        displayMesure(downloadItem, measure, R.string.download_measure_paused);
    }

    private void displayMeasureCompleted(LocalContentItem downloadItem, TextView measure) {
        String measureFormated = "100%";
        measure.setText(measureFormated);
    }

    /**
     * Below zero shows no time; above 60 shows whole minutes by integer division, e.g. 150 seconds
     * as 2; 0 to 60 shows seconds. Both resource strings are format patterns taking one number.
     */
    private void displayMeasureActive(LocalContentItem downloadItem, TextView measure,long secondsLeft)
	{
		String remainingTime;

		if(secondsLeft < 0)
		{
			remainingTime = "";
		}
		else if(secondsLeft > 60)
        {
			long min = secondsLeft/60;
			remainingTime = String.format(getResourceString(R.string.download_minutes_left), min);
		}
		else {
			remainingTime = String.format(getResourceString(R.string.download_seconds_left), secondsLeft);
		}
		String measureFormated = calculateProgress(downloadItem) + "%  "+ remainingTime;
		measure.setText(measureFormated);
	}

    /**
     * Shows only the percentage from calculateProgress.
     */
    private void displayMesure(LocalContentItem downloadItem, TextView measure, int stringResourceId) {
        String measureFormated = calculateProgress(downloadItem) + "%";
        measure.setText(measureFormated);
    }

    private void displayStatusActive() {
        downloadStatus.setText(getResourceString(R.string.download_status_downloading));
        downloadStatus.setTextColor(getResources().getColor(R.color.download_status_active));
        downloadStatus.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    private void showButtonPause() {
        pauseButton.setVisibility(View.VISIBLE);
    }

    private void makeButtonDownloadGone() {
        downloadButton.setVisibility(View.GONE);
    }

    private String getResourceString(int downloadsStatusStarted) {
        return getResources().getString(downloadsStatusStarted);
    }

    /**
     * Picasso shows the placeholder until the boxart image built from the prefix loads into the
     * holder's image view.
     */
    public void setBitmap(String boxartPrefix) {
	    	Picasso.with(getContext())
	    	.load(GlobalUtils.buildBoxartCache(getContext(), boxartPrefix))
	    	.placeholder(R.drawable.boxart_placeholder)
	    	.into(holder.mImageView);
    }

    /**
     * Click handlers come from the owner of the row; the view itself starts or pauses nothing.
     */
    public void setDownloadButtonClickListener(OnClickListener downloadClick) {
        downloadButton.setOnClickListener(downloadClick);
    }

    public void setPauseButtonClickListener(OnClickListener pauseDownloadClick) {
        pauseButton.setOnClickListener(pauseDownloadClick);
    }

    public LocalContentItem getData() {
        return data;
    }
}
