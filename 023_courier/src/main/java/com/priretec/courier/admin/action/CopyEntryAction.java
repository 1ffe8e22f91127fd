package com.priretec.courier.admin.action;

import com.priretec.ui.action.IconAction;

/**
 * Abstract base for a "copy" entry action; it fixes the icon to copy.gif from the shared UI image
 * folder, and subclasses supply the behaviour.
 */
public abstract class CopyEntryAction extends IconAction 
{
	private static final long serialVersionUID = 4519153429110143235L;
	
	public CopyEntryAction(String name, String tooltip) 
	{
		super( name, tooltip, "com/priretec/ui/image/", "copy.gif" );
	}
	
	public CopyEntryAction(String tooltip) 
	{
		this( "Копировать", tooltip );
	}
}
