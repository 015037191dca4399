package com.wellaren.mobile.activity;

import com.wellaren.mobile.model.SourceItem;

import java.util.Comparator;

final class ManageSourceComparator implements Comparator<SourceItem> {
	final ManageSourceActivity activity;

	ManageSourceComparator(ManageSourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(SourceItem first, SourceItem second) {
		String firstName = first.name != null ? first.name : "";
		String secondName = second.name != null ? second.name : "";
		return firstName.compareToIgnoreCase(secondName);
	}
}
