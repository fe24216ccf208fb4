/*
 * Drives a paged grid of movie and TV titles and opens a title's detail screen. initializeList
 * starts an InitializeTask for the first page, and ScrollManager starts another one whenever the
 * user nears the end of the loaded items; the isLoading flag keeps two loads from running at once.
 * Scroll state changes post a message to a static handler, which refreshes thumbnails for the
 * visible range after a fling ends. GetFullSummaryTask fetches one title, either from the owned
 * library or from the store, and either opens its detail screen or shows why it is not available.
 * Errors from both tasks go to showErrorMessage, whose retry button calls initializeList again;
 * loadingPanel must be set before that call, because initializeList reads it without a null check.
 */
package rnow;

import adapters.MoviesTVShowAdapterGridView;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.DataTypes;
import api.OrbitManager;
import api.ResponseException;
import api.SoapException;
import api.WSSException;

import application.CinemaNowApp;

import db.LibraryService;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.HttpHostConnectException;

import subviews.BaseSubview;
import subviews.MoviesActivityGridView;

import tracking.GATracker;

import utilities.DialogHelper;
import utilities.GlobalUtils;
import utilities.MessageBoxBuilder;

public abstract class BaseMovieAndTvFragment extends BaseFragment {
    /** Whether the parental control setting has changed. */
    public static boolean IS_CHANGED_PARENTCONTROL = false;
    /** The id */
    protected int mCategoryId;
    /** The name */
    protected String mCategoryName = "";
    /** The navigation */
    protected String mNavigation;
    /** The task */
    protected AsyncTask<Integer, ?, ?> mFullSumTask;
    /** The loading panel */
    protected View loadingPanel = null;
    /** The initalizer */
    protected InitializeTask mInitializer;
    /** The next-page load task */
    protected InitializeTask mNextPageLoader;
    /** The err handler */
    protected MoviesTVShowAdapterGridView.OnErrorListener mErrorHandler = new ErrorHandler();
    /** The error. */
    Exception mError = null;
    /** The message builder.  */
    protected MessageBoxBuilder msgBuilderError = null;
    /** The sub view displaying items of current data. */
    public BaseSubview subView;
    /** The state. */
    protected int mScrollState = 0;
    /** Message id for updating the thumbnails. */
    private final static int SCROLL_HANDLER_SCROLL_MOVIES = 1;
    /** The scroll hanler */
    private final Handler mScrollHandler = new ScrollHandler();
    /** A boolean on whether the 'next' page is loading. */
    private volatile boolean isLoading = false;
    /**
     * The first visible position.
     */
    private int firstVisiblePosition = 0;
    /**
     * The last visible position.
     */
    private int lastVisiblePosition = 0;
    /* boolean checks weither there is a need to check data set changed */
    private boolean needNotifyDatasetChange = false;
    /**
     * The error.
     */
    private Exception error = null;
    /**
     * The total count.
     */
    public int totalCount = 0;
    /**
     * Holds the current error dialog being displayed.
     */
    public Dialog dialog = null;
    
    /**
     * initialize
     */
    protected void initializeList() {
        // The loading panel replaces the grid only when the adapter is empty, so a retry or
        // refresh over existing items keeps the grid on screen.
        if (loadingPanel.getVisibility() != View.VISIBLE && subView.getAdapter().getCount() == 0) {
            loadingPanel.setVisibility(View.VISIBLE);
            subView.setViewVisibility(View.INVISIBLE);
        }
        
        // Any page load still in flight is cancelled first; it takes its items back when it ends,
        // so the new initial load starts from an empty list.
        if (mNextPageLoader != null)
            mNextPageLoader.cancel(true);

        // Set before execute, so a scroll event arriving before the task runs cannot also start a
        // next-page load.
        isLoading = true;
        mInitializer = new InitializeTask();
        mInitializer.execute();
    }

