// Stand-in for the retired Google Reader subscription list (GET https://www.google.com/reader/api/0/subscription/list?output=json with the
// header "Authorization: GoogleLogin auth=<token>"). Each account is given with the auth token Android's AccountManager
// hands out for it (token type "reader") and its subscriptions; the answer is the JSON ManageSourceGoogleReaderLoadTask parses:
// {"subscriptions":[{"id":"feed/<url>","title":..}]}.
package com.wellaren.mobile.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleReaderSubscriptionServer extends StubHttpServer {
	private final Map<String, String> accountsByToken = new HashMap<String, String>();
	private final Map<String, List<String[]>> subscriptions = new HashMap<String, List<String[]>>();

	public synchronized void addAccount(String accountName, String authToken) {
		accountsByToken.put(authToken, accountName);
		if (!subscriptions.containsKey(accountName)) {
			subscriptions.put(accountName, new ArrayList<String[]>());
		}
	}

	// A subscription of the account: its title and feed URL
	public synchronized void addSubscription(String accountName, String title, String url) {
		if (!subscriptions.containsKey(accountName)) {
			subscriptions.put(accountName, new ArrayList<String[]>());
		}
		subscriptions.get(accountName).add(new String[] { title, url });
	}

	@Override
	protected synchronized Response handle(String method, String path, Map<String, String> query, Map<String, String> headers) {
		if (!"/reader/api/0/subscription/list".equals(path)) {
			return null;
		}
		String authorization = headers.get("authorization");
		String prefix = "GoogleLogin auth=";
		String account = authorization != null && authorization.startsWith(prefix)
				? accountsByToken.get(authorization.substring(prefix.length()).trim()) : null;
		// refused with 403: a 401 makes HttpURLConnection look the host name up for its Authenticator
		if (account == null) {
			return new Response(403, "text/plain", "Forbidden");
		}
		try {
			JSONArray list = new JSONArray();
			for (String[] subscription : subscriptions.get(account)) {
				JSONObject item = new JSONObject();
				item.put("id", "feed/" + subscription[1]);
				item.put("title", subscription[0]);
				list.put(item);
			}
			return new Response(200, "application/json", new JSONObject().put("subscriptions", list).toString());
		} catch (Exception ex) {
			return new Response(500, "text/plain", String.valueOf(ex));
		}
	}
}
