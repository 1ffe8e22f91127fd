/*
 * Holds the icon directory's resource path, which ends in a slash as changeIcon requires.
 */
package com.priretec.ui.action;

public interface IActionConstants {
	public static final String ICON_DIR = "com/priretec/ui/image/";

}
