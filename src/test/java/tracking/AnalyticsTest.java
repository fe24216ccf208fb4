/*
 * Notes how many hits the tracker's sent list already holds, then signs in and taps Help, so that
 * only the hits sent since then are checked. Each of those hits is turned into text. A screen view
 * becomes "view" and the screen name; any other hit becomes its type, then category/action/label.
 * The expected start-up and menu entries are looked for among them in any order.
 */
package tracking;

import static org.junit.Assert.assertTrue;

import com.cinemanow.R;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rnow.CinemaNow;
import testsupport.App;

/**
 * Screen views and events of start-up and the menu reach the tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Test
	public void startUpAndMenuSendViewsAndEvents() {
		List<Map<String, String>> hits = EasyTracker.getInstance(RuntimeEnvironment.getApplication()).sentHits;
		// Hits from earlier tests may already be in the list, so only those after this size are
		// read.
		int before = hits.size();
		CinemaNow main = App.reachMain("tracked@example.com");
		App.tapMenu(main, R.id.action_help);
		List<String> sent = new ArrayList<String>();
		// The sub-list is copied before the loop, so the loop walks a fixed snapshot.
		for (Map<String, String> hit : new ArrayList<Map<String, String>>(hits.subList(before, hits.size()))) {
			// A missing field prints as null, which the expected strings rely on: an event with no
			// label gives "event Login/Accept EULA/null".
			sent.add("appview".equals(hit.get("&t")) ? "view " + hit.get("&cd")
					: hit.get("&t") + " " + hit.get("&ec") + "/" + hit.get("&ea") + "/" + hit.get("&el"));
		}
		assertTrue(sent.toString(), sent.contains("view EULA"));
		assertTrue(sent.toString(), sent.contains("event Login/Accept EULA/null"));
		assertTrue(sent.toString(), sent.contains("view Login"));
		assertTrue(sent.toString(), sent.contains("event Login/Activate Device/null"));
		assertTrue(sent.toString(), sent.contains("event Login/Success/Success"));
		assertTrue(sent.toString(), sent.contains("event Settings/About/Help"));
	}
}
