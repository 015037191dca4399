/*
 * Result of a cache fetch; size stays -1 until it is set.
 */
package com.wellaren.mobile.net;

import java.io.InputStream;

public final class CacheEntry {
	public int statusCode;
	public InputStream body;
	public String path;
	public String mimeType;
	public long size = -1;
}
