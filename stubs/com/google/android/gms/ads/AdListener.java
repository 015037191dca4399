// Stand-in for the Google Mobile Ads SDK (AdMob), which can't be had here: the ad event callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
