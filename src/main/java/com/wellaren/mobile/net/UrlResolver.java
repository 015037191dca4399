package com.wellaren.mobile.net;

import com.wellaren.mobile.util.StringUtils;

// The URL encoding of StringUtils under the name the image code uses
public final class UrlResolver {

	private UrlResolver() {
	}

	public static String encode(String url) {
		return StringUtils.encode(url);
	}
}
