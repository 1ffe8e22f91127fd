/*
 * A menu or toolbar action titled "Справка" that keeps an IMainFrameActionAccess. Its three
 * constructors forward the fixed name and description to IconAction, with no icon, an icon file,
 * or an icon directory and file.
 */
package com.priretec.ui.action;

import java.awt.event.ActionEvent;

public class WebHelpAction extends IconAction {

	public static final String HELP_ID = "HelpID";

	private IMainFrameActionAccess acc;

	private static String name = "Справка";

	private static String desc = "Справка";

	
	public WebHelpAction(IMainFrameActionAccess acc){
		super(name, desc);
		this.acc = acc;
	}
	
	public WebHelpAction(IMainFrameActionAccess acc, String iconFile){
		super(name, desc, iconFile);
		this.acc = acc;
	}

	public WebHelpAction(IMainFrameActionAccess acc, String icondir, String iconFile){
		super(name, desc, icondir, iconFile);
		this.acc = acc;
	}

	public void actionPerformed(ActionEvent evt) { 
	}

}
