// Stand-in for the cast SDK's MediaInfo (not served by any registry).
package com.google.android.gms.cast;

import org.json.JSONObject;

/**
 * Stand-in for the cast SDK's MediaInfo (no registry serves the SDK): the description of the media
 * that the app hands to the TV device, built with its Builder. Only the members the app uses.
 */
public final class MediaInfo {
	public static final int STREAM_TYPE_BUFFERED = 1;

	private final String mContentId;
	private String mContentType;
	private int mStreamType;
	private MediaMetadata mMetadata;
	private JSONObject mCustomData;

	private MediaInfo(String contentId) {
		mContentId = contentId;
	}

	public String getContentId() {
		return mContentId;
	}

	public int getStreamType() {
		return mStreamType;
	}

	public MediaMetadata getMetadata() {
		return mMetadata;
	}

	public JSONObject getCustomData() {
		return mCustomData;
	}

	public static class Builder {
		private final MediaInfo mInfo;

		/**
		 * A null or empty content id is accepted here, while the cast SDK's Builder throws
		 * IllegalArgumentException for it.
		 */
		public Builder(String contentId) {
			mInfo = new MediaInfo(contentId);
		}

		public Builder setContentType(String contentType) {
			mInfo.mContentType = contentType;
			return this;
		}

		public Builder setStreamType(int streamType) {
			mInfo.mStreamType = streamType;
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			mInfo.mMetadata = metadata;
			return this;
		}

		public Builder setCustomData(JSONObject customData) {
			mInfo.mCustomData = customData;
			return this;
		}

		public MediaInfo build() {
			return mInfo;
		}
	}
}
