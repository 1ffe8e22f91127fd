package com.priretec.courier.search.tools;

import com.priretec.courier.search.search.IConditionListAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

/**
 * Menu handler that only asks the access object to delete every condition.
 */
public class DeleteAllHandler extends Handler {
	private IConditionListAccess acc;
	public DeleteAllHandler(IConditionListAccess _acc) {
		acc = _acc;
	}
	public void execute() {
		acc.deleteAllConditions();
	}
}
