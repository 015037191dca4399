/*
 * Display modes for feed lists: a plain list or a grid.
 */
package com.wellaren.mobile.manager;

public enum ViewMode {
	List, Grid
}
