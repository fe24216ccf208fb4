/*
 * Before the real onCreate runs, the test application sets static fields of several classes back
 * to null, so each one is rebuilt as on a fresh start. It also builds MediaManagerService and
 * registers its binder with Robolectric's shadow, so the bind the app makes during start-up gets
 * that binder.
 */
package application;

import android.content.ComponentName;
import android.content.Intent;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import db.LibraryCacheNew;
import db.LibraryService;
import db.MyDbHelper;
import services.MediaManagerService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the host runs it (robolectric.properties names it): a device creates a bound service and
 * hands its binder to the caller; Robolectric does not, so this creates MediaManagerService and
 * registers its binder before the app binds to it. A device also starts each launch in a new process:
 * the test JVM keeps the singletons of the test before (Picasso's, the library cache's), so they are
 * cleared here.
 */
public class TestCinemaNowApp extends CinemaNowApp {

	@Override
	public void onCreate() {
		// Picasso's lock keeps a leftover thread of the test before from recreating the singleton
		// until the app has set its own.
		synchronized (Picasso.class) {
			clear(LibraryCacheNew.class, "mydb");
			clear(LibraryCacheNew.class, "mLibraryCacheNew");
			clear(LibraryService.class, "mLibraryService");
			clear(MyDbHelper.class, "openHelper");
			Intent intent = new Intent(this, MediaManagerService.class);
			MediaManagerService service = Robolectric.buildService(MediaManagerService.class, intent).create().get();
			// Registered before super.onCreate because the app binds to this service while it
			// starts.
			shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MediaManagerService.class), service.onBind(intent));
			clear(Picasso.class, "singleton");
			// a parental change of the test before is no news to a new process
			rnow.BaseMovieAndTvFragment.IS_CHANGED_PARENTCONTROL = false;
			// Called last, after every static is reset and the binder is in place.
			super.onCreate();
		}
	}

	/**
	 * Sets a static field to null by reflection. A missing or renamed field fails the test at once
	 * with IllegalStateException instead of leaving stale state.
	 */
	private static void clear(Class<?> owner, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
