package com.priretec.courier.search.tools;

import com.priretec.courier.search.search.IConditionListAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

/**
 * Menu handler that only asks the access object to delete the current condition.
 */
public class DeleteHandler extends Handler {
	private IConditionListAccess acc;
	public DeleteHandler(IConditionListAccess _acc) {
		acc = _acc;
	}
	public void execute() {
		acc.deleteCondition();
	}
}
