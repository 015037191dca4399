/*
 * Plain holder for a source's name, title, URL, tag and starred flag.
 */
package com.wellaren.mobile.model;

public class SourceItem {
	public String name;
	public String title;
	public String url;
	public String tag;
	public boolean starred;
}
