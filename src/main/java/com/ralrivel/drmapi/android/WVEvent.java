/*
 * Names the lifecycle, license and playback outcomes a DRM session can report to its listener.
 */
package com.ralrivel.drmapi.android;

/**
 * Events the DRM session reports to its WVEventListener.
 */
public enum WVEvent {
	Initialized,
	InitializeFailed,
	Registered,
	Unregistered,
	QueryStatus,
	LicenseReceived,
	LicenseRequestFailed,
	PlayFailed,
	Stopped,
	Terminated
}
