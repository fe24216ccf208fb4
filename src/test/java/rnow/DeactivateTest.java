/*
 * Checks the deactivation screen opened from the menu. It shows the signed-in user and refuses an
 * empty password locally. With the right password it closes the main screen, signs out, clears the
 * EULA acceptance and the last login name, and tells the server, so the next launch starts at the
 * EULA again. A wrong password only reveals the invalid-password view and leaves the device
 * activated in the app and on the server.
 */
package rnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import api.OrbitManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.App;

/**
 * Deactivating the device from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DeactivateTest {

	@Test
	public void deactivateChecksThePasswordThenSignsOutAndForgetsTheDevice() {
		CinemaNow main = App.reachMain("leaving@example.com");
		App.tapMenu(main, R.id.action_deactivate);
		Deactivate deactivate = App.follow(Deactivate.class);
		assertEquals("leaving@example.com", ((TextView) deactivate.findViewById(R.id.user_name)).getText().toString());

		// an empty password is refused without a server call
		App.tap(deactivate, R.id.button_ok);
		// The refusal toast is already there without waiting, the screen stays open and the
		// sign-in flag stays set.
		assertTrue(App.texts(ShadowToast.getLatestToast().getView()).contains("Please enter your password."));
		assertFalse(deactivate.isFinishing());
		assertTrue(OrbitManager.getIsSignIn());

		App.type(deactivate, R.id.password, "password1");
		App.tap(deactivate, R.id.button_ok);
		// On success, CinemaNow is started with EXTRA_CLOSE set, and that activity is already
		// finishing.
		CinemaNow closing = App.follow(CinemaNow.class);
		assertTrue(closing.getIntent().getBooleanExtra("EXTRA_CLOSE", false));
		assertTrue(closing.isFinishing());
		assertTrue(deactivate.isFinishing());

		assertFalse(OrbitManager.getIsSignIn());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertFalse(prefs.getBoolean("AcceptedEULA", false));
		assertEquals("", prefs.getString("LastLoginName", ""));
		assertTrue(App.server("/test/state?user=leaving@example.com").contains("signedIn=false"));

		// the next launch is a first run again
		App.launch();
		App.follow(AcceptEulaActivity.class);
	}

	@Test
	public void aWrongPasswordKeepsTheDeviceActivated() {
		// Gives this account a known password on the server, so "not-mine" is checked against it.
		App.server("/test/account?user=staying@example.com&password=password1");
		CinemaNow main = App.reachMain("staying@example.com");
		App.tapMenu(main, R.id.action_deactivate);
		final Deactivate deactivate = App.follow(Deactivate.class);
		App.type(deactivate, R.id.password, "not-mine");
		App.tap(deactivate, R.id.button_ok);
		// The password check is asynchronous, so the test polls for the invalid-password view.
		assertTrue(App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return deactivate.findViewById(R.id.invalid_psd).getVisibility() == View.VISIBLE;
			}
		}));
		assertFalse(deactivate.isFinishing());
		assertTrue(OrbitManager.getIsSignIn());
		assertTrue(App.server("/test/state?user=staying@example.com").contains("signedIn=true"));
	}
}
