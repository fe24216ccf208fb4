/*
 * Two player runs against owned titles. The first taps Watch Now on title 101, checks for the
 * refusal dialog and then waits for caption views in linearShow. The second starts a download of
 * 104 and plays 101 while it runs. It then follows the download through the state held in its
 * local content item: stopped once the player opens, complete after the player is closed and
 * destroyed. state reads that item by purchase pass.
 */
package widevine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import content.MediaManager.DownloadItems.DownloadState;
import rnow.CinemaNow;
import rnow.MovieDetail;
import services.LocalContentItem;
import testsupport.App;
import testsupport.Titles;

/**
 * Streaming an owned title from its title page gets its stream location and its captions, and
 * ends at the licence step with the app's own licence-refused message.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamPlayerTest {

	@Test
	public void ownedTitleStreamsUpToTheLicenceRefusal() throws Exception {
		CinemaNow main = App.reachMain("stream@example.com");
		Titles.buy("stream@example.com", 10101);
		MovieDetail detail = Titles.open(main, 101);

		App.tap(detail, com.cinemanow.R.id.watchNow);
		final WidevineStreamPlayer player = App.follow(WidevineStreamPlayer.class);
		final String refused = player.getString(2131165480);
		rnow.PurchaseTest.dialogShowing(refused);

		// the caption file of the stream location was fetched and parsed: one view per caption region
		final LinearLayout captions = (LinearLayout) player.findViewById(com.cinemanow.R.id.linearShow);
		assertTrue("captions not loaded", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return captions.getChildCount() > 0;
			}
		}));
		// The view's tag names its region, and the first view must be r1.
		assertEquals("r1", captions.getChildAt(0).getTag());
	}

	@Test
	public void streamingPausesTheRunningDownloadAndResumesItOnClose() throws Exception {
		String user = "streamdl@example.com";
		Titles.testCall("/test/reset?user=" + user);
		Titles.onWifi();
		CinemaNow main = App.reachMain(user);
		final int download = Titles.buy(user, 10401);
		Titles.buy(user, 10101);
		MovieDetail detail = Titles.open(main, 104);
		Titles.startDownload(detail);
		assertTrue(App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// mDownloadState is an int, so it is compared with the enum's ordinal; before the
				// item exists state gives -1 and the wait goes on.
				return state(download) == DownloadState.ProgressUpdate.ordinal();
			}
		}));

		detail.finish();
		App.tap(Titles.open(main, 101), com.cinemanow.R.id.watchNow);
		// Built here, not through App.follow, so the test keeps the ActivityController and can
		// later drive pause, stop and destroy; App.nextStarted supplies the intent the tap
		// started.
		ActivityController<WidevineStreamPlayer> player = Robolectric.buildActivity(WidevineStreamPlayer.class, App.nextStarted()).setup();
		assertTrue("download not paused", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return state(download) == DownloadState.Stopped.ordinal();
			}
		}));
		// the licence refusal's OK closes the player
		assertTrue(App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		ShadowDialog.getLatestDialog().findViewById(com.cinemanow.R.id.button_positive).performClick();
		assertTrue(player.get().isFinishing());
		// Under Robolectric, finish only marks the activity; its pause, stop and destroy callbacks
		// run only when driven here, and the download is expected to resume after them.
		player.pause().stop().destroy();
		assertTrue("download not resumed", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return state(download) == DownloadState.DownloadComplete.ordinal();
			}
		}));
	}

	/**
	 * -1 marks a pass with no local content, a value no DownloadState ordinal takes since ordinals
	 * start at 0.
	 */
	private static int state(int pass) {
		LocalContentItem item = rnow.MediaManager.getLocalContent(pass);
		return item == null ? -1 : item.mDownloadState;
	}
}
