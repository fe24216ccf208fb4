/*
 * Later calls return the first instance and ignore their own kits.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash reporter's start-up entry point (no registry serves it). It only keeps
 * the kits it is started with; nothing is reported anywhere.
 */
public class Fabric {

	private static Fabric singleton;

	private final Context context;
	private final Object[] kits;

	private Fabric(Context context, Object[] kits) {
		this.context = context.getApplicationContext();
		this.kits = kits;
	}

	public static Fabric with(Context context, Object... kits) {
		if (singleton == null) {
			singleton = new Fabric(context, kits);
		}
		return singleton;
	}
}
