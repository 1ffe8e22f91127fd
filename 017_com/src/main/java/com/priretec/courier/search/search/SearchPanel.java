/*
 * Abstract base for search screens split into a folder tree and a condition area. The constructor
 * creates the folder panel and listens to its tree selection. It prepares the shared menu
 * components with the action access object and looks up the search action. Only then does it call
 * the subclass initComponents, so subclasses can already use folderPanel and searchAction there.
 * Saving, restoring and disposal pass through to the folder panel, using a .FolderPanel suffix on
 * the caller's key.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.grouping.event.GroupingSetSelectionListener;
import com.priretec.courier.search.ISearchAble;
import com.priretec.courier.search.ISearchActionAccess;
import com.priretec.ui.StateableSplitPane;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;
import com.priretec.ui.xmlmenu.main.MenuCreator;

import java.util.Map;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.event.TreeSelectionListener;

public abstract class SearchPanel
			  extends StateableSplitPane
			  implements ISearchReactionContent, 
			  			 ISearchAble,
						 TreeSelectionListener,
						 GroupingSetSelectionListener {

/**
 * Name under which the search action is looked up in the menu components holder.
 */
protected static String		SEARCH_ACTION = "RunSearchAction";
						
protected ISearchActionAccess	acc;
protected FolderPanel			folderPanel;

protected MenuComponentsHolder	menuComponentsHolder;

protected ActionList			aList;

protected Action				searchAction;


protected SearchPanel(ISearchActionAccess _acc) {
super(StateableSplitPane.HORIZONTAL_SPLIT, true);
acc = _acc;
folderPanel = new FolderPanel(acc);
folderPanel.addTreeSelectionListener(this);

menuComponentsHolder = MenuCreator.getInstance().getMenuComponentsHolder();
// The holder is initialised with acc before the getAction lookup below, which passes the same acc.
menuComponentsHolder.initComponents(new Class[]{IActionAccess.class},new Object[]{acc});
searchAction = getAction(SEARCH_ACTION);

initComponents();
}


protected abstract void initComponents();


public ActionList getActionList() {
// Built on the first call and cached, so later calls return the same list, which holds the search
// action.
if (aList==null) {
	aList = new ActionList();
	aList.addAction(searchAction);
}
return aList;
}

public ActionList getToolbarActionList() {
return getActionList();
}

//-- GroupingSetSelectionListener --//

public void groupingSetSelected(Map setsByOrg) {
folderPanel.groupingSetSelected(setsByOrg);
}

public Folder getCurrentFolder() {
return folderPanel.getCurrentFolder();
}

public Action getPrintAction() {
return getAction("PrintAction");
}

public Action getAction(String aName) {
return menuComponentsHolder.getAction(acc,aName);
}

public void saveState(Properties prop, String part) {
// The folder panel is stored under the caller's key plus .FolderPanel, e.g. part Search gives
// Search.FolderPanel.
folderPanel.saveState(prop,getPartPrefix(part,".FolderPanel"));
super.saveState(prop,part);
}

public void restoreState(Properties prop, String part) {
super.restoreState(prop,part);
folderPanel.restoreState(prop,getPartPrefix(part,".FolderPanel"));
}

protected String getPartPrefix(String part, String localPart) {
return new StringBuffer(part).append(localPart).toString();
}

public void dispose() {
// Stops listening before disposing the folder panel, so no selection events reach this panel
// during or after its disposal.
folderPanel.removeTreeSelectionListener(this);
folderPanel.dispose();
}


}
