/*
 * Names the two places where cached files can be stored.
 */
package com.wellaren.mobile.manager;

public enum CacheLocation {
	LocalCache, SDCardCache
}
