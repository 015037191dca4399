/*
 * The three connection classes getNetworkState reports; Wifi also covers Ethernet.
 */
package com.wellaren.mobile.manager;

public enum NetworkState {
	Offline, Wifi, Mobile
}
