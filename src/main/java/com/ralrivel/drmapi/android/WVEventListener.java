/*
 * Takes each session event with its named attributes and returns a WVStatus for it.
 */
package com.ralrivel.drmapi.android;

import java.util.HashMap;

/**
 * Receives the session's events, on the thread of the command that raised them.
 */
public interface WVEventListener {
	WVStatus onEvent(WVEvent event, HashMap<String, Object> attributes);
}
