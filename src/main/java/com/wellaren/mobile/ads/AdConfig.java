/*
 * Plain ad settings: an on/off switch and two ad unit ids.
 */
package com.wellaren.mobile.ads;

public class AdConfig {

	public boolean enabled;
	public String bannerAdUnitId;
	public String fullBannerAdUnitId;
}
