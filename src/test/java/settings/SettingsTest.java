/*
 * Exercises the parental PIN in two places. In Settings, ticking the parental-controls box is
 * refused by its change listener, which opens a PIN dialog. A wrong PIN shows an error and leaves
 * the preference off. The right PIN, set on the test server beforehand, turns it on, shows a toast
 * and finishes the screen with a result code and a resetFilters extra, which the main screen
 * answers by rebuilding its shown tab. On PincodeActivity, the right PIN leads to the main screen
 * with the preference on and the server's requirePin flag set.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.cinemanow.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rnow.CinemaNow;
import rnow.PincodeActivity;
import testsupport.App;

/**
 * Settings, the parental PIN dialog and the PIN screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void parentalControlsTurnOnOnlyWithTheRightPin() {
		CinemaNow main = App.reachMain("parent@example.com");
		App.server("/test/pin?user=parent@example.com&pin=4321");
		App.tapMenu(main, R.id.action_settings);
		final Settings settings = App.follow(Settings.class);
		CheckBoxPreference pc = (CheckBoxPreference) settings.findPreference("ParentalControls");
		assertTrue(((CheckBoxPreference) settings.findPreference("CarrierWarning")).isChecked());
		assertFalse(pc.isChecked());

		// tapping the box asks for the PIN and leaves it unchanged until the PIN is right
		assertFalse(pc.getOnPreferenceChangeListener().onPreferenceChange(pc, true));
		// The dialog is taken as the latest one shown, so nothing else may open a dialog between
		// the tap and here.
		final Dialog pin = ShadowDialog.getLatestDialog();
		assertTrue(pin.isShowing());
		((EditText) pin.findViewById(R.id.tvPIN)).setText("1111");
		pin.findViewById(R.id.btnOk).performClick();
		// The check ends later, so the wait lasts until the error shows and the loading view is
		// gone, and the checks below see the settled state.
		assertTrue(App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pin.findViewById(R.id.tvPin_error_message).getVisibility() == View.VISIBLE
						&& pin.findViewById(R.id.vwLoading).getVisibility() == View.GONE;
			}
		}));
		// A wrong PIN leaves the screen open and the stored preference false.
		assertFalse(settings.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("ParentalControls", false));

		((EditText) pin.findViewById(R.id.tvPIN)).setText("4321");
		pin.findViewById(R.id.btnOk).performClick();
		// Success is seen as the screen finishing, after which the stored value, the toast and the
		// result are checked.
		assertTrue(App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return settings.isFinishing();
			}
		}));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("ParentalControls", false));
		assertTrue(App.texts(ShadowToast.getLatestToast().getView()).contains("Parental controls are now on."));
		assertEquals(89, shadowOf(settings).getResultCode());
		assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("resetFilters", false));

		// back on the main screen the tab shown is set up again
		View before = main.findViewById(R.id.miniController);
		// receiveResult hands the code and intent to the main screen as the system does on return;
		// 200 ms of settling lets it rebuild before the identity check, where a different object
		// means the views were made anew.
		shadowOf(main).receiveResult(settings.getIntent(), 89, shadowOf(settings).getResultIntent());
		App.settle(200);
		assertTrue(main.findViewById(R.id.miniController) != before);
	}

	@Test
	public void pinScreenTogglesTheParentPin() {
		App.reachMain("pinscreen@example.com");
		App.server("/test/pin?user=pinscreen@example.com&pin=2468");
		// The PIN screen is started directly with an empty intent rather than reached from a menu.
		PincodeActivity screen = App.start(PincodeActivity.class, new android.content.Intent());
		App.type(screen, R.id.input_pincode, "2468");
		App.tap(screen, R.id.button_ok);
		// Only that the main screen is started is checked; its object isn't used.
		App.follow(CinemaNow.class);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("ParentalControls", false));
		// The server's state answer is searched as text for the flag.
		assertTrue(App.server("/test/state?user=pinscreen@example.com").contains("requirePin=true"));
	}
}
