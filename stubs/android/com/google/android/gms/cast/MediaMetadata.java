// Stand-in for the cast SDK's MediaMetadata (not served by any registry).
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the cast SDK's MediaMetadata (no registry serves the SDK): the title, subtitle,
 * studio and images shown for a media item. Only the members the app uses.
 */
public class MediaMetadata {
	public static final int MEDIA_TYPE_MOVIE = 1;
	public static final String KEY_TITLE = "title";
	public static final String KEY_SUBTITLE = "subtitle";
	public static final String KEY_STUDIO = "studio";

	private final int mMediaType;
	private final HashMap<String, String> mValues = new HashMap<String, String>();
	private final ArrayList<WebImage> mImages = new ArrayList<WebImage>();

	public MediaMetadata(int mediaType) {
		mMediaType = mediaType;
	}

	/**
	 * Any key takes any string here; the cast SDK throws IllegalArgumentException when one of its
	 * keys gets a value of the wrong type.
	 */
	public void putString(String key, String value) {
		mValues.put(key, value);
	}

	public String getString(String key) {
		return mValues.get(key);
	}

	public void addImage(WebImage image) {
		mImages.add(image);
	}

	public List<WebImage> getImages() {
		return mImages;
	}
}
