/*
 * Organize modes, stored by name; the default comes from app config.
 */
package com.wellaren.mobile.context;

public enum OrganizeMode {
	Automatic, UserDefined
}
