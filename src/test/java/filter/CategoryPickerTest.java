/*
 * Follows the store's filter path by delivering activity results by hand. The sort/filter menu
 * item must request SubCategoriesActivity, and the test starts it from that intent. It then waits
 * for three sub-category rows, taps the third and feeds the picker's OK result back to the main
 * screen. The store grid must then hold exactly titles 102 and 105.
 */
package filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rnow.CinemaNow;
import store.StoreTest;
import testsupport.App;

/**
 * The store's sort/filter item opens the sub-category picker; the row tapped there is what
 * the store grid then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryPickerTest {

	@Test
	public void pickedSubCategoryReachesTheStoreGrid() throws Exception {
		CinemaNow main = App.reachMain("c2@example.com");
		App.tapMenu(main, R.id.menuSortFilter);
		// Takes the intent the menu tap requested; App.start then builds the picker from it.
		Intent request = App.nextStarted();
		assertEquals(SubCategoriesActivity.class.getName(), request.getComponent().getClassName());
		final SubCategoriesActivity picker = App.start(SubCategoriesActivity.class, request);
		final ListView list = (ListView) picker.findViewById(R.id.categoryListView);
		// the sub-categories of the store's current category, Movies
		assertTrue(StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		}));
		assertEquals("Drama", App.texts(list.getChildAt(2)).trim());

		// Position 2 is the Drama row checked above.
		list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Robolectric does not pass results between activities, so the picker's result is handed
		// to the main screen under the original request.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		final GridView grid = (GridView) main.findViewById(R.id.movies_holder);
		assertTrue(StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return StoreTest.titleIds(grid.getAdapter()).equals("[102, 105]");
			}
		}));
	}
}
