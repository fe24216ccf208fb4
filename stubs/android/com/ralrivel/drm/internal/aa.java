// Stand-in for the DRM engine's exception: a failed command with its status.
package com.ralrivel.drm.internal;

import com.ralrivel.drmapi.android.WVStatus;

public class aa extends Exception {

	private final WVStatus status;

	public aa(WVStatus status, String message) {
		super(message);
		this.status = status;
	}

	public WVStatus a() {
		return status;
	}
}
