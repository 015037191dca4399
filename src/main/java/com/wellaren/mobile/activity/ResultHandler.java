/*
 * Callback for code that receives a result Intent and handles it.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;

public interface ResultHandler
{

	public abstract void handleResult(Intent intent);
}
