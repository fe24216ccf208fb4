// Stand-in for the DRM engine's licence request. It stands in for the licence server too, and
// that server always refuses.
package com.ralrivel.drm.internal;

import com.ralrivel.drmapi.android.WVEvent;
import com.ralrivel.drmapi.android.WVStatus;

public class s extends Thread {

	private final u session;
	private final String assetPath;

	public s(u session, String assetPath) {
		this.session = session;
		this.assetPath = assetPath;
	}

	@Override
	public void run() {
		session.send(WVEvent.LicenseRequestFailed, WVStatus.NotLicensed, assetPath, "License request refused");
	}
}
