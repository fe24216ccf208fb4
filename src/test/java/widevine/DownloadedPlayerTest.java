/*
 * Resets the user's server state, buys and downloads title 104 on wifi, then plays it from its
 * title page and ends by checking, through PurchaseTest.dialogShowing, for the dialog with the
 * str_dialog_error_tryagain text.
 */
package widevine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rnow.CinemaNow;
import rnow.MovieDetail;
import testsupport.App;
import testsupport.Titles;

/**
 * A downloaded title played from its title page: the player registers the file with the DRM
 * engine, queries and then requests its licence, and shows the app's own message for the refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedPlayerTest {

	private static final String USER = "downloaded@example.com";

	@Test
	public void downloadedTitleAsksForItsLicenceAndShowsTheRefusal() throws Exception {
		Titles.testCall("/test/reset?user=" + USER);
		Titles.onWifi();
		CinemaNow main = App.reachMain(USER);
		int pass = Titles.buy(USER, 10401);
		Titles.download(Titles.open(main, 104), pass);

		MovieDetail detail = Titles.open(main, 104);
		Titles.visible(detail, com.cinemanow.R.id.watchNow).performClick();
		final WidevineDownloadedPlayer player = App.follow(WidevineDownloadedPlayer.class);
		// The text is read from the player's resources, so rewording the string does not break the
		// check.
		final String refused = player.getString(com.cinemanow.R.string.str_dialog_error_tryagain);
		rnow.PurchaseTest.dialogShowing(refused);
	}
}
