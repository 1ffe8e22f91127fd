/*
 * Menu action that forwards to editCondition on its access object, cast to IConditionListAccess.
 */
package com.priretec.courier.search.tools;

import com.priretec.courier.search.search.IConditionListAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

public class EditHandler extends Handler {

	public EditHandler(IConditionListAccess acc) {
		super(acc);
	}

	public void execute() {
		IConditionListAccess conditionListAccess = (IConditionListAccess) acc;
		conditionListAccess.editCondition();
	}
}
