/*
 * Walks the launch sequence from SplashActivity through the test helpers: a first run shows the
 * EULA, then activation, then the tabbed main screen, while a later launch goes straight to
 * CinemaNow. The other tests force each start-up branch by changing the environment before
 * App.launch: no active network, a failed setupDevice call, server config flags, build tags or a
 * declined EULA. Server switches are reset in finally blocks and network info is restored where
 * later steps need it, because the server config, BaseActivity.isRooted and OrbitManager's sign-in
 * outlive any single screen.
 */
package rnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import api.OrbitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import testsupport.App;

/**
 * Launch, the start-up refusals, the EULA and activation.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void firstRunShowsEulaThenActivationThenMainAndSecondLaunchIsSignedIn() {
		App.launch();
		AcceptEulaActivity eula = App.follow(AcceptEulaActivity.class);
		// the EULA's text fills the space above its buttons
		assertEquals(View.VISIBLE, eula.findViewById(R.id.eulaWebview).getVisibility());
		assertEquals(View.GONE, eula.findViewById(R.id.web_eula).getVisibility());
		App.tap(eula, R.id.btnAgree);
		SplashActivate activate = App.follow(SplashActivate.class);
		assertTrue(eula.isFinishing());
		CinemaNow main = App.signIn(activate, "first@example.com", "password1");

		ActionBar bar = main.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals(3, bar.getTabCount());
		assertEquals("Store", bar.getTabAt(0).getText());
		assertEquals("Library", bar.getTabAt(1).getText());
		assertEquals("Wishlist", bar.getTabAt(2).getText());
		// After sign-in the Store tab, index 0, is selected.
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertTrue(OrbitManager.getIsSignIn());
		// Sign-in is checked both in OrbitManager and in the server's record for the user.
		assertTrue(App.server("/test/state?user=first@example.com").contains("signedIn=true"));

		// the next launch skips the EULA and activation
		App.launch();
		App.follow(CinemaNow.class);
		assertTrue(OrbitManager.getIsSignIn());
		assertEquals("first@example.com", OrbitManager.getUserName());
	}

	@Test
	public void offlineStartShowsTheOfflineScreen() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network info is kept so the second half can restore it.
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		App.launch();
		Unsupport_region screen = App.follow(Unsupport_region.class);
		// never activated: the only way out is Exit
		Button exit = (Button) screen.findViewById(R.id.btnVisit_Library);
		assertEquals("Exit", exit.getText().toString());
		exit.performClick();
		assertTrue(screen.isFinishing());
		// Nothing starts within 500 ms after Exit, so the app closes instead of moving on.
		assertNull(App.nextStartedWithin(500));

		// an activated device may still visit its library
		shadowOf(cm).setActiveNetworkInfo(up);
		// Activation needs the network, so it is restored for reachMain and dropped again before
		// the offline launch.
		App.reachMain("offline@example.com");
		shadowOf(cm).setActiveNetworkInfo(null);
		App.launch();
		screen = App.follow(Unsupport_region.class);
		App.tap(screen, R.id.btnVisit_Library);
		CinemaNow main = App.follow(CinemaNow.class);
		assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(utilities.AppStatus.offlineMode);
		// Deactivate stays hidden while offline even though the device is signed in.
		assertFalse(App.menu(main).findItem(R.id.action_deactivate).isVisible());
	}

	@Test
	public void setupFaultAndKillSwitchShowDialogsAndOutOfRegionShowsExitScreen() throws Exception {
		// The server refuses setupDevice, so the launch shows a sign-in failure dialog.
		App.server("/test/fail?op=setupDevice");
		try {
			SplashActivity splash = App.launch();
			Dialog error = PurchaseTest.dialogShowing("Sign In Failed");
			error.findViewById(R.id.button_positive).performClick();
			// The error dialog's button finishes the splash screen and starts nothing else.
			assertTrue(splash.isFinishing());
			assertNull(App.nextStartedWithin(500));
		} finally {
			App.server("/test/fail");
		}

		// SystemOffline with a message makes the launch show that message in a dialog and go no
		// further.
		App.server("/test/config?SystemOffline=true&SystemUnavailableMessage=Back+soon");
		try {
			App.launch();
			PurchaseTest.dialogShowing("Back soon");
			assertNull(App.nextStartedWithin(500));
		} finally {
			App.server("/test/config");
		}

		// With CountryID=2 the launch goes to the region screen, which is passed isActivated 1 yet
		// offers only Exit.
		App.server("/test/config?CountryID=2");
		try {
			App.launch();
			Unsupport_region screen = App.follow(Unsupport_region.class);
			assertEquals(1, screen.getIntent().getIntExtra("isActivated", -1));
			assertEquals("Exit", ((TextView) screen.findViewById(R.id.btnVisit_Library)).getText().toString());
		} finally {
			App.server("/test/config");
		}
	}

	@Test
	public void rootedDeviceIsWarnedAndStaysRootedAfterDontShowAgain() {
		// Build tags of test-keys make the launch show the root warning.
		ShadowBuild.setTags("test-keys");
		SplashActivity splash = App.launch();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		// Declining the warning finishes the splash screen with nothing started.
		warning.findViewById(R.id.noButton).performClick();
		assertTrue(splash.isFinishing());
		assertNull(App.nextStartedWithin(300));

		App.launch();
		warning = ShadowDialog.getLatestDialog();
		((CheckBox) warning.findViewById(R.id.cb_exit_dialog)).setChecked(true);
		warning.findViewById(R.id.yesButton).performClick();
		App.follow(AcceptEulaActivity.class);

		// The static flag is cleared so the next launch must detect root again by itself; the
		// warning still stays hidden because of the saved choice.
		BaseActivity.isRooted = false;
		App.launch();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		App.follow(AcceptEulaActivity.class);
		assertTrue(BaseActivity.isRooted);
	}

	@Test
	public void decliningTheEulaClosesTheApp() {
		App.launch();
		AcceptEulaActivity eula = App.follow(AcceptEulaActivity.class);
		App.tap(eula, R.id.btnDecline1);
		assertTrue(eula.isFinishing());
		assertNull(App.nextStartedWithin(500));
		// Declining leaves AcceptedEULA false in the default preferences.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(eula).getBoolean("AcceptedEULA", false));
	}

	@Test
	public void activationRefusesAnEmptyPasswordAndOffersLaterAndForgotPassword() {
		SplashActivate activate = App.launchAndAcceptEula();
		App.type(activate, R.id.txt_UserName, "someone@example.com");
		App.tap(activate, R.id.btn_SignIn);
		// Only the user name was typed, so the empty password shows the invalid message and
		// nothing starts.
		assertEquals(View.VISIBLE, activate.findViewById(R.id.invalidUserOrPwd).getVisibility());
		assertNull(App.nextStartedWithin(500));
		assertFalse(OrbitManager.getIsSignIn());

		// This password is expected to be cleared once the forgot-password screen returns.
		App.type(activate, R.id.txt_Password, "secret1");
		App.tap(activate, R.id.btn_ForgotPassword);
		account.ForgotPassword forgot = App.follow(account.ForgotPassword.class);
		App.type(forgot, R.id.input_Email, "not an address");
		App.tap(forgot, R.id.button_Send);
		assertEquals(View.VISIBLE, forgot.findViewById(R.id.email_error).getVisibility());
		// a top-level domain of more than four letters is an address too
		App.type(forgot, R.id.input_Email, "someone@example.travel");
		App.tap(forgot, R.id.button_Send);
		assertTrue(forgot.isFinishing());
		// The activation screen is handed the forgot screen's result code by hand, after which its
		// password field must be empty.
		shadowOf(activate).receiveResult(forgot.getIntent(), shadowOf(forgot).getResultCode(), null);
		assertEquals("", ((TextView) activate.findViewById(R.id.txt_Password)).getText().toString());

		// Activating later still reaches the main screen, but without signing in.
		App.tap(activate, R.id.txtActivateLater);
		App.follow(CinemaNow.class);
		assertFalse(OrbitManager.getIsSignIn());
	}
}
