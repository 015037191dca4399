package com.wellaren.mobile.net;

import com.wellaren.mobile.util.StringUtils;

// Percent-encodes what is not legal in a URL (see StringUtils.encode)
public final class UrlResolver {

	private UrlResolver() {
	}

	public static String encode(String url) {
		return StringUtils.encode(url);
	}
}
