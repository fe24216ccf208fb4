// Stand-in for the cast SDK's ApplicationMetadata (not served by any registry).
package com.google.android.gms.cast;

/**
 * Stand-in for the cast SDK's ApplicationMetadata (no registry serves the SDK). The app only
 * receives it as a parameter of a connection callback and reads nothing from it.
 */
public final class ApplicationMetadata {
}
