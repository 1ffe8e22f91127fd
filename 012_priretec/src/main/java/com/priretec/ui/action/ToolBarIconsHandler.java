/*
 * Applies the large-icons setting read from the XML menu support as the toolbar default; the base
 * handler gets null because execute uses only xmlAcc.
 */
package com.priretec.ui.action;

import com.priretec.ui.IconToolBar;
import com.priretec.ui.xmlmenu.IXMLMenuSupport;
import com.priretec.ui.xmlmenu.handlers.Handler;

public class ToolBarIconsHandler extends Handler
{
	private final IXMLMenuSupport xmlAcc;

	public ToolBarIconsHandler(IXMLMenuSupport xmlAcc)
	{
		super(null);
		this.xmlAcc = xmlAcc;
	}

	@Override
	public void execute()
	{
		IconToolBar.setDefaultLargeIcons(xmlAcc.getToolBarLargeIcons());
	}
}
