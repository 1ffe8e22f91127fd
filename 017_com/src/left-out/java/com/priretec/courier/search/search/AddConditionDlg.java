/*
 * Dialog for adding a search condition: it keeps the document type list given to its constructor,
 * and setupFields uses that list to offer the fields SearchField lists for those types.
 */
package com.priretec.courier.search.search;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

import javax.swing.JComboBox;

/**
 * Диалоговое окно добавления параметра поиска.
 */
public class AddConditionDlg extends EditConditionDlg {
	private List types;

	/** Creates new AddConditionDlg */
	public AddConditionDlg (Dialog parent, List t) {
		super(parent, "Добавить условие");
		types = t;
		init();
		pack();
		setLocationRelativeTo(parent);
	}

	/** Creates new AddConditionDlg */
	public AddConditionDlg (Frame parent, List t) {
		super(parent, "Добавить условие");
		types = t;
		init();
		pack();
		setLocationRelativeTo(parent);
	}

		protected void setupFields() {
				// A new empty SearchCondition is always created here, and the field combo is
				// filled from the list SearchField returns for the stored types.
				cond = new SearchCondition();
				List fieldList = SearchField.getFieldList(types);
				Object[] items = fieldList.toArray();
				fields = new JComboBox(items);
		}
}
