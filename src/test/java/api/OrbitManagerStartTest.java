/*
 * Runs OrbitManager start-up and sign-in inside Robolectric against the web service. launch()
 * creates the manager from the raw credentials resource, and started() then calls start() while a
 * listener waits on a latch for either a session or an error. The first test checks the session,
 * signs in with keepSignedIn set, then destroys the manager and clears the three static token
 * fields before launching again, so any tokens seen afterwards must have been restored by
 * start-up. The state lives in static fields on OrbitManager, DeviceSettings and
 * ChromeCastDeviceSettings, so tearDown destroys the manager after every test.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start-up sequence and sign-in through OrbitManager and Api, against the stand-in web
 * service (bash stubs/server/run start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrbitManagerStartTest {

	@After
	public void tearDown() {
		// Runs after each test, including failed ones, so the static manager state one test leaves
		// is torn down before the next test creates it again.
		OrbitManager.destory();
	}

	@Test
	public void startSignInAndStaySignedInAcrossLaunches() throws Exception {
		// The session is the one passed to onWebServiceStart, and its ID is expected to be copied
		// into DeviceSettings as well.
		DataTypes.Session session = launch();
		assertNotNull(session.SessionID);
		assertEquals(session.SessionID, DeviceSettings.SessionID);
		assertNotNull(OrbitManager.CC_SessionID);
		assertEquals("1", configValue(session, "CountryID"));
		// A fresh start is not signed in until signIn succeeds further down.
		assertFalse(OrbitManager.getIsSignIn());

		// what the splash screen asks next
		DataTypes.NameAndValue nv = new DataTypes.NameAndValue();
		nv.KeyName = "customdata";
		nv.KeyValue = "";
		// The same Api object is queried again after sign-in, so the two parental-control answers
		// can be compared on one instance.
		Api api = OrbitManager.newApi();
		DataTypes.NameAndValue[] customData = new DataTypes.NameAndValue[] { nv };
		assertNotNull(api.getAuthorizeUser().getParentalControl(customData));
		assertTrue(api.getUtility().getEulaText().length() > 0);

		// sign in with both credential sets, kept across launches
		OrbitManager.keepSignedIn(true, false);
		// signIn returns 0 on success, and keepSignedIn is called before it so that the tokens it
		// obtains are the ones kept.
		assertEquals(0, OrbitManager.signIn("viewer@example.com", "secret"));
		assertTrue(OrbitManager.getIsSignIn());
		assertEquals(0, api.getAuthorizeUser().getParentalControl(customData).ResponseCode);
		// Both tokens are captured here so the relaunch below can be compared against them.
		String token = DeviceSettings.AuthToken;
		String castToken = OrbitManager.CC_AuthToken;
		assertTrue(token.length() > 0 && castToken.length() > 0);

		// the next launch restores both tokens, and the server still accepts them
		OrbitManager.destory();
		// Clearing all three token fields after destory means the values checked after launch()
		// cannot be left over in memory.
		OrbitManager.CC_AuthToken = null;
		ChromeCastDeviceSettings.AuthToken = null;
		DeviceSettings.AuthToken = null;
		launch();
		assertTrue(OrbitManager.getIsSignIn());
		assertEquals("viewer@example.com", OrbitManager.getUserName());
		assertEquals(token, DeviceSettings.AuthToken);
		assertEquals(castToken, OrbitManager.CC_AuthToken);
	}

	@Test
	public void aNewInstallTakesTheTelephonyDeviceIdOverTheWifiAddress() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted before create so the shadowed TelephonyManager will give out
		// the device ID that is set on the next line.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		// Only create is called here, without start, and DestinationUniqueID is expected to be set
		// already.
		OrbitManager.create(app, app.getResources().openRawResource(com.cinemanow.R.raw.credentials));
		assertEquals("356938035643809", DeviceSettings.DestinationUniqueID);
	}

	@Test
	public void stopThenStartStartsAgain() throws Exception {
		launch();
		// After stop, started() adds a new listener and calls start again, which must report a new
		// session.
		OrbitManager.stop();
		assertNotNull(started().SessionID);
	}

	/**
	 * Returns the first matching value, or null when no entry has the key.
	 */
	private static String configValue(DataTypes.Session session, String key) {
		for (DataTypes.NameAndValue nv : session.ConfigValues) {
			if (key.equals(nv.KeyName)) {
				return nv.KeyValue;
			}
		}
		return null;
	}

	private static DataTypes.Session launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		OrbitManager.create(app, app.getResources().openRawResource(com.cinemanow.R.raw.credentials));
		return started();
	}

	private static DataTypes.Session started() throws Exception {
		// One-element arrays let the anonymous listener write its result, because it can only
		// capture final locals.
		final DataTypes.Session[] result = new DataTypes.Session[1];
		final Exception[] error = new Exception[1];
		// A count of one lets whichever callback fires first release the await.
		final CountDownLatch done = new CountDownLatch(1);
		OrbitManager.WebServiceListener listener = new OrbitManager.WebServiceListener() {
			@Override
			public void onWebServiceStart(DataTypes.Session session) {
				result[0] = session;
				done.countDown();
			}

			@Override
			public void onWebServiceError(Exception ex) {
				error[0] = ex;
				done.countDown();
			}
		};
		// The listener is added before start so a callback that fires during start is not missed.
		OrbitManager.addWebServiceListener(listener);
		OrbitManager.start();
		// await returns false after 60 seconds, which fails the test with this message.
		assertTrue("start-up did not finish", done.await(60, TimeUnit.SECONDS));
		// Removing the listener stops a later start in the same test from also reporting to this
		// spent latch.
		OrbitManager.removeWebServiceListener(listener);
		if (error[0] != null) {
			// Rethrowing the reported error makes the test fail with the service's exception
			// rather than on a null session.
			throw error[0];
		}
		return result[0];
	}
}
