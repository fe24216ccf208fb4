/*
 * Shows the signed-in user's wishlist in a list inside the host activity and keeps it in step with
 * sign-in state and the cast mini controller. onActivityCreated replaces the activity layout,
 * registers for authentication events, looks up the views and builds the adapter. onResume either
 * asks the user to activate or attaches the mini controller, and onPause detaches it again.
 * Sign-out empties the adapter and hides the list on the UI thread, onDetach drops the view and
 * adapter references, and onDestroyView unregisters the listener.
 */
package wishlist;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import api.OrbitManager;

import application.CinemaNowApp;

import chromecast.MiniController;
import chromecast.NoConnectionException;
import chromecast.TransientNetworkDisconnectionException;
import chromecast.VideoCastManager;

import rnow.Actions;
import rnow.BaseActivity;
import rnow.BaseFragment;

import utilities.DialogHelper;

public class WishlistFragment extends BaseFragment implements OrbitManager.OnAuthenticationListener{

    private View loadingPanel;
    private ListView listView;
    private WishlistAdapter adapter;
    /**
     * Set only when chromeCastEnabled is true, and onResume and onPause check the same flag before
     * touching it.
     */
    VideoCastManager mCastManager;
    MiniController mc;

    public WishlistFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity rather than a fragment view, so the lookups below
        // only work after this layout is set.
        getActivity().setContentView(R.layout.pick_a_feed);

            if (CinemaNowApp.chromeCastEnabled) {
                mCastManager = CinemaNowApp.getCastManager(getActivity());
            }


        // Stays registered until onDestroyView removes it.
        OrbitManager.addAuthenticationListener(this);
        loadingPanel = getActivity().findViewById(R.id.loading_panel);
        listView = (ListView) getActivity().findViewById(R.id.feed_list);
        mc = (MiniController) getActivity().findViewById(R.id.miniController);
        initializeAdapter();
    }

    /**
     * Does nothing while signed out; the adapter is reused and only rebound until the wishlist
     * changes, then a new one loads it again.
     */
    public void initializeAdapter() {
        if(OrbitManager.getIsSignIn()) {
            // A new adapter is built when none exists yet or when mLatestWishlistStutas is false;
            // otherwise the existing one is set on the list again.
            if(adapter == null || !OrbitManager.mLatestWishlistStutas) {
                adapter = new WishlistAdapter(this);
            }
            listView.setAdapter(adapter);
        }
    }

    /**
     * A missing adapter counts as empty. An empty adapter shows the message only while the
     * fragment is added, and any other state hides it.
     */
    public void verifyEmptyList() {
        if(adapter == null) {
            showLayoutMessage(R.string.wishlist_empty_title, R.string.wishlist_empty_message);
        }
        else if(adapter.isEmpty() && isAdded()) {
            showLayoutMessage(R.string.wishlist_empty_title, R.string.wishlist_empty_message);
        }
        else {
            hideLayoutMessage(R.string.wishlist_empty_title, R.string.wishlist_empty_message);
        }
    }

    @Override
    protected boolean showHomeButton() {
        return false;
    }


    public void showLoadingPanel() {
        loadingPanel.setVisibility(View.VISIBLE);
    }
    public void hideLoadingPanel(){
        loadingPanel.setVisibility(View.GONE);
    }

    public void showListView() {
        // onDetach sets listView to null, so this check lets the call run after detach.
        if(listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }
    public void hideListView() {
        listView.setVisibility(View.GONE);
    }

    public void showActivationDialog(){
        Actions.showActivationDialog((AppCompatActivity) getActivity(), getString(R.string.why_watch_watchlist));
    }

    @Override
    public void onPause() {
        hideLoadingPanel();
        DialogHelper.unsetContext(getActivity());
        super.onPause();
        // Undoes the attachment onResume made, removing the controller from the manager and then
        // the manager as the controller's listener.
        if (CinemaNowApp.chromeCastEnabled) {
            mCastManager.removeMiniController(mc);
            mc.removeOnMiniControllerChangedListener(mCastManager);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        searchMenu.setVisible(true);
    }

    @Override
    public void onSignIn(final String userName) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activation dialog appears only when the user is in region, online and signed out,
        // and in that case the mini controller is not attached.
        if(!BaseActivity.isOutofRegion && !BaseActivity.isOffline && !OrbitManager.getIsSignIn()){
            showActivationDialog();
        } else {
            if (CinemaNowApp.chromeCastEnabled) {
                mCastManager.addMiniController(mc);
                mc.setOnMiniControllerChangedListener(mCastManager);
                try {
                    // The controller shows only while connected with remote media loaded. Either
                    // cast exception hides it, as when nothing is playing.
                    if (mCastManager.isConnected() && mCastManager.isRemoteMediaLoaded()) {
                        mc.setVisibility(View.VISIBLE);
                    } else {
                        mc.setVisibility(View.GONE);
                    }
                } catch (TransientNetworkDisconnectionException e) {
                    e.printStackTrace();
                    mc.setVisibility(View.GONE);
                } catch (NoConnectionException e) {
                    e.printStackTrace();
                    mc.setVisibility(View.GONE);
                }
            } else {
                mc.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSignOut() {
        // The adapter and list are changed inside a Runnable posted to the UI thread, because
        // Android views must only be touched there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                hideListView();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter only exists once the user has signed in
        if(adapter != null) {
            adapter.clear();
        }
        // Clearing these references means later calls must check for null, as showListView does.
        listView = null;
        adapter = null;
        loadingPanel = null;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so authentication events no longer reach this fragment after its view is
        // gone.
        OrbitManager.removeAuthenticationListener(this);
    }
}
