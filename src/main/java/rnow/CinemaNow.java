/*
 * Builds the main activity's three action-bar tabs, picks the starting tab from the intent, the
 * saved state or the offline and out-of-region flags, and swaps each tab's fragment in and out
 * through the tab listener callbacks. A tab's position indexes TAB_TAGS, which also serve as
 * fragment manager tags, so the titles, the tags and the TAB_ constants must stay in the same
 * order. A connectivity receiver is registered only between onResume and onPause. didConnect and
 * didDisconnect keep this activity's isOffline and the static AppStatus.offlineMode in step.
 * Purchase and parental-setting results come back through onActivityResult.
 */
package rnow;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import application.CinemaNowApp;

import chromecast.VideoCastConsumerImpl;

import library.LibraryFragment;

import store.StoreFragment;

import utilities.AppStatus;
import utilities.ConnectionChangeReceiver;
import utilities.DeepLinkingTools;
import utilities.DialogToast;

import wishlist.WishlistFragment;

/**
 * The main screen: action-bar tabs Store, Library and Wishlist. Each tab's fragment sets the
 * whole content view of this activity when it is attached.
 */
public class CinemaNow extends BaseActivity implements ActionBar.TabListener {

	public static String PASSED_MARKETING_KEY = "PASSED_MARKETING_KEY";
	static final String EXTRA_CLOSE = "EXTRA_CLOSE";
	static final String EXTRA_TAB = "selected_tab";
	static final int TAB_STORE = 0;
	static final int TAB_LIBRARY = 1;
	static final int TAB_WISHLIST = 2;
	/**
	 * Entry i is both the tag of the tab at position i and the fragment manager tag of that tab's
	 * fragment; onTabSelected, onTabUnselected and onActivityResult all look fragments up by these
	 * tags.
	 */
	private static final String[] TAB_TAGS = { "store", "library", "wishlist" };

	public VideoCastConsumerImpl mCastConsumer;
	private final ConnectionChangeReceiver mConnectionReceiver = new ConnectionChangeReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here, before any setup, leaves the activity with no tabs and no cast consumer.
		if (shouldFinish()) {
			return;
		}
		// An intent carrying EXTRA_CLOSE as true closes the screen before any tab is built.
		if (getIntent().getBooleanExtra(EXTRA_CLOSE, false)) {
			finish();
			return;
		}
		// Copies the base activity's mode flags into the static AppStatus fields.
		AppStatus.offlineMode = isOffline;
		AppStatus.outOfRegionMode = isOutofRegion;

