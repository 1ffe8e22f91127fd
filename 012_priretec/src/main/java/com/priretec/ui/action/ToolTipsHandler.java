/*
 * Enables or disables tooltips for the whole application through the shared ToolTipManager,
 * following the show-tooltips setting from the XML menu support.
 */
package com.priretec.ui.action;

import com.priretec.ui.xmlmenu.IXMLMenuSupport;
import com.priretec.ui.xmlmenu.handlers.Handler;

import javax.swing.ToolTipManager;

public class ToolTipsHandler extends Handler
{
	private final IXMLMenuSupport	xmlAcc;

	public ToolTipsHandler(IXMLMenuSupport xmlAcc)
	{
		super(null);
		this.xmlAcc = xmlAcc;
	}

	@Override
	public void execute()
	{
		ToolTipManager.sharedInstance().setEnabled(xmlAcc.getShowToolTips());
	}
}
