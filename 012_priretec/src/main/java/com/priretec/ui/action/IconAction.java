/*
 * Base for named actions that carry a tooltip and an optional icon. The icon comes as a ready
 * Icon, a single resource file, or a directory holding small and large versions of the file.
 * Subclasses supply actionPerformed.
 */
package com.priretec.ui.action;

import com.priretec.ui.UITools;

import javax.swing.Icon;

public abstract class IconAction extends HideableAction
{
	private static final long serialVersionUID = 715485721335274023L;

	public static final String ACTION_NAME = "ActionName";

	protected IconAction(String name, String tooltip)
	{
		super(name);
		putValue(SHORT_DESCRIPTION, tooltip);
	}

	protected IconAction(String name, String tooltip, Icon icon)
	{
		super(name, icon);
		putValue(SHORT_DESCRIPTION, tooltip);
	}

	protected IconAction(String name, String tooltip, String iconFile)
	{
		// A single file sets only the small icon that the superclass constructor accepts.
		super(name, UITools.loadImageIcon(iconFile));
		putValue(SHORT_DESCRIPTION, tooltip);
	}

	protected IconAction(String name, String tooltip, String icondir, String iconFile)
	{
		super(name);
		putValue(SHORT_DESCRIPTION, tooltip);
		// The directory form sets the small and the large icon from matching subfolders.
		changeIcon(icondir, iconFile);
	}

	protected void changeIcon(String icondir, String iconFile)
	{
		// A null or empty file name leaves the icons unset.
		if (iconFile == null || iconFile.length() == 0)
			return;
		// icondir must end with a slash: "com/priretec/ui/image/" and "copy.gif" give
		// "com/priretec/ui/image/small/copy.gif".
		putValue(SMALL_ICON, UITools.loadImageIcon(icondir + "small/" + iconFile));
		putValue(LARGE_ICON_KEY, UITools.loadImageIcon(icondir + "large/" + iconFile));
	}



}
