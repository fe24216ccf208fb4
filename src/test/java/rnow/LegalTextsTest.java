/*
 * Checks that each legal-text menu item on the main screen opens the Eula screen with the text the
 * service returns, and that the privacy item falls back to a bundled asset page when the test
 * server is told to fail that call. The shown helper taps an item, follows to the Eula screen and
 * waits on the WebView shadow until HTML data has been loaded, so each assertion compares only the
 * opening sentence. The failure case switches the shared test server and must switch it back in
 * finally, since later tests use the same server.
 */
package rnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import testsupport.App;

/**
 * The legal texts open from the menu with the text the service sends, or the bundled page when
 * it fails.
 */
@RunWith(RobolectricTestRunner.class)
public class LegalTextsTest {

	@Test
	public void termsAndPrivacyShowTheServiceTextOrTheBundledPage() throws Exception {
		CinemaNow main = App.reachMain("reader@example.com");
		// Each call reaches a fresh Eula screen, and comparing only the text before the first
		// period keeps the check independent of the rest of the document.
		assertEquals("TERMS OF SERVICE", shown(main, R.id.action_tos));
		assertEquals("PRIVACY POLICY", shown(main, R.id.action_policy));
		assertEquals("END USER LICENSE AGREEMENT", shown(main, R.id.action_agreement));

		// when the service fails, the screen shows the bundled page
		App.server("/test/fail?op=getPrivacyPolicy");
		try {
			App.tapMenu(main, R.id.action_policy);
			Eula eula = App.follow(Eula.class);
			// The fallback loads a URL rather than data, so this waits on getLastLoadedUrl instead
			// of the loadDataWithBaseURL record that shown relies on.
			final ShadowWebView web = shadowOf((WebView) eula.findViewById(R.id.web_eula));
			assertTrue(App.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return web.getLastLoadedUrl() != null;
				}
			}));
			assertEquals("file:///android_asset/Privacy.htm", web.getLastLoadedUrl());
			// The \A delimiter makes next() return the whole asset as one token, so the heading
			// check covers the entire file.
			Scanner page = new Scanner(eula.getAssets().open("Privacy.htm")).useDelimiter("\\A");
			assertTrue(page.next().contains("<h1>Privacy Policy</h1>"));
		} finally {
			// Runs even when an assertion above throws, so the failure switch never leaks into
			// other tests.
			App.server("/test/fail");
		}
	}

	/** Taps the menu item and returns the first sentence of the text the document screen shows. */
	private static String shown(CinemaNow main, int item) {
		App.tapMenu(main, item);
		Eula eula = App.follow(Eula.class);
		final ShadowWebView web = shadowOf((WebView) eula.findViewById(R.id.web_eula));
		assertTrue(App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return web.getLastLoadDataWithBaseURL() != null;
			}
		}));
		// The regex escapes the dot to split on a literal period, so data "TERMS OF SERVICE. ..."
		// gives "TERMS OF SERVICE" at index 0; text with no period comes back whole.
		return web.getLastLoadDataWithBaseURL().data.split("\\.")[0];
	}
}
