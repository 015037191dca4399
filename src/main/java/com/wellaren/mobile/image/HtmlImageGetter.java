/*
 * Supplies drawables for the img tags met by Html while it builds spanned text. Images come only
 * from the app's scaled and file bitmap caches; nothing is fetched here. A null source, a relative
 * source, a missing image, an image below minSize or any error gives the broken-image placeholder
 * with zero bounds. Found images are sized to twice their width, or to fit maxWidth when scaling
 * is on, never above twice.
 */
package com.wellaren.mobile.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.net.UrlResolver;
import com.wellaren.mobile.util.DensityUtils;
import com.wellaren.mobile.util.StringUtils;

import java.net.URLDecoder;

public final class HtmlImageGetter implements Html.ImageGetter {
	private ApplicationContext context;
	private int maxWidth;
	private int minSize;
	private boolean scaleImages;

	public HtmlImageGetter(ApplicationContext context, int maxWidth, int minSize, boolean scaleImages) {
		this.context = context;
		// A 24 dip margin is taken off the width. For example, 1080 px at density 3 leaves 1080 −
		// 72 = 1008 px.
		this.maxWidth = maxWidth - DensityUtils.dipToPx(this.context, 24.0F);
		this.minSize = minSize;
		this.scaleImages = scaleImages;
	}

	private Drawable getPlaceholder() {
		Drawable drawable = this.context.getResources().getDrawable(R.drawable.im_broken_image);
		// Zero bounds make the placeholder take no space in the text.
		drawable.setBounds(0, 0, 0, 0);
		return drawable;
	}

	@Override
	public Drawable getDrawable(String source) {
		Drawable bitmapDrawable = null;
		try {

			if (source == null) {
				bitmapDrawable = getPlaceholder();
			} else {
				// Accept absolute and protocol-relative URLs only
				if (source.startsWith("http://") || source.startsWith("https://")) {
					// Used as is
				} else if (source.startsWith("//")) {
					source = "http:" + source;
				} else {
					bitmapDrawable = getPlaceholder();
					return bitmapDrawable;
				}

				Bitmap bitmap = null;
				String key = StringUtils.toCacheKey(URLDecoder.decode(URLDecoder.decode(UrlResolver.encode(source))));
				// The scaled copy is preferred over the full file copy.
				if (this.context.scaledCache.contains(key)) {
					bitmap = this.context.scaledCache.get(key);
				} else if (this.context.fileCache.contains(key)) {
					bitmap = this.context.fileCache.get(key);
				} else {
					Log.w("feedreader", "Image Cache Not Found: " + source);
					bitmap = null;
				}

				if (bitmap == null) {
					bitmapDrawable = getPlaceholder();
				} else {
					bitmapDrawable = new BitmapDrawable(bitmap);
					// Both sides must reach minSize. For example, with minSize 50, an image of 40
					// × 200 is replaced by the placeholder.
					if (bitmapDrawable.getIntrinsicWidth() < this.minSize || bitmapDrawable.getIntrinsicHeight() < this.minSize) {
						bitmapDrawable = getPlaceholder();
						return bitmapDrawable;
					}

					// Images are drawn at twice their size, or fitted to the width when scaling is on, never above twice
					double scale = 2;
					// For example, with maxWidth 1008, a 400 px image gives 2.52, capped to 2, so
					// 800 px; a 1500 px image gives 0.672, so about 1008 px.
					if (this.scaleImages)
						scale = (double) this.maxWidth / bitmapDrawable.getIntrinsicWidth();
					if (scale > 2)
						scale = 2;

					// set the image bounds to respect the factor
					bitmapDrawable.setBounds(0, 0, (int) (bitmapDrawable.getIntrinsicWidth() * scale),
							(int) (bitmapDrawable.getIntrinsicHeight() * scale));

				}
			}
		} catch (Exception e) {
			// If even the placeholder cannot be loaded, null is returned.
			try {
				bitmapDrawable = getPlaceholder();
			} catch (Exception ex) {
				bitmapDrawable = null;
			}
		}
		return bitmapDrawable;
	}
}
