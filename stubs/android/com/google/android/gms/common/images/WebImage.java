// Stand-in for the play-services WebImage (not served by any registry).
package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * Stand-in for the play-services WebImage (no registry serves it): an image at a URL, attached to
 * cast media metadata.
 */
public final class WebImage {
	private final Uri mUrl;

	public WebImage(Uri url) {
		mUrl = url;
	}

	public Uri getUrl() {
		return mUrl;
	}
}
