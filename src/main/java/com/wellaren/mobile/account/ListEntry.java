/*
 * Text item that additionally carries an account string in a public field.
 */
package com.wellaren.mobile.account;

import com.wellaren.mobile.model.TextItem;

public class ListEntry extends TextItem {
	public String account;
}
