/*
 * Pairs a display name with a value.
 */
package com.wellaren.mobile.model;

public class LanguageItem {

	public String name;
	public String value;

	public LanguageItem(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
