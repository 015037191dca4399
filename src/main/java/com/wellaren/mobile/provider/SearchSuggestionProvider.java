package com.wellaren.mobile.provider;

import android.content.SearchRecentSuggestionsProvider;

// Recent search queries, offered as suggestions in the search box
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public static final String AUTHORITY = "com.wellaren.mobile.suggestion.provider";

	public SearchSuggestionProvider() {
		setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
	}
}
