/*
 * Shows the editor as a single button on the west edge of a panel, running an action that the
 * subclass supplies. The action is enabled only while the edited value is not null. Saving and
 * restoring state is passed to the action when it implements IStateable, and does nothing
 * otherwise.
 */
package com.priretec.beans.editors;

import com.priretec.ui.IStateable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyEditorSupport;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Абстрактный класс для поддержки редакторов в виде кнопки, 
 * при нажатии выполняется действие.
 * 
 */
public abstract class ActionButtonEditor extends PropertyEditorSupport
	implements IStateable {
	
	private Action action;
	private JPanel view = new JPanel(new BorderLayout());

	/**
	 * Создание действия, отвечающего за нажатие кнопки в редакторе
	 *
	 * @return действие
	 */
	protected abstract Action createAction();

    public ActionButtonEditor() {
		// createAction is called from inside this superclass constructor, before the subclass's
		// field initializers run, so an implementation must not rely on its own fields.
		view.add(new JButton(action = createAction()), BorderLayout.WEST);
	}

	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	@Override
	public Component getCustomEditor() {
		return view;
	}

	@Override
	public void setValue(Object value) {
		action.setEnabled(value != null);
		super.setValue(value);
	}
    @Override
	public void saveState(Properties prop, String part) {
		if (action instanceof IStateable) {
			((IStateable) action).saveState(prop, part);
		}
	}
    @Override
	public void restoreState(Properties prop, String part) {
		if (action instanceof IStateable) {
			((IStateable) action).restoreState(prop, part);
		}
	}
}
