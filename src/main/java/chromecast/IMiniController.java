package chromecast;

import android.net.Uri;

/**
 * Interface of a mini controller that shows and controls the current cast media.
 */
public interface IMiniController {
    /**
     * The two setIcon overloads take the same icon either as a parsed Uri or as text.
     */
    void setIcon(Uri uri);

    void setIcon(String uri);

    void setTitle(String title);

    void setPlaybackStatus(int state, int idleReason);

    void setVisibility(int visibility);

    void setOnMiniControllerChangedListener(
            MiniController.OnMiniControllerChangedListener listener);

    void setStreamType(int streamType);

}
