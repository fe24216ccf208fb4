/*
 * Drives a signed-in user to the search screen through the options menu and types two queries into
 * its field, each sent with the keyboard's search action. The first query only switches the shared
 * test-mode flag on and shows no result grid. The second lists the matching titles and leaves the
 * flag false, so the flag's state depends on the order of the two queries.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rnow.CinemaNow;
import store.StoreTest;
import testsupport.App;
import utilities.AppStatus;

/**
 * Search from the menu finds the titles whose names hold the query; "testmode" only sets test mode.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void queryListsMatchingTitlesAndTestmodeOnlySetsTheFlag() throws Exception {
		CinemaNow main = App.reachMain("c3@example.com");
		App.tapMenu(main, R.id.action_search);
		final Search search = App.follow(Search.class);
		EditText text = (EditText) search.findViewById(R.id.search_text);

		text.setText("TestMode");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(AppStatus.isTestModel);
		// Gives any search work time to add a grid, so the null check below means no grid was made
		// rather than none made yet.
		App.settle(100);
		assertNull(search.findViewById(R.id.search_result_grid));

		text.setText("light");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// until runs the main looper in 10 ms steps, so the grid can be laid out and its adapter
		// filled before the ids are compared.
		assertTrue(StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				GridView grid = (GridView) search.findViewById(R.id.search_result_grid);
				return grid != null && StoreTest.titleIds(grid.getAdapter()).equals("[101, 200]");
			}
		}));
		assertEquals(false, AppStatus.isTestModel);
	}
}
