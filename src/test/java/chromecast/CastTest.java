/*
 * Drives the cast flow end to end against a TvDevice added to the MediaRouter. Each test signs in
 * a fresh user, opens a title page and selects the TV through the route button. It then starts
 * playback and inspects what the device received: content id, custom data, state and messages. The
 * auto-play tests share castFirstEpisodeToNearItsEnd, which stores the bought pass IDs in the
 * first and second fields, casts episode one, runs the auto-play service and seeks near the end so
 * the app shows its dialog. tearDown unselects the route and removes the device so one test's
 * connection does not carry into the next.
 */
package chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.TvDevice;
import android.view.Menu;
import android.view.View;

import api.DataTypes;
import api.OrbitManager;

import application.CinemaNowApp;

import com.cinemanow.R;
import com.google.android.gms.cast.MediaMetadata;

import db.LibraryService;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import autoplay.AutoPlayService;
import rnow.Actions;
import rnow.CinemaNow;
import rnow.EpisodeDetail;
import rnow.FullTitleParcel;
import rnow.MovieDetail;
import rnow.SeasonDetail;
import testsupport.App;
import testsupport.Titles;
import utilities.GetFullTitleParcelService;
import utilities.TwoButtonDialogFragment;

/**
 * Casting to the TV-device stand-in (M6) and auto-play of the next episode while casting (M7),
 * against the stand-in web service (bash stubs/server/run start).
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
	/**
	 * Set by chooseTv and read by the assertions, the polling callables and tearDown; it stays
	 * null in a test that never reaches chooseTv.
	 */
	private TvDevice tv;

	@After
	public void tearDown() {
		MediaRouter router = MediaRouter.getInstance(RuntimeEnvironment.getApplication());
		router.unselect();
		// tearDown also runs when a test failed before chooseTv, hence the null check before
		// removing the device.
		if (tv != null) {
			router.removeDevice(tv);
		}
	}

	@Test
	public void titlePageCastsAnOwnedMovie() throws Exception {
		String user = "cast" + System.nanoTime();
		CinemaNow main = App.reachMain(user);
		final int passID = Titles.buy(user, 10101);
		MovieDetail detail = openTitlePage(main, passID, MovieDetail.class);
		chooseTv(detail);

		App.tap(detail, R.id.watchNow);
		// loaded() recognizes this title's cast by the passID in the device's custom data.
		assertTrue("nothing loaded on the TV", App.waitUntil(loaded(tv, passID)));
		assertTrue(tv.getMediaInfo().getContentId().endsWith("/media/101_sd.mp4"));
		JSONObject custom = tv.getCustomData();
		// Only checks that some stream ID was sent, not its value.
		assertTrue(custom.getString("streamID").length() > 0);
		assertEquals(TvDevice.STATE_PLAYING, tv.getState());
		App.settle(100);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.miniController).getVisibility());

		// stopping the cast from the route button stops the TV and hides the mini controller
		routeButton(detail).click();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle(50);
		assertEquals(TvDevice.STATE_IDLE, tv.getState());
		assertEquals(View.GONE, detail.findViewById(R.id.miniController).getVisibility());
	}

	@Test
	public void titlePageCastsATrailer() throws Exception {
		CinemaNow main = App.reachMain("cast" + System.nanoTime());
		// A trailer needs no purchase, so the full summary is fetched directly and the page is
		// opened from it rather than from the library cache.
		DataTypes.FullTitle title = OrbitManager.newApi().getTitleData().getFullSummary(101, true);
		Actions.startDetailActivity(main, new FullTitleParcel(title), false);
		MovieDetail detail = App.follow(MovieDetail.class);
		chooseTv(detail);

		App.tap(detail, R.id.trailer);
		// A trailer has no pass ID for loaded() to match, so any media info on the device counts
		// as loaded.
		assertTrue("trailer not loaded", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tv.getMediaInfo() != null;
			}
		}));
		assertTrue(tv.getMediaInfo().getContentId().endsWith("/trailer/9001.smil"));
		assertEquals("trailer", tv.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
		App.settle(100);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.miniController).getVisibility());
	}

	@Test
	public void nearTheEndOfAnEpisodeTheNextOneIsOfferedAndLoaded() throws Exception {
		// With episode 2 owned, the dialog offers to play it, and the same text reaches the TV as
		// its first message.
		TwoButtonDialogFragment dialog = castFirstEpisodeToNearItsEnd(true);
		assertEquals("Playing Next: episode 2", dialog.getArguments().getString("TITLE"));
		assertTrue(tv.getMessages().get(0).contains("Playing next: episode 2"));

		// performClick returns true only when a click listener ran, so this also asserts that the
		// OK button is wired.
		assertTrue(dialog.getDialog().findViewById(R.id.button_ok).performClick());
		assertTrue("next episode not loaded", App.waitUntil(loaded(tv, second)));
	}

	@Test
	public void cancellingAutoPlayClearsTheOfferAndKeepsTheEpisode() throws Exception {
		TwoButtonDialogFragment dialog = castFirstEpisodeToNearItsEnd(true);
		assertTrue(dialog.getDialog().findViewById(R.id.button_cancel).performClick());
		// Cancelling sets VideoCastManager.autoPlayCanceled and sends a removal message as the
		// TV's second message.
		assertTrue(VideoCastManager.autoPlayCanceled);
		assertTrue(tv.getMessages().get(1).contains("AUTOPLAY_REMOVE"));
		// Idling five seconds then shows that no later load replaced episode 1 and that no third
		// message was sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(first, tv.getCustomData().optInt("passID"));
		assertEquals(2, tv.getMessages().size());
	}

	@Test
	public void anEpisodeNotOwnedIsOfferedFromTheStore() throws Exception {
		// Without episode 2 the dialog switches to a store offer; OK marks auto-play cancelled and
		// starts GetFullTitleParcelService, which must run before the episode page opens with
		// title ID 212.
		TwoButtonDialogFragment dialog = castFirstEpisodeToNearItsEnd(false);
		assertEquals("Get the next episode now", dialog.getArguments().getString("TITLE"));
		assertTrue(dialog.getDialog().findViewById(R.id.button_ok).performClick());
		assertTrue(VideoCastManager.autoPlayCanceled);
		runStartedService(GetFullTitleParcelService.class);
		EpisodeDetail page = App.follow(EpisodeDetail.class);
		assertEquals(212, page.getIntent().getIntExtra("TitleId", 0));
	}

	/**
	 * Pass IDs of the bought episodes, set by castFirstEpisodeToNearItsEnd; JUnit builds a new
	 * instance per test, so second stays 0 when ownSecond is false.
	 */
	private int first;
	private int second;

	/** Owns episode 1 (and 2) of a season, casts episode 1 and lets it play to 20 s before its end. */
	private TwoButtonDialogFragment castFirstEpisodeToNearItsEnd(boolean ownSecond) throws Exception {
		String user = "cast" + System.nanoTime();
		CinemaNow main = App.reachMain(user);
		first = Titles.buy(user, 21101);
		if (ownSecond) {
			second = Titles.buy(user, 21201);
		}
		SeasonDetail season = openTitlePage(main, first, SeasonDetail.class);
		chooseTv(season);
		// as the episode list does when a device is connected
		FullTitleParcel ftp = new FullTitleParcel(LibraryService.getInstance().getOnlineLibraryCacheByPassId(first));
		// Runs the task with the first pass ID, then waits until the TV reports that pass in its
		// custom data.
		new GetStreamingAssetForChromeCastTask(season, ftp, false, true).execute(first);
		assertTrue(App.waitUntil(loaded(tv, first)));
		// Casting must already have requested the auto-play service, or runStartedService fails;
		// it is run before the seek.
		runStartedService(AutoPlayService.class);
		// The seek below needs a known length, and getDuration stays 0 until the device has one.
		assertTrue("no length known", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tv.getDuration() > 0;
			}
		}));
		// Jumps to 20000 ms before the end, then idles the main looper for 2 s so the app can
		// notice the position and show its dialog tagged twoButtonDialog.
		tv.seek(tv.getDuration() - 20000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Fragment dialog = season.getSupportFragmentManager().findFragmentByTag("twoButtonDialog");
		assertNotNull("no auto-play dialog", dialog);
		return (TwoButtonDialogFragment) dialog;
	}

	private void chooseTv(android.app.Activity screen) {
		tv = new TvDevice("Living room TV");
		MediaRouter.getInstance(screen).addDevice(tv);
		routeButton(screen).click();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The TV was added last, so it is taken as the last route in the chooser list, and
		// clicking that index selects it.
		shadowOf(chooser).clickOnItem(MediaRouter.getInstance(screen).getRoutes().size() - 1);
		App.settle(50);
		assertTrue(CinemaNowApp.getCastManager(screen).isConnected());
	}

	private static RoboMenuItem routeButton(android.app.Activity screen) {
		// A fresh RoboMenu filled by onCreateOptionsMenu exposes the media route item without
		// needing an action bar.
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return (RoboMenuItem) menu.findItem(R.id.media_route_menu_item);
	}

	private static Callable<Boolean> loaded(final TvDevice tv, final int passID) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// getCustomData is null before anything is loaded, and optInt avoids an exception
				// when passID is absent.
				return tv.getCustomData() != null && tv.getCustomData().optInt("passID") == passID;
			}
		};
	}

	/** Opens the title page of an owned title as the library does. */
	static <T extends android.app.Activity> T openTitlePage(CinemaNow main, int passID, Class<T> screen) {
		// The parcel is built from the online library cache, so the pass must already be present
		// there.
		FullTitleParcel ftp = new FullTitleParcel(LibraryService.getInstance().getOnlineLibraryCacheByPassId(passID));
		Actions.startDetailActivity(main, ftp, false);
		return App.follow(screen);
	}

	/** Runs the next start of the given service as the system would. */
	public static void runStartedService(Class<? extends IntentService> service) {
		Intent intent;
		// Intents for other services are taken off the queue and skipped; the assertion fails once
		// the queue is empty without a match.
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull(service.getSimpleName() + " not started", intent);
		} while (!intent.getComponent().getClassName().equals(service.getName()));
		// The matching intent is then handled synchronously on the test thread.
		Robolectric.buildIntentService(service, intent).create().handleIntent();
	}
}
