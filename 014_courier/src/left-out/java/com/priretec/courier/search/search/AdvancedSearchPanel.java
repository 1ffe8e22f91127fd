/*
 * Builds the advanced search screen: a folder tree and a document-type list sit side by side on
 * the left, and the condition table sits on the right. The panel keeps a separate condition list
 * for each selected list of document types. When the type selection settles, it puts the current
 * list away and shows the one for the new selection. Search is enabled only while at least one
 * type is selected and a folder is current. The select criteria are built from the types and
 * conditions shown in the condition view.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.filter.Filter;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.DocTypeSelectCondition;
import com.priretec.courier.grouping.EmptyFolderSelectCriteria;
import com.priretec.courier.search.ISearchActionAccess;
import com.priretec.courier.search.tools.AdvancedSearchDocFilter;
import com.priretec.courier.search.tools.ISearchDocFilter;
import com.priretec.ui.StateableSplitPane;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;

import java.beans.EventHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ListSelectionListener;

/**
 * Класс для отображения сложной панели поиска. Управляет доступом к механизму
 * расширенного поиска
 */
public class AdvancedSearchPanel extends SearchPanel
{
	private static final long serialVersionUID = -7452011137011314570L;
	protected DocTypePanel docTypePanel;
	// Map <Doc Type> -> List <search Condition>
	protected Map<List<DocType>,List<SearchCondition>> condData;
	protected ConditionListView condPanel;

	protected StateableSplitPane leftPane;

	public AdvancedSearchPanel(ISearchActionAccess acc,
			MenuComponentsHolder menuComponentsHolder,List<LocalOrg> orgs, String groupingMenuManagerId)
			
	{
		super(acc,menuComponentsHolder,orgs,groupingMenuManagerId);
		// Initial capacity 2; the map grows as more type selections are visited.
		condData = new HashMap<List<DocType>,List<SearchCondition>>(2);
	}

	/**
	 * Both stateables are registered under fixed names ("ConditionPanel", "LeftPane"), so renaming
	 * them detaches any stored layout or table state.
	 */
	protected void initComponents()
	{
		condPanel = new ConditionListView();
		getStateableHolder().registryStateable(condPanel, "ConditionPanel");

		docTypePanel = new DocTypePanel();
		// EventHandler builds a listener proxy that reflectively calls listSelectionChanged with
		// the event's valueIsAdjusting property, so that method must stay public with a single
		// boolean parameter.
		docTypePanel.addSelectionListener(EventHandler.create(
				ListSelectionListener.class, this, "listSelectionChanged",
				"valueIsAdjusting"));

		leftPane = new StateableSplitPane(StateableSplitPane.HORIZONTAL_SPLIT,true);
		getStateableHolder().registryStateable(leftPane, "LeftPane");
		leftPane.setLeftComponent(folderPanel);
		leftPane.setRightComponent(docTypePanel);

		setLeftComponent(leftPane);
		setRightComponent(condPanel);
	}

	/**
	 * Swaps the condition list shown in the right pane to match the new document-type selection.
	 */
	public void listSelectionChanged(boolean valueIsAdjusting)
	{
		// Intermediate events during a drag are ignored; only the final selection is acted on.
		if (valueIsAdjusting)
			return;
		List<DocType> newtypes = docTypePanel.getSelectedDocTypes();
		if (newtypes == null)
			return;
		// For example, two selected types with no current folder still leave search disabled.
		searchAction.setEnabled(newtypes.size() != 0
				&& folderPanel.getCurrentFolder() != null);
		List<DocType> types = condPanel.getDocTypes();
		List<SearchCondition> data = condPanel.getData();
		// This is a reference check, so a new but equal list goes on through save and lookup and
		// lands on the same map entry.
		if (types == newtypes)
			return;
		if (types != null)
		{
			// The outgoing list is stored under the previous types. getData returns the model's
			// own list, so edits made in the view are already in it.
			condData.put(types, data);
		}
		types = newtypes;
		condPanel.setDocTypes(types);
		data = condData.get(types);
		if (data == null)
		{
			// On the first visit to a type selection, an empty list is created and stored at once.
			// Because the model keeps this same list, later edits stay in the map.
			data = new ArrayList<SearchCondition>(2);
			condData.put(types, data);
		}
		condPanel.setData(data);
	}

	/**
	 * Same enabling rule as in listSelectionChanged, but it also tolerates a null type selection.
	 */
	public void treeSelectionChanged()
	{
		 List<DocType>types = docTypePanel.getSelectedDocTypes();
        boolean result=(types != null && types.size() != 0 && 
        		folderPanel.getCurrentFolder() != null); 
		searchAction.setEnabled(result);
	}

	public DocSelectCriteria getDocSelectCriteria() throws Exception
	{
		List<DocType> vTypes = condPanel.getDocTypes();
		// Types stay null until the first non-null type selection reaches the condition view. In
		// that case only the current folder is used as the criteria.
		if (vTypes == null)
		{
			EmptyFolderSelectCriteria efc = new EmptyFolderSelectCriteria(
					folderPanel.getCurrentFolder());
			return efc;
		}
		DocTypeSelectCondition docTypeSelectCondition = new DocTypeSelectCondition(
				vTypes);
		SearchSelectCondition searchSelectCondition = new SearchSelectCondition(
				condPanel.getData());
		// The base criteria are extended with a doc-type condition and a condition built from the
		// shown search conditions.
		DocSelectCriteria criteria = super.getDocSelectCriteria();
		criteria.addSelectCondition(docTypeSelectCondition);
		criteria.addSelectCondition(searchSelectCondition);
		return criteria;
	}

	public ISearchDocFilter getExactFilter()
	{
		// The cast requires the condition view's filter builder to return a Filter; any other
		// IFilter fails here.
		return new AdvancedSearchDocFilter((Filter) condPanel.getFilter());
	}

}
