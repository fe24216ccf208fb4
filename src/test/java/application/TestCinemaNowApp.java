package application;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;

import services.MediaManagerService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the host runs it (robolectric.properties names it): a device creates a bound service and
 * hands its binder to the caller; Robolectric does not, so this creates MediaManagerService and
 * registers its binder before the app binds to it.
 */
public class TestCinemaNowApp extends CinemaNowApp {

	@Override
	public void onCreate() {
		Intent intent = new Intent(this, MediaManagerService.class);
		MediaManagerService service = Robolectric.buildService(MediaManagerService.class, intent).create().get();
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MediaManagerService.class), service.onBind(intent));
		super.onCreate();
	}
}
