/*
 * Returns the account tapped in the GoogleAccountActivity list to the starting activity. The
 * ListEntry at the tapped position supplies its account, which is put in the result intent under
 * the key ACCOUNT. The result is set to RESULT_OK and the activity finishes.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.wellaren.mobile.account.ListEntry;

final class GoogleAccountItemClickListener implements android.widget.AdapterView.OnItemClickListener
{

	final GoogleAccountActivity activity;

	GoogleAccountItemClickListener(GoogleAccountActivity googleaccountactivity)
	{
		super();
		activity = googleaccountactivity;
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i, long l)
	{
		// The adapter position i indexes the list entries directly; the row id l is not used.
		ListEntry listentry = (ListEntry)activity.adapter.getItem(i);
		Intent intent = new Intent();
		intent.putExtra("ACCOUNT", listentry.account);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
