package com.wellaren.mobile.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtils {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private StringUtils() {
	}

	// MD5 hex of the url: a stable, file-name-safe cache key
	public static String toCacheKey(String url) {
		if (url == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(url.getBytes("UTF-8"));
			char[] chars = new char[hash.length * 2];
			for (int i = 0; i < hash.length; i++) {
				chars[i * 2] = HEX[(hash[i] >> 4) & 0x0f];
				chars[i * 2 + 1] = HEX[hash[i] & 0x0f];
			}
			return new String(chars);
		} catch (NoSuchAlgorithmException ex) {
			ErrorLogger.log(ex);
		} catch (UnsupportedEncodingException ex) {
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
		try {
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
					for (byte b : trimmed.substring(i, end).getBytes("UTF-8")) {
						sb.append('%').append(Character.toUpperCase(HEX[(b >> 4) & 0x0f])).append(Character.toUpperCase(HEX[b & 0x0f]));
					}
					i = end - 1;
				}
			}
		} catch (UnsupportedEncodingException ex) {
			ErrorLogger.log(ex);
			return trimmed;
		}
		return sb.toString();
	}
}
