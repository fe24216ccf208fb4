package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import db.LibraryRefreshService;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rnow.CinemaNow;
import rnow.MovieDetail;
import rnow.PlaceOrder;
import rnow.PurchaseTest;
import rnow.TitlePagesTest;
import store.StoreTest;
import testsupport.App;

/**
 * After a purchase and a rental, "Go to library" shows both in the Library tab once the
 * library sync has run, and its category spinner and category screens filter them.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	static String names(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			sb.append(((db.LibraryCacheNew.LibraryItem) grid.getAdapter().getItem(i)).Name).append(';');
		}
		return sb.toString();
	}

	@Test
	public void libraryShowsPurchasesAndFiltersThem() throws Exception {
		String user = "c10@example.com";
		App.server("/test/reset?user=" + user);
		App.server("/test/card?user=" + user);
		CinemaNow main = App.reachMain(user);

		StoreTest.choose(main, 0, 2, "[102, 105]");
		Intent detail = TitlePagesTest.openFromStore(main, 102);
		MovieDetail page = App.start(MovieDetail.class, detail);
		ActivityController<PlaceOrder> order = PurchaseTest.order(page, R.id.rent);
		PurchaseTest.place().findViewById(R.id.btn_continue).performClick();

		StoreTest.choose(main, 0, 0, "[101, 104]");
		detail = TitlePagesTest.openFromStore(main, 104);
		page = App.start(MovieDetail.class, detail);
		order = PurchaseTest.order(page, R.id.buy);
		PurchaseTest.place().findViewById(R.id.btn_return).performClick();
		// "go to library" travels back through the title page to the main screen
		Intent toLibrary = shadowOf(order.get()).getResultIntent();
		assertEquals(88, shadowOf(order.get()).getResultCode());
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, 88, toLibrary);
		shadowOf(main).receiveResult(detail, 88, shadowOf(page).getResultIntent());
		assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
		// the sync service that the app started, run as the system runs it
		Intent sync;
		while ((sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (sync.getComponent().getClassName().equals(LibraryRefreshService.class.getName())) {
				Robolectric.buildIntentService(LibraryRefreshService.class, sync).handleIntent();
			}
		}
		final GridView grid = (GridView) main.findViewById(R.id.gridView1);
		assertTrue(shows(grid, "Night Freight;The Quiet Orchard;"));

		Spinner category = (Spinner) main.findViewById(R.id.categorySpinner);
		category.setSelection(4);
		assertEquals("Rented", category.getSelectedItem());
		assertTrue(shows(grid, "The Quiet Orchard;"));
		category.setSelection(3);
		assertTrue(shows(grid, "Night Freight;"));
		// an owned title opens its page with its pass
		grid.performItemClick(null, 0, 0);
		Intent owned = App.nextStarted();
		assertEquals(MovieDetail.class.getName(), owned.getComponent().getClassName());
		assertEquals(104, owned.getIntExtra("TitleId", 0));
		assertTrue(owned.getIntExtra("PassId", 0) > 0);

		// the category screens list each option once, named; Movie Rentals > All leaves the rental ...
		LibraryCategoriesActivity categories = pick(main, 3);
		ListView list = (ListView) categories.findViewById(R.id.categoryListView);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.append(App.texts(list.getAdapter().getView(i, null, list)));
		}
		assertEquals("My Videos\nAll\nMovies\nMovie Rentals\nHD Movies\nTV Shows\nHD TV Shows\n", rows.toString());
		assertTrue(categories.isFinishing());
		assertTrue(shows(grid, "The Quiet Orchard;"));
		// ... Movies > All brings both back ...
		pick(main, 2);
		assertTrue(shows(grid, "Night Freight;The Quiet Orchard;"));
		// ... parental controls hide a title whose rating is not on the list ...
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("ParentalControls", true)
				.putString("RatingList", "G,PG,PG13").commit();
		pick(main, 2);
		assertTrue(shows(grid, "The Quiet Orchard;"));
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("ParentalControls", false).commit();
		// ... and "my videos" switches the grid to what is on the device, here nothing
		pick(main, 0);
		assertTrue(shows(grid, ""));
	}

	/**
	 * Opens the library category screen from the menu, taps its row and then the first row of the
	 * next screen; the results go back to the main screen.
	 */
	static LibraryCategoriesActivity pick(CinemaNow main, int row) throws Exception {
		App.tapMenu(main, R.id.menuSortFilter);
		Intent request = App.nextStarted();
		LibraryCategoriesActivity categories = App.start(LibraryCategoriesActivity.class, request);
		final ListView list = (ListView) categories.findViewById(R.id.categoryListView);
		assertTrue(StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 1;
			}
		}));
		list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
		Intent subRequest = App.nextStarted();
		LibrarySubCategoriesActivity sub = App.start(LibrarySubCategoriesActivity.class, subRequest);
		final ListView subList = (ListView) sub.findViewById(R.id.categoryListView);
		assertTrue(StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return subList.getChildCount() > 0;
			}
		}));
		subList.performItemClick(subList.getChildAt(0), 0, 0);
		assertTrue(sub.isFinishing());
		shadowOf(categories).receiveResult(subRequest, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		shadowOf(main).receiveResult(request, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
		return categories;
	}

	static boolean shows(final GridView grid, final String names) throws Exception {
		return StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && names(grid).equals(names);
			}
		});
	}
}
