// Stand-in for the DRM engine's initialise / credentials command: a() applies the settings;
// run() initialises the session and reports Initialized or InitializeFailed.
package com.ralrivel.drm.internal;

import com.ralrivel.drmapi.android.WVEvent;
import com.ralrivel.drmapi.android.WVStatus;

import java.util.HashMap;

public class j extends Thread {

	private final u session;
	private final HashMap<String, Object> params;

	public j(u session, HashMap<String, Object> params) {
		this.session = session;
		this.params = params;
	}

	public void a() throws aa {
		session.applySettings(params);
	}

	@Override
	public void run() {
		try {
			a();
		} catch (aa e) {
			session.send(WVEvent.InitializeFailed, e.a(), null, e.getMessage());
			return;
		}
		session.setInitialized(true);
		session.send(WVEvent.Initialized, WVStatus.OK, null, null);
	}
}
