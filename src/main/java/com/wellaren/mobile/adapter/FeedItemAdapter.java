/*
 * Binds each FeedItem of an ArrayAdapter list to a row built from the search_entry layout. A row
 * shows the spanned description, the title and a date with relative time, then gets read-state
 * styling. The application object is cast once in the constructor and reused for formatting and
 * for viewHelper.
 */
package com.wellaren.mobile.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.TimeFormatter;
import com.wellaren.mobile.view.TextViewEx;

import java.util.List;

public final class FeedItemAdapter extends ArrayAdapter<FeedItem> {
	private Context context;
	private ApplicationContext app;

	public FeedItemAdapter(Context context, List<FeedItem> items) {
		super(context, R.layout.search_entry, items);
		this.context = context;
		// The application object must be an ApplicationContext, or the constructor throws
		// ClassCastException.
		this.app = (ApplicationContext) this.context.getApplicationContext();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;
		try {
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.search_entry, null);
			}
			// Get FeedItem Entry
			FeedItem entry = getItem(position);
			TextView titleTextView = (TextView) view.findViewById(R.id.search_entry_title);
			TextViewEx textTextView = (TextViewEx) view.findViewById(R.id.search_entry_text);
			TextView dateTextView = (TextView) view.findViewById(R.id.search_entry_date);

			// The description is rendered from spanned text. Its links are tappable through
			// LinkMovementMethod, but the view does not take focus.
			textTextView.setText(entry.getDescriptionSpanned(app, null));
			textTextView.setMovementMethod(LinkMovementMethod.getInstance());
			textTextView.setFocusable(false);

			titleTextView.setText(entry.getTitle());
			// Uses formatDate, so only the date is shown, unlike the article rows, which also show
			// the time.
			String date = TimeFormatter.formatDate(this.app, entry.getPubDate()) + " (" + TimeFormatter.formatRelativeTime(this.app, entry.getPubDate()) + ")";
			dateTextView.setText(date);

			this.app.viewHelper.applyReadState(entry.getIsRead(), titleTextView, dateTextView, null, null, null, null, textTextView,
					null);

			return view;
		} catch (Exception ex) {
			// On any exception the view is returned as far as it was bound, and it is null if
			// inflation failed.
			ErrorLogger.log(ex);
		}

		return view;
	}

}
