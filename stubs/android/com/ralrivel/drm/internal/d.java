// Stand-in for the DRM engine's playback of a local file.
package com.ralrivel.drm.internal;

public class d extends l {

	public d(u session, String path, long offset) {
		super(session, path);
	}
}
