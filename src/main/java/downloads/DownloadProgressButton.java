/*
 * A compound download control that switches among three looks. The first is a single download
 * button. The second is a progress group: bar, pause/resume button, estimate text and underlined
 * cancel link. The third is a single delete-from-device button. Visibility changes are queued with
 * View.post or runOnUiThread, so they take effect on the UI thread, and setProgress may be called
 * from any thread. The context must be an AppCompatActivity for the runOnUiThread casts to
 * succeed, and click handling is left to the owner through three listener setters.
 */
package downloads;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import services.LocalContentItem;

import utilities.GlobalUtils;

public class DownloadProgressButton extends FrameLayout {
    private ProgressBar progressBar;
    private ImageButton pauseResumeBtn;
    private Button downloadButton;
    private TextView estimatedTimeComplete;
    private TextView cancelDownloadTxt;

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.download_progress_button, this);

        progressBar = (ProgressBar) findViewById(R.id.dpb_progress_bar);
        pauseResumeBtn = (ImageButton) findViewById(R.id.dpb_pause_resume_button);
        downloadButton = (Button) findViewById(R.id.dpb_download_button);
        estimatedTimeComplete = (TextView) findViewById(R.id.dpb_estimate_text);
        cancelDownloadTxt = (TextView) findViewById(R.id.dpb_cancel_text);

        // Picks one of two typeface keys for all three text views, depending on the GlobalUtils
        // flag.
        if(GlobalUtils.isSainsburys()) {
            downloadButton.setTypeface(GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD"));
            estimatedTimeComplete.setTypeface(GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD"));
            cancelDownloadTxt.setTypeface(GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD"));
        } else {
            downloadButton.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_LIGHT"));
            estimatedTimeComplete.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_LIGHT"));
            cancelDownloadTxt.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_LIGHT"));
        }

        // Html.fromHtml turns the u tags into an underline span.
        cancelDownloadTxt.setText(Html.fromHtml("<u>Cancel Download</u>"));

        // Starts in the download-button look with an empty bar.
        showDownloadButton();
        progressBar.setProgress(0);
    }

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    /**
     * makeAllGone hides everything through runOnUiThread; on the UI thread that runs at once, so
     * the posted show of the download button comes after it and wins.
     */
    public void showDownloadButton() {
        makeAllGoneExcept(downloadButton);
        show(downloadButton);
        downloadButton.setText("Download");
    }

    /**
     * Only adds views, so anything shown before stays visible; the download button is hidden on a
     * later UI pass.
     */
    public void showProgressButton() {
        downloadButton.post(new Runnable() {
            @Override
            public void run() {
                downloadButton.setVisibility(View.GONE);
            }
        });
        show(progressBar);
        show(pauseResumeBtn);
        show(cancelDownloadTxt);
        show(estimatedTimeComplete);
    }

    /**
     * true shows the pause icon for a running download; false shows the resume icon and sets the
     * estimate text to Paused.
     */
    public void changePauseResumeIcon(boolean setPause) {
        if (setPause)
            pauseResumeBtn.setImageResource(R.drawable.download_pause);
        else {
            pauseResumeBtn.setImageResource(R.drawable.download_resume);
            estimatedTimeComplete.setText("Paused");
        }
    }

    /**
     * Reuses the download button with new text, so the listener set by
     * setOnDownloadButtonClickListener receives taps in both looks.
     */
    public void showDownloadedButton() {
        makeAllGoneExcept(downloadButton);
        downloadButton.setText("Delete from device");
    }

    public void showResumeDownloadButton() {
        downloadButton.post(new Runnable() {
            @Override
            public void run() {
                downloadButton.setVisibility(View.GONE);
            }
        });
        show(pauseResumeBtn);
        changePauseResumeIcon(false);
        show(progressBar);
        show(cancelDownloadTxt);
        show(estimatedTimeComplete);
        estimatedTimeComplete.setText("Paused");
    }

    /**
     * The bar shares the listener, so tapping the bar also toggles pause and resume.
     */
    public void setPauseResumeButtonClickListener(OnClickListener listener) {
        pauseResumeBtn.setOnClickListener(listener);
        progressBar.setOnClickListener(listener);
    }

    public void setOnDownloadButtonClickListener(OnClickListener listener) {
        downloadButton.setOnClickListener(listener);
    }

    /**
     * Wires the underlined cancel text, not the download button.
     */
    public void setOnDownloadedButtonClickListener(OnClickListener listener) {
        cancelDownloadTxt.setOnClickListener(listener);
    }

    /**
     * Runs on the UI thread: hides the download button, sets the bar, shows the pause icon, then
     * writes the status and the estimate. displayEstimatedTime runs last, so its percentage text
     * is what the estimate view ends up showing.
     */
    public void setProgress(final int progress, final LocalContentItem item, final long secondsLeft) {
        ((AppCompatActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadButton.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadButton.setVisibility(GONE);
                    }
                });
                progressBar.setProgress(progress);
                show(pauseResumeBtn);
                changePauseResumeIcon(true);
                showDownloadStatus(item);
                displayEstimatedTime(item,secondsLeft);
            }
        });
    }

    /**
     * The percentage uses float math clamped to 0..100, e.g. 30,000,000 of 120,000,000 bytes gives
     * 25. The time uses the same minute/second split as the list row, and the br tag puts it on a
     * second line once Html.fromHtml parses it.
     */
    private void displayEstimatedTime(LocalContentItem item,long secondsLeft) {
        String remainingTime;

        if(secondsLeft < 0)
        {
            remainingTime = "";
        }
        else if(secondsLeft > 60)
        {
            long min = secondsLeft/60;
            remainingTime = String.format(getContext().getResources().getString(R.string.download_minutes_left), min);
        }
        else {
            remainingTime = String.format(getContext().getResources().getString(R.string.download_seconds_left), secondsLeft);
        }

        int progress = 0;
        if(item.mTotalBytes > 0)
            progress = (int)(100.0F*item.mDownloadedBytes/item.mTotalBytes);

        if(progress < 0)
            progress = 0;
        if(progress > 100)
            progress = 100;

        String measureFormated = progress + "% <br>" + remainingTime;

        estimatedTimeComplete.setText(Html.fromHtml(measureFormated));
    }

    private void makeAllGoneExcept(View thisOne) {
        makeAllGone();
        show(thisOne);
    }

    /**
     * Any exception from posting or from setVisibility is caught; only the outer one is printed.
     */
    private void show(final View thisView) {
        try {
            thisView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        thisView.setVisibility(VISIBLE);
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the item is not active: a complete download shows the complete string, and
     * anything else the paused string.
     */
    private void showDownloadStatus(LocalContentItem item) {
        if (!DownloadRulesHelper.isDownloadActive(item)) {
            if (DownloadRulesHelper.isStateComplete(item.mDownloadState)) {
                estimatedTimeComplete.setText(R.string.download_status_complete);
            } else if (!DownloadRulesHelper.isDownloadActive(item)) {
                estimatedTimeComplete.setText(R.string.download_status_paused);
            }
        }
    }

    /**
     * The bar becomes INVISIBLE and keeps its space, while the other four views become GONE;
     * nothing happens without a context.
     */
    private void makeAllGone() {
        if(getContext() != null) {
            ((AppCompatActivity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(INVISIBLE);
                    downloadButton.setVisibility(GONE);
                    cancelDownloadTxt.setVisibility(GONE);
                    estimatedTimeComplete.setVisibility(GONE);
                    pauseResumeBtn.setVisibility(GONE);
                }
            });
        }
    }
}
