// Stand-in for the retired Google Reader feed finder (GET /reader/api/0/feed-finder?q=...&output=json&num=..&start=..).
// It searches the titles and descriptions of the feeds it is given and answers in the JSON that SourceSearchTask parses:
// {"items":[{"title":..,"feed":[{"href":feedUrl}],"content":{"content":description}}]}.
package com.wellaren.mobile.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GoogleReaderFeedFinderServer extends StubHttpServer {
	private final List<String[]> feeds = new ArrayList<String[]>();

	// A feed the finder knows: its title, feed URL and description
	public synchronized void addFeed(String title, String url, String description) {
		feeds.add(new String[] { title, url, description });
	}

	@Override
	protected synchronized Response handle(String method, String path, Map<String, String> query, Map<String, String> headers) {
		if (!"/reader/api/0/feed-finder".equals(path)) {
			return null;
		}
		try {
			String q = query.containsKey("q") ? query.get("q") : "";
			int num = query.containsKey("num") ? Integer.parseInt(query.get("num")) : 10;
			int start = query.containsKey("start") ? Integer.parseInt(query.get("start")) : 0;
			String[] terms = q.toLowerCase(Locale.US).trim().split("\\s+");
			JSONArray items = new JSONArray();
			int matched = 0;
			for (String[] feed : feeds) {
				String text = (feed[0] + " " + (feed[2] == null ? "" : feed[2])).toLowerCase(Locale.US);
				boolean match = q.trim().length() > 0;
				for (String term : terms) {
					match = match && text.contains(term);
				}
				if (!match || matched++ < start || items.length() >= num) {
					continue;
				}
				JSONObject item = new JSONObject();
				item.put("title", feed[0]);
				item.put("feed", new JSONArray().put(new JSONObject().put("href", feed[1])));
				item.put("content", new JSONObject().put("content", feed[2] == null ? "" : feed[2]));
				items.put(item);
			}
			return new Response(200, "application/json", new JSONObject().put("items", items).toString());
		} catch (Exception ex) {
			return new Response(400, "text/plain", String.valueOf(ex));
		}
	}
}
