/*
 * Runs the app-update screen for an UpdateManager received as the "APP_UPDATE" intent extra. In
 * Optional mode the user picks update now, don't update or remind me later; in Forced mode the
 * download starts at once, or the install runs if the patch is already downloaded. The activity
 * passes itself to UpdateManager.downloadPatch, so progress and error events come back through the
 * two HttpDownload listener methods and are posted to the UI thread. Three layouts (optional,
 * downloading, install) share one screen, and resetViews keeps exactly one visible. Errors and the
 * cancel button open DialogHelper dialogs whose buttons cancel, resume or restart the download.
 */
package rnow;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import utilities.DialogHelper;
import utilities.HttpDownload;

public class AppUpdate extends BaseActivity implements View.OnClickListener, HttpDownload.OnDownloadErrorListener,
        HttpDownload.OnDownloadProgressListener {

    /**
     * Set once in onCreate from the intent extra, and read by every later step, including the
     * posted Runnables and dialog listeners.
     */
    private UpdateManager updateManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If shouldFinish has already redirected to the splash screen and finished, no layout is
        // set and no update work starts.
        if (!shouldFinish()) {
            setContentView(R.layout.view_patch_progress);
            updateManager = (UpdateManager) getIntent().getParcelableExtra("APP_UPDATE");
            // With no manager there is nothing to show, so the activity finishes before
            // bindActivity, which dereferences it.
            if (updateManager == null) {
                finish();
                return;
            }
            bindActivity();
        }
    }

    private void bindActivity() {
        // Chooses the first screen from the upgrade mode and whether the patch is on disk. Button
        // listeners are attached only in Optional mode; in Forced mode the downloading page hides
        // its cancel button. A mode that is neither Optional nor Forced leaves every layout as the
        // XML defines it.
        if (updateManager.getUpgradeMode() == UpdateManager.UpgradeMode.Optional) {
            if (updateManager.isPatchAlreadyDownloaded())
                displayUpdateDonePage();
            else
                displayUpdateFrontPage();
            setButtonListener();
        } else if (updateManager.getUpgradeMode() == UpdateManager.UpgradeMode.Forced) {
            if (updateManager.isPatchAlreadyDownloaded()) {
                installPatch();
            } else {
                displayUpdateDownloadingPage();
                // downloadPatch passes this activity as the listener, so its progress and error
                // events arrive in DownloadProgressChangedEvent and DownloadErrorEvent.
                downloadPatch();
            }
        }
    }

    private void downloadPatch() {
        if (updateManager != null) {
            updateManager.downloadPatch(this);
        }
    }

    /**
     * All five buttons share this activity as their click listener; onClick dispatches on the view
     * id.
     */
    private void setButtonListener() {
        Button btnOptionalUpdateNow = (Button) findViewById(R.id.btnOptionalUpdateNow);
        Button btnOptionalDontUpdate = (Button) findViewById(R.id.btnOptionalDontUpdate);
        Button btnOptionalRemindMeLater = (Button) findViewById(R.id.btnOptionalRemindMeLater);
        Button btnCancelUpdate = (Button) findViewById(R.id.btnCancelUpdate);
        Button btnInstall = (Button) findViewById(R.id.btnInstall);
        btnOptionalUpdateNow.setOnClickListener(this);
        btnOptionalDontUpdate.setOnClickListener(this);
        btnOptionalRemindMeLater.setOnClickListener(this);
        btnCancelUpdate.setOnClickListener(this);
        btnInstall.setOnClickListener(this);
    }

    /**
     * Shows the optional-update choices with the new version text and moves focus to Update Now,
     * so key navigation starts on that button.
     */
    private void displayUpdateFrontPage() {
        resetViews();
        findViewById(R.id.layoutOptional).setVisibility(View.VISIBLE);
        TextView tvNewVersion = (TextView) findViewById(R.id.tvVersion);
        tvNewVersion.setText(updateManager.getNewVersion());
        Button btnUpdateNow = (Button) findViewById(R.id.btnOptionalUpdateNow);
        btnUpdateNow.setFocusable(true);
        btnUpdateNow.setFocusableInTouchMode(true);
        btnUpdateNow.requestFocus();
    }

    /**
     * resetViews has already set the progress bar to 0 and cleared the percent text, so a
     * restarted download begins from an empty bar.
     */
    private void displayUpdateDownloadingPage() {
        resetViews();
        findViewById(R.id.layoutDownloading).setVisibility(View.VISIBLE);
        // Hide cancel button for forced update
        if (updateManager.getUpgradeMode() == UpdateManager.UpgradeMode.Forced) {
            findViewById(R.id.btnCancelUpdate).setVisibility(View.GONE);
        }
    }

    /**
     * Shown when an optional download finishes or was already complete; focus goes to Install so a
     * single key press can start it.
     */
    private void displayUpdateDonePage() {
        resetViews();
        findViewById(R.id.layoutInstall).setVisibility(View.VISIBLE);
        Button btnInstall = (Button) findViewById(R.id.btnInstall);
        btnInstall.setFocusable(true);
        btnInstall.setFocusableInTouchMode(true);
        btnInstall.requestFocus();
    }

    /**
     * Clears progress and hides all three layouts, so each display method shows only its own
     * layout.
     */
    private void resetViews() {
        ((ProgressBar) findViewById(R.id.progressBar)).setProgress(0);
        ((TextView) findViewById(R.id.tvPercent)).setText("");
        findViewById(R.id.layoutOptional).setVisibility(View.GONE);
        findViewById(R.id.layoutDownloading).setVisibility(View.GONE);
        findViewById(R.id.layoutInstall).setVisibility(View.GONE);
    }

    @Override
    public void DownloadProgressChangedEvent(final HttpDownload.DownloadProgressInfo info) {
        // The event and the current manager are copied into final locals so the anonymous Runnable
        // can use them on the UI thread.
        final HttpDownload.DownloadProgressInfo downInfo = info;
        final UpdateManager upManager = updateManager;
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Exactly 100 means the download is complete, and the bar is not drawn at 100.
                // Forced mode installs and finishes, and Optional mode shows the install page. Any
                // other value updates the bar and the text; for 37 the bar moves to 37 and the
                // format "%1$d%%" gives "37%".
                if (downInfo.getPercentage() == 100) { // Downloading done
                    if (upManager.getUpgradeMode() == UpdateManager.UpgradeMode.Forced) {
                        installPatch();
                    } else if (upManager.getUpgradeMode() == UpdateManager.UpgradeMode.Optional) {
                        displayUpdateDonePage();
                    }
                } else {
                    ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
                    pb.setProgress(downInfo.getPercentage());
                    TextView tv = (TextView) findViewById(R.id.tvPercent);
                    tv.setText(String.format("%1$d%%", downInfo.getPercentage()));
                }
            }
        });
    }

    /**
     * Maps a download error type to its dialog. DialogHelper receives this activity as its context
     * only while showMsg runs, and the context is cleared afterwards. Cancelling before restarting
     * in the retry branches sends the new download through downloadPatch again, with this activity
     * as listener.
     */
    private void showUpdateDialog(HttpDownload.ErrorType errorType) {
        final HttpDownload.ErrorType type = errorType;
        final UpdateManager upManager = updateManager;
        DialogHelper.setContext(this);
        switch (type) {
            case Paused:
                // The download is paused before the dialog opens. The positive button then
                // abandons it and returns to the front page, and the negative button resumes it.
                updateManager.pauseDownload();
                DialogHelper.showMsg(R.string.pausedTitle, R.string.pausedContent,
                        R.string.pausedPositive, false, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                	upManager.cancelDownload();
                            		displayUpdateFrontPage();
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    upManager.resumeDownload();
                                }
                            }
                        }, new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Back on the paused dialog also resumes the download. Returning
                                // false leaves the key unconsumed, so the dialog still handles it
                                // itself.
                                if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                                    upManager.resumeDownload();
                                }
                                return false;
                            }
                        }, R.string.pausedNegative, new int[]{
                                R.string.update_paused_detail
                        });
                break;
            // The storage location cannot be written. The message includes getPatchLocation().
            // Positive restarts the download and negative returns to the front page.
            case LocationReadOnly:
                DialogHelper.showMsg(getString(R.string.updateErrorTitle),
                        getString(R.string.updateErrorContent_refresh),
                        getString(R.string.updateErrorPositive), true, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                	upManager.cancelDownload();
                            		downloadPatch();
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    displayUpdateFrontPage();
                                }
                            }
                        }, getString(R.string.updateErrorContent_noStorage, upManager.getPatchLocation()), 3,
                        new String[] {
                            getString(R.string.updateExit)
                        });
                break;
            case FileNotFound:
                // The click listener ignores which button was pressed, so any button cancels the
                // download and goes back to the front page.
                DialogHelper.showMsg(R.string.updateErrorTitle, R.string.updateErrorContent_startOver,
                        0, true, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                upManager.cancelDownload();
                                displayUpdateFrontPage();
                            }
                        }, R.string.update_file_not_found_bold, new int[]{
                                R.string.update_file_not_found_detail
                        });
                break;
            case NoEnoughSpace:
                // Handled the same way as FileNotFound: any button cancels and returns to the
                // front page. Only the detail text differs.
                DialogHelper.showMsg(R.string.updateErrorTitle, R.string.updateErrorContent_startOver,
                        0, true, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	upManager.cancelDownload();
                        		displayUpdateFrontPage();
                            }
                        }, R.string.error_emailus, new int[]{
                                R.string.update_no_space_detail
                        });
                break;
            case InternetDisconnected:
                // Positive retries from scratch. Negative depends on the mode, as the inner branch
                // shows.
                DialogHelper.showMsg(R.string.updateErrorTitle, R.string.updateErrorContent_refresh,
                        R.string.updateErrorPositive, true, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                	upManager.cancelDownload();
                                    downloadPatch();
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    if (upManager.getUpgradeMode() == UpdateManager.UpgradeMode.Forced) {
                                        // Forced mode has no working front page, so leave as Back does.
                                        upManager.cancelDownload();
                                        finish();
                                    } else {
                                        displayUpdateFrontPage();
                                    }
                                }
                            }
                        }, R.string.updateErrorNegative, new int[]{
                                R.string.update_disconnected_detail
                        });
                break;
        }
        DialogHelper.setContext(null);
    }

    @Override
    public void DownloadErrorEvent(HttpDownload.ErrorType errorType) {
        final HttpDownload.ErrorType type = errorType;
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showUpdateDialog(type);
            }
        });
    }

    private void startHomeActivity() {
        // Opens the home screen with PASSED_MARKETING_KEY set to true. Both callers finish this
        // activity right after.
        Intent it = new Intent(this, CinemaNow.class);
        it.putExtra(CinemaNow.PASSED_MARKETING_KEY, true);
        startActivity(it);
    }

    private void installPatch() {
        // Installation goes to UpdateManager, and then this activity finishes. Both the forced
        // path and the Install button lead here.
        updateManager.installPatch(AppUpdate.this);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels any running download. The key is then passed to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            updateManager.cancelDownload();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when no manager was received.
        if (updateManager == null)
            return;
        switch (v.getId()) {
            case R.id.btnOptionalUpdateNow:
                // Same steps as the forced path in bindActivity: show the progress layout, then
                // start the download.
                displayUpdateDownloadingPage();
                downloadPatch();
                break;
            case R.id.btnOptionalDontUpdate:
                // The choice is recorded through UpdateManager before the home screen opens and
                // this screen closes.
                updateManager.disableUpdate(AppUpdate.this);
                startHomeActivity();
                finish();
                break;
            case R.id.btnOptionalRemindMeLater:
                updateManager.remindMeLater(AppUpdate.this);
                startHomeActivity();
                finish();
                break;
            case R.id.btnCancelUpdate:
                // Cancel reuses the Paused dialog, which pauses the download first and then asks
                // whether to abandon or resume it.
                showUpdateDialog(HttpDownload.ErrorType.Paused);
                break;
            case R.id.btnInstall:
                installPatch();
                break;
        }
    }
}
