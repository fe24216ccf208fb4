package wishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rnow.CinemaNow;
import rnow.MovieDetail;
import store.StoreTest;
import testsupport.App;

/**
 * C7: a title page adds its title to the wishlist, the Wishlist tab lists it, and the page takes
 * it off again.
 */
@RunWith(RobolectricTestRunner.class)
public class WishlistTest {

	/** Waits until the first view shows and the second does not. */
	static boolean shows(final View shown, final View hidden) throws Exception {
		return StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return shown.isShown() && !hidden.isShown();
			}
		});
	}

	@Test
	public void titlePageAddsAndRemovesAndTheTabListsIt() throws Exception {
		App.server("/test/reset?user=c7@example.com");
		final CinemaNow main = App.reachMain("c7@example.com");
		Intent detail = rnow.TitlePagesTest.openFromStore(main, 103);
		MovieDetail page = App.start(MovieDetail.class, detail);
		View add = page.findViewById(R.id.addWishList);
		View remove = page.findViewById(R.id.removeWishList);
		assertTrue(shows(add, remove));
		add.performClick();
		assertTrue(shows(remove, add));
		String state = App.server("/test/state?user=c7@example.com");
		assertTrue(state, state.contains("wishlist=[103]"));

		main.getSupportActionBar().setSelectedNavigationItem(2);
		assertTrue(StoreTest.until(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.feed_list);
				return list != null && list.getChildCount() == 1;
			}
		}));
		String row = App.texts(((ListView) main.findViewById(R.id.feed_list)).getChildAt(0));
		assertTrue(row, row.contains("Paper Rockets"));

		remove.performClick();
		assertTrue(shows(add, remove));
		assertTrue(App.server("/test/state?user=c7@example.com").contains("wishlist=[]"));
	}
}
