/*
 * Two states; the shuffle index 1 maps to On, anything else Off.
 */
package com.wellaren.mobile.context;

public enum ToggleState {
	Off, On
}
