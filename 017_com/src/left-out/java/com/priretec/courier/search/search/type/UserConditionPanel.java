package com.priretec.courier.search.search.type;

import com.priretec.courier.doc.User;
import com.priretec.courier.search.search.SearchCondition;

/**
 * List condition whose choices are all users, deleted ones included.
 */
public class UserConditionPanel extends ListConditionPanel {

	public UserConditionPanel(SearchCondition cond) {
		super(cond);
	}

	/**
	 * If loading fails, list keeps its previous value.
	 */
	protected void readList() {
		try {
			list = User.getUserListWithDeleted();
		} catch (Exception exc) {
		}
	}
}
