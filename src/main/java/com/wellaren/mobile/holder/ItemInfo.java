/*
 * Mutable holder for a name, text, value and enabled flag.
 */
package com.wellaren.mobile.holder;

public final class ItemInfo {
	public String name;
	public String text;
	public String value;
	public boolean enabled;
}
