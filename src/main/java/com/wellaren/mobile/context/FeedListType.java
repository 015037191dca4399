package com.wellaren.mobile.context;

public enum FeedListType {
	All, Latest, Unread, Star, Source, Podcast, Search
}