    /**
     * Restores the category and creates the sub view. {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prevent frag from launching if finishing
        if (!shouldFinish()) {

            // Restores only when the key exists; a fresh fragment keeps category 0 and an empty
            // name.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("CategoryId")) {
                    mCategoryId = savedInstanceState.getInt("CategoryId");
                    mCategoryName = savedInstanceState.getString("CategoryName");
                }
            }

            // begin init list view

            subView = new MoviesActivityGridView(this);

            // end init list view
        }
    }

    /**
     * Saves values. {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putInt("CategoryId", mCategoryId);
        outState.putString("CategoryName", mCategoryName);
    }

    /**
     * Sets up the views.
     */
    abstract protected void setupViews();

    /**
     * Cancels task. {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mFullSumTask != null) {
            mFullSumTask.cancel(true);
        }

        if (mInitializer != null) {
            mInitializer.cancel(true);
        }
    }

    /**
     * Update movie thumbnails.
     */
    private void updateMvoieThubnails() {
        // Runs on the main thread through ScrollHandler, with the visible range last recorded by
        // onScroll.
        if (subView != null) {
            if (subView.getAdapter() != null) {
                this.subView.updateMovieThubnails(subView.getAdapter(), firstVisiblePosition, lastVisiblePosition);
            }
        }
    }

