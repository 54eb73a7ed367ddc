package com.weltano.client.android.weltano.common;

/**
 * Messages passed here are never output. Use android.util.Log when output is needed.
 */
public class Logger {

	public static void log(String tag, String message) {
		// Intentionally does nothing
	}
}
