/*
 * Checks every subscription in ManageSourceGoogleReaderActivity at once. Only the ones not yet
 * checked are sent to setSubscribed, so existing subscriptions are not written again. A null list
 * does nothing, and the adapter is refreshed afterwards so the check boxes show the new state.
 */
package com.wellaren.mobile.activity;

import android.view.View;

import com.wellaren.mobile.model.ChoiceItem;
import com.wellaren.mobile.util.ErrorLogger;

final class ManageSourceGoogleReaderSelectAllClickListener implements View.OnClickListener {
	final ManageSourceGoogleReaderActivity activity;

	ManageSourceGoogleReaderSelectAllClickListener(ManageSourceGoogleReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			if (activity.subscriptions == null) {
				return;
			}
			for (ChoiceItem item : activity.subscriptions) {
				if (!item.checked) {
					item.checked = true;
					activity.appContext.dataManager.setSubscribed(item.url, item.title, true);
				}
			}
			if (activity.googleReaderAdapter != null) {
				activity.googleReaderAdapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