    /**
     * Listens to grid scrolling to request more pages and to schedule thumbnail refreshes. It
     * shares its positions and counts with InitializeTask through the fragment's fields.
     */
    public class ScrollManager implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // While the initial load is pending or running, the event is dropped, so positions and
            // next-page loads never act on a list that is being refilled.
            if (mInitializer == null || (mInitializer.getStatus() != AsyncTask.Status.PENDING && mInitializer.getStatus() != AsyncTask.Status.RUNNING)) {

                firstVisiblePosition = firstVisibleItem;
                lastVisiblePosition = subView.getLastVisiblePosition();
                totalCount = totalItemCount;
                // When the last visible position reaches the view's item count and the server
                // reports more items, a dataset refresh is flagged for the next completed load.
                if (lastVisiblePosition == totalItemCount) {
                    if (totalItemCount < subView.getAdapter().getTotalItemsCount()) {
                        needNotifyDatasetChange = true;
                    }
                }

                // load the next page when close to the end of the loaded items
                if (lastVisiblePosition >= subView.getAdapter().getCount() - visibleItemCount * 2) {
                    // Page loading stops once the adapter holds every item the server reported.
                    if (subView.getAdapter().getCount() < subView.getAdapter().getTotalItemsCount()) {
                        // isLoading makes repeated scroll callbacks start only one loader; the
                        // loader's onPostExecute clears the flag.
                        if (!isLoading) {
                            isLoading = true;
                            mNextPageLoader = new InitializeTask();
                            mNextPageLoader.execute();
                        }
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When a fling ends, one thumbnail refresh is queued. While flinging, any queued
            // refresh is dropped, so rows that are only passing by do not load images.
            if (mScrollState == SCROLL_STATE_FLING && scrollState != SCROLL_STATE_FLING) {
                sendHandlerMessage();
            }

            else if (scrollState == SCROLL_STATE_FLING) {
                removeHandlerMessages();
            }
            else if (scrollState == SCROLL_STATE_IDLE) {

                // At rest with the final row visible and more items on the server, a gap between
                // the view's count and the adapter's count means items arrived unseen. They are
                // shown now, or the refresh is deferred to the running load.
                if ((lastVisiblePosition == totalCount - 1) && (totalCount < subView.getAdapter().getTotalItemsCount())) {
                    // end of the current list
                    if (totalCount < subView.getAdapter().getCount()) {

                        if (isLoading) {
                            needNotifyDatasetChange = true;
                        } else {

                            ((BaseAdapter) subView.getAdapter()).notifyDataSetChanged();
                        }

                    }
                }
            }

            // Recorded after the checks above, so the next call can compare against this state.
            mScrollState = scrollState;
        }

        private void removeHandlerMessages() {
            mScrollHandler.removeMessages(SCROLL_HANDLER_SCROLL_MOVIES);
        }

        /**
         * Send handler message.
         */
        private void sendHandlerMessage() {
            Handler handler = mScrollHandler;
            // The fragment travels in msg.obj because ScrollHandler is static and holds no
            // reference to the fragment.
            Message message = handler.obtainMessage(SCROLL_HANDLER_SCROLL_MOVIES, BaseMovieAndTvFragment.this);
            // Any earlier refresh is removed first, so at most one queued refresh of this kind
            // exists.
            handler.removeMessages(SCROLL_HANDLER_SCROLL_MOVIES);
            handler.sendMessage(message);
        }

    }

    /**
     * Loads one page into the adapter off the main thread, then updates the panel, the grid and
     * the title label on the main thread. The same class serves both the initial load and the
     * next-page loads.
     */
    public class InitializeTask extends AsyncTask<Void, Void, Void> {
        /**
         * The adapter count before this load; onPostExecute compares it with lastVisiblePosition
         * to decide whether a refresh is needed.
         */
        private int oldCount = 0;
        /**
         * Keeps one onPostExecute from calling notifyDataSetChanged twice: once when the panel
         * hides and once for the scroll checks.
         */
        private boolean isNotify = false;

        @Override
        protected Void doInBackground(final Void... types) {
            try {
                isNotify = false;
                mError = null;
                oldCount = subView.getAdapter().getCount();
                // Runs the adapter's page load in the background thread; any exception it throws
                // lands in mError through the catch below.
                subView.getAdapter().loadItemPageable();
                // A load cancelled while it ran takes its items back before the next load starts.
                if (isCancelled())
                    subView.getAdapter().clearItems();
                if (mError == null) {
                    publishProgress((Void[]) null);
                }
            } catch (Exception e) {
                // The exception is stored rather than shown, because dialogs must be built on the
                // main thread in onPostExecute.
                mError = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // A fragment detached from its activity skips every UI update.
            if (getActivity() != null) {
                if (!this.isCancelled()) {
                    // The field is cleared only if it still names this task, so a next-page loader
                    // that finishes does not clear a running initial load.
                    if (mInitializer == this) {
                        mInitializer = null;
                    }
                    if (loadingPanel != null) {
                        // A visible panel means this was a first load into an empty list: the grid
                        // replaces the panel and is refreshed once.
                        if (loadingPanel.getVisibility() == View.VISIBLE) {
                            loadingPanel.setVisibility(View.GONE);
                            subView.setViewVisibility(View.VISIBLE);
                            ((BaseAdapter) subView.getAdapter()).notifyDataSetChanged();
                            isNotify = true;
                        }
                    }

                    if (mError != null) 
                    {
                        if (BaseMovieAndTvFragment.this.dialog == null || !BaseMovieAndTvFragment.this.dialog.isShowing())
                            showErrorMessage(mError);
                    }
                    else {
                        // A refresh is needed when scroll handling flagged one, when the last
                        // visible row sat at the old end of the list, or when the position is zero
                        // or less (nothing scrolled yet).
                        if( needNotifyDatasetChange || lastVisiblePosition == oldCount || lastVisiblePosition <= 0)
                        {
                            needNotifyDatasetChange = false;
                            if (!isNotify)
                            {
                                isNotify = true;
                                ((BaseAdapter) subView.getAdapter()).notifyDataSetChanged();
                            }
                        }
                    }

                    // Cleared on success and on error alike, so a later scroll can start a new
                    // page load.
                    isLoading = false;
                    setMovieTitleCountSubCategoryLabel();

                }
            }
        }

        /**
         * Cancelling either loader clears every adapter item, so the cancel in initializeList
         * empties the list before the fresh load refills it; once a newer load has started, the
         * items are that load's and stay.
         */
        @Override
        public void onCancelled() {
            if (mInitializer != null && mInitializer != this)
                return;
            try {
                if (subView != null) {
                    if (subView.getAdapter() != null) {
                        subView.getAdapter().clearItems();
                    }
                }
            } catch (Exception e) {
                // A failure while clearing is only logged; the cancel path goes on regardless.
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the full summary of a title and opens its detail screen.
     */
    public class GetFullSummaryTask extends AsyncTask<Integer, Void, Object> {
        /**
         * Nonzero when the title is in the user's library; onPostExecute uses it to mark the
         * parcel as owned.
         */
        int passID = 0;

        @Override
        protected void onPreExecute() {
            // The first summary request inflates the loading stub and sets the shared loadingPanel
            // field.
            if (loadingPanel == null) {
                loadingPanel = ((ViewStub) getActivity().findViewById(R.id.loading_stub)).inflate();
            }
            loadingPanel.setVisibility(View.VISIBLE);
            // Cleared so that a failure from an earlier run does not block this one.
            error = null;
        }

        @Override
        protected Object doInBackground(Integer... titleIDs) {
            DataTypes.FullTitle mFullTitle = null;
            try {

                // Only the first title id is used. A nonzero pass id from the local library
                // selects the purchased-title request.
                passID = LibraryService.getInstance().getPassIDFromTitleID(titleIDs[0]);
                if (passID != 0) {
                    mFullTitle = OrbitManager.newApi().getLibrary().getPurchasedTitle(passID, titleIDs[0]);
                    if (mFullTitle instanceof DataTypes.FullTitlePurchased) {
                        // A nonzero response code is recorded as a ResponseException, but the
                        // title is still returned; onPostExecute checks error first, so a dialog
                        // appears instead of the detail screen.
                        if (((DataTypes.FullTitlePurchased) mFullTitle).ResponseCode != 0) {
                            error = new ResponseException(((DataTypes.FullTitlePurchased) mFullTitle).ResponseCode, ((DataTypes.FullTitlePurchased) mFullTitle).ResponseMessage);
                        }
                        return (DataTypes.FullTitlePurchased) mFullTitle;
                    }
                }
                else {
                    // A title that is not owned gets the store summary, and the pass id is looked
                    // up again with the returned TitleID.
                    mFullTitle = OrbitManager.newApi().getTitleData().getFullSummary(titleIDs[0], true);
                    if (mFullTitle instanceof DataTypes.FullTitle) {

                        passID = LibraryService.getInstance().getPassIDFromTitleID(mFullTitle.TitleID);
                        if (mFullTitle.ResponseCode != 0) {
                            error = new ResponseException(mFullTitle.ResponseCode, mFullTitle.ResponseMessage);
                        }
                    }

                }

            } catch (Exception e) {
                error = e;
            }
            return mFullTitle;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (getActivity() != null) {
                // The panel hides before branching, so it goes away on errors and on availability
                // messages too.
                loadingPanel.setVisibility(View.GONE);
                if (error != null) {
                    if (dialog == null || !dialog.isShowing())
                        showErrorMessage(error);
                }
                else {

                    FullTitleParcel ftp = null;
                    if (result != null) {
                        if (result instanceof DataTypes.FullTitlePurchased) {
                            ftp = new FullTitleParcel((DataTypes.FullTitlePurchased) result);

                            if (result != null) {
                                if (((DataTypes.FullTitlePurchased) result).WatchStatus != null) {
                                    String mTitle, mMessage;

                                    // Each NotAvailable status shows its own message and returns
                                    // without opening the detail screen. NotArrived returns only
                                    // for titles that are not bundles, so bundles still open.
                                    // Other statuses, and a null status, go on to the detail
                                    // screen.
                                    switch (((DataTypes.FullTitlePurchased) result).WatchStatus) {
                                        case NotAvailable_Aired_Episode:
                                            mTitle = getString(R.string.title_not_available_title);
                                            mMessage = getString(R.string.title_not_available_aired_episode);
                                            DialogHelper.showDialogMsg(getActivity(), mTitle, mMessage);
                                            return;

                                        case NotAvailable_Device:

                                            mTitle = getString(R.string.title_not_available_title);
                                            mMessage = getString(R.string.title_not_available_device);
                                            DialogHelper.showDialogMsg(getActivity(), mTitle, mMessage);

                                            return;

                                        case NotAvailable_HoldBack:
                                            mTitle = getString(R.string.title_not_available_title);
                                            mMessage = getString(R.string.title_not_available_holdback);
                                            DialogHelper.showDialogMsg(getActivity(), mTitle, mMessage);
                                            return;

                                        case NotAvailable_In_This_Store:

                                            mTitle = getString(R.string.title_not_available_title);
                                            mMessage = getString(R.string.title_not_available_store);
                                            DialogHelper.showDialogMsg(getActivity(), mTitle, mMessage);
                                            return;

                                        case NotAvailable_In_This_Territory:
                                            mTitle = getString(R.string.title_not_available_title);
                                            mMessage = getString(R.string.title_not_available_territory);
                                            DialogHelper.showDialogMsg(getActivity(), mTitle, mMessage);
                                            return;

                                        case NotAvailable_LicensorRestricted:
                                            mTitle = getString(R.string.title_not_available_title);
                                            mMessage = getString(R.string.title_not_available_licensor);
                                            DialogHelper.showDialogMsg(getActivity(), mTitle, mMessage);
                                            return;

                                        case NotAvailable_NotArrived:// titles not arrived yet
                                            if (!((DataTypes.FullTitlePurchased) result).IsBundle) {
                                                mTitle = getString(R.string.title_not_available_title);
                                                mMessage = getString(R.string.title_not_available_not_arrived);
                                                DialogHelper.showDialogMsg(getActivity(), mTitle, mMessage);

                                                return;
                                            }
                                            break;

                                        case NotAvailable_Pre_Ordered:
                                            mTitle = getString(R.string.title_not_available_title);
                                            mMessage = getString(R.string.title_not_available_preorder);
                                            DialogHelper.showDialogMsg(getActivity(), mTitle, mMessage);
                                            return;

                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        else if (result instanceof DataTypes.FullTitle) {
                            ftp = new FullTitleParcel((DataTypes.FullTitle) result);
                        }
                        else {
                            // Any other result type opens nothing.
                            return;
                        }
                        // The task has finished, so the field no longer needs to point to it for
                        // cancellation in onDestroy.
                        mFullSumTask = null;
                        // For owned titles the pass id is copied into the parcel and marked as
                        // owned, and no analytics event is sent.
                        if (passID != 0) {
                            ftp.PassID = passID;
                            ftp.isOwned = true;
                        }
                        else {
                            // Store browsing sends one analytics event, but only under the
                            // CinemaNow activity. The label joins type, definition, name and UV
                            // status, for example "TV | HD | name | UV".
                            if (getActivity() != null)
                                if (getActivity() instanceof CinemaNow) {

                                    String mmedType = "Movie";

                                    if (ftp.isMovie()) {
                                        mmedType = "Movie";
                                    } else {
                                        mmedType = "TV";
                                    }

                                    String uvType = "not UV";

                                    if (ftp.hasUV()) {
                                        uvType = "UV";
                                    }

                                    String hdType = "SD";
                                    if (ftp.isHD())
                                        hdType = "HD";

                                    GATracker.getInstance().sendEvent(
                                            "Discovery", "Browse Store Title",
                                            mmedType + " | " + hdType + " | " + ftp.getName() + " | " + uvType);

                                }
                        }
                        Actions.startDetailActivity(getActivity(), ftp, false);
                    }
                }

            }
        }

        @Override
        protected void onCancelled(Object result) {
            // Cleared only if the field still points to this task, so it cannot clear a newer
            // summary task.
            if (mFullSumTask == this) {
                mFullSumTask = null;
            }
        }
    }

  

    /**
     * Displays an error message based on exception type.
     *
     * @param e the exception to be displayed
     */
    private void showErrorMessage(Exception e) {
        // Maps the exception type to title and detail string ids and button labels. The network
        // checks must come before the IOException branch, since UnknownHostException,
        // SocketException, SocketTimeoutException and SSLException are all IOException subclasses.
        try {
            int errorTextId;
            int errorMessageId;
            int positiveButtonLabelId = R.string.label_retry;
            int negativeButtonLabelId = R.string.label_cancel;
            if (e instanceof UnknownHostException || e instanceof SocketException 
            		|| e instanceof SocketTimeoutException || e instanceof HttpHostConnectException) {
                errorTextId = R.string.check_connection_detail;
                errorMessageId = R.string.network_error_bold;
            } else if (e instanceof RemoteException) {
                errorTextId = R.string.check_connection_detail;
                errorMessageId = R.string.service_error_bold;
            } else if (e instanceof SoapException) {
                errorMessageId = R.string.service_error_bold;
                String ex = ((SoapException) e).getFaultCode();

                // Expired-message and invalid-security faults get a session-expired text and a
                // single OK button; a negative label of 0 hides the cancel button further down.
                if (ex == WSSException.MESSAGE_EXPIRED || ex == WSSException.INVALID_SECURITY) {
                    errorTextId = R.string.session_expired_detail;
                    positiveButtonLabelId = R.string.label_ok;
                    negativeButtonLabelId = 0;
                } else {
                    errorTextId = R.string.service_error_detail;
                }
            } else if (e instanceof SSLException) {
                // SSL failures return without showing any dialog.
                return;
            }
            else if (e instanceof IOException) {
                errorTextId = R.string.service_error_detail;
                errorMessageId = R.string.service_error_bold;
            } else if (e instanceof ResponseException) {
                // Response errors use their own one-button dialog, whose text reads the network
                // error heading and then "(code) message", for example "(5) message".
                String msg = getString(R.string.network_error_bold) + "\n(" + ((ResponseException) e).getResponseCode() + ") " + ((ResponseException) e).getMessage();
                showResponseException(msg);
                return;
            } else {
                errorTextId = R.string.unknown_error_text;
                errorMessageId = R.string.unknown_error_text;
            }

            WindowManager wm = getActivity().getWindowManager();
            wm.getDefaultDisplay();

            // No dialog is built while the activity is finishing, because showing a window then
            // can fail.
            if (!getActivity().isFinishing()) {

                dialog = new Dialog(getActivity(), R.style.SigninDialog);
                dialog.setContentView(R.layout.dialog_title_two_buttons);
                dialog.setTitle(R.string.store_error_title);
                TextView tv = (TextView) dialog.findViewById(R.id.dialog_title);
                if (GlobalUtils.isSainsburys()) {
                    tv.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "FONT_TAHOMA_BOLD"));
                } else {
                    tv.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_REGULAR"));
                }

                if (errorMessageId != 0) {
                    tv.setText(errorMessageId);
                }

                if (errorTextId != 0) {
                    TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_dialog_msg);
                    if (GlobalUtils.isSainsburys()) {
                        tvMsg.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "FONT_TAHOMA_REGULAR"));
                    } else {
                        tvMsg.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_LIGHT"));
                    }

                    tvMsg.setText(errorTextId);
                }

                Button ok_button = (Button) dialog.findViewById(R.id.btn_positive);
                if (GlobalUtils.isSainsburys()) {
                    ok_button.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "MARY_ANN_BOLD"));
                } else {
                    ok_button.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_BOLD"));
                }

                if (positiveButtonLabelId != 0) {
                    ok_button.setText(positiveButtonLabelId);
                    ok_button.setVisibility(View.VISIBLE);
                } else {
                    ok_button.setVisibility(View.GONE);
                }

                // Retry dismisses the dialog, resets itemAlreadyClicked and restarts the list
                // load. It does this even when the error came from GetFullSummaryTask.
                ok_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (subView.getAdapter() != null) {
                            dialog.dismiss();
                            itemAlreadyClicked = false;
                            initializeList();

                        }

                    }
                });

                Button cancel_button = (Button) dialog.findViewById(R.id.btn_negative);
                if (GlobalUtils.isSainsburys()) {
                    cancel_button.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "MARY_ANN_BOLD"));
                } else {
                    cancel_button.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_BOLD"));
                }

