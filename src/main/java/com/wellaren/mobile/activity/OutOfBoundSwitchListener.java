package com.wellaren.mobile.activity;

import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.view.viewflow.ViewFlow;

// A swipe past the first or the last article stays there and says so, like Previous/Next at the ends
final class OutOfBoundSwitchListener implements ViewFlow.ViewOutOfBoundListener {
	final FeedItemDetailActivity activity;
	final OutOfBoundsToastListener toastListener;

	OutOfBoundSwitchListener(FeedItemDetailActivity activity) {
		this.activity = activity;
		this.toastListener = new OutOfBoundsToastListener(activity);
	}

	@Override
	public void onOutOfBound() {
		try {
			toastListener.onOutOfBound(activity.currentIndex <= 0 ? -1 : 1);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
