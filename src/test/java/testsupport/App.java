package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rnow.AcceptEulaActivity;
import rnow.CinemaNow;
import rnow.SplashActivate;
import rnow.SplashActivity;

/**
 * Drives the app as its user does: launch from the launcher activity, follow the screens the app
 * starts, tap and type. Background threads are waited for in bounded loops while the main looper
 * runs. Needs the stand-in web service (bash stubs/server/run start).
 */
public final class App {

	/** How long a wait lasts at most, in milliseconds. */
	public static long timeoutMs = 20000;

	private App() {
	}

	/** Creates, starts and resumes an activity from an intent, as the system would. */
	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until the app starts an activity; returns its intent, or null. */
	public static Intent nextStarted() {
		return nextStartedWithin(timeoutMs);
	}

	/** As nextStarted, waiting at most millis. */
	public static Intent nextStartedWithin(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			pause();
		}
		return null;
	}

	/** Waits for the next activity the app starts, checks its class and starts it. */
	public static <T extends Activity> T follow(Class<T> expected) {
		Intent next = nextStarted();
		assertNotNull("no screen started, expected " + expected.getSimpleName(), next);
		assertTrue("started " + next.getComponent().getClassName() + ", expected " + expected.getName(),
				next.getComponent().getClassName().equals(expected.getName()));
		return start(expected, next);
	}

	/** Starts the launcher activity as the launcher does. */
	public static SplashActivity launch() {
		return start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Runs the main looper until the condition holds; false when the time is up. */
	public static boolean waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				if (condition.call()) {
					return true;
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			pause();
		}
		return false;
	}

	/** Lets the main looper and short background work run for a moment. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper();
			pause();
		} while (System.currentTimeMillis() < end);
	}

	/** Taps the view once the screen has bound it, as a title page does when its own check has run. */
	public static void tap(Activity activity, int viewId) {
		final View view = activity.findViewById(viewId);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(viewId), view);
		assertTrue("not bound", waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return view.hasOnClickListeners();
			}
		}));
		assertTrue(view.performClick());
		ShadowLooper.idleMainLooper();
	}

	public static void type(Activity activity, int viewId, String text) {
		((EditText) activity.findViewById(viewId)).setText(text);
	}

	/** A first run: launch, the EULA screen, accept it; returns the activation screen. */
	public static SplashActivate launchAndAcceptEula() {
		launch();
		AcceptEulaActivity eula = follow(AcceptEulaActivity.class);
		tap(eula, com.cinemanow.R.id.btnAgree);
		return follow(SplashActivate.class);
	}

	/** Signs in on the activation screen; returns the main screen it opens. */
	public static CinemaNow signIn(SplashActivate activate, String user, String password) {
		type(activate, com.cinemanow.R.id.txt_UserName, user);
		type(activate, com.cinemanow.R.id.txt_Password, password);
		tap(activate, com.cinemanow.R.id.btn_SignIn);
		return follow(CinemaNow.class);
	}

	/** A first run up to the main screen, signed in as user (password "password1"). */
	public static CinemaNow reachMain(String user) {
		return signIn(launchAndAcceptEula(), user, "password1");
	}

	/** The options menu as the user opens it: created and prepared by the screen and its fragments. */
	public static Menu menu(Activity activity) {
		Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** All texts shown under a view, joined by new lines. */
	public static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) root).getText()).append('\n');
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Opens the options menu and taps the item, which must be showing. */
	public static void tapMenu(Activity activity, int itemId) {
		MenuItem item = menu(activity).findItem(itemId);
		assertNotNull("no menu item " + activity.getResources().getResourceEntryName(itemId), item);
		assertTrue("menu item not shown: " + item.getTitle(), item.isVisible());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		ShadowLooper.idleMainLooper();
	}

	/** A test-only call of the stand-in web service, e.g. "/test/pin?user=u"; returns its answer's lines. */
	public static String server(String pathAndQuery) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://www.cinemanow.com" + pathAndQuery).openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
			try {
				StringBuilder sb = new StringBuilder();
				for (String line; (line = in.readLine()) != null;) {
					sb.append(line).append('\n');
				}
				return sb.toString();
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
