/*
 * Abstract base for an "add" entry action; it fixes the icon to add.gif from the shared UI image
 * folder, and subclasses supply the behaviour.
 */
package com.priretec.courier.admin.action;

import com.priretec.ui.action.IconAction;

public abstract class AddEntryAction extends IconAction 
{
	private static final long serialVersionUID = 4519153429110143235L;
	
	public AddEntryAction(String name, String tooltip) 
	{
		super( name, tooltip, "com/priretec/ui/image/", "add.gif" );
	}
	
	public AddEntryAction(String tooltip) 
	{
		this( "Добавить", tooltip );
	}
}
