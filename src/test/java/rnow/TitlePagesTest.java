/*
 * Opens title pages from the store grid and checks what they display, using openFromStore, which
 * waits for the grid to fill, finds the position whose adapter item id equals the title id and
 * returns the detail intent that the click starts. Tests then build the started screen, wait for
 * text and lists that load in the background, and compare the concatenated view texts with the
 * test server's catalog. The TV-show tests also hand the season picker's result back by hand,
 * rebuild a season page from a saved Bundle to mimic the process being killed, and open an episode
 * offline to reach the load-error message box.
 */
package rnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import store.StoreTest;
import testsupport.App;

/**
 * A title tapped in the store grid opens its page with its data: a movie, a TV show with
 * its season's episodes, and an episode from that list.
 */
@RunWith(RobolectricTestRunner.class)
public class TitlePagesTest {

	/** Taps the store grid's title and returns the detail screen request that the tap starts. */
	public static Intent openFromStore(CinemaNow main, int titleId) throws Exception {
		final GridView grid = (GridView) main.findViewById(R.id.movies_holder);
		assertTrue(StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				// The wait needs data in the adapter and children laid out in the grid before an
				// item is clicked.
				return grid.getAdapter().getCount() > 0 && grid.getChildCount() > 0;
			}
		}));
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Matching is by adapter item id, not position, so the grid's order does not matter;
			// the id is also passed as the click's id argument.
			if (grid.getAdapter().getItemId(i) == titleId) {
				grid.performItemClick(null, i, titleId);
				Intent detail = App.nextStarted();
				assertNotNull(detail);
				return detail;
			}
		}
		// Reached only when no item id equals titleId, such as when the chosen store selection
		// does not list that title.
		throw new AssertionError("title " + titleId + " not in the grid");
	}

	@Test
	public void moviePageShowsTheMovie() throws Exception {
		CinemaNow main = App.reachMain("c4@example.com");
		Intent detail = openFromStore(main, 101);
		assertEquals(MovieDetail.class.getName(), detail.getComponent().getClassName());
		final MovieDetail page = App.start(MovieDetail.class, detail);
		App.settle(500);
		String shown = App.texts(page.getWindow().getDecorView());
		// The newline shows the title and running time are adjacent texts; 98 minutes is shown as
		// 1 hour, 38 minutes.
		assertTrue(shown, shown.contains("Harbor Lights\n1 hour, 38 minutes"));
		assertTrue(shown, shown.contains("A harbor pilot and a smuggler cross paths"));
		assertTrue(shown, shown.contains("Ana Reyes, Tom Ellery"));
		assertTrue(shown, shown.contains("Buy\n$14.99\nRent\n$3.99"));
	}

	@Test
	public void showPageListsTheEpisodesAndOpensOne() throws Exception {
		CinemaNow main = App.reachMain("c5@example.com");
		// Switches the store selection so that title 200 is in the grid before the lookup.
		StoreTest.choose(main, 1, 0, "[200]");
		Intent detail = openFromStore(main, 200);
		assertEquals(SeasonDetail.class.getName(), detail.getComponent().getClassName());
		final SeasonDetail show = App.start(SeasonDetail.class, detail);
		final ListView episodes = (ListView) show.findViewById(R.id.episodes_list);
		assertTrue(StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				// Season 1 has three episodes, so three rows means the list is filled.
				return episodes.getAdapter() != null && episodes.getChildCount() == 3;
			}
		}));
		String shown = App.texts(show.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Lighthouse Keepers\n"));
		assertTrue(shown, shown.contains("Lighthouse Keepers - Season 1\n"));
		assertTrue(shown, shown.contains("Season 1, Episode 3\nLighthouse Keepers - Season 1 - Episode 3 - Supply Day"));

		// the season picker switches the list to another season's episodes
		App.tap(show, R.id.ptvs_season_selector);
		Intent pick = App.nextStarted();
		final tvshow.SeasonFilterActivity seasons = App.start(tvshow.SeasonFilterActivity.class, pick);
		final ListView seasonList = (ListView) seasons.findViewById(R.id.seasons_list);
		assertTrue(StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return seasonList.getAdapter() != null && seasonList.getChildCount() == 2;
			}
		}));
		// Picking the second row chooses season 2; the picker's result is then handed back to the
		// show page by hand.
		seasonList.performItemClick(seasonList.getChildAt(1), 1, 1);
		shadowOf(show).receiveResult(pick, Activity.RESULT_OK, shadowOf(seasons).getResultIntent());
		assertTrue(StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				// Season 2 has two episodes, one of them Thaw.
				return episodes.getChildCount() == 2 && App.texts(episodes).contains("Season 2 - Episode 2 - Thaw");
			}
		}));

		// the second episode's row opens its page
		episodes.getChildAt(1).findViewById(R.id.episodes_list_layout).performClick();
		Intent episode = App.nextStarted();
		assertEquals(EpisodeDetail.class.getName(), episode.getComponent().getClassName());
		// The second row of season 2 carries TitleId 222.
		assertEquals(222, episode.getIntExtra("TitleId", 0));
		EpisodeDetail page = App.start(EpisodeDetail.class, episode);
		App.settle(500);
		shown = App.texts(page.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Spring brings the first ships."));
		// an episode has no rental offer, so no Rent button
		assertEquals(View.GONE, page.findViewById(R.id.rent).getVisibility());
	}

	@Test
	public void showPageComesBackAfterItsProcessWasKilled() throws Exception {
		CinemaNow main = App.reachMain("c5b@example.com");
		StoreTest.choose(main, 1, 0, "[200]");
		Intent detail = openFromStore(main, 200);
		ActivityController<SeasonDetail> shown = Robolectric.buildActivity(SeasonDetail.class, detail).setup();
		final SeasonDetail show = shown.get();
		assertTrue(StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) show.findViewById(R.id.episodes_list)).getChildCount() == 3;
			}
		}));
		Bundle saved = new Bundle();
		// Runs the teardown a system kill would, saving state into the Bundle first.
		shown.pause().saveInstanceState(saved).stop().destroy();

		// the system makes the page and its episode list anew from the saved state
		SeasonDetail restored = Robolectric.buildActivity(SeasonDetail.class, detail).setup(saved).get();
		// The rebuilt page must not finish itself and must show the show's name again.
		App.settle(500);
		assertFalse(restored.isFinishing());
		assertTrue(App.texts(restored.getWindow().getDecorView()).contains("Lighthouse Keepers\n"));
	}

	@Test
	public void episodeThatCannotLoadShowsTheLoadErrorAndCloses() throws Exception {
		App.reachMain("c6@example.com");
		// offline, and the episode is not on the device
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		final EpisodeDetail page = App.start(EpisodeDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), EpisodeDetail.class).putExtra("TitleId", 212));
		assertTrue(StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return page.getSupportFragmentManager().findFragmentByTag("MessageBox") != null;
			}
		}));
		Dialog box = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("MessageBox")).getDialog();
		assertTrue(App.texts(box.getWindow().getDecorView()).contains(page.getString(R.string.cant_load)));
		// The message box's button is found by its text and tapping it finishes the page.
		PurchaseTest.tapText(box.getWindow().getDecorView(), page.getString(2131165368));
		assertTrue(page.isFinishing());
	}
}
