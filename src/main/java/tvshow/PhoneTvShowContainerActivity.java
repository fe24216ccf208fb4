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

		// Layout and fragments are set up only when shouldFinish is false. Otherwise the activity
		// gets no content view.
		if (!shouldFinish()) {
			setContentView(2130903199);
			
			final FullTitleParcel tvShowParcel = (FullTitleParcel) getIntent().getExtras().getParcelable("parcel_full_title");
			
			FragmentManager fm = getSupportFragmentManager();
			// Both fragments come from the inflated layout, so this needs setContentView first.
			// Each is attached in its own transaction.
			episodeFragment = (PhoneTvShowEpisodesFragment) getSupportFragmentManager().findFragmentById(2131624552);
			fm.beginTransaction().attach(episodeFragment).commit();
			
			overviewFragment = (PhoneTvShowOverviewFragment) getSupportFragmentManager().findFragmentById(2131624551);
			fm.beginTransaction().attach(overviewFragment).commit();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// One item is shown and another hidden in both branches. Only the other four depend on
		// offline or region state.
		if (isOffline || isOutofRegion) {
			menu.findItem(2131624323).setVisible(false);
			menu.findItem(2131624605).setVisible(false);
			menu.findItem(2131624599).setVisible(false);
			menu.findItem(2131624603).setVisible(true);
			menu.findItem(2131624611).setVisible(false);
			menu.findItem(2131624600).setVisible(false);
		}
		else {
			menu.findItem(2131624323).setVisible(true);
			menu.findItem(2131624605).setVisible(true);
			menu.findItem(2131624599).setVisible(true);
			menu.findItem(2131624603).setVisible(true);
			menu.findItem(2131624611).setVisible(true);
			menu.findItem(2131624600).setVisible(false);
		}
		
		// Returning true lets the menu be displayed.
		return true;
	}
}
