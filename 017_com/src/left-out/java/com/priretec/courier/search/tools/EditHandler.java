package com.priretec.courier.search.tools;

import com.priretec.courier.search.search.IConditionListAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

/**
 * Menu handler that only asks the access object to edit the current condition.
 */
public class EditHandler extends Handler {
	private IConditionListAccess acc;
	public EditHandler(IConditionListAccess _acc) {
		acc = _acc;
	}
	public void execute() {
		acc.editCondition();
	}
}
