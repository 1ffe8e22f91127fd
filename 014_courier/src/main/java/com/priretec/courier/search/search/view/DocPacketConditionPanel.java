/*
 * Packet-name variant of the string panel that relabels the input and refuses to save blank names.
 */
package com.priretec.courier.search.search.view;

import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.search.search.SearchCondition;

/**
 * Панель ввода условия по имени пакета
 */
public class DocPacketConditionPanel extends StringConditionPanel {

	public DocPacketConditionPanel(SearchCondition cond) {
		super(cond,false);
	}

	protected String getLabelText() {
		return "Имя пакета:";
	}

	public void save(IComparator comparator) throws EBadCondition {
		// Text made only of spaces counts as blank and raises EBadCondition before the parent save
		// runs.
		if (stringField.getText ().trim ().length () == 0) {
			throw new EBadCondition("Не указано имя пакета!");
		}
		super.save (comparator);
	}
}
