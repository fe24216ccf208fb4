package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

import rnow.CinemaNow;
import testsupport.App;

/**
 * C1: the store grid shows the titles of the category and sub-category chosen in the spinners.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/** Lets the clock run, so that frames (layout, spinner selections) happen, until the condition holds. */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + App.timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(2);
		}
		return false;
	}

	public static String titleIds(ListAdapter adapter) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((DataTypes.BrowseItem) adapter.getItem(i)).TitleID);
		}
		return ids.toString();
	}

	@Test
	public void gridShowsTitlesOfChosenSubCategory() throws Exception {
		CinemaNow main = App.reachMain("c1@example.com");
		final GridView grid = (GridView) main.findViewById(R.id.movies_holder);
		final Spinner category = (Spinner) main.findViewById(R.id.categorySpinner);
		final Spinner sub = (Spinner) main.findViewById(R.id.subCategorySpinner);
		assertEquals("Movies", category.getSelectedItem());
		assertEquals(3, sub.getCount());
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() > 0;
			}
		}));

		sub.setSelection(1);
		boolean shown = until(new Callable<Boolean>() {
			public Boolean call() {
				return titleIds(grid.getAdapter()).equals("[103, 105]");
			}
		});
		assertTrue(titleIds(grid.getAdapter()), shown);
		assertEquals("Comedy", sub.getSelectedItem());

		// another category lists its own sub-categories
		category.setSelection(1);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return sub.getCount() == 2 && "TV Drama".equals(sub.getSelectedItem());
			}
		}));
		assertEquals("TV Comedy", sub.getItemAtPosition(1));
	}
}
