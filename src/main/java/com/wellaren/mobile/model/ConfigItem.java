/*
 * Plain holder for a settings row: title, subtitle, note, URL and a checked flag that can be
 * toggled.
 */
package com.wellaren.mobile.model;

public class ConfigItem {
	public String title;
	public String subtitle;
	public String note;
	public String url;
	public boolean checked;

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getNote() {
		return note;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
