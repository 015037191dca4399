/*
 * Loads images into ImageViews off the UI thread. display() records the newest cache key for each
 * view in viewUrls and drops that view's older queued requests. It then clears the view, pushes a
 * request onto the stack and wakes the LoaderThread, starting it on first use. The thread calls
 * decodeBitmap, which looks in the memory cache, then the file cache, then the network. Results
 * come back through the handler as ImageSetTask, so views are only touched on the handler's
 * thread.
 */
package com.wellaren.mobile.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.net.CacheEntry;
import com.wellaren.mobile.net.CacheRequest;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.manager.BitmapCache;
import com.wellaren.mobile.manager.CacheManager;
import com.wellaren.mobile.util.DensityUtils;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.MimeUtils;
import com.wellaren.mobile.util.StringUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public final class ImageLoader {

	/**
	 * Weak keys let discarded views be collected. The synchronized wrapper is shared by the UI
	 * thread, the loader thread and ImageSetTask.
	 */
	Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	ApplicationContext context;
	RequestQueue queue = new RequestQueue(this);
	/**
	 * A Handler built with no arguments binds to the constructing thread's Looper, so the loader
	 * must be created on a thread that has one.
	 */
	Handler handler;
	public LoaderThread thread = new LoaderThread(this);
	int minSize;

	public ImageLoader(ApplicationContext context) {
		this.context = context;
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		handler = new Handler();
		// The minimum size is read once; later preference changes do not reach an existing loader.
		minSize = this.context.preferences.getMinImageSize();
	}

	/**
	 * After clearing, in-flight requests and posted tasks find no key for their view and are
	 * skipped.
	 */
	public final void clear() {
		if (viewUrls != null) {
			viewUrls.clear();
		}
	}

	public final void display(String link, ImageView view) {
		String url = StringUtils.toCacheKey(link);
		// Drop pending requests for this view
		try {
			synchronized (queue.requests) {
				Iterator<ImageRequest> iterator = queue.requests.iterator();
				while (iterator.hasNext()) {
					// Views are compared by identity, so only requests for this exact view are
					// removed.
					if (iterator.next().view == view) {
						iterator.remove();
					}
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		try {
			// The bitmap of the current drawable is recycled before being replaced; a drawable
			// that is not a BitmapDrawable throws, and the exception is logged.
			if (view.getDrawable() != null) {
				if (((BitmapDrawable) view.getDrawable()).getBitmap() != null) {
					((BitmapDrawable) view.getDrawable()).getBitmap().recycle();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		view.setImageBitmap(null);
		// The key is recorded before the request is queued, so the thread's key check sees it.
		viewUrls.put(view, url);
		ImageRequest request = new ImageRequest(this, link, view);
		synchronized (this.queue.requests) {
			this.queue.requests.push(request);
			// Wakes the loader thread if it is waiting on the empty stack.
			this.queue.requests.notifyAll();
		}

		// start thread if not running
		if (thread.getState() == Thread.State.NEW) {
			thread.start();
		}
	}

	/**
	 * Returns null when the image is not cached and the offline check applies, or when the fetch
	 * fails or is rejected and no resourceId is set.
	 */
	final Bitmap decodeBitmap(ImageRequest request) {
		Bitmap bitmap = null;
		try {
			String key = request.key;
			BitmapCache cache = context.memoryCache.contains(key) ? context.memoryCache : context.fileCache;
			if (cache.contains(key)) {
				// Bitmap found in cache
				bitmap = cache.get(key);
			} else if (this.context.preferences.shouldCheckNetwork() && !ApplicationContext.isNetworkAvailable()) {
				// If Offline Reading
			} else {
				CacheEntry entry = null;
				try {
					CacheRequest cacheRequest = new CacheRequest();
					cacheRequest.url = request.url;
					entry = this.context.cacheManager.fetch(cacheRequest);

					// A fetched entry is kept only if it is valid, has an image MIME type, has a
					// size from -1 to 1048576 bytes (1 MiB), and can be stored in the file cache.
					if (CacheManager.isValid(entry) && MimeUtils.isImage(entry.mimeType) && entry.size >= -1 && entry.size <= 1048576L
							&& context.fileCache.store(entry.path, key)) {
						CacheManager.release(entry);
						// The scaled copy is fitted to the shorter screen side minus 24 dip. For
						// example, 1080 × 1920 at density 3 gives 1080 − 72 = 1008 px.
						int size = Math.min(context.screenWidth, context.screenHeight);
						int margin = DensityUtils.dipToPx(context, 24.0F);
						context.scaledCache.resize(context.fileCache, key, size - margin);
						int inSampleSize = (int) context.getResources().getDimension(R.dimen.ImageInSampleSize);
						// The memory copy is made from the scaled copy when there is one,
						// otherwise from the full file copy.
						if (context.scaledCache.contains(key)) {
							context.memoryCache.putFrom(context.scaledCache, key, inSampleSize);
						} else {
							context.memoryCache.putFrom(context.fileCache, key, inSampleSize);
						}
						BitmapCache memCache = context.memoryCache.contains(key) ? context.memoryCache : context.fileCache;
						bitmap = memCache.get(key);
					} else {
						// When the fetched entry is rejected, the request's drawable resource is
						// decoded instead, if one is set.
						if (request.resourceId != null) {
							bitmap = BitmapFactory.decodeResource(context.getResources(), request.resourceId);
						}
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				} finally {
					CacheManager.release(entry);
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return bitmap;
	}
}