                if (negativeButtonLabelId != 0) {
                    cancel_button.setText(negativeButtonLabelId);
                    cancel_button.setVisibility(View.VISIBLE);
                } else {
                    cancel_button.setVisibility(View.GONE);
                }

                cancel_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancel also hides a loading panel that a failed load left visible.
                        dialog.dismiss();
                        if (loadingPanel.getVisibility() == View.VISIBLE) {
                            loadingPanel.setVisibility(View.GONE);
                        }
                    }
                });
                // The button container is shown when either button is visible and is hidden
                // when both are gone.
                if ((dialog.findViewById(R.id.buttons_parent) != null) && dialog.findViewById(R.id.buttons_parent) instanceof LinearLayout) {
                    if ((ok_button.getVisibility() == View.VISIBLE) || (cancel_button.getVisibility() == View.VISIBLE)) {
                        dialog.findViewById(R.id.buttons_parent).setVisibility(View.VISIBLE);
                    } else {
                        dialog.findViewById(R.id.buttons_parent).setVisibility(View.GONE);
                    }
                }

                dialog.show();
                // Set after show so that neither the back key nor a touch outside closes the
                // dialog; only its buttons do.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

            }
        } catch (WindowManager.BadTokenException ex) {
            // An invalid window token and any other failure while building the dialog are logged
            // and nothing is shown.
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Listens for dialog button clicks: the positive button restarts the list load when an adapter
     * exists, and other buttons do nothing. The mErrorHandler field holds one instance.
     */
    private class ErrorHandler implements MoviesTVShowAdapterGridView.OnErrorListener, DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {

            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (subView.getAdapter() != null) {
                    initializeList();
                }
            }

        }
    }

    /**
     * Static, so queued messages hold no implicit reference to the fragment. The no-argument
     * Handler constructor binds it to the looper of the thread that creates the fragment.
     */
    protected static class ScrollHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case SCROLL_HANDLER_SCROLL_MOVIES:

                ((BaseMovieAndTvFragment) msg.obj).updateMvoieThubnails();

                break;
            }
        }
    }

    /**
     * Show response exception.
     *
     * @param message the message
     */
    private void showResponseException(String message) {
        // Builds a dialog with a single retry button that restarts the list load; the cancel
        // button is always hidden.
        WindowManager wm = getActivity().getWindowManager();
        wm.getDefaultDisplay();
        dialog = new Dialog(getActivity(), R.style.SigninDialog);
        dialog.setContentView(R.layout.dialog_title_two_buttons);
        dialog.setTitle(R.string.store_error_title);
        Button ok_button = (Button) dialog.findViewById(R.id.btn_positive);
        if (GlobalUtils.isSainsburys()) {
            ok_button.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "FONT_TAHOMA_BOLD"));
        } else {
            ok_button.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_REGULAR"));
        }

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subView.getAdapter() != null) {
                    dialog.dismiss();
                    itemAlreadyClicked = false;
                    initializeList();

                }
            }
        });

        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_dialog_msg);
        if (GlobalUtils.isSainsburys()) {
            tvMsg.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "FONT_TAHOMA_BOLD"));
        } else {
            tvMsg.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_REGULAR"));
        }
        tvMsg.setText(message);
        Button cancel_button = (Button) dialog.findViewById(R.id.btn_negative);
        if (GlobalUtils.isSainsburys()) {
            cancel_button.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "MARY_ANN_BOLD"));
        } else {
            cancel_button.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_REGULAR"));
        }
        cancel_button.setVisibility(View.GONE);

        dialog.show();
        // Clears the shared summary error once its dialog is up.
        error = null;
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }
    
    /**
     * Get category id.
     *
     * @return int category id
     */
    public int getCategoryId() {
        return mCategoryId;
    }

}
