package com.priretec.courier.search.search.type;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.search.search.SearchCondition;

import ru.priretec.clf.Log;

public class DocStateConditionPanel
	   extends ListConditionPanel {

public DocStateConditionPanel(SearchCondition cond) {
super(cond);
}

protected void readList() {
// If loading fails, the error is logged and list keeps its previous value.
try { list = DocState.getDocStateList(); } catch (Exception exc) { Log.getLogger(getClass()).severe("Ошибка получения списка состояний", exc); }
}

}
