package com.wellaren.mobile.activity;

/**
 * Contract for screens that the background tasks cast to and call refresh on when their work ends.
 */
public interface Refreshable
{

	void prepare();
	void refresh();
}
