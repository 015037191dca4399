/*
 * Sorts feeds by ascending getOrder, e.g. orders 2, 0, 1 become 0, 1, 2, with equal orders
 * comparing as 0.
 */
package com.wellaren.mobile.activity;

import com.wellaren.mobile.data.Feed;

import java.util.Comparator;

final class ManageSourceOrganizeComparator implements Comparator<Feed> {
	final ManageSourceOrganizeActivity activity;

	ManageSourceOrganizeComparator(ManageSourceOrganizeActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(Feed first, Feed second) {
		return first.getOrder() < second.getOrder() ? -1 : (first.getOrder() == second.getOrder() ? 0 : 1);
	}
}
