/*
 * Holds a single name string.
 */
package com.wellaren.mobile.model;

public class TextItem {
	public String name;
}
