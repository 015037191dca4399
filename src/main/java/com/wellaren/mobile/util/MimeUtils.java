/*
 * Tells an image MIME type by its "image/" prefix, ignoring case and surrounding spaces; null is
 * not an image.
 */
package com.wellaren.mobile.util;

import java.util.Locale;

public final class MimeUtils {

	private MimeUtils() {
	}

	public static boolean isImage(String mimeType) {
		return mimeType != null && mimeType.trim().toLowerCase(Locale.US).startsWith("image/");
	}
}
