/*
 * Chooses which items LoadItemsTask loads and what a list tap does.
 */
package com.wellaren.mobile.activity;

public enum PlayListMode {
	PlayList,
	Podcast
}
