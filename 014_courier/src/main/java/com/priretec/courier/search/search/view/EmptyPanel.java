/*
 * Placeholder for field types with no editor: it shows a message naming the field's return type
 * and refuses to save.
 */
package com.priretec.courier.search.search.view;

import com.priretec.courier.filter.IComparator;
import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.SearchFieldFactory;

import java.awt.BorderLayout;

import javax.swing.JTextArea;

/**
 * Пустая панель.
 */
public class EmptyPanel extends ConditionPanel {

	public EmptyPanel(SearchCondition cond) {
		super(cond);
	}

	protected void initComponents() {
		super.initComponents ();
		// Without a condition or a field, the panel stays as the parent left it and shows no
		// message.
		if (condition != null && condition.getField () != null) {
			delegate.setLayout (new BorderLayout ());
			delegate.add (new JTextArea ("Редактирование условий \nдля поиска по полям типа " + SearchFieldFactory
					.getInstance ().getReturnType (condition.getField ()) + "\nпока не реализовано"));
		}
	}

	public void save(IComparator emptyComparator) throws Exception {
		// This throws on every call, so no comparator is ever filled from this panel.
		throw new Exception("Нельзя сохранить пустое условие");
	}

	public void read() {
	}
}
