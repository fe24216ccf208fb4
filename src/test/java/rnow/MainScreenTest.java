/*
 * Drives the main CinemaNow screen under Robolectric: switching action-bar tabs adds the library
 * and wishlist fragments, the options menu follows the signed-in state, a lasting network drop
 * moves the screen into offline library mode, and a deep link through SplashActivity opens a title
 * page whose purchase result brings the library forward. Network changes are simulated by clearing
 * the ConnectivityManager shadow's active network and delivering the connectivity broadcast by
 * hand, then advancing the main looper past the ten-second threshold. BaseActivity.isOffline and
 * AppStatus.offlineMode are static, so their values hold across the steps of a test.
 */
package rnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import testsupport.App;

/**
 * The main screen's tabs, its options menu, the network notice and the deep link.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void tabsShowTheirFragmentsAndTheMenuFollowsSignIn() {
		CinemaNow main = App.reachMain("tabs@example.com");
		assertNotNull(main.findViewById(R.id.miniController));

		main.getSupportActionBar().setSelectedNavigationItem(1);
		// Lets pending main-thread work run before the fragment is looked up by its tag.
		App.settle(200);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("library").isAdded());
		assertNotNull(main.findViewById(R.id.miniController1));

		main.getSupportActionBar().setSelectedNavigationItem(2);
		App.settle(200);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("wishlist").isAdded());

		// signed in: deactivate and settings show, activate does not; every shown item is MenuHelper's
		Menu menu = App.menu(main);
		assertTrue(menu.findItem(R.id.action_deactivate).isVisible());
		assertTrue(menu.findItem(R.id.action_settings).isVisible());
		assertFalse(menu.findItem(R.id.action_activate).isVisible());
		// Opening downloads starts another screen but must leave the main screen running beneath
		// it.
		App.tapMenu(main, R.id.action_downloads);
		App.follow(downloads.DownloadActivity.class);
		assertFalse(main.isFinishing());
	}

	@Test
	public void lostNetworkSwitchesToTheLibraryAndItsReturnRestartsStartUp() {
		CinemaNow main = App.reachMain("net@example.com");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the live network info so the same object can be restored later to simulate
		// reconnection.
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		broadcastConnectivity(main);
		// a drop counts only when it lasts ten seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(BaseActivity.isOffline);
		// Five plus six seconds crosses the ten-second window, so only now may the offline flags
		// flip.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(BaseActivity.isOffline);
		assertTrue(utilities.AppStatus.offlineMode);
		// Offline mode forces the library tab, index 1, and trims the menu to items usable without
		// a connection: help stays, search goes.
		assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
		Menu menu = App.menu(main);
		assertTrue(menu.findItem(R.id.action_help).isVisible());
		assertFalse(menu.findItem(R.id.action_search).isVisible());

		// Restoring the network sends the app back through SplashActivity and finishes this main
		// screen instead of reusing it.
		shadowOf(cm).setActiveNetworkInfo(up);
		broadcastConnectivity(main);
		App.follow(SplashActivity.class);
		assertTrue(main.isFinishing());
		// start-up runs again to the main screen
		App.follow(CinemaNow.class);
	}

	/** Delivers the change to the receivers registered for it, with the registering screen as context, as a device does. */
	private static void broadcastConnectivity(CinemaNow main) {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Receivers registered for other actions are skipped, so only connectivity handlers see
		// the change.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
				w.getBroadcastReceiver().onReceive(main, change);
			}
		}
	}

	@Test
	public void deepLinkOpensThatTitle() {
		App.reachMain("link@example.com");
		// The link is started through SplashActivity while a main screen already exists; start-up
		// then reaches CinemaNow, which starts the detail screen.
		App.start(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("cinemanowapp://media/102")));
		CinemaNow main = App.follow(CinemaNow.class);
		Intent detail = App.nextStarted();
		assertNotNull(detail);
		assertEquals(MovieDetail.class.getName(), detail.getComponent().getClassName());
		// The TitleId extra matches the number in the link's path.
		assertEquals(102, detail.getIntExtra("TitleId", 0));
		// a purchase made from there brings the library forward
		shadowOf(main).receiveResult(detail, 88, new Intent().putExtra("purchaseMade", true).putExtra("titleID", 102));
		App.settle(200);
		assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("library").isAdded());
		// a later sign-in screen does not open the link again
		assertTrue(utilities.DeepLinkingTools.getInstance().isLinkIntentNull());
	}
}
