/*
 * Reading modes, stored by name; default is PreviousNextArticle.
 */
package com.wellaren.mobile.context;

public enum ReadingMode {
	None, PreviousNextArticle, ScrollUpDown
}
