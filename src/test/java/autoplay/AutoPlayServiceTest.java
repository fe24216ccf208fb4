/*
 * Checks the next-episode lookup that auto-play relies on. After two episodes are bought for a
 * fresh user, the auto-play service is started for the first one and run to completion. The
 * library lookup must then return the second episode's pass. For the second episode, with nothing
 * owned after it, the library lookup gives null and the store lookup supplies the item to buy.
 */
package autoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import api.DataTypes;

import chromecast.CastTest;

import db.LibraryCacheNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rnow.CinemaNow;
import testsupport.App;
import testsupport.Titles;

/**
 * Auto-play on the phone (M7): the service that the stream player starts finds the episode after
 * the one playing, in the library and else in the store, against the stand-in web service.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoPlayServiceTest {

	@Test
	public void findsTheNextEpisodeInTheLibraryThenInTheStore() throws Exception {
		// The nanoTime suffix gives each run its own user, so purchases from earlier runs cannot
		// show up in the library this test reads.
		String user = "auto" + System.nanoTime();
		CinemaNow main = App.reachMain(user);
		int first = Titles.buy(user, 21101);
		int second = Titles.buy(user, 21201);

		AutoPlayService.startServiceForTitle(main, first);
		// The service must run before the lookups below; runStartedService fails the test if the
		// start was never requested.
		CastTest.runStartedService(AutoPlayService.class);

		LibraryCacheNew.LibraryItem next = AutoPlayUtil.getNextTitleToPlay(first);
		assertEquals(second, next.PassID);
		// episode 3 is not owned: the store offers it
		assertNull(AutoPlayUtil.getNextTitleToPlay(second));
		DataTypes.BundleItem toBuy = AutoPlayUtil.getNextStoreItem(second);
		assertEquals(213, toBuy.TitleID);
	}
}
