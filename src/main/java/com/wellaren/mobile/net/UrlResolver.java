package com.wellaren.mobile.net;

import java.io.UnsupportedEncodingException;

public final class UrlResolver {

	private static final String KEPT = "-_.~!*'();:@&=+$,/?#[]%";

	private UrlResolver() {
	}

	// Percent-encodes the characters that may not stand in a URL (spaces, non-ASCII), keeping reserved ones and existing escapes
	public static String encode(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || KEPT.indexOf(c) >= 0) {
				sb.append(c);
			} else {
				int end = i + 1;
				if (Character.isHighSurrogate(c) && end < url.length()) {
					end++;
				}
				try {
					for (byte b : url.substring(i, end).getBytes("UTF-8")) {
						sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
								.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
					}
				} catch (UnsupportedEncodingException e) {
					sb.append(c);
				}
				i = end - 1;
			}
		}
		return sb.toString();
	}
}
