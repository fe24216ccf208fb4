/*
 * Uses server user c7, reset first, and the title pages of 101 and 104 to check wishlist state in
 * three places: the add and remove buttons of each page, the server's state text and the rows of
 * the Wishlist tab. shows and lists poll through StoreTest.until rather than checking once. The
 * first page's add and remove views are kept and clicked again after the second page has opened.
 * Last, a long press on the first row must bring the removal question and start no activity.
 */
package wishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rnow.CinemaNow;
import rnow.MovieDetail;
import rnow.PurchaseTest;
import store.StoreTest;
import testsupport.App;

/**
 * Title pages add their titles to the wishlist, the Wishlist tab lists them, and a page takes
 * its title off again and puts it back.
 */
@RunWith(RobolectricTestRunner.class)
public class WishlistTest {

	/** Waits until the first view shows and the second does not. */
	static boolean shows(final View shown, final View hidden) throws Exception {
		// isShown is false when the view or any ancestor is not visible, so a button in a hidden
		// parent counts as hidden.
		return StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return shown.isShown() && !hidden.isShown();
			}
		});
	}

	/** Opens the Wishlist tab anew and waits until it lists just these titles. */
	static boolean lists(final CinemaNow main, final String... names) throws Exception {
		// Passing through index 0 makes index 2 a real change of selection each time, even when
		// the Wishlist tab was already open.
		main.getSupportActionBar().setSelectedNavigationItem(0);
		main.getSupportActionBar().setSelectedNavigationItem(2);
		return StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.feed_list);
				// The row count must equal the number of names given: for Harbor Lights and Night
				// Freight, exactly 2 rows, so an extra or missing row keeps the wait going. The
				// list is null while the tab's layout is not in place.
				if (list == null || list.getChildCount() != names.length)
					return false;
				for (String name : names) {
					if (!App.texts(list).contains(name))
						return false;
				}
				return true;
			}
		});
	}

	@Test
	public void titlePagesAddAndRemoveAndTheTabFollows() throws Exception {
		App.server("/test/reset?user=c7@example.com");
		final CinemaNow main = App.reachMain("c7@example.com");
		MovieDetail first = App.start(MovieDetail.class, rnow.TitlePagesTest.openFromStore(main, 101));
		View add = first.findViewById(R.id.addWishList);
		View remove = first.findViewById(R.id.removeWishList);
		assertTrue(shows(add, remove));
		add.performClick();
		assertTrue(shows(remove, add));
		MovieDetail second = App.start(MovieDetail.class, rnow.TitlePagesTest.openFromStore(main, 104));
		assertTrue(shows(second.findViewById(R.id.addWishList), second.findViewById(R.id.removeWishList)));
		second.findViewById(R.id.addWishList).performClick();
		assertTrue(shows(second.findViewById(R.id.removeWishList), second.findViewById(R.id.addWishList)));
		String state = App.server("/test/state?user=c7@example.com");
		// The state text is also the failure message; the expected ids follow the order of adding,
		// 101 then 104.
		assertTrue(state, state.contains("wishlist=[101, 104]"));
		assertTrue(lists(main, "Harbor Lights", "Night Freight"));

		// taken off on its page, it leaves the tab; added again, it comes back
		remove.performClick();
		assertTrue(shows(add, remove));
		assertTrue(App.server("/test/state?user=c7@example.com").contains("wishlist=[104]"));
		assertTrue(lists(main, "Night Freight"));
		add.performClick();
		assertTrue(shows(remove, add));
		// lists checks membership and count, not order, so re-adding 101 passes whatever row it
		// takes.
		assertTrue(lists(main, "Harbor Lights", "Night Freight"));

		// a row held down asks to take its title off, and opens no page
		View row = ((ListView) main.findViewById(R.id.feed_list)).getChildAt(0);
		// A long press: the down event, then the main looper idled for the long-press timeout plus
		// 200 ms so the long click fires (700 ms with the platform default of 500), then the up at
		// the same point.
		long down = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		PurchaseTest.dialogShowing("Remove this title from your wishlist?");
		// No activity may start within 1000 ms, so the long press opened no title page.
		assertNull(App.nextStartedWithin(1000));
	}
}
