/*
 * Shows one query's results in a grid and loads them in pages. setupViews reads the query from the
 * fragment arguments, builds a SearchResultAdapter and wires it into the inherited subView with
 * scroll and click listeners, and onViewCreated then starts the first SearchTask. Each SearchTask
 * fetches one page in the background, then on the main thread hides the loading panel and shows
 * either the grid or the empty page with an error message. ScrollManager starts another SearchTask
 * once the last visible position reaches three quarters of the loaded items, and isLoading keeps
 * it from starting a second one while its own is running. The column count follows the screen
 * orientation.
 */
package search;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import api.DataTypes;
import api.ResponseException;
import api.SoapException;
import api.WSSException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.HttpHostConnectException;

import rnow.BaseMovieAndTvFragment;
import rnow.ViewHolder;

import tracking.GATracker;

public class SearchResultFragment extends BaseMovieAndTvFragment {

    private SearchResultAdapter adapter;
    private String mSearchKeyword;
    private View emptyPage;
    /**
     * The range of grid positions last reported by the scroll listener; updateMovieThubnails reads
     * both.
     */
    private int firstVisiblePosition = 0;
    private int lastVisiblePosition = 0;
    /**
     * These defaults hold until onCreateView reads the resource values.
     */
    int portraitColumnCount = 2;
    int landscapeColumnCount = 3;
    /**
     * Set by the scroll listener when it starts a page load and cleared in onPostExecute, so
     * scrolling does not queue duplicate loads.
     */
    private volatile boolean isLoading = false;
    /**
     * Receives message 1 when a fling settles; the scroll listener posts and cancels it.
     */
    private Handler mSearchScrollHandler = new SearchScrollHandler();

    private void updateMovieThubnails() {
        GridView grid = (GridView) subView.getView();
        int size = firstVisiblePosition;
        int childrenCount = grid.getChildCount();
        // Pairs grid position i with child index j, walking both together until the last visible
        // position or the last child is reached.
        for (int i = size, j = 0; i <= lastVisiblePosition && j < childrenCount; i++, j++) {
            View view = grid.getChildAt(j);
            ViewHolder tag = (ViewHolder) view.getTag();
        }
    }

    /**
     * Static, so it holds no hidden reference to a fragment; the fragment to act on arrives in
     * msg.obj instead.
     */
    protected static class SearchScrollHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ((SearchResultFragment) msg.obj).updateMovieThubnails();
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        portraitColumnCount = getActivity().getResources().getInteger(
                R.integer.portrait_columnCount);
        landscapeColumnCount = getActivity().getResources().getInteger(
                R.integer.landscape_columnCount);
        return inflater.inflate(R.layout.search_result_main, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupViews();
        // setupViews must run first so the adapter exists when the background search runs.
        new SearchTask().execute();
    }

    @Override
    protected void setupViews() {

        // A ViewStub can be inflated only once; the loading panel it yields is hidden in
        // onPostExecute.
        ViewStub loadingViewStub = (ViewStub) getView().findViewById(R.id.loadingpanelstub);
        loadingPanel = loadingViewStub.inflate();

        emptyPage = getView().findViewById(R.id.search_result_container);

        mSearchKeyword = getArguments().getString("query");

        // Without a query no adapter is built and the background search does nothing, but the grid
        // still gets its column count.
        if (mSearchKeyword != null) {

            adapter = new SearchResultAdapter(getActivity(), mSearchKeyword);

            // subView is inherited and may be null here, in which case the grid wiring is skipped.
            if (adapter == null || subView == null) {
                return;
            }
            subView.setupViews(R.id.search_result_grid, adapter, new ScrollManager(),
                    new MovieViewer());
        }
        // Orientations other than portrait and landscape use the portrait column count.
        switch (getActivity().getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                ((GridView) subView.getView()).setNumColumns(portraitColumnCount);
                ((GridView) subView.getView()).requestLayout();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                ((GridView) subView.getView()).setNumColumns(landscapeColumnCount);
                ((GridView) subView.getView()).requestLayout();
                break;
            default:
                ((GridView) subView.getView()).setNumColumns(portraitColumnCount);
                ((GridView) subView.getView()).requestLayout();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops references on detach; a task that finishes later checks getActivity first and
        // touches nothing.
        subView = null;
        mSearchScrollHandler = null;
        adapter = null;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the same orientation-to-column mapping as setupViews.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                ((GridView) subView.getView()).setNumColumns(portraitColumnCount);
                ((GridView) subView.getView()).requestLayout();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                ((GridView) subView.getView()).setNumColumns(landscapeColumnCount);
                ((GridView) subView.getView()).requestLayout();
                break;
            default:
                ((GridView) subView.getView()).setNumColumns(portraitColumnCount);
                ((GridView) subView.getView()).requestLayout();
        }
    }

    /**
     * Each run loads one page: the adapter's list grows in doInBackground, and the grid is
     * refreshed only in onPostExecute.
     */
    class SearchTask extends AsyncTask<Void, Void, Void> {