		if (CinemaNowApp.chromeCastEnabled) {
			// Created only when casting is enabled; otherwise the public mCastConsumer field stays
			// null.
			mCastConsumer = new VideoCastConsumerImpl() {
				@Override
				public void onApplicationDisconnected(int errorCode) {
					// The mini controller is hidden only if the current layout contains one.
					if (findViewById(R.id.miniController) != null)
						findViewById(R.id.miniController).setVisibility(View.GONE);
				}
			};
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.show();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		int[] titles = { R.string.tab_store, R.string.tab_library, R.string.tab_wishlist };
		// An explicit EXTRA_TAB wins. Without it, Library is chosen when offline or out of region
		// and Store otherwise; for example, offline with no extra gives 1.
		int selected = getIntent().getIntExtra(EXTRA_TAB, (isOffline || isOutofRegion) ? TAB_LIBRARY : TAB_STORE);
		// After recreation the saved index overrides the intent, so the tab that was showing comes
		// back.
		if (savedInstanceState != null) {
			selected = savedInstanceState.getInt(EXTRA_TAB, selected);
		}
		for (int i = 0; i < titles.length; i++) {
			// Adding a tab with the selected flag true fires onTabSelected for it, which creates
			// that tab's fragment; the other tabs get fragments only when they are first chosen.
			actionBar.addTab(actionBar.newTab().setText(titles[i]).setTag(TAB_TAGS[i]).setTabListener(this),
					i == selected);
		}

		// A pending deep link is handled once and then cleared, so a later onCreate does not
		// handle it again.
		if (!DeepLinkingTools.getInstance().isLinkIntentNull()) {
			DeepLinkingTools.getInstance().handleMediaIntent(this);
			DeepLinkingTools.getInstance().setIntent(null);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent returning this newest intent for any later reads.
		setIntent(intent);
		if (intent.getBooleanExtra(EXTRA_CLOSE, false)) {
			finish();
		} else if (intent.hasExtra(EXTRA_TAB)) {
			// Changing the selected tab runs onTabUnselected for the old tab and onTabSelected for
			// the new one.
			getSupportActionBar().setSelectedNavigationItem(intent.getIntExtra(EXTRA_TAB, TAB_STORE));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the two calls must stay paired;
		// unregistering a receiver that is not registered throws.
		registerReceiver(mConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mConnectionReceiver);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under EXTRA_TAB, the same key that onCreate reads back from savedInstanceState.
		outState.putInt(EXTRA_TAB, getSupportActionBar().getSelectedNavigationIndex());
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		String tag = (String) tab.getTag();
		// A fragment already held under this tag is reattached with its state kept, instead of a
		// second fragment being added.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment == null) {
			if (tab.getPosition() == TAB_STORE) {
				fragment = new StoreFragment();
			} else if (tab.getPosition() == TAB_LIBRARY) {
				fragment = new LibraryFragment();
			} else {
				fragment = new WishlistFragment();
			}
			// The fragment is added into the activity's root content view; the previously shown
			// tab's fragment is detached by onTabUnselected.
			ft.add(android.R.id.content, fragment, tag);
		} else {
			ft.attach(fragment);
		}
		// Whichever fragment is shown contributes its own menu items.
		fragment.setHasOptionsMenu(true);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag((String) tab.getTag());
		if (fragment != null) {
			// Detaching keeps the fragment in the manager under its tag but tears down its view,
			// so onTabSelected can attach it again later.
			ft.detach(fragment);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * The network is back: a screen that started offline goes through start-up again.
	 */
	public void didConnect() {
		// Only a screen that started offline restarts; the splash screen then runs start-up again
		// with the network available.
		if (isOffline) {
			isOffline = AppStatus.offlineMode = false;
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}
	}

	public void didDisconnect() {
		// The guard makes a repeated disconnect show the message only once, switch to Library and
		// rebuild the menu for offline mode.
		if (!isOffline) {
			isOffline = AppStatus.offlineMode = true;
			DialogToast.showMsg(R.string.no_internet_connection);
			getSupportActionBar().setSelectedNavigationItem(TAB_LIBRARY);
			supportInvalidateOptionsMenu();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 88, answered with result 88 or 86 and non-null data, selects Library. Pending
		// transactions run at once so that the LibraryFragment exists before it is looked up and
		// given the data.
		if (requestCode == 88 && (resultCode == 88 || resultCode == 86) && data != null) {
			getSupportActionBar().setSelectedNavigationItem(TAB_LIBRARY);
			getSupportFragmentManager().executePendingTransactions();
			LibraryFragment library = (LibraryFragment) getSupportFragmentManager().findFragmentByTag(TAB_TAGS[TAB_LIBRARY]);
			if (library != null) {
				library.handlePurchaseIntent(data);
			}
		} else if (requestCode == 89 && resultCode == 89 && data != null && data.getBooleanExtra("resetFilters", false)) {
			// The tab shown is set up again under the new parental setting.
			int tab = getSupportActionBar().getSelectedNavigationIndex();
			// Detaching and then attaching in one transaction rebuilds the fragment's view without
			// creating a new fragment instance.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[tab]);
			if (fragment != null) {
				getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An item MenuHelper does not know goes on to the tab's fragment.
		return MenuHelper.onOptionsItemSelected(this, item);
	}

	@Override
	public void onBackPressed() {
		// Back always finishes the activity, even when the fragment manager has back-stack
		// entries.
		finish();
	}
}
