package com.priretec.courier.search.search.view;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.User;
import com.priretec.courier.search.search.SearchCondition;

import ru.priretec.clf.Log;

/**
 * List condition over users, deleted ones included.
 */
public class UserConditionPanel extends ListConditionPanel<User> {
	
	public UserConditionPanel(SearchCondition cond) {
		super(cond);
	}

	@Override
	protected void readList() {
		// If loading fails, the exception is logged and list keeps whatever it held before.
		try {
			list = Session.getCoreManager().getUserManager().getUserListWithDeleted();			
		} catch (Exception exc) {
			Log.getLogger(getClass()).severe("Ошибка получения списка пользователей", exc);
		}
	}
}
