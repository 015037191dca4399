/*
 * Category sort choices, stored by name; renaming one resets it to UserDefined.
 */
package com.wellaren.mobile.context;

public enum CategorySortOrder {
	ReadFirst, UnreadFirst, Title, UserDefined
}
