/*
 * Enables or disables elements of an edit form by name. A name without a dot goes straight to the
 * access object. A "table.column" name whose first part is a document table toggles that column's
 * editability in the table model. Any other dotted name is read as "button.action" and toggles one
 * action inside a multi-action button found by searching the component tree. The array and
 * collection overloads apply the same rule to each name in turn.
 */
package com.priretec.courier.ext.ui;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.MultiAction;
import com.priretec.ui.action.MultiActionButton;

import java.awt.Component;
import java.awt.Container;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Action;

public class ComponentManipulator {

	public ComponentManipulator() {
	}

	public void enableComponent(IEditActionAccess acc, String[] names, boolean enable) {
		for (int i = 0; i < names.length; i++) {
			enableComponent(acc, names[i], enable);
		}
	}
	
	public void enableComponent(IEditActionAccess acc, Collection<String> names, boolean enable) {
		for (String name : names) {
			enableComponent(acc, name, enable);
		}
	}
	
	/**
	 * Only the first dot splits the name, so "t.a.b" addresses table or button "t" with column or
	 * action "a.b".
	 */
	public void enableComponent(IEditActionAccess acc, String name, boolean enable) {
		int i = name.indexOf('.');
		if (i < 0) {
			acc.setEnabled(name, enable);
		} else {
			if (isTableColumn(acc, name)) {
				enableTableColumn(acc, name, enable);
			} else {
				enableMultiButton(acc, name, enable);
			}
		}
	}
	
	private boolean isTableColumn(IEditActionAccess acc, String name) {
		boolean result = false;
		int dot = name.indexOf('.');
		if (dot >= 0) {
			String tableName = name.substring(0, dot);
			result = acc.getDocContent().getTables().have(tableName);
		}
		return result;
	}
	
	private void enableTableColumn(IEditActionAccess acc, String name, boolean enable) {
		int dot = name.indexOf('.');
		String tableName = name.substring(0, dot);
		String columnName = name.substring(dot + 1);
		
		IDocTableView tableView = acc.getTableView(tableName);
		if (tableView != null) {
			// The cast requires the view's table to use a DocTableModel. A table with no view is
			// skipped without notice.
			DocTableModel tableModel = (DocTableModel) tableView.getTable().getModel();
			tableModel.setColumnEditableId(columnName, enable);
		}
	}
	
	private void enableMultiButton(IEditActionAccess acc, String name, boolean enable) {
		int dot = name.indexOf('.');
		String buttonName = name.substring(0, dot);
		String actionName = name.substring(dot + 1);
		
		if (buttonName == null || actionName == null) {
			return;
		}
		// The check is made on acc itself, while the search starts from acc.getParentComponent().
		if (!(acc instanceof Container)) {
			return;
		}
		MultiActionButton b = findMultiButton((Container) acc.getParentComponent(), buttonName);
		if (b == null) {
			return;
		}
		Action a = findMultiButtonAction(b, actionName);
		if (a == null) {
			return;
		}
		a.setEnabled(enable);
	}
	
	/**
	 * Searches depth-first in child order and returns the first MultiActionButton whose getName
	 * equals name. A button that does not match is not searched into.
	 */
	private MultiActionButton findMultiButton(Container container, String name) {
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			Component c = components[i];
			if (c instanceof MultiActionButton) {
				MultiActionButton b = (MultiActionButton) c;
				String n = b.getName();
				if (name.equals(n)) {
					return b;
				}
			} else if (c instanceof Container) {
				MultiActionButton b = findMultiButton((Container) c, name);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
	
	/**
	 * Actions are matched by ACTION_COMMAND_KEY, not by display name. The button's action must be
	 * a MultiAction or the cast throws.
	 */
	private Action findMultiButtonAction(MultiActionButton b, String name) {
		MultiAction multiAction = (MultiAction) b.getAction();
		ActionList list = multiAction.getActionList();
		for (Iterator<?> iterator = list.getActions(); iterator.hasNext();) {
			Action action = (Action) iterator.next();
			String n = (String) action.getValue(Action.ACTION_COMMAND_KEY);
			if (name.equals(n)) {
				return action;
			}
		}
		return null;
	}
}
