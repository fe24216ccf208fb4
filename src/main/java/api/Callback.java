/*
 * Gives every response method an empty body, so a caller subclasses it and overrides only the
 * operations it waits for; the other responses are ignored.
 */
package api;

/**
 * Base class of the callbacks given to ApiAsync. A response is delivered to the method named "on"
 * plus the operation name, with the result (null on error) and the exception (null on success).
 */
public class Callback {

	public void onVerifyAuthToken(boolean response, Exception exception) {
	}

	public void onGetBonusAssetLocation(DataTypes.GetStreamingAssetLocationResponse response, Exception exception) {
	}

	public void onPollForDownloads(DataTypes.ContentItemCollection response, Exception exception) {
	}

	public void onQueueDownload(DataTypes.AssignPassToDownloadDestinationResponse response, Exception exception) {
	}
}
