/*
 * Drives sign-in the way a user would. It accepts the EULA and chooses to activate later, which
 * leaves the user browsing signed out. It then opens sign-in from the menu, fails once without a
 * password and succeeds with one; the flow passes through the splash screen back to the main
 * activity with the account stored. Last, a purchase-time password check is accepted.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import api.OrbitManager;

import com.cinemanow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rnow.Actions;
import rnow.CinemaNow;
import rnow.SplashActivate;
import rnow.SplashActivity;
import testsupport.App;

/**
 * Signing in from the menu after "activate later", and re-entering the password.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	public void signInFromTheMenuThenReenterThePassword() {
		SplashActivate activate = App.launchAndAcceptEula();
		App.tap(activate, R.id.txtActivateLater);
		CinemaNow browsing = App.follow(CinemaNow.class);
		assertFalse(OrbitManager.getIsSignIn());

		App.tapMenu(browsing, R.id.action_activate);
		SignInActivity signIn = App.follow(SignInActivity.class);
		App.type(signIn, R.id.et_user_name, "menu@example.com");
		App.tap(signIn, R.id.bt_signin);
		// A username without a password shows the error text instead of signing in.
		assertEquals(View.VISIBLE, signIn.findViewById(R.id.tv_sign_in_error).getVisibility());
		App.type(signIn, R.id.et_password, "secret");
		App.tap(signIn, R.id.bt_signin);
		App.follow(SplashActivity.class);
		App.follow(CinemaNow.class);
		// Successful sign-in closes the sign-in activity rather than leaving it on the back stack.
		assertTrue(signIn.isFinishing());
		assertTrue(OrbitManager.getIsSignIn());
		assertEquals("menu@example.com", OrbitManager.getUserName());

		// before a purchase the password is asked again
		Actions.VerifyPsd(browsing);
		final VerifyPassword verify = App.follow(VerifyPassword.class);
		App.type(verify, R.id.editText_password, "secret");
		App.tap(verify, R.id.dialog_verify_password_button_signIn);
		// Polls instead of asserting at once, so the check may finish some time after the tap.
		assertTrue(App.waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return verify.isFinishing();
			}
		}));
	}
}
