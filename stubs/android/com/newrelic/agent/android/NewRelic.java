/*
 * start only raises a static flag shared by every instance, while the library's agent starts
 * instrumenting the app.
 */
package com.newrelic.agent.android;

import android.app.Application;

/**
 * Stand-in for the performance monitoring agent (no registry serves it). It keeps the token and
 * whether it was started; it measures and sends nothing.
 */
public class NewRelic {

	private static boolean started = false;

	private final String token;

	private NewRelic(String token) {
		this.token = token;
	}

	public static NewRelic withApplicationToken(String token) {
		return new NewRelic(token);
	}

	public void start(Application application) {
		started = true;
	}
}
