/*
 * Plain enum of five status constants with no fields or behaviour.
 */
package com.ralrivel.drmapi.android;

/**
 * Result of a WVPlayback call, and the value of "WVStatusKey" in event data.
 */
public enum WVStatus {
	OK,
	NotInitialized,
	AlreadyInitialized,
	NotPlaying,
	NotLicensed
}
