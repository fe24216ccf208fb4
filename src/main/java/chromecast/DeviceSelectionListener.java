package chromecast;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

/**
 * A listener interface that is used to communicate with the list of devices
 * that are detected in the network.
 */
public interface DeviceSelectionListener {
    /**
     * called to notify you when a new {@link MediaRouter.RouteInfo} (which represents a
     * device) is added
     */
    public void onCastDeviceDetected(MediaRouter.RouteInfo info);

    /**
     * called to notify you that a user has selected a device from the list.
     */
    public void onDeviceSelected(CastDevice device);
}
