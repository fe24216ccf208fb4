// Stand-in for the DRM engine's playback of an HTTP stream.
package com.ralrivel.drm.internal;

public class f extends l {

	public f(u session, String url) {
		super(session, url);
	}
}
