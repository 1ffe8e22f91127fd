/*
 * Runs by casting the held action access to the main-frame interface and calling showAbout.
 */
package com.priretec.ui.action;

import com.priretec.ui.xmlmenu.handlers.Handler;

public class AboutHandler extends Handler{

	public AboutHandler(IActionAccess _acc) {
		super(_acc);
	}

	@Override
	public void execute() {
		((IMainFrameActionAccess)acc).showAbout();
	}
}
