/*
 * Two end-to-end checks of downloaded rentals. Each resets the user on the test server, puts the
 * device on Wi-Fi, signs in, buys a SKU and downloads title 104 to a file. The first backdates the
 * first viewing past the rental period and starts MediaManagerService, whose start runs the expiry
 * check. The second waits until the finished download is listed in the DRM assets file, then
 * deactivates the device through the menu and password screen. Both then wait for the local
 * content record and the file to be gone.
 */
package services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rnow.CinemaNow;
import rnow.Deactivate;
import rnow.MediaManager;
import testsupport.App;
import testsupport.Titles;

/**
 * A downloaded rental is removed once its rental period after the first viewing has passed;
 * deactivating the device removes the downloads and their registration with the DRM engine.
 */
@RunWith(RobolectricTestRunner.class)
public class RentalCleanupTest {

	@Test
	public void rentalPastItsPeriodIsDeletedWhenTheServiceChecks() throws Exception {
		String user = "rental@example.com";
		// Starting from a reset user keeps purchases from earlier runs out of this test.
		Titles.testCall("/test/reset?user=" + user);
		Titles.onWifi();
		CinemaNow main = App.reachMain(user);
		final int pass = Titles.buy(user, 10403); // 48-hour rental
		// The file is kept before the check, since once the record is removed its path can no
		// longer be read from it.
		final File file = new File(Titles.download(Titles.open(main, 104), pass).getLoalFilePath());

		// first watched 49 hours ago
		MediaManager.updateRentalStatus(pass, true, true, MediaManager.getDateFormat().format(new Date(System.currentTimeMillis() - 49 * 3600000L)));
		// the service's hourly check runs when it starts
		Robolectric.buildService(MediaManagerService.class, new Intent(RuntimeEnvironment.getApplication(), MediaManagerService.class)).create();
		// Removal may end after create returns, so the wait runs the main looper until both the
		// record and the file are gone; 49 hours back is one hour past the 48-hour period.
		assertTrue("rental not removed", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MediaManager.getLocalContent(pass) == null && !file.exists();
			}
		}));
	}

	@Test
	public void deactivationRemovesDownloadsAndTheirLicences() throws Exception {
		String user = "deactivate@example.com";
		Titles.testCall("/test/reset?user=" + user);
		Titles.onWifi();
		CinemaNow main = App.reachMain(user);
		final int pass = Titles.buy(user, 10401);
		final String path = Titles.download(Titles.open(main, 104), pass).getLoalFilePath();
		// on completion the service asked the DRM engine for the file's licence
		final File assets = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wvassets.db");
		// A complete download doesn't mean the registration is written yet, so this waits for the
		// file's path to appear as a line of the assets file before deactivating.
		assertTrue("file not registered", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return assets.exists() && Files.readAllLines(assets.toPath()).contains(path);
			}
		}));

		// Deactivation is reached from the options menu and confirmed with the account password on
		// the screen it starts.
		shadowOf(main).clickMenuItem(com.cinemanow.R.id.action_deactivate);
		Deactivate deactivate = App.follow(Deactivate.class);
		App.type(deactivate, com.cinemanow.R.id.password, "password1");
		App.tap(deactivate, com.cinemanow.R.id.button_ok);
		assertTrue("licence not removed", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !Files.readAllLines(assets.toPath()).contains(path);
			}
		}));
		// The record and the file get no wait of their own, so the test expects them gone by the
		// time the licence line is.
		assertNull(MediaManager.getLocalContent(pass));
		assertFalse(new File(path).exists());
	}
}
