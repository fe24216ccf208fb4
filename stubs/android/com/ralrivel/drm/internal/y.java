// Stand-in for the DRM engine's terminate command: closes the session.
package com.ralrivel.drm.internal;

import com.ralrivel.drmapi.android.WVEvent;
import com.ralrivel.drmapi.android.WVStatus;

public class y extends Thread {

	private final u session;

	public y(u session) {
		this.session = session;
	}

	@Override
	public void run() {
		session.setInitialized(false);
		session.send(WVEvent.Terminated, WVStatus.OK, null, null);
	}
}
