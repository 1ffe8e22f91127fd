/*
 * Offers a choice from the list of every user, deleted users included.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.doc.User;
import com.priretec.courier.search.search.SearchCondition;

import ru.priretec.clf.Log;

public class UserConditionPanel extends ListConditionPanel {

	public UserConditionPanel(SearchCondition cond) {
		super(cond);
	}

	protected void readList() {
		try {
			// On failure the error is logged and list keeps whatever value it had before.
			list = User.getUserListWithDeleted();
		} catch (Exception exc) {
			Log.getLogger(getClass()).severe("Ошибка получения списка пользователей", exc);
		}
	}
}
