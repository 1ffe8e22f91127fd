/*
 * Advanced search screen: folders and document types sit in a left split pane, with the condition
 * list on the right. Each distinct selection of document types keeps its own condition list in
 * condData, so switching types swaps the list shown and brings earlier conditions back. Searching
 * is enabled only when at least one type is selected and a folder is current. getDocSelectCriteria
 * joins each selected folder node's criteria with the chosen types and conditions.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.filter.Filter;
import com.priretec.courier.grouping.BatchDocSelectCriteria;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.DocTypeSelectCondition;
import com.priretec.courier.grouping.EmptyFolderSelectCriteria;
import com.priretec.courier.search.ISearchActionAccess;
import com.priretec.courier.search.tools.AdvancedSearchDocFilter;
import com.priretec.courier.search.tools.ISearchDocFilter;
import com.priretec.courier.view.browsetree.ISelectCriteriaTreeNode;
import com.priretec.ui.StateableSplitPane;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;

public class AdvancedSearchPanel extends SearchPanel {
	private DocTypePanel docTypePanel;
	/**
	 * Maps a selected-types list to its condition list. The HashMap compares keys by List
	 * equality, so an equal selection held in a different list object finds the same conditions.
	 */
	private Map condData = new HashMap();
	private ConditionListView condPanel;
	private StateableSplitPane leftPane;

	/**
	 * Конструктор
	 */
	public AdvancedSearchPanel(ISearchActionAccess acc) {
		super(acc);
	}

	/**
	 * Формирование компоновки панели папок, панели типов документов
	 * и панели условий поиска
	 */
	protected void initComponents() {
		condPanel = new ConditionListView();
		docTypePanel = new DocTypePanel();
		docTypePanel.addSelectionListener(new DocTypeSelectionListener());

		leftPane = new StateableSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
		leftPane.setLeftComponent(folderPanel);
		leftPane.setRightComponent(docTypePanel);

		setLeftComponent(leftPane);
		setRightComponent(condPanel);
	}

	class DocTypeSelectionListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent evt) {
			// Intermediate events fired while the selection is still being adjusted are skipped,
			// so each final selection is handled only once.
			if (!evt.getValueIsAdjusting()) {
				List newtypes = docTypePanel.getSelectedDocTypes();

				if (newtypes != null) {
					searchAction.setEnabled(newtypes.size() != 0 &&
						folderPanel.getCurrentFolder() != null);

					List types = condPanel.getDocTypes();

					List data = condPanel.getData();

					// This is a reference comparison, so a new list object with equal contents
					// still goes through the save-and-reload path. The map lookup then returns the
					// same conditions.
					if (types != newtypes) {
						// Stores the current conditions under the old types before switching. On
						// the first switch the old types are null, so nothing is stored.
						if (types != null) condData.put(types, data);

						types = newtypes;

						condPanel.setDocTypes(types);
						data = (List) condData.get(types);

						// For a selection seen for the first time, an empty list is put in the
						// map. The model works on this very list, so additions made later are kept
						// for it.
						if (data == null) {
							data = new ArrayList();
							condData.put(types, data);
						}
						condPanel.setData(data);
					}
				}
			}
		}
	}

	/**
	 * Обработчик события выбора папки в дереве
	 */
	public void valueChanged(TreeSelectionEvent evt) {
		// Folder selection uses the same enabling rule as the type listener. Here a null type list
		// also disables searching.
		List selectedTypes = docTypePanel.getSelectedDocTypes();
		boolean result = selectedTypes != null && selectedTypes.size() != 0
						 && folderPanel.getCurrentFolder() != null;
		searchAction.setEnabled(result);
	}

	/**
	 * Возвращает критерии выборки документов
	 * @return критерии выборки документов
	 * @throws Exception исключение, возвращается во время подготовки выборки
	 */
	public DocSelectCriteria getDocSelectCriteria() throws Exception {
		List vTypes = condPanel.getDocTypes();
		DocSelectCriteria result;

		// With no types chosen yet, an EmptyFolderSelectCriteria is returned.
		if (vTypes == null)
			result = new EmptyFolderSelectCriteria(null);
		else {
			List criteries = new ArrayList();
			// Each selected folder node gives its criteria, including nested ones. Each gets its
			// own type and search conditions built from the same lists, and all are combined into
			// one BatchDocSelectCriteria.
			for (Iterator it = folderPanel.getSelectedNodes().iterator(); it.hasNext();) {
				ISelectCriteriaTreeNode node = (ISelectCriteriaTreeNode) it.next();
				DocSelectCriteria criteria = node.getSelectCriteriaWithNested();
				criteria.addSelectCondition(new DocTypeSelectCondition(vTypes));
				criteria.addSelectCondition(new SearchSelectCondition(condPanel.getData()));
				criteries.add(criteria);
			}
			result = new BatchDocSelectCriteria(criteries);
		}

		return result;
	}

	public ISearchDocFilter getExactFilter() {
		return new AdvancedSearchDocFilter((Filter) condPanel.getFilter());
	}

	public void saveState(java.util.Properties prop, String part) {
		// Condition panel state goes under a prefix from getPartPrefix, while the left pane always
		// uses the fixed key ".LeftPane" whatever part is. restoreState reads them in the opposite
		// order.
		condPanel.saveState(prop, getPartPrefix(part, ".ConditionPanel"));
		leftPane.saveState(prop, ".LeftPane");
		super.saveState(prop, part);
	}

	public void restoreState(java.util.Properties prop, String part) {
		super.restoreState(prop, part);
		leftPane.restoreState(prop, ".LeftPane");
		condPanel.restoreState(prop, getPartPrefix(part, ".ConditionPanel"));
	}
}
