// Stand-in for the DRM engine's playback: content plays only under a licence, and the licence
// server's stand-in never grants one, so opening the content always fails.
package com.ralrivel.drm.internal;

import com.ralrivel.drmapi.android.WVEvent;
import com.ralrivel.drmapi.android.WVStatus;

public class l {

	protected final u session;
	protected final String assetPath;
	private boolean stopped;

	l(u session, String assetPath) {
		this.session = session;
		this.assetPath = assetPath;
	}

	public String c() throws aa {
		throw new aa(WVStatus.NotLicensed, "No license for " + assetPath);
	}

	public synchronized void a(WVStatus status, String reason) {
		if (stopped)
			return;
		stopped = true;
		session.send(WVEvent.Stopped, status, assetPath, reason);
	}

	public boolean f() {
		return false;
	}
}
