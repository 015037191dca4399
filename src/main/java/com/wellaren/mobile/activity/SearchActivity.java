/*
 * Search results view: takes the query from an ACTION_SEARCH intent and saves it to recent
 * suggestions before the inherited setup runs, then records a page view.
 */
package com.wellaren.mobile.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import com.wellaren.mobile.base.ui.GestureItemActivity;
import com.wellaren.mobile.context.FeedListType;

public class SearchActivity extends GestureItemActivity {

    @Override
    protected void onCreate(Bundle b) {
        listType = FeedListType.Search;

        Intent intent = getIntent();
        // Only ACTION_SEARCH intents carry a query; for any other action, searchQuery is left as
        // it is.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
            // The authority is the package name plus ".suggestion.provider", the same one
            // SettingsActivity uses when it clears search history.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, getPackageName() + ".suggestion.provider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
            suggestions.saveRecentQuery(searchQuery, null);
        }

        // searchQuery and listType are set before this call, so both are in place when the
        // inherited onCreate runs.
        super.onCreate(b);

        appContext.analyticsManager.trackPageView("FeedArticleListSearch");
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
