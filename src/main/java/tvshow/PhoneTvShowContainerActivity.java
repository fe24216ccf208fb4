/*
 * Phone activity that hosts the TV show episodes and overview fragments declared in its layout,
 * attaching each in its own transaction. All of this is skipped when shouldFinish reports the
 * activity should close. onPrepareOptionsMenu shows only help when isOffline or isOutofRegion, and
 * otherwise shows every listed item except refill.
 */
package tvshow;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import rnow.BaseActivity;
import rnow.FullTitleParcel;

public class PhoneTvShowContainerActivity extends BaseActivity {
	private PhoneTvShowEpisodesFragment episodeFragment;
	private PhoneTvShowOverviewFragment overviewFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!shouldFinish()) {
			setContentView(R.layout.phone_tvshow_container);
			
			// Requires the launching intent to carry extras with a parcel_full_title entry.
			final FullTitleParcel tvShowParcel = (FullTitleParcel) getIntent().getExtras().getParcelable("parcel_full_title");
			
			FragmentManager fm = getSupportFragmentManager();
			// Both fragments come from the inflated layout, so setContentView must run before
			// these lookups.
			episodeFragment = (PhoneTvShowEpisodesFragment) getSupportFragmentManager().findFragmentById(R.id.phone_tvshow_episodes_fragment);
			fm.beginTransaction().attach(episodeFragment).commit();
			
			overviewFragment = (PhoneTvShowOverviewFragment) getSupportFragmentManager().findFragmentById(R.id.phone_tvshow_overview_fragment);
			fm.beginTransaction().attach(overviewFragment).commit();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Refill stays hidden and help stays visible in both branches; only the other four items
		// change.
		if (isOffline || isOutofRegion) {
			menu.findItem(R.id.action_agreement).setVisible(false);
			menu.findItem(R.id.action_downloads).setVisible(false);
			menu.findItem(R.id.action_about).setVisible(false);
			menu.findItem(R.id.action_help).setVisible(true);
			menu.findItem(R.id.action_search).setVisible(false);
			menu.findItem(R.id.action_refill).setVisible(false);
		}
		else {
			menu.findItem(R.id.action_agreement).setVisible(true);
			menu.findItem(R.id.action_downloads).setVisible(true);
			menu.findItem(R.id.action_about).setVisible(true);
			menu.findItem(R.id.action_help).setVisible(true);
			menu.findItem(R.id.action_search).setVisible(true);
			menu.findItem(R.id.action_refill).setVisible(false);
		}
		
		// Returning true lets the menu be displayed.
		return true;
	}
}
