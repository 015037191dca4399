package com.wellaren.mobile.util;

import android.util.Log;

public final class ErrorLogger {
	private static final String TAG = "Wellaren";

	private ErrorLogger() {
	}

	public static void log(Throwable t) {
		try {
			Log.e(TAG, t == null ? "null" : String.valueOf(t.getMessage()), t);
		} catch (Throwable ignored) {
		}
	}

	public static void log(String message) {
		try {
			Log.e(TAG, String.valueOf(message));
		} catch (Throwable ignored) {
		}
	}
}
