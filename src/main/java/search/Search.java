/*
 * Hosts the search screen. A search starts from the keyboard's search action, the enter key or a
 * click handler, and each route ends in doSearch. doSearch either sets a global test-mode flag or
 * swaps in a new SearchResultFragment that carries the query. When casting is enabled app-wide,
 * onCreate builds a cast consumer that shows or hides the mini controller as the receiver app
 * connects or disconnects. onResume registers that consumer, the mini controller and a UI counter
 * with the shared cast manager, and onPause undoes each registration, so the two must stay paired.
 * The options menu is rebuilt from inherited offline, region and root flags and from the sign-in
 * state.
 */
package search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import api.OrbitManager;

import application.CinemaNowApp;

import chromecast.MiniController;
import chromecast.NoConnectionException;
import chromecast.TransientNetworkDisconnectionException;
import chromecast.VideoCastConsumerImpl;
import chromecast.VideoCastManager;

import com.google.android.gms.cast.ApplicationMetadata;

import rnow.BaseActivity;

import utilities.AppStatus;
import utilities.GlobalUtils;

public class Search extends BaseActivity implements TextView.OnEditorActionListener {

    /**
     * Bound in onCreate and read by doSearch, so no search can run before the layout is set.
     */
    private EditText searchText;

    /**
     * Typing this word, in any letter case, turns on test mode instead of running a search.
     */
    private final String TEST_MODE = "testmode";

    //////chromecast
    private MiniController mc;
    /**
     * Set only when casting is enabled; otherwise it stays null, which onResume checks before
     * touching it.
     */
    private VideoCastManager mCastManager;
    private VideoCastConsumerImpl mCastConsumer;

    /**
     * The single-top flag reuses a Search instance already at the top of the stack instead of
     * pushing a second one.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, Search.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Shares doSearch with the editor-action and enter-key listeners, so all three entry points
     * behave the same.
     */
    public void onClickStartSearch(View target) {
        doSearch();
    }

    /**
     * Only the keyboard's search action triggers a search; returning false for other actions
     * leaves them to default handling.
     */
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            doSearch();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().show();
        // When the base activity asks to finish, onCreate returns before any view is bound,
        // leaving searchText and mc null.
        if (shouldFinish())
            return;

        setContentView(R.layout.search);
        searchText = (EditText) findViewById(R.id.search_text);

        // The branding check in GlobalUtils picks which typeface the field uses.
        if (GlobalUtils.isSainsburys())
            searchText.setTypeface(GlobalUtils.getTypeFace(this, "FONT_TAHOMA_REGULAR"));
        else{
            searchText.setTypeface(GlobalUtils.getTypeFace(this, "OPENSANS_LIGHT"));
        }
        searchText.setOnEditorActionListener(this);

        // Looks up the same view as searchText again; this final local is what the delayed
        // runnable captures.
        final EditText t = (EditText) findViewById(R.id.search_text);// find the edittext
        final Handler h = new Handler();// create a handler
        Runnable r = new Runnable() {

            public void run() {
                // call the functions only if the edittext is not deleted on
                // runtime before the call of runnable
                if (t != null) {
                    t.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(t, 1);
                }
            }
        };
        // Focus and the soft keyboard are requested 500 ms after creation rather than right away;
        // flag 1 passed to showSoftInput is SHOW_IMPLICIT.
        h.postDelayed(r, 500);
        // Only the key-up of enter runs the search, so one press yields one search and not one
        // each for down and up.
        searchText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;

