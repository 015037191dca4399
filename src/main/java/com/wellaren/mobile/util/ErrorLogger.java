/*
 * Writes errors to the Android log at error level under one tag; a throwable logs its message, or
 * "null" when it has none, with its stack trace.
 */
package com.wellaren.mobile.util;

import android.util.Log;

public final class ErrorLogger {
	private static final String TAG = "Wellaren";

	private ErrorLogger() {
	}

	public static void log(Throwable t) {
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}

	public static void log(String message) {
		Log.e(TAG, message);
	}
}
