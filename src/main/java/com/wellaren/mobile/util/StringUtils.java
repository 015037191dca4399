package com.wellaren.mobile.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtils {

	private StringUtils() {
	}

	// MD5 hex of the url: a stable, file-name-safe cache key
	public static String toCacheKey(String url) {
		if (url == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException ex) {
			ErrorLogger.log(ex);
		}
		return String.valueOf(url.hashCode());
	}

	// Percent-encodes the characters that are not legal in a URL (spaces, controls, non-ASCII),
	// keeping reserved characters and existing escapes
	public static String encode(String url) {
		if (url == null) {
			return null;
		}
		String trimmed = url.trim();
		StringBuilder sb = new StringBuilder(trimmed.length());
		for (int i = 0; i < trimmed.length(); i++) {
			char c = trimmed.charAt(i);
			if (c > 0x20 && c < 0x7f && c != '"' && c != '<' && c != '>' && c != '\\' && c != '^' && c != '`'
					&& c != '{' && c != '|' && c != '}') {
				sb.append(c);
			} else {
				int end = i + 1;
				if (Character.isHighSurrogate(c) && end < trimmed.length()) {
					end++;
				}
				for (byte b : trimmed.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
					sb.append(String.format("%%%02X", b & 0xff));
				}
				i = end - 1;
			}
		}
		return sb.toString();
	}
}
