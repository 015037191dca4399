/*
 * Background loop of the image loader. It waits on the request stack, pops the newest request, and
 * skips it when the view has since been given another key. It decodes the rest, checks the key
 * again after the slow decode, and posts an ImageSetTask only for bitmaps at least minSize on both
 * sides. The loop ends when the thread is interrupted.
 */
package com.wellaren.mobile.image;

import android.graphics.Bitmap;

import com.wellaren.mobile.util.ErrorLogger;

public final class LoaderThread extends Thread {
	final ImageLoader loader;

	LoaderThread(ImageLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		try {
			while (true) {
				try {
					synchronized (loader.queue.requests) {
						if (loader.queue.requests.size() == 0) {
							// wait() releases the stack's lock until notifyAll in display() wakes
							// the thread.
							loader.queue.requests.wait();
						}
					}
					if (loader.queue.requests.size() != 0) {
						ImageRequest request;
						synchronized (loader.queue.requests) {
							// Popping from a stack serves the most recently requested image first.
							request = loader.queue.requests.isEmpty() ? null : loader.queue.requests.pop();
						}
						String requestViewUrl = request == null ? null : loader.viewUrls.get(request.view);
						if (requestViewUrl == null || !requestViewUrl.equals(request.key)) {
							// Do Nothing
						} else {
							Bitmap bitmap = loader.decodeBitmap(request);
							String imageViewUrl = loader.viewUrls.get(request.view);
							// The key is checked again because display() may have retargeted the
							// view during the decode.
							if (imageViewUrl != null && imageViewUrl.equals(request.key)) {
								if (bitmap != null) {
									// Smaller bitmaps are dropped, so the view stays cleared.
									if (bitmap.getWidth() >= loader.minSize && bitmap.getHeight() >= loader.minSize) {
										loader.handler.post(new ImageSetTask(loader, bitmap, request.view, request.key));
									}
								}
							}
						}
					}
					if (Thread.interrupted())
						break;
				} catch (InterruptedException e) {
					break;
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
