/*
 * Plain holder for a title, URL and checked flag.
 */
package com.wellaren.mobile.model;

public class ChoiceItem {
	public String title;
	public String url;
	public boolean checked;

	public String getDescription() {
		return url;
	}
}
