package com.wellaren.mobile.model;

public class ChoiceItem {
	public String title;
	public String url;
	public String description;
	public boolean checked;

	public String getDescription() {
		return description != null ? description : url;
	}
}
