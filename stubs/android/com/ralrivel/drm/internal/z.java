// Stand-in for the DRM engine's unregister command: removes the asset, and any licence it holds,
// from the asset database.
package com.ralrivel.drm.internal;

import com.ralrivel.drmapi.android.WVEvent;
import com.ralrivel.drmapi.android.WVStatus;

public class z extends Thread {

	private final u session;
	private final String assetPath;

	public z(u session, String assetPath) {
		this.session = session;
		this.assetPath = assetPath;
	}

	@Override
	public void run() {
		session.updateAsset(assetPath, false);
		session.send(WVEvent.Unregistered, WVStatus.OK, assetPath, null);
	}
}
