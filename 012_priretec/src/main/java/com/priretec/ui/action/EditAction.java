package com.priretec.ui.action;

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
 * Action для редактирования содержимого поля ввода. 
 *
 */
public class EditAction extends IconAction implements PropertyChangeListener
{
	private Action action;

	/**
	* a - действие редактирования текста (вырезать, копировать, вставить)
	*/
	public EditAction(String name, String tip, String icondir, String iconfile, Action a)
	{
		super(name, tip, icondir, iconfile);
		action = a;

		//Назначим действию клавишу быстрого вызова, если таковая ассоциирована 
		//в системе с полем редактирования

		JEditorPane txtcomp = new JEditorPane();

		// A throwaway JEditorPane supplies the default text key bindings. If the InputMap lookup
		// throws an Error, the Keymap API is tried instead.
		KeyStroke key = null;
		try {
			key = getKeyFromInputMap(txtcomp);
		}
		catch(Error e) {
			key = getKeyFromKeymap(txtcomp);
		}

		// No accelerator is set when neither lookup finds a key stroke.
		if (key != null)
   		putValue(ACCELERATOR_KEY, key);
   		
   	// Starts with the wrapped action's state and then follows it through propertyChange. Call
   	// dispose to remove this listener.
   	setEnabled(action.isEnabled());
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
			// Matches by identity, so only the exact instance held in the editor's action map is
			// found.
			if (amap.get(akeys[i]) == action) {
				actionkey = akeys[i];
				break;
			}
		}

		if (actionkey == null)
			return null;

		InputMap imap = txtcomp.getInputMap(JComponent.WHEN_FOCUSED);
		// Walks the input map and its parents and returns the first key stroke bound to that key.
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
	* Pass the wrapped Action's enabled state to this Action.
	*/
	public void propertyChange(PropertyChangeEvent evt)
	{
		String propertyName = evt.getPropertyName();
		if (propertyName.equals("enabled")) {
			setEnabled(action.isEnabled());
		}
	}

	/**
	* ActionListener interface method
	* Execute the wrapped action
	*/
	public void actionPerformed(ActionEvent evt)
	{
		action.actionPerformed(evt);
	}


}
