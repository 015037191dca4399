/*
 * Runs on the handler's thread and puts a decoded bitmap into its view, but only if the view's
 * newest key still equals this task's key. The view's entry is removed in every case. The old
 * bitmap is recycled before the new one is set, and a bitmap already recycled leaves the view
 * empty.
 */
package com.wellaren.mobile.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.util.ErrorLogger;

final class ImageSetTask implements Runnable {
	final ImageLoader loader;
	private Bitmap bitmap;
	private ImageView view;
	private String url;

	public ImageSetTask(ImageLoader loader, Bitmap bitmap, ImageView view, String url) {
		this.loader = loader;
		this.bitmap = bitmap;
		this.view = view;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			String url = this.loader.viewUrls.get(view);
			// Once the entry is removed, any later task for the same view finds no key and changes
			// nothing.
			this.loader.viewUrls.remove(view);
			if (url != null && url.equals(this.url)) {
				if (view.getDrawable() != null) {
					if (((BitmapDrawable) view.getDrawable()).getBitmap() != null) {
						((BitmapDrawable) view.getDrawable()).getBitmap().recycle();
					}
				}
				if (bitmap != null && !bitmap.isRecycled()) {
					view.setImageBitmap(bitmap);
				} else {
					view.setImageBitmap(null);
				}
			}
		} catch (Exception ex) {
			// After an exception the view is emptied rather than left with a possibly recycled
			// bitmap.
			view.setImageBitmap(null);
			ErrorLogger.log(ex);
		} catch (OutOfMemoryError e) {
			ApplicationContext.releaseMemory();
			ErrorLogger.log(e);
		}
	}
}
