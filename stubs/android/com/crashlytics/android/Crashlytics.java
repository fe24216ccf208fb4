package com.crashlytics.android;

/**
 * Stand-in for the crash reporter's kit (no registry serves it). The app only creates it and
 * hands it to io.fabric.sdk.android.Fabric.with.
 */
public class Crashlytics {
}
