/*
 * Opens a title page, taps its trailer button and follows to TrailerPlayer, then drives the
 * VideoView shadow by hand: it waits for a video URI, fires the prepared listener and checks the
 * progress indicator hides, then fires completion and expects the player to finish. The shadow
 * plays no media, so each playback stage happens only when the test calls the listener.
 */
package rnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import testsupport.App;
import testsupport.Titles;

/**
 * The trailer of a title, from its title page: the bonus asset location, its SMIL file and
 * the video it names, played to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class TrailerPlayerTest {

	@Test
	public void trailerFromTheTitlePagePlaysToItsEnd() {
		CinemaNow main = App.reachMain("trailer@example.com");
		MovieDetail detail = Titles.open(main, 101);

		App.tap(detail, com.cinemanow.R.id.trailer);
		final TrailerPlayer player = App.follow(TrailerPlayer.class);
		final ShadowVideoView video = shadowOf((VideoView) player.findViewById(com.cinemanow.R.id.trailer_videoview));
		assertTrue("trailer never started", App.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return video.getVideoURIString() != null;
			}
		}));
		// Only the file name is checked, since the location before it comes from the service.
		assertTrue(video.getVideoURIString(), video.getVideoURIString().endsWith("/harbor_lights_trailer.mp4"));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// The listeners take a MediaPlayer, but none exists under the shadow, so null is passed.
		video.getOnPreparedListener().onPrepared(null);
		App.settle(100);
		assertEquals(View.GONE, player.findViewById(com.cinemanow.R.id.progress_status).getVisibility());
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}
}
