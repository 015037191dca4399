/*
 * Hands each received broadcast intent to the ResultHandler given at construction, and logs any
 * exception it throws instead of letting it escape onReceive.
 */
package com.wellaren.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellaren.mobile.activity.ResultHandler;
import com.wellaren.mobile.util.ErrorLogger;

public final class FeedItemReceiver extends BroadcastReceiver {
	private final ResultHandler handler;

	public FeedItemReceiver(ResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			handler.handleResult(intent);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
