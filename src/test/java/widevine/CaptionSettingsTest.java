/*
 * Plays owned title 101 in the streaming player and changes its caption style through the player's
 * own menus. It waits for caption views, seeks to 2000 ms, takes the private media controller by
 * reflection and picks caption-menu rows with pick. The style fragment is then read from
 * android.R.id.content and changed, and back leaves it. The checks read four default-preference
 * keys and the first caption view's text and colour.
 */
package widevine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cc.ClosedCaptionSettings_Fragment;
import rnow.CinemaNow;
import rnow.MovieDetail;
import testsupport.App;
import testsupport.Titles;
import view.CustomTextView;

/**
 * From the player's caption menu, captions turned on in English, then the caption style
 * screen; its choices are saved and the player draws the caption of the moment with them.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptionSettingsTest {

	@Test
	public void styleScreenSavesAndThePlayerDrawsCaptionsWithIt() throws Exception {
		CinemaNow main = App.reachMain("captions@example.com");
		Titles.buy("captions@example.com", 10101);
		MovieDetail detail = Titles.open(main, 101);
		App.tap(detail, com.cinemanow.R.id.watchNow);
		final WidevineStreamPlayer player = App.follow(WidevineStreamPlayer.class);
		final LinearLayout captions = (LinearLayout) player.findViewById(com.cinemanow.R.id.linearShow);
		// Seeking and the last checks use the first child of linearShow, so the test first waits
		// for caption views; a false result from waitUntil fails with this message.
		assertTrue("captions not loaded", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return captions.getChildCount() > 0;
			}
		}));
		((VideoView) player.findViewById(com.cinemanow.R.id.videoview)).seekTo(2000);

		// mMediaController is private in WidevineStreamPlayer; renaming it makes getDeclaredField
		// throw NoSuchFieldException here.
		Field f = WidevineStreamPlayer.class.getDeclaredField("mMediaController");
		f.setAccessible(true);
		WVMediaControllerNew controller = (WVMediaControllerNew) f.get(player);
		controller.findViewById(com.cinemanow.R.id.ccButton).performClick();
		// Row 3 must be English, as cc_language is later expected to read English; a change in the
		// menu's row order breaks this pick.
		pick(controller.contentView, 3); // English
		controller.findViewById(com.cinemanow.R.id.ccButton).performClick();
		pick(controller.contentView, 0); // Custom Settings
		App.settle(300);
		final ClosedCaptionSettings_Fragment style = (ClosedCaptionSettings_Fragment) player.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		View screen = style.getView();
		// A click toggles, so customCCSettingsEnabled ends true only if the switch starts off.
		screen.findViewById(com.cinemanow.R.id.ccSettingsOnOffSwitch).performClick();
		screen.findViewById(com.cinemanow.R.id.colorYellow).performClick();
		player.onBackPressed();
		App.settle(300);

		int yellow = player.getResources().getColor(com.cinemanow.R.color.TEXT_COLOR2);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(player);
		assertTrue(prefs.getBoolean("openCCSettings", false));
		assertEquals("English", prefs.getString("cc_language", ""));
		assertTrue(prefs.getBoolean("customCCSettingsEnabled", false));
		assertEquals(yellow, prefs.getInt("text_color", 0));
		CustomTextView line = (CustomTextView) captions.getChildAt(0);
		assertEquals("The lamp is out again.", line.getText().toString());
		// Only the low 24 bits (red, green and blue) are compared, so alpha is ignored: 0x80FFFF00
		// and 0xFFFFFF00 both give 0xFFFF00.
		assertEquals(yellow & 0xffffff, line.getCurrentTextColor() & 0xffffff);
	}

	/**
	 * A ListView builds its row views only when laid out, so the menu is measured and laid out at
	 * 500 by 1000 pixels first; otherwise getChildAt(row) gives null.
	 */
	private static void pick(ListView menu, int row) {
		menu.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		menu.layout(0, 0, 500, 1000);
		// The id comes from the adapter, as a real tap would pass it to the item-click listener.
		menu.performItemClick(menu.getChildAt(row), row, menu.getAdapter().getItemId(row));
		App.settle(300);
	}
}
