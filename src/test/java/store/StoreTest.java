/*
 * Checks the main screen's store grid against the category and sub-category spinners, and holds
 * waiting helpers that other tests use. until runs the main looper in 10 ms steps so that
 * selections and layout happen. waitFor polls with the looper still, so loads can end before the
 * screen hears of them. choose drives both spinners and waits for an expected id list. The tests
 * cover several choices in a row, overlapping loads where the newer titles must stay, and a
 * session-expired dialog whose retry loads the grid.
 */
package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import api.DataTypes;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rnow.CinemaNow;
import rnow.PurchaseTest;
import testsupport.App;

/**
 * The store grid shows the titles of the category and sub-category chosen in the spinners.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/** Lets the clock run, so that frames (layout, spinner selections) happen, until the condition holds. */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		// App.timeoutMs is read at call time, so a change to it applies to later waits.
		return until(condition, App.timeoutMs);
	}

	public static boolean until(Callable<Boolean> condition, long millis) throws Exception {
		// The deadline is wall-clock time, while the looper's clock moves only by the idleFor
		// steps.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Each pass moves the main looper's clock 10 ms and runs what falls due, so posted
			// work and delayed selection events get run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call()) {
				return true;
			}
			// The short sleep gives background threads time between passes.
			Thread.sleep(2);
		}
		return false;
	}

	/**
	 * Each item is cast to BrowseItem, so an adapter of another type throws ClassCastException and
	 * a null adapter throws NullPointerException. An empty adapter gives "[]". The text form, such
	 * as "[101, 104]", is what the tests compare.
	 */
	public static String titleIds(ListAdapter adapter) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((DataTypes.BrowseItem) adapter.getItem(i)).TitleID);
		}
		return ids.toString();
	}

	/** Chooses a category and a sub-category in the spinners, as a user does, and waits for the grid to show ids. */
	public static void choose(CinemaNow main, int category, int sub, final String ids) throws Exception {
		final GridView grid = (GridView) main.findViewById(R.id.movies_holder);
		final Spinner categories = (Spinner) main.findViewById(R.id.categorySpinner);
		final Spinner subs = (Spinner) main.findViewById(R.id.subCategorySpinner);
		// The category is set only when it differs; after a change, 300 ms with a condition that
		// never holds lets the sub-category spinner be refilled before its selection is set.
		if (categories.getSelectedItemPosition() != category) {
			categories.setSelection(category);
			until(new Callable<Boolean>() {
				public Boolean call() {
					return false;
				}
			}, 300);
		}
		// The sub-category is always set, even when unchanged.
		subs.setSelection(sub);
		boolean shown = until(new Callable<Boolean>() {
			public Boolean call() {
				return titleIds(grid.getAdapter()).equals(ids);
			}
		});
		// On failure the message gives the ids the grid holds.
		assertTrue(titleIds(grid.getAdapter()), shown);
	}

	@Test
	public void gridShowsTitlesOfChosenSubCategory() throws Exception {
		CinemaNow main = App.reachMain("c1@example.com");
		final GridView grid = (GridView) main.findViewById(R.id.movies_holder);
		final Spinner category = (Spinner) main.findViewById(R.id.categorySpinner);
		final Spinner sub = (Spinner) main.findViewById(R.id.subCategorySpinner);
		// the first display shows the first sub-category's titles
		assertEquals("Movies", category.getSelectedItem());
		assertEquals("Action", sub.getSelectedItem());
		// The first load may still be running, so this waits for any items before comparing ids.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() > 0;
			}
		}));
		assertEquals("[101, 104]", titleIds(grid.getAdapter()));

		// several choices in a row
		choose(main, 0, 1, "[103, 105]");
		assertEquals("Comedy", sub.getSelectedItem());
		choose(main, 1, 0, "[200]");
		assertEquals("TV Drama", sub.getSelectedItem());
		assertEquals("TV Comedy", sub.getItemAtPosition(1));
		choose(main, 0, 0, "[101, 104]");
		assertEquals("Action", sub.getSelectedItem());
	}

	@Test
	public void aCancelledLoadLeavesTheNewerLoadsTitles() throws Exception {
		CinemaNow main = App.reachMain("c1b@example.com");
		final GridView grid = (GridView) main.findViewById(R.id.movies_holder);
		Spinner sub = (Spinner) main.findViewById(R.id.subCategorySpinner);
		choose(main, 0, 0, "[101, 104]");
		// Comedy, then Drama before Comedy's load has ended: both loads end before the screen hears of either
		sub.setSelection(1);
		// Two selections in a row, with the looper not run between them, start two loads.
		sub.setSelection(2);
		// waitFor doesn't run the looper, so both loads end before either result is delivered; the
		// idle then runs what they posted, and the grid must keep Drama's ids.
		waitFor(grid, "[102, 105]");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[102, 105]", titleIds(grid.getAdapter()));

		// the spinner tells of Comedy twice, the second time after the first load's work has ended
		// but before the screen has heard of it (as a first layout does after setupViews' load)
		AdapterView.OnItemSelectedListener listener = sub.getOnItemSelectedListener();
		// The listener is called directly with position 1 and id 1, as the spinner would call it.
		listener.onItemSelected(sub, null, 1, 1);
		// waitFor returns half a second after the first load's ids appear, with the looper still,
		// so the second call comes before the screen hears of the first load.
		waitFor(grid, "[103, 105]");
		listener.onItemSelected(sub, null, 1, 1);
		// The grid must still show Comedy's ids once both calls are handled.
		boolean shown = until(new Callable<Boolean>() {
			public Boolean call() {
				return titleIds(grid.getAdapter()).equals("[103, 105]");
			}
		});
		assertTrue(titleIds(grid.getAdapter()), shown);
	}

	@Test
	public void anExpiredSessionDialogKeepsItsButtonAndItsRetryLoadsTheGrid() throws Exception {
		CinemaNow main = App.reachMain("c1c@example.com");
		final GridView grid = (GridView) main.findViewById(R.id.movies_holder);
		choose(main, 0, 0, "[101, 104]");
		Dialog expired;
		// From here the server fails getBrowseList with an expired-message code; the finally
		// clears the failure even when no dialog shows, so later loads and tests aren't affected.
		App.server("/test/fail?op=getBrowseList&code=wsse:MessageExpired");
		try {
			((Spinner) main.findViewById(R.id.subCategorySpinner)).setSelection(1);
			// dialogShowing finds the dialog by the session-expired text.
			expired = PurchaseTest.dialogShowing(main.getString(R.string.session_expired_detail));
		} finally {
			App.server("/test/fail");
		}
		// The buttons row must stay visible so the user can retry.
		assertEquals(View.VISIBLE, expired.findViewById(R.id.buttons_parent).getVisibility());

		// the retry loads the grid and shows no error again
		expired.findViewById(R.id.btn_positive).performClick();
		assertTrue(titleIds(grid.getAdapter()), until(new Callable<Boolean>() {
			public Boolean call() {
				return titleIds(grid.getAdapter()).equals("[103, 105]");
			}
		}));
		// 300 ms of settling would let a further error dialog appear; the latest dialog must not
		// be showing.
		App.settle(300);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Waits, with the main looper still, until a load has put ids in the grid's adapter and ended. */
	static void waitFor(GridView grid, String ids) throws Exception {
		// Polls the adapter every 5 ms until the wall-clock deadline; the main looper never runs
		// here.
		long end = System.currentTimeMillis() + App.timeoutMs;
		while (System.currentTimeMillis() < end) {
			try {
				if (titleIds(grid.getAdapter()).equals(ids))
					break;
			} catch (RuntimeException stillLoading) {
			}
			Thread.sleep(5);
		}
		// The half-second pause is taken even if the ids never appeared, so callers check the grid
		// themselves; it gives the load's work time to end after the adapter is filled.
		Thread.sleep(500);
	}
}
