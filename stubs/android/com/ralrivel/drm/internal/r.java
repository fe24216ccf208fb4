// Stand-in for the DRM engine's register command: adds the asset to the asset database.
package com.ralrivel.drm.internal;

import com.ralrivel.drmapi.android.WVEvent;
import com.ralrivel.drmapi.android.WVStatus;

public class r extends Thread {

	private final u session;
	private final String assetPath;

	public r(u session, String assetPath) {
		this.session = session;
		this.assetPath = assetPath;
	}

	@Override
	public void run() {
		session.updateAsset(assetPath, true);
		session.send(WVEvent.Registered, WVStatus.OK, assetPath, null);
	}
}
