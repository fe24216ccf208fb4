/*
 * Helpers for the media tests, built on App. buy puts a card on file through a test-only call,
 * buys the SKU through the app's commerce API and runs the library refresh, returning the pass id
 * that later identifies the download. open taps a title in the store grid and follows to its page.
 * download starts the download there and waits until the media manager records it complete. Small
 * view-tree walks find shown views and gather text.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import api.DataTypes;
import api.OrbitManager;
import content.MediaManager.DownloadItems.DownloadState;
import db.LibraryRefreshService;
import rnow.MediaManager;
import rnow.MovieDetail;
import services.LocalContentItem;

/**
 * Titles for the media tests: a purchase made with a card the test put on file, the library
 * refresh the app runs after a purchase, and a title page opened from the store grid.
 */
public final class Titles {

	private Titles() {
	}

	/** Calls one of the stand-in web service's test-only URLs. */
	public static String testCall(String pathAndQuery) throws Exception {
		// The answer is read whole and trimmed, so trailing new lines don't reach callers; the
		// stream is closed even when reading fails.
		InputStream in = new URL("http://127.0.0.1" + pathAndQuery).openStream();
		try {
			return new String(in.readAllBytes(), "UTF-8").trim();
		} finally {
			in.close();
		}
	}

	/** Puts a card on file for the signed-in user, buys the SKU and refreshes the library. */
	public static int buy(String user, int skuId) throws Exception {
		testCall("/test/card?user=" + user);
		// The purchase goes through the API directly, not the screens, and uses the card put on
		// file just before.
		DataTypes.Transaction t = OrbitManager.newApi().getCommerce().doPurchase(skuId, "");
		// A non-zero response code fails with the server's message.
		assertEquals(t.ResponseMessage, 0, t.ResponseCode);
		// The refresh gives the app's library the new pass before any title page is opened.
		refreshLibrary();
		return t.PassID;
	}

	/** Runs the library refresh service as the system runs a started service. */
	public static void refreshLibrary() {
		Application app = RuntimeEnvironment.getApplication();
		LibraryRefreshService.startRefresh(app);
		// Robolectric records the service start rather than running it, so the intent is taken
		// back and the IntentService is built and given it here.
		Intent intent = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(LibraryRefreshService.class, intent).create().startCommand(0, 1);
		assertTrue("library refresh did not finish", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// REFRESH_STATE is read each pass; 0 counts as finished.
				return LibraryRefreshService.REFRESH_STATE == 0;
			}
		}));
	}

	/** Taps the title in the store grid of the main screen and returns its title page. */
	public static MovieDetail open(Activity main, final int titleId) {
		final GridView grid = (GridView) main.findViewById(com.cinemanow.R.id.movies_holder);
		assertTrue("store grid not filled", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return position(grid, titleId) >= 0;
			}
		}));
		// The position is looked up again after the wait; the child view is found by taking the
		// first visible position off it, so position 5 with first visible 3 gives child 2.
		int pos = position(grid, titleId);
		grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, grid.getAdapter().getItemId(pos));
		MovieDetail detail = App.follow(MovieDetail.class);
		// Half a second lets the page fill in before the caller uses it.
		App.settle(500);
		return detail;
	}

	private static int position(GridView grid, int titleId) {
		// The null check returns -1 while the grid has no adapter yet.
		for (int i = 0; grid.getAdapter() != null && i < grid.getCount(); i++) {
			if (((DataTypes.BrowseItem) grid.getAdapter().getItem(i)).TitleID == titleId)
				return i;
		}
		return -1;
	}

	/** The device is on Wi-Fi, where downloads start without the mobile-network warning. */
	public static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is set both as the Wi-Fi entry and as the active network, so
		// code asking either way sees Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/**
	 * Taps Download on a title page, confirms, and waits until the media service has fetched the
	 * whole file; returns the stored item.
	 */
	public static LocalContentItem download(Activity titlePage, final int pass) {
		startDownload(titlePage);
		assertTrue("download did not complete", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				LocalContentItem item = MediaManager.getLocalContent(pass);
				// The item holds its state as a number, so it is compared with the ordinal of
				// DownloadComplete.
				return item != null && item.mDownloadState == DownloadState.DownloadComplete.ordinal();
			}
		}));
		// Read again after the wait, so the item returned is the completed record.
		return MediaManager.getLocalContent(pass);
	}

	/** Taps Download on a title page and confirms the download. */
	public static void startDownload(Activity titlePage) {
		visible(titlePage, com.cinemanow.R.id.dpb_download_button).performClick();
		// 200 ms lets the confirmation dialog appear; it is then taken as the latest dialog and
		// confirmed.
		App.settle(200);
		ShadowDialog.getLatestDialog().findViewById(com.cinemanow.R.id.button_positive).performClick();
	}

	/** Waits for the first shown view with this id on the screen, as a user would find it. */
	public static View visible(final Activity activity, final int id) {
		// A one-element array lets the anonymous Callable hand back the view it found.
		final View[] view = new View[1];
		assertTrue("no visible " + activity.getResources().getResourceEntryName(id), App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				view[0] = visible(activity.getWindow().getDecorView(), id);
				return view[0] != null;
			}
		}));
		return view[0];
	}

	private static View visible(View view, int id) {
		// A view that isn't visible hides its whole subtree, so the search stops there; the first
		// match in depth-first order wins.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view.getId() == id)
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = visible(((ViewGroup) view).getChildAt(i), id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** All the text a view shows, its children's included. */
	public static String textOf(View view) {
		// Unlike App.texts, this includes text views that aren't visible.
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(textOf(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
}
