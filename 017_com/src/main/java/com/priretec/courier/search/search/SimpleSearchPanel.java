/*
 * Search screen with one text condition, with the folder tree on the left and a string condition
 * panel on the right. For each selected tree node it takes the node's criteria, adds a
 * SimpleSearchSelectCondition built from the typed text and condition code, and collects the
 * results in one batch. Callbacks from the condition panel and the tree enable the search action
 * only when a folder is current and the condition can be used.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.grouping.BatchDocSelectCriteria;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.search.ISearchActionAccess;
import com.priretec.courier.search.WrongSearchValueException;
import com.priretec.courier.search.search.view.StringConditionPanel;
import com.priretec.courier.search.tools.ISearchDocFilter;
import com.priretec.courier.search.tools.SimpleSearchDocFilter;
import com.priretec.courier.view.browsetree.ISelectCriteriaTreeNode;
import com.priretec.ui.action.ActionList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TreeSelectionEvent;

public class SimpleSearchPanel
	   extends SearchPanel
	   implements ConditionSelectionListener {

/**
 * Characters rejected in the search text; percent and underscore are LIKE wildcards.
 */
private static char[]	NOT_VALID_SYMBOLS_LIST = {'[','%','_'};
private SearchCondition		cond;
private StringConditionPanel	condPanel;


public SimpleSearchPanel(ISearchActionAccess _acc) {
super(_acc);
}


protected void initComponents() {
cond = new SearchCondition();

condPanel = new StringConditionPanel(cond,true);
condPanel.addConditionSelectionListener(this);

setLeftComponent(folderPanel);
setRightComponent(condPanel.getPanel());
}

public DocSelectCriteria getDocSelectCriteria() throws Exception {
List criteries = new ArrayList();
	
	// With no selected nodes the batch is empty.
	Iterator it = folderPanel.getSelectedNodes().iterator();
	while (it.hasNext()) {
		ISelectCriteriaTreeNode node = (ISelectCriteriaTreeNode)it.next();
		DocSelectCriteria criteria = node.getSelectCriteriaWithNested();

		String strValue = getSearchString(); 
		// The text is read and checked again for each node. A forbidden character throws
		// WrongSearchValueException, so no criteria is returned at all.
		checkForValidSymbols(strValue);
		
		criteria.addSelectCondition(new SimpleSearchSelectCondition(strValue,getSearchCondition()));
		criteries.add(criteria);
	}
return new BatchDocSelectCriteria(criteries);
}

private String checkForValidSymbols(String strValue) throws WrongSearchValueException{
	
	for (int i = 0;i < NOT_VALID_SYMBOLS_LIST.length;i++){
		if (strValue.indexOf(NOT_VALID_SYMBOLS_LIST[i]) != -1) 
			throw new WrongSearchValueException("Недопустимый символ: "+NOT_VALID_SYMBOLS_LIST[i]);
	}

	return strValue;
}

private IComparator getComparator() {
// Asks the panel to save into a fresh empty comparator and then reads cond's list. An
// EBadCondition is ignored, and the list is read as it stands.
try { condPanel.save(SearchFieldFactory.getInstance().getEmptyComparator(cond.getField())); } catch (EBadCondition ignore) {}

List v = cond.getComparatorList();
if (v.isEmpty()) {
	return null;
} else {
	return (IComparator)v.get(0);
}
}

private String getSearchString() {
String s = "";
IComparator c = getComparator();
// Empty text when there is no comparator or all documents are chosen; SimpleSearchSelectCondition
// then adds no clause.
if (!(c==null || condPanel.isAllDocuments())) {
	s = (String)c.getSource();
}
return s;
}

private int getSearchCondition() {
int i = 0;
IComparator c = getComparator();
// Falls back to code 0 when there is no comparator.
if (c==null) {
	return i;
} else {
	return c.getCondition();
}
}

public ISearchDocFilter getExactFilter() {
return new SimpleSearchDocFilter(getSearchString(),getSearchCondition());
}


public ActionList getActionList() {
ActionList result = super.getActionList();
// This only ever enables the action; disabling happens in the listener callbacks.
if (getSearchString().length()!=0) {
	searchAction.setEnabled(true);
}
return result;
}

//-- ConditionSelectionListener --//

public void conditionChanged(boolean value) {
// The action needs both a usable condition and a current folder.
searchAction.setEnabled(value && folderPanel.getCurrentFolder()!=null);
}

//-- TreeSelectionListener --//

public void valueChanged(TreeSelectionEvent evt) {
// A tree selection change re-checks the condition, because choosing a folder alone can make the
// search runnable.
boolean result = condPanel.isAllDocuments() || getComparator()!=null;
searchAction.setEnabled(result && folderPanel.getCurrentFolder()!=null);
}



}
