/*
 * Runs a standard text-editing action and mirrors it onto a menu action that a subclass supplies.
 * At construction it gets both actions from the subclass and finds the key stroke a JEditorPane
 * binds to the editing action. It copies that stroke and the enabled state onto the menu action,
 * then listens for later enabled changes. execute fires the editing action with the access object
 * as source, and dispose removes the listener.
 */
package com.priretec.ui.action;

import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.text.Keymap;

/**
 * Обработчик редактирования текста поля ввода. 
 *
 */
public abstract class EditHandler extends Handler implements PropertyChangeListener
{
	protected Action parentAction;
	protected Action action;

	public EditHandler(IActionAccess acc)	{
		super(acc);
		// init calls the abstract getters from this constructor, before any subclass field
		// initializers run, so subclass getters may rely only on inherited state such as acc.
		init();
	}
	
	// вернуть действие-обер-класса, отображаемое в меню
	protected abstract Action getParentAction();
	
	// вернуть действие подлежащее запуску
	protected abstract Action getAction();
	
	private void init()	{
		parentAction = getParentAction();
		action = getAction();
		
		KeyStroke key = null;
		JEditorPane txtcomp = new JEditorPane();
		try {
			// If the InputMap lookup throws an Error, the older Keymap lookup is used instead.
			key = getKeyFromInputMap(txtcomp);
		}
		catch(Error e) {
			key = getKeyFromKeymap(txtcomp);
		}
		
		// A null parentAction receives neither the accelerator nor the initial enabled state.
		if(parentAction != null) {
			if (key != null)
				parentAction.putValue(Action.ACCELERATOR_KEY, key);
			parentAction.setEnabled(action.isEnabled());
		}
		
   	action.addPropertyChangeListener(this);
	}

	/**
	* Find out the action's key in JEditorPane's action map, then
	* find out which key stroke is associated to this key
	* in JEditorPane's input map.
	*/
	private KeyStroke getKeyFromInputMap(JEditorPane txtcomp)
	{
		ActionMap amap = txtcomp.getActionMap();
		Object actionkey = null;
		Object[] akeys = amap.allKeys();
		for (int i = 0; i < akeys.length; i++) {
			// Actions are compared by identity, not by equals.
			if (amap.get(akeys[i]) == action) {
				actionkey = akeys[i];
				break;
			}
		}

		if (actionkey == null)
			return null;

		InputMap imap = txtcomp.getInputMap(JComponent.WHEN_FOCUSED);
		// Walks the focused input map and then each parent map, so inherited bindings count too,
		// and the first match wins.
		while (imap != null) {
			KeyStroke[] ikeys = imap.keys();
			if (ikeys != null) {
				for (int i = 0; i < ikeys.length; i++) {
					if (imap.get(ikeys[i]) == actionkey) {
						return ikeys[i];
					}
				}
			}
			imap = imap.getParent();
		}

		return null;
	}

	private KeyStroke getKeyFromKeymap(JEditorPane txtcomp)
	{
		Keymap keymap = txtcomp.getKeymap();
		KeyStroke[] keys = keymap.getKeyStrokesForAction(action);
		// If several strokes are bound, only the first one returned is used.
		if (keys == null || keys.length == 0)
			return null;
		else
			return keys[0];
	}	
	
	public void dispose()
	{
		action.removePropertyChangeListener(this);
	}

	/**
	* PropertyChangeListener interface method
	* Pass the Action's enabled state to the parent Action.
	*/
	public void propertyChange(PropertyChangeEvent evt)
	{
		String propertyName = evt.getPropertyName();
		// Only changes to "enabled" are forwarded; other property changes are ignored.
		if (propertyName.equals("enabled")) {
			parentAction.setEnabled(action.isEnabled());
		}
	}
	
	public void execute() {
		// The event carries an empty action command.
		action.actionPerformed(new ActionEvent(acc, ActionEvent.ACTION_PERFORMED, ""));

	}

}
