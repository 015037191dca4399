/*
 * Playlist sort modes, stored by name; default is UserDefined.
 */
package com.wellaren.mobile.context;

public enum SortMode {
	PubDateDescending, PubDateAscending, UserDefined
}
