package com.priretec.courier.search.search.type;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.search.search.SearchCondition;

public class DocStateConditionPanel
	   extends ListConditionPanel {

public DocStateConditionPanel(SearchCondition cond) {
super(cond);
}

protected void readList() {
// If loading fails, list keeps its previous value.
try { list = DocState.getDocStateList(); } catch (Exception exc) {}
}

}
