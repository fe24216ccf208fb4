/*
 * End-to-end download tests. Each test resets a server user, buys SKU 10401 through Titles to get
 * a pass ID, opens title 104 and taps its download button. The first test turns mobile downloads
 * off in the default preferences and expects a toast and no local item. The second test confirms
 * the dialog and then polls MediaManager's local item for the pass, and the server's /test/state
 * text, while the main looper runs. It then pauses and resumes the download on the downloads
 * screen and deletes it from the title page. The state helper maps a missing item to -1, so the
 * polls keep waiting instead of failing.
 */
package downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import content.MediaManager.DownloadItems.DownloadState;
import rnow.CinemaNow;
import rnow.MediaManager;
import rnow.MovieDetail;
import services.LocalContentItem;
import testsupport.App;
import testsupport.Titles;

/**
 * A bought title queued from its title page is fetched by the media service from the stand-in
 * file host, with its progress on the downloads screen, where it is paused and resumed; once
 * complete it is reported and deleted from the title page.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

	/**
	 * The one user for the main test; it is reset first so passes and state from earlier runs do
	 * not carry over.
	 */
	private static final String USER = "downloads@example.com";

	@Test
	public void onTheMobileNetworkADownloadIsRefusedWhenSettingsTurnedItOff() throws Exception {
		Titles.testCall("/test/reset?user=mobile@example.com");
		CinemaNow main = App.reachMain("mobile@example.com");
		// commit() writes synchronously, so both settings are already in place when the download
		// button is tapped.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("CarrierWarning", false)
				.putBoolean("DownloadOnMobileNetwork", false).commit();
		// buy returns the pass ID, which is the key for looking up local content.
		int pass = Titles.buy("mobile@example.com", 10401);
		Titles.visible(Titles.open(main, 104), com.cinemanow.R.id.dpb_download_button).performClick();
		App.settle(200);
		assertTrue(App.texts(ShadowToast.getLatestToast().getView()).contains("Downloads over the mobile network are turned off in Settings."));
		// A null local item for the pass shows that nothing was queued.
		assertNull(MediaManager.getLocalContent(pass));
	}

	@Test
	public void queuedTitleIsFetchedPausedResumedAndDeleted() throws Exception {
		Titles.testCall("/test/reset?user=" + USER);
		// Puts the device on Wi-Fi so the mobile-network setting checked by the first test does
		// not apply.
		Titles.onWifi();
		CinemaNow main = App.reachMain(USER);
		final int pass = Titles.buy(USER, 10401);
		MovieDetail detail = Titles.open(main, 104);

		Titles.visible(detail, com.cinemanow.R.id.dpb_download_button).performClick();
		tapInLatestDialog(com.cinemanow.R.id.button_positive);
		// Bytes written above zero show that data really arrived, not just that an item was
		// created.
		assertTrue("download never started", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				LocalContentItem item = MediaManager.getLocalContent(pass);
				return item != null && item.mDownloadedBytes > 0;
			}
		}));
		assertTrue("server not told", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The server records each pass as a line of the form "pass=N status=...", which is
				// matched here.
				return Titles.testCall("/test/state?user=" + USER).contains("pass=" + pass + " status=Started");
			}
		}));

		shadowOf(main).clickMenuItem(com.cinemanow.R.id.action_downloads);
		final DownloadActivity downloads = App.follow(DownloadActivity.class);
		final ListView list = (ListView) downloads.findViewById(com.cinemanow.R.id.download_list);
		assertTrue("no progress shown", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for exactly one row, the ProgressUpdate state and a percentage in the
				// row's measure text.
				return list.getChildCount() == 1 && state(pass) == DownloadState.ProgressUpdate.ordinal()
						&& text(list.getChildAt(0), com.cinemanow.R.id.download_measure).contains("%");
			}
		}));
		assertTrue(text(list.getChildAt(0), com.cinemanow.R.id.title_name).startsWith("Night Freight"));
		// a late notice of an earlier state, as the service's callbacks give, leaves the running download as it is
		downloads.downloadChanged(pass, DownloadState.Connecting_ConnectedToServer.ordinal(), 0, 262144, -1, -1);
		App.settle(0);
		assertEquals(DownloadState.ProgressUpdate.ordinal(), state(pass));

		// pause: the file stops growing
		list.getChildAt(0).findViewById(com.cinemanow.R.id.pause_button).performClick();
		assertTrue(App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return state(pass) == DownloadState.Stopped.ordinal();
			}
		}));
		// The file path comes from the local item so its size can be watched directly on disk.
		final File file = new File(MediaManager.getLocalContent(pass).getLoalFilePath());
		final long paused = file.length();
		// Waiting a second with no growth shows the pause took effect, and a length below 262144
		// shows it stopped before the end, which is the full length checked after resuming.
		App.settle(1000);
		assertEquals(paused, file.length());
		assertTrue(paused < 262144);

		// resume: it goes on from where it stopped, to its end
		list.getChildAt(0).findViewById(com.cinemanow.R.id.download_button).performClick();
		// complete: the row leaves the list, the server is told, a notification is posted
		assertTrue("not completed", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// An adapter count of 0 shows the completed row has left the list.
				return state(pass) == DownloadState.DownloadComplete.ordinal() && list.getAdapter().getCount() == 0;
			}
		}));
		assertEquals(262144, file.length());
		assertTrue("server not told", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Titles.testCall("/test/state?user=" + USER).contains("pass=" + pass + " status=Completed");
			}
		}));
		NotificationManager notifications = (NotificationManager) downloads.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected for the completed download.
		assertEquals(1, shadowOf(notifications).size());

		// delete from the title page: the stored item and the file go
		downloads.finish();
		Button delete = (Button) Titles.visible(detail, com.cinemanow.R.id.dpb_download_button);
		// Once the download is complete, the download button turns into a delete button.
		assertEquals("Delete from device", delete.getText().toString());
		delete.performClick();
		tapInLatestDialog(com.cinemanow.R.id.dialog_message_ok);
		// Both the stored item and the file on disk must be gone after the delete is confirmed.
		assertNull(MediaManager.getLocalContent(pass));
		assertFalse(file.exists());
	}

	private static int state(int pass) {
		LocalContentItem item = MediaManager.getLocalContent(pass);
		// -1 is never an enum ordinal, so a missing item never matches any awaited state.
		return item == null ? -1 : item.mDownloadState;
	}

	private static String text(View row, int id) {
		// Assumes the view with this id is a TextView.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tapInLatestDialog(int id) {
		// Only the most recent dialog is searched, so the test fails here if the expected dialog
		// was never opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		View button = dialog.findViewById(id);
		assertNotNull("no button " + id + " in the dialog", button);
		button.performClick();
		// A 200 ms settle lets the click's handlers and short background work run before the next
		// step.
		App.settle(200);
	}
}
