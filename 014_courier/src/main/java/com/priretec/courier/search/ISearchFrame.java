/*
 * Operations the search frame offers to its panels and actions: refreshing menu state, the current
 * folder or selected documents, document selection listeners, and named actions.
 */
package com.priretec.courier.search;

import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.view.docview.ditable.IFinderFolderView;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.tab.IChangeComponent;

import java.util.List;

import javax.swing.Action;

/**
 * Интерфейс фрейма поиска документов
 */
public interface ISearchFrame extends ISearchActionAccess, IChangeComponent, IFinderFolderView {
	/**
	 * Re-evaluates which menus are enabled for the current tab.
	 */
	public void checkActions();

	public Folder getCurrentFolder();

	public List<Doc> getSelectedDocs();

	public void addDocSelectionListener(DocSelectionListener listener);

	public void removeDocSelectionListener(DocSelectionListener listener);

	public Action getAction(String name);

	public ActionList getActionList(String name);

	public Action getPrintAction();
}
