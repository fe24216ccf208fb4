// Stand-in for the DRM engine's licence query. As the licence server's stand-in never grants a
// licence, the query reports that the asset has none.
package com.ralrivel.drm.internal;

import com.ralrivel.drmapi.android.WVEvent;
import com.ralrivel.drmapi.android.WVStatus;

public class p extends Thread {

	private final u session;
	private final String assetPath;

	public p(u session, String assetPath) {
		this.session = session;
		this.assetPath = assetPath;
	}

	@Override
	public void run() {
		String error = session.assets().contains(assetPath) ? "No license" : "Asset not registered";
		session.send(WVEvent.QueryStatus, WVStatus.NotLicensed, assetPath, error);
	}
}
