/*
 * List styles, stored by name; Classic is used when unset or unknown.
 */
package com.wellaren.mobile.context;

public enum ListStyle {
	Classic, ClassicSimple
}
