// Stand-in for the media-router library's MediaRouter (not served by any registry).
package android.support.v7.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the media-router library's MediaRouter (no registry serves that library). Its
 * routes are the TV devices on the network: a TvDevice stand-in appears with addDevice and goes
 * with removeDevice. Selecting or unselecting a route tells the callbacks.
 */
public final class MediaRouter {
	private static MediaRouter sInstance;

	private final ArrayList<RouteInfo> mRoutes = new ArrayList<RouteInfo>();
	private final ArrayList<Callback> mCallbacks = new ArrayList<Callback>();
	private RouteInfo mSelectedRoute;

	private MediaRouter() {
	}

	/**
	 * Ignores the context and, unlike the library, does not demand the main thread.
	 */
	public static synchronized MediaRouter getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MediaRouter();
		}
		return sInstance;
	}

	public synchronized List<RouteInfo> getRoutes() {
		return new ArrayList<RouteInfo>(mRoutes);
	}

	/**
	 * Null when nothing is selected, while the library always reports a route, the default one
	 * when no other is chosen.
	 */
	public synchronized RouteInfo getSelectedRoute() {
		return mSelectedRoute;
	}

	/**
	 * Takes no route selector; callbacks run on the calling thread, not on the library's main
	 * thread.
	 */
	public synchronized void addCallback(Callback callback) {
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	public synchronized void removeCallback(Callback callback) {
		mCallbacks.remove(callback);
	}

	public RouteInfo addDevice(TvDevice device) {
		RouteInfo route = new RouteInfo(device);
		synchronized (this) {
			mRoutes.add(route);
		}
		for (Callback callback : callbacks()) {
			callback.onRouteAdded(this, route);
		}
		return route;
	}

	public void removeDevice(TvDevice device) {
		RouteInfo removed = null;
		synchronized (this) {
			for (RouteInfo route : mRoutes) {
				if (route.mDevice == device) {
					removed = route;
				}
			}
			if (removed == null) {
				return;
			}
			mRoutes.remove(removed);
		}
		if (removed == mSelectedRoute) {
			unselect();
		}
		for (Callback callback : callbacks()) {
			callback.onRouteRemoved(this, removed);
		}
	}

	public void selectRoute(RouteInfo route) {
		if (mSelectedRoute == route) {
			return;
		}
		unselect();
		mSelectedRoute = route;
		for (Callback callback : callbacks()) {
			callback.onRouteSelected(this, route);
		}
	}

	public void unselect() {
		RouteInfo route = mSelectedRoute;
		if (route == null) {
			return;
		}
		mSelectedRoute = null;
		for (Callback callback : callbacks()) {
			callback.onRouteUnselected(this, route);
		}
	}

	private synchronized List<Callback> callbacks() {
		return new ArrayList<Callback>(mCallbacks);
	}

	public static final class RouteInfo {
		private final TvDevice mDevice;

		RouteInfo(TvDevice device) {
			mDevice = device;
		}

		public String getName() {
			return mDevice.getName();
		}

		public TvDevice getDevice() {
			return mDevice;
		}
	}

	public static abstract class Callback {
		public void onRouteAdded(MediaRouter router, RouteInfo route) {
		}

		public void onRouteRemoved(MediaRouter router, RouteInfo route) {
		}

		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}
	}
}
