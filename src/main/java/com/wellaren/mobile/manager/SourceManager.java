/*
 * Builds the add-source menu as label and type lists in the order the constructor adds them, and
 * assembles the list of sources for the manage screen. getSources puts the configured sources
 * first, each marked starred when a subscribed feed has the same link, then adds a starred entry
 * for every subscribed feed whose link no configured source uses, tagged with its category's name.
 */
package com.wellaren.mobile.manager;

import android.content.Context;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.model.SourceItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The ways to add a source, and the sources of the manage screen: the configured ones and the subscribed feeds
public class SourceManager {

	/**
	 * Type keys handed back by getTypeAt for the chosen menu entry.
	 */
	public static final String URL_TYPE = "URL";
	public static final String OPML_TYPE = "OPML";
	public static final String SEARCH_TYPE = "SEARCH";
	public static final String GOOGLE_READER_TYPE = "GOOGLE_READER";

	private final ApplicationContext appContext;
	/**
	 * Parallel lists: the label at each position of choices belongs to the type at the same
	 * position of types.
	 */
	private final List<String> choices = new ArrayList<String>();
	private final List<String> types = new ArrayList<String>();

	public SourceManager(Context context) {
		appContext = (ApplicationContext) context.getApplicationContext();
		addChoice(R.string.source_choice_url, URL_TYPE);
		addChoice(R.string.source_choice_opml, OPML_TYPE);
		addChoice(R.string.source_choice_search, SEARCH_TYPE);
		addChoice(R.string.source_choice_google_reader, GOOGLE_READER_TYPE);
	}

	private void addChoice(int labelId, String type) {
		choices.add(appContext.getString(labelId));
		types.add(type);
	}

	public List<String> getChoices() {
		return choices;
	}

	public String getTypeAt(int index) {
		// An index outside the list yields null instead of throwing.
		if (index < 0 || index >= types.size()) {
			return null;
		}
		return types.get(index);
	}

	// The configured sources (checked when subscribed) followed by the other subscribed feeds
	public List<SourceItem> getSources() {
		List<Feed> feeds = appContext.dataManager.getFeeds();
		// Maps category id to name; a feed whose category is missing gets a null tag.
		Map<Long, String> categoryNames = new HashMap<Long, String>();
		for (Category category : appContext.dataManager.getCategories()) {
			categoryNames.put(category.getCategoryId(), category.getName());
		}

		List<SourceItem> sources = new ArrayList<SourceItem>();
		for (SourceItem source : getConfigSources()) {
			source.starred = findFeed(feeds, source.url) != null;
			sources.add(source);
		}
		for (Feed feed : feeds) {
			if (findSource(sources, feed.getLink()) == null) {
				SourceItem source = new SourceItem();
				// The display name falls back to the link when the title is null or empty.
				source.name = feed.getTitle() != null && feed.getTitle().length() > 0 ? feed.getTitle() : feed.getLink();
				source.title = feed.getTitle();
				source.url = feed.getLink();
				source.tag = categoryNames.get(Long.valueOf(feed.getCategoryId()));
				source.starred = true;
				sources.add(source);
			}
		}
		return sources;
	}

	private static Feed findFeed(List<Feed> feeds, String link) {
		for (Feed feed : feeds) {
			if (feed.getLink() != null && feed.getLink().equals(link)) {
				return feed;
			}
		}
		return null;
	}

	private static SourceItem findSource(List<SourceItem> sources, String url) {
		for (SourceItem source : sources) {
			// Exact string match; the first entry with that url is returned.
			if (source.url.equals(url)) {
				return source;
			}
		}
		return null;
	}

	// The sources of this build's configuration, empty when it configures none
	public List<SourceItem> getConfigSources() {
		List<SourceItem> sources = new ArrayList<SourceItem>();
		JSONArray array = appContext.config.sources;
		// A null array yields an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			// Entries that are not objects, or that have an empty or absent url, are skipped.
			String url = json == null ? "" : json.optString("url", "");
			if (url.length() > 0) {
				SourceItem source = new SourceItem();
				source.url = url;
				// The name defaults to the url, the title repeats the name, and the tag is null
				// when absent.
				source.name = json.optString("name", url);
				source.title = source.name;
				source.tag = json.optString("tag", null);
				sources.add(source);
			}
		}
		return sources;
	}

}
