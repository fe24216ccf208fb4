/*
 * Walks the app's screens like a user, starting from the splash activity. Each step builds the
 * activity, lets background work settle until another activity is started, then prints and
 * screenshots the screen. If nothing was started, act() presses the screen's own button and the
 * walk settles again. The next class comes from the started intent, and the walk stops when no
 * intent arrives or after twelve screens. Native graphics mode lets the view tree be drawn into a
 * real bitmap.
 */
package launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cinemanow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's launcher, not a test: starts the app from its launcher activity, follows each activity
 * that the app starts, prints each screen's class, title, texts and buttons, and saves a screenshot
 * of it under target/screens. Where a screen waits for its user, it acts as one: it accepts the EULA
 * and activates the device with a demo account. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Only the first activity gets the launcher intent; each later one gets the intent the
		// previous screen started, so its extras arrive too.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Class<? extends Activity> screen = rnow.SplashActivity.class;
		// Twelve screens is a hard cap, so a screen that keeps restarting itself cannot loop
		// forever.
		for (int n = 1; screen != null && n <= 12; n++) {
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			intent = settle();
			show(n, activity);
			// act runs only when the screen started nothing by itself, so a screen that moves on
			// without input is never clicked.
			if (intent == null && act(activity)) {
				intent = settle();
			}
			screen = intent == null ? null : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		}
	}

	private static boolean act(Activity activity) {
		if (activity instanceof rnow.AcceptEulaActivity) {
			activity.findViewById(R.id.btnAgree).performClick();
			return true;
		}
		if (activity instanceof rnow.SplashActivate) {
			((TextView) activity.findViewById(R.id.txt_UserName)).setText("viewer01");
			((TextView) activity.findViewById(R.id.txt_Password)).setText("password1");
			// The sign-in screen gets both fields filled before its sign-in button is pressed.
			activity.findViewById(R.id.btn_SignIn).performClick();
			return true;
		}
		// Any other screen waiting for input ends the walk, because no intent follows.
		return false;
	}

	/** Runs the main looper while background work finishes; returns the next activity started, if any. */
	private static Intent settle() throws InterruptedException {
		// Up to 100 rounds of idling and 100 ms sleeps, about 10 s, give background threads time
		// to post back to the main looper.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents without a component cannot be turned into an activity class, so they are
			// dropped and polling goes on.
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static void show(int n, Activity activity) throws Exception {
		System.out.println("== Screen " + n + ": " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
		View root = activity.getWindow().getDecorView();
		print(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may belong to an earlier screen, so only a showing one is printed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   dialog:");
			print(dialog.getWindow().getDecorView());
		}
		// The decor view is measured and laid out at 720 by 1280 before drawing; otherwise it
		// would have no size to draw into.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The screen number keeps file names unique when the same activity appears twice.
		File file = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screenshot: " + file);
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Clickable texts are shown in brackets, which marks buttons in the printout.
			System.out.println("   " + (view.isClickable() ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
