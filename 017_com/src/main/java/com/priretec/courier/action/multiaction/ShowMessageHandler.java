/*
 * Menu handler that, when executed, asks the given results access object to show its message.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.ui.xmlmenu.handlers.Handler;

public class ShowMessageHandler extends Handler {
	private IDocProcessResultsAccess racc;
	public ShowMessageHandler( IDocProcessResultsAccess _racc){
		racc = _racc;
	}
	public void execute(){
		racc.showMessage();
	}
}
