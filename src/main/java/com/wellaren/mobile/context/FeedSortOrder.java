/*
 * Feed sort choices, stored by name; renaming one resets it to UserDefined.
 */
package com.wellaren.mobile.context;

public enum FeedSortOrder {
	PubDateAscending, PubDateDescending, ReadFirst, UnreadFirst, Title, UserDefined
}
