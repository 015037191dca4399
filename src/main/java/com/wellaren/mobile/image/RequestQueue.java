/*
 * Holds the loader's pending requests in a stack that also serves as the lock and wait monitor.
 */
package com.wellaren.mobile.image;

import java.util.Stack;

final class RequestQueue {
	final ImageLoader loader;
	Stack<ImageRequest> requests;

	RequestQueue(ImageLoader loader) {
		this.loader = loader;
		this.requests = new Stack<ImageRequest>();
	}
}
