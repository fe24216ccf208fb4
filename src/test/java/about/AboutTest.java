/*
 * Walks the about screen from the main screen. It checks the version and device ID shown. Tapping
 * the four hidden step buttons does nothing until a "testmode" search turns test mode on; after
 * that, the same taps open the environment switch. Confirming that screen without a change leaves
 * the "isChangeEnv" preference false.
 */
package about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import api.OrbitManager;

import com.cinemanow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rnow.CinemaNow;
import rnow.SwitchEnvironment;
import search.Search;

import utilities.AppStatus;
import testsupport.App;

/**
 * The about screen, and its hidden path to the environment switch, open only in test mode.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsVersionAndDeviceAndOpensTheSwitchOnlyInTestMode() {
		// a new process starts outside test mode
		AppStatus.isTestModel = false;
		// App.reachMain signs in with this user and returns the main activity.
		CinemaNow main = App.reachMain("about@example.com");
		App.tapMenu(main, R.id.action_about);
		About about = App.follow(About.class);
		// The screen appends "-1.0" to the version string resource.
		assertEquals(about.getString(R.string.version) + "-1.0", text(about, R.id.editVersion));
		assertEquals(OrbitManager.getDestinationUniqueID(), text(about, R.id.deviceIdValue));
		tapSteps(about);
		// Outside test mode the four taps must start no activity within the wait.
		assertNull(App.nextStartedWithin(300));

		App.tapMenu(main, R.id.action_search);
		Search search = App.follow(Search.class);
		EditText query = (EditText) search.findViewById(R.id.search_text);
		query.setText("testmode");
		// Sending this query through the IME search action is what turns test mode on before the
		// second visit.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		App.tapMenu(main, R.id.action_about);
		about = App.follow(About.class);
		tapSteps(about);
		SwitchEnvironment env = App.follow(SwitchEnvironment.class);
		// the environment in use is the one shown as chosen
		assertEquals("www", text(env, R.id.tv_mDefaultKey));
		assertTrue(((RadioButton) env.findViewById(R.id.radio_getDeviceEnv)).isChecked());
		App.tap(env, R.id.btn_OK);
		// Pressing OK with the current environment chosen must not record an environment change.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(env).getBoolean("isChangeEnv", false));
	}

	/**
	 * The buttons are tapped in order from step 1 to step 4.
	 */
	private static void tapSteps(About about) {
		App.tap(about, R.id.btn_step1);
		App.tap(about, R.id.btn_step2);
		App.tap(about, R.id.btn_step3);
		App.tap(about, R.id.btn_step4);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
