/*
 * Sorts the device's active connection into a NetworkState through the platform
 * ConnectivityManager. No active network, or one that is not connected, is Offline. Wi-Fi and
 * Ethernet both count as Wifi, and any other connected type is Mobile.
 */
package com.wellaren.mobile.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.util.ErrorLogger;

public class NetworkManager {

	private final ApplicationContext appContext;

	public NetworkManager(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	public NetworkState getNetworkState() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info == null || !info.isConnected())
				return NetworkState.Offline;
			if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET)
				return NetworkState.Wifi;
			return NetworkState.Mobile;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return NetworkState.Offline;
		}
	}
}
