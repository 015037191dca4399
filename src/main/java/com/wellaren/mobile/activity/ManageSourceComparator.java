/*
 * Orders source items by name ignoring case, e.g. "apple" before "Banana"; a null name on either
 * side throws.
 */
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
		return first.name.compareToIgnoreCase(second.name);
	}
}
