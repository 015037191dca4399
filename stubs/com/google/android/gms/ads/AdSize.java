// Stand-in for the Google Mobile Ads SDK (AdMob), which can't be had here: the banner sizes the app asks for.
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Unlike the SDK, where BANNER is 320x50 and FULL_BANNER is 468x60, these sizes carry no width
	 * or height.
	 */
	public static final AdSize BANNER = new AdSize();
	public static final AdSize FULL_BANNER = new AdSize();

	private AdSize() {
	}
}