                // If the event is a key-up event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    doSearch();
                    handled = true;
                }
                return handled;
            }
        });

        ////////chromecast
        mc = (MiniController) findViewById(R.id.miniController);
        // With the app-wide flag off, cast setup is skipped and mCastManager and mCastConsumer
        // stay null.
        if (CinemaNowApp.chromeCastEnabled) {
            mCastManager = CinemaNowApp.getCastManager(this);
            mCastConsumer = new VideoCastConsumerImpl() {

                // Shows the mini controller only if the receiver already has media loaded; either
                // connection exception is logged and leaves visibility unchanged.
                public void onApplicationConnected(ApplicationMetadata appMetadata,
                        String sessionId, boolean wasLaunched) {
                    try {
                        if (findViewById(R.id.miniController) != null
                                && mCastManager.isRemoteMediaLoaded()) {
                            findViewById(R.id.miniController).setVisibility(View.VISIBLE);
                        }
                    } catch (TransientNetworkDisconnectionException e) {
                        e.printStackTrace();
                    } catch (NoConnectionException e) {
                        e.printStackTrace();
                    }
                }

                // A disconnect and a failed stop both hide the mini controller, if it is in the
                // layout.
                public void onApplicationDisconnected(int errorCode) {
                    if (findViewById(R.id.miniController) != null) {
                        findViewById(R.id.miniController).setVisibility(View.GONE);
                    }
                }

                public void onApplicationStopFailed(int errorCode) {
                    if (findViewById(R.id.miniController) != null) {
                        findViewById(R.id.miniController).setVisibility(View.GONE);
                    }
                }

                // The remaining callbacks do nothing on this screen.
                public void onRemoteMediaPlayerMetadataUpdated() {
                }

                public void onRemoteMediaPlayerStatusUpdated() {
                }

                public void onDataMessageReceived(String message) {
                }

                public void onVolumeChanged(double value, boolean isMute) {

                }

                public void onApplicationStatusChanged(String appStatus) {

                }

                public void onDataMessageSendFailed(int errorCode) {
                }
            };
        }
    }

    /**
     * Empty input is ignored. The keyword testmode only sets AppStatus.isTestModel and shows a
     * toast. Any other text clears that flag, loads a fresh result fragment for the query and
     * hides the keyboard. For example, TestMode sets the flag, while batman clears it and
     * searches.
     */
    private void doSearch() {
        if (searchText.getText().length() > 0) {
            if (searchText.getText().toString().equalsIgnoreCase(TEST_MODE)) {
                AppStatus.isTestModel = true;
                Toast.makeText(this, "Switch to TestModel...", 3).show();
            } else {
                AppStatus.isTestModel = false;
                addSearchResultFragment(searchText.getText().toString());
                InputMethodManager inputManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(searchText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    /**
     * The query travels in the fragment arguments under the key query, which
     * SearchResultFragment.setupViews reads back. replace means each new search discards the
     * previous result fragment instead of stacking it.
     */
    private void addSearchResultFragment(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("query", query);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(this, SearchResultFragment.class.getName(), bundle);
        transaction.replace(R.id.serch_container, fragment, SearchResultFragment.class.getName());
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens on every resume because onPause removes it; the UI counter
        // increment here is matched by the decrement in onPause.
        if (CinemaNowApp.chromeCastEnabled && mCastManager != null) {
            mCastManager.addVideoCastConsumer(mCastConsumer);
            mCastManager.incrementUiCounter();
            mc.setOnMiniControllerChangedListener(mCastManager);
            mCastManager.addMiniController(mc);
            boolean shouldShow = false;
            // The controller shows only when the cast session is connected and media is loaded;
            // either cast exception counts as not showing.
            try {
                shouldShow = mCastManager.isConnected() && mCastManager.isRemoteMediaLoaded();
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
                shouldShow = false;
            } catch (NoConnectionException e) {
                e.printStackTrace();
                shouldShow = false;
            }
            if (shouldShow) {
                mc.setVisibility(View.VISIBLE);
            } else {
                mc.setVisibility(View.GONE);
            }
        } else {
            // Without casting the mini controller is always hidden.
            mc.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes what onResume added: mini controller, listener, consumer and UI counter.
        if (CinemaNowApp.chromeCastEnabled) {
            mCastManager.removeMiniController(mc);
            mc.removeOnMiniControllerChangedListener(mCastManager);
            mCastManager.removeVideoCastConsumer(mCastConsumer);
            mCastManager.decrementUiCounter();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every item is hidden first, then only what the current state allows is shown. Offline or out
     * of region, only search appears. Otherwise about (unless rooted), the cast route button (if
     * casting is on), search and downloads appear. Then sign-in state chooses between activate on
     * one side and settings, deactivate, my account and refill on the other, and agreement, terms
     * and policy are shown, each only when online and in region.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null)
            return false;

        // First, hide everything
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }

        if (isOffline || isOutofRegion) {
            menu.findItem(R.id.action_search).setVisible(true);
        } else {
            if (!isRooted) {
                menu.findItem(R.id.action_about).setVisible(true);
            }
            if (CinemaNowApp.chromeCastEnabled) {
                menu.findItem(R.id.media_route_menu_item).setVisible(true);
            }
            // Refill is hidden here but reset from the sign-in state below, so a signed-in user
            // still sees it.
            menu.findItem(R.id.action_refill).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.action_downloads).setVisible(true);
        }

        boolean isSignIn = OrbitManager.getIsSignIn();

        // findItem returns null for an item absent from the menu, hence the null checks on each
        // item below.
        MenuItem item = menu.findItem(R.id.action_activate);
        if (item != null && !isOffline && !isOutofRegion) {
            item.setVisible(!isSignIn);
        }

        item = menu.findItem(R.id.action_settings);
        if (item != null && !isOffline && !isOutofRegion) {
            item.setVisible(isSignIn);
        }

        item = menu.findItem(R.id.action_deactivate);
        if (item != null && !isOffline && !isOutofRegion) {
            item.setVisible(isSignIn);
        }

        item = menu.findItem(R.id.action_myaccount);
        if (item != null && !isOffline && !isOutofRegion) {
            item.setVisible(isSignIn);
        }

        item = menu.findItem(R.id.action_refill);
        if (item != null && !isOffline && !isOutofRegion) {
            item.setVisible(isSignIn);
        }

        item = menu.findItem(R.id.action_agreement);
        if (item != null && !isOffline && !isOutofRegion) {
            item.setVisible(true);
        }

        item = menu.findItem(R.id.action_tos);
        if (item != null && !isOffline && !isOutofRegion) {
            item.setVisible(true);
        }

        item = menu.findItem(R.id.action_policy);
        if (item != null && !isOffline && !isOutofRegion) {
            item.setVisible(true);
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a screen started with request code 88 returns result code 88 with data, this
        // activity passes the same result and data to its own caller and closes.
        if (requestCode == 88 && resultCode == 88) {
            if (data != null) {
                setResult(88, data);
                finish();
            }

        }
    }
}
