/*
 * Repeat modes, read by ordinal from the stored index, so order matters.
 */
package com.wellaren.mobile.context;

public enum RepeatMode {
	Off, RepeatPlaylist, RepeatPodcast
}
