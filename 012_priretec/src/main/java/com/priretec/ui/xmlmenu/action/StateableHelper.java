/*
 * Walks a tree of Swing actions to save or restore their state in a Properties object under the
 * given part key. Each action is processed itself, along with its handler if that handler is
 * IStateable. For a MultiAction, every child action is also processed recursively. Saving handles
 * the action, then its handler, then its children. Restoring reverses this and does the children
 * first, then the handler, then the action.
 */
package com.priretec.ui.xmlmenu.action;

import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.MultiAction;
import com.priretec.ui.xmlmenu.handlers.IHandlerAble;

public class StateableHelper
{
	public void saveState(ActionList actionList, java.util.Properties prop, String part)
	{
		for ( javax.swing.Action action : actionList )
		{
			saveState(action, prop, part);
		}
	}
	
	public void saveState(javax.swing.Action action, java.util.Properties prop, String part)
	{
		if (action instanceof com.priretec.ui.IStateable)
		{
			((com.priretec.ui.IStateable)action).saveState(prop, part);
		}
		
		// Если это действие содержит обработчик с запомнинающимся состоянием,
		if (action instanceof IHandlerAble)
		{
			// For a HandledAction this call may build the handler on the spot, because creation is
			// lazy.
			com.priretec.ui.xmlmenu.handlers.Handler handler = ((IHandlerAble)action).getHandler();
			if (handler instanceof com.priretec.ui.IStateable)
			{
				((com.priretec.ui.IStateable)handler).saveState(prop, part);
			}
		}
		
		// Если это целая группа действий
		if (action instanceof MultiAction)
		{
			saveState(((MultiAction)action).getActionList(), prop, part);
		}
	}
	
	public void restoreState(ActionList actionList, java.util.Properties prop, String part)
	{
		for ( javax.swing.Action action : actionList )
		{
			restoreState(action, prop, part);
		}
	}

	public void restoreState(javax.swing.Action action, java.util.Properties prop, String part)
	{
		// Для начала проверяем группы
		if (action instanceof MultiAction)
		{
			restoreState(((MultiAction)action).getActionList(), prop, part);
		}
		
		// Если есть обработчик, то пусть сам позаботится.
		if (action instanceof IHandlerAble)
		{
			com.priretec.ui.xmlmenu.handlers.Handler handler = ((IHandlerAble)action).getHandler();
			if (handler instanceof com.priretec.ui.IStateable)
			{
				((com.priretec.ui.IStateable)handler).restoreState(prop, part);
			}
		}
		
		// А теперь сам
		if (action instanceof com.priretec.ui.IStateable)
		{
			((com.priretec.ui.IStateable)action).restoreState(prop, part);
		}
	}
}
