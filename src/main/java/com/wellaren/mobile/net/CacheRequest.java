/*
 * Carries the URL passed to CacheManager.fetch.
 */
package com.wellaren.mobile.net;

public final class CacheRequest {
	public String url;
}
