package chromecast;

import android.graphics.Bitmap;

/*
 * An interface for the controller that is used to control the video playback on a cast device
 */
public interface IVideoCastController {
    void closeActivity();

    void setStreamType(int streamType);

    void setLine1(String line1);

    void setLine2(String line2);

    void setPlaybackStatus(int state);

    void updateSeekbar(int position, int duration);

    void showLoading(boolean visible);

    void setImage(Bitmap bitmap);

    void updateControllersStatus(boolean enabled);

    /**
     * This is separate from setStreamType, so live-stream control changes follow a single boolean
     * flag.
     */
    void adjustControllersForLiveStream(boolean isLive);
}
