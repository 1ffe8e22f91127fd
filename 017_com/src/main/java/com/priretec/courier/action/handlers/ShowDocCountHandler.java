/*
 * Copies the menu's show-document-count flag into the global Session setting each time the handler
 * runs.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.app.Session;
import com.priretec.ui.xmlmenu.IXMLMenuSupport;
import com.priretec.ui.xmlmenu.handlers.Handler;

public class ShowDocCountHandler extends Handler
{
	private final IXMLMenuSupport xmlAcc;

	public ShowDocCountHandler(IXMLMenuSupport xmlAcc)
	{
		this.xmlAcc = xmlAcc;
	}

	public void execute()
	{
		Session.setShowDocCount(xmlAcc.getShowDocCount());
	}
}
