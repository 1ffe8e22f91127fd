/*
 * Reacts to key-list changes by giving the current accessible sign keys to the add and delete
 * multi-actions. It then rebuilds the delete action's list with a separator and an optional
 * delete-all action. Each action is looked up by name through the menu holder, using the shared
 * access object. A null name skips that action.
 */
package com.priretec.courier.crypto;

import com.priretec.courier.doc.sign.SignKey;
import com.priretec.ui.SwingWorkerExecutor;
import com.priretec.ui.ThrowableRunnable;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.action.HandledMultiAction;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;

import java.util.List;

import javax.swing.Action;

public class DefaultKeysChangeListener implements KeyListChangeListener
{
	protected final IActionAccess acc;
	protected MenuComponentsHolder menuComponentsHolder;
	protected String addSignActionName;
	protected String delSignActionName;
	protected String delAllSignActionName;

	public DefaultKeysChangeListener(
		IActionAccess acc,
		MenuComponentsHolder menuComponentsHolder,
		String addSignActionName,
		String delSignActionName,
		String delAllSignActionName)
	{
		this.acc = acc;
		this.menuComponentsHolder = menuComponentsHolder;
		this.addSignActionName = addSignActionName;
		this.delSignActionName = delSignActionName;
		this.delAllSignActionName = delAllSignActionName;
	}


	/**
	 * @see com.priretec.courier.crypto.KeyListChangeListener#keyListChanged(KeyListChangeEvent)
	 */
	@Override
	public void keyListChanged(final KeyListChangeEvent event)
	{
		// The update runs later through SwingWorkerExecutor; runWork may throw, which covers the
		// EDBException that getKeys can raise.
		SwingWorkerExecutor.invokeLater(new ThrowableRunnable()
		{
			public void runWork() throws Exception
			{
				List<SignKey> keys = event.getKeys();

				if (addSignActionName != null)
				{
					HandledMultiAction addSignAction = getHandledMultiAction(addSignActionName);
					addSignAction.setObjectList(keys);
				}
				if (delSignActionName != null)
				{
					HandledMultiAction delSignAction = getHandledMultiAction(delSignActionName);
					delSignAction.setObjectList(keys);

					// The clone is extended and then set back with setActionList, so the current
					// list object is never changed in place.
					ActionList actList = (ActionList) delSignAction.getActionList().clone();
					if (actList.size() > 0) // список действий не пуст - добавляем разделитель
					{
						actList.addAction(null);
					}
					if (delAllSignActionName != null)
					{
						actList.addAction(getAction(delAllSignActionName));
					}
					delSignAction.setActionList(actList);
				}
			}
		});
	}


	protected Action getAction(String name)
	{
		return menuComponentsHolder.getAction(acc, name);
	}


	protected HandledMultiAction getHandledMultiAction(String name)
	{
		return menuComponentsHolder.getMultiAction(acc, name);
	}
}
