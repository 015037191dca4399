package com.wellaren.mobile.base.ui;

import com.wellaren.mobile.data.FeedItem;

import java.util.List;

final class AdapterState {
	List<FeedItem> addedItems;
	List<FeedItem> removedItems;
	// 0 = nothing removed, 1 = items removed, 2 = adapter rebuilt
	int changeType = 0;

	AdapterState(FeedItemListActivity host) {
	}
}
