/*
 * One queued image load: the target view, the URL to fetch, and the cache key that is checked
 * against the loader's viewUrls.
 */
package com.wellaren.mobile.image;

import android.widget.ImageView;

import com.wellaren.mobile.util.StringUtils;

final class ImageRequest {
	final ImageLoader loader;
	public String url;
	public ImageView view;
	public Integer resourceId;
	public String key;

	public ImageRequest(ImageLoader loader, String url, ImageView view) {
		this.loader = loader;
		this.key = StringUtils.toCacheKey(url);
		this.url = url;
		this.view = view;
		this.resourceId = null;
	}
}
