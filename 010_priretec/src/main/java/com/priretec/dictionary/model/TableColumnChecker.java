/*
 * Checks a TableColumn's relation; the Window overload also shows a message dialog when the check
 * fails.
 */
package com.priretec.dictionary.model;

import com.priretec.beans.IBeanChecker;

import java.awt.Window;

import javax.swing.JOptionPane;

public class TableColumnChecker implements IBeanChecker {

	public boolean isValid(Object bean) {
		boolean res = true;
		if (bean instanceof TableColumn) {
			Relation rel = ((TableColumn) bean).getRelation();
			// Fails only for a relation with no table or a null or blank system name; beans
			// without a relation pass.
			if (rel != null && (rel.getTable() == null || rel.getSystemName() == null || rel.getSystemName().trim().length() == 0)) return false;
		}
		return res;
	}

	public boolean isValid(Window parent, Object bean) {
		boolean res = isValid(bean);
		if (!res) {
			JOptionPane.showMessageDialog(parent, "Неверно задана связь");
		}
		return res;
	}

}
