// Stand-in for the cast SDK's CastDevice (not served by any registry).
package com.google.android.gms.cast;

/**
 * Stand-in for the cast SDK's CastDevice (no registry serves the SDK). The app only names it as a
 * parameter type; the device itself is android.support.v7.media.TvDevice.
 */
public final class CastDevice {
}
