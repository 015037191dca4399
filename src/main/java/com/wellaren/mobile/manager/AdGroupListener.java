/*
 * Handles ad loading events for one container. A loaded ad makes the container visible. A failed
 * load hides the container and tears down the ad view that is shared through SettingsManager.
 */
package com.wellaren.mobile.manager;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

// Shows the ad container when an ad has loaded, keeps it hidden when loading fails
public class AdGroupListener extends AdListener {

	private final SettingsManager settingsManager;
	private final ViewGroup adLayout;

	public AdGroupListener(SettingsManager settingsManager, ViewGroup adLayout) {
		this.settingsManager = settingsManager;
		this.adLayout = adLayout;
	}

	@Override
	public void onAdLoaded() {
		adLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		adLayout.setVisibility(View.GONE);
		// Destroying and clearing the shared adView makes a later load start from a new view. The
		// null check lets repeated failures pass without error.
		if (settingsManager.adView != null) {
			adLayout.removeView(settingsManager.adView);
			settingsManager.adView.destroy();
			settingsManager.adView = null;
		}
	}
}
