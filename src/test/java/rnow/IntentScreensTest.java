/*
 * Opens three screens straight from intents after sign-in and checks that each shows what its
 * extras carry. The optional update offer's "remind me later" returns to the main screen with the
 * passed-marketing flag. The HTML viewer loads its file URL, and the embedded browser loads its
 * URL under the expected title.
 */
package rnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.App;
import utilities.EmbededBrowserActivity;

/**
 * The screens that only an intent opens: app update, local HTML viewer, embedded browser.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentScreensTest {

	@Test
	public void updateOfferHtmlViewerAndBrowserShowWhatTheirIntentCarries() {
		App.reachMain("intents@example.com");

		// The offer is built through its parcel CREATOR, so the write order here, three strings
		// and then the upgrade mode, must match the order in which createFromParcel reads them.
		Parcel p = Parcel.obtain();
		p.writeString("1.0");
		p.writeString("2.0");
		p.writeString("http://video.example/media/update.apk");
		p.writeValue(UpdateManager.UpgradeMode.Optional);
		// Rewinds the parcel so that createFromParcel reads from the first value.
		p.setDataPosition(0);
		UpdateManager offer = UpdateManager.CREATOR.createFromParcel(p);
		AppUpdate update = App.start(AppUpdate.class, new Intent().putExtra("APP_UPDATE", offer));
		// The Optional mode shows the optional layout, and the second string is displayed as the
		// version.
		assertEquals(View.VISIBLE, update.findViewById(R.id.layoutOptional).getVisibility());
		assertEquals("2.0", ((TextView) update.findViewById(R.id.tvVersion)).getText().toString());
		App.tap(update, R.id.btnOptionalRemindMeLater);
		CinemaNow home = App.follow(CinemaNow.class);
		assertTrue(home.getIntent().getBooleanExtra(CinemaNow.PASSED_MARKETING_KEY, false));
		assertTrue(update.isFinishing());

		ViewHtmlActivity html = App.start(ViewHtmlActivity.class, new Intent()
				.putExtra("TITLE", "Help").putExtra("FILE_URL", "file:///android_asset/help.htm"));
		assertEquals("file:///android_asset/help.htm",
				shadowOf((WebView) html.findViewById(R.id.viewHtmlWebView)).getLastLoadedUrl());

		EmbededBrowserActivity browser = App.start(EmbededBrowserActivity.class, new Intent()
				.putExtra("weburl", "http://www.cinemanow.com/terms"));
		assertEquals("http://www.cinemanow.com/terms",
				shadowOf((WebView) browser.findViewById(R.id.embeded_browser_webview)).getLastLoadedUrl());
		// Besides loading the URL, the browser must show Terms of Service in its title view.
		assertEquals("Terms of Service", ((TextView) browser.findViewById(R.id.embeded_browser_title)).getText().toString());
	}
}
