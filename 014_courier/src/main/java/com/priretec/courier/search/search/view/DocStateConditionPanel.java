package com.priretec.courier.search.search.view;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.search.search.SearchCondition;

import ru.priretec.clf.Log;

/**
 * Панель с условиями, где значением для оператора является состояние
 */
public class DocStateConditionPanel extends ListConditionPanel<DocState> {

	public DocStateConditionPanel(SearchCondition cond) {
		super (cond);
	}

	protected void readList() {
		try {
			// If loading fails, the exception is logged and list keeps whatever value it had
			// before.
			this.list = Session.getCoreManager ().getStateManager ().getDocStateList ();
		} catch (Exception exc) {
			Log.getLogger (getClass ()).severe ("Ошибка получения списка состояний", exc);
		}
	}
}