        Exception mError = null;

        @Override
        protected Void doInBackground(Void... params) {

            // IO and response failures are kept in mError for display; any other exception is
            // dropped and leaves mError null, so the empty page shows without a message.
            try {
                if (adapter != null) {
                    adapter.startSearch();
                }
            } catch (IOException e) {
                mError = e;
                e.printStackTrace();
            } catch (ResponseException e) {
                mError = e;
                e.printStackTrace();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void arg) {
            // A null activity means the fragment is detached, and then nothing is touched.
            if (getActivity() != null) {
                loadingPanel.setVisibility(View.GONE);
                int result = adapter.getTotalCount();
                if (!isCancelled()) {
                    // The choice uses the server total, not the loaded count, so once any page has
                    // loaded, a later failing page keeps the grid and its error is not shown.
                    if (result > 0) {
                        subView.getView().setVisibility(View.VISIBLE);
                        subView.getView().requestFocus();
                        ((GridView) subView.getView()).invalidateViews();
                    } else {
                        emptyPage.setVisibility(View.VISIBLE);
                        if (mError != null) {
                            displayError(mError);
                        }
                    }
                }
                isLoading = false;
            }
        }

        @Override
        public void onCancelled() {
        }

        /**
         * Maps the exception type to title and message string ids, most specific first: host
         * lookup and connection failures, RemoteException, SoapException, where security fault
         * codes get the certificate text, SSLException, then any other IOException. The order
         * matters because SSLException and the socket exceptions are IOExceptions as well.
         */
        private void displayError(Exception error) {
            int title = 0;
            int text = 0;
            if (mError instanceof UnknownHostException || error instanceof SocketException
                    || error instanceof SocketTimeoutException
                    || error instanceof HttpHostConnectException) {
                title = R.string.unable_connect_server;
                text = R.string.server_not_found;
            } else if (error instanceof RemoteException) {
                title = R.string.generic_certificate_error_title;
                text = R.string.server_not_found;
            } else if (error instanceof SoapException) {
                title = R.string.generic_certificate_error_title;

                String errorCode = ((SoapException) error).getFaultCode();
                if (WSSException.MESSAGE_EXPIRED.equals(errorCode)
                        || WSSException.INVALID_SECURITY.equals(errorCode)) {
                    text = R.string.generic_certificate_error_text;
                } else
                    text = R.string.generic_wss_error;
            } else if (error instanceof SSLException) {
                title = R.string.generic_certificate_error_title;
                text = R.string.generic_certificate_error_text;
            } else if (error instanceof IOException) {
                title = R.string.generic_certificate_error_title;
                text = R.string.generic_wss_error;
            } else {
                title = R.string.generic_retrieving_data_error;
                text = R.string.generic_retrieving_data_error;
            }

            // The error title and text go into the empty page's no-match and message views.
            TextView searchResultText = (TextView) getView().findViewById(R.id.search_doenot_match);
            searchResultText.setText(title);
            TextView searchErrorText = (TextView) getView().findViewById(R.id.search_error_msg);
            searchErrorText.setText(text);

        }
    }

    private class MovieViewer implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            DataTypes.BrowseItem item = null;

            // The grid position indexes the adapter directly; an out-of-range position gives null
            // and the click does nothing.
            Object o = adapter.getItem(position);
            if (o != null) {
                item = (DataTypes.BrowseItem) o;
                // The summary task is inherited, and its handle is kept in mFullSumTask.
                mFullSumTask = new GetFullSummaryTask().execute(item.TitleID);
                GATracker.getInstance().sendEvent("Discovery", "Select Search Result", mSearchKeyword + " | " + item.Name);
            }
        }
    }

    public class ScrollManager implements AbsListView.OnScrollListener {

        /**
         * Example: with 25 items loaded and a total of 60, a last visible position of 19 reaches
         * 18.75 and starts the next page. Once all 60 are loaded, lastIndex equals the total and
         * no more loads start.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int num, int total) {

            firstVisiblePosition = firstVisibleItem;
            GridView mGrid = (GridView) subView.getView();
            lastVisiblePosition = mGrid.getLastVisiblePosition();
            int nowCount = lastVisiblePosition;
            int lastIndex = adapter.getCount();
            // load the next page before the end of the list is reached
            if(nowCount >= lastIndex *0.75 && lastIndex != adapter.getTotalCount() && !isLoading){
                new SearchTask().execute();
                isLoading = true;
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // When a fling settles into another state, any pending refresh message is replaced by
            // a single new one; starting a fling cancels the pending one.
            if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                    && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                final Handler handler = mSearchScrollHandler;
                Message msg = handler.obtainMessage(1, SearchResultFragment.this);
                handler.removeMessages(1);
                handler.sendMessage(msg);
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                final Handler handler = mSearchScrollHandler;
                handler.removeMessages(1);
            }

            // mScrollState is inherited and updated last, so the next call compares against the
            // previous state.
            mScrollState = scrollState;
        }
    }

}
