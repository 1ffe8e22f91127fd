/*
 * Supplies the document table for the current folder: a model holding Doc rows, a table over it,
 * and a panel with filter and comparator panes and navigation above a scroll pane. The constructor
 * wires table selection changes and folder-content events into the inherited provider logic.
 * Folder events are applied on the worker executor, adding or removing single rows and then
 * refreshing the gathering size. getViewComponent must run before propertyChange or setFilters,
 * because it creates the scroll pane and the filter and comparator panes they use.
 * beginPackedAction and endPackedAction bracket batch updates on both the selection model and the
 * table model.
 */
package com.priretec.courier.app;

import com.priretec.courier.app.event.FolderSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.courier.filter.AbstractFilter;
import com.priretec.courier.filterui.ComparatorListPane;
import com.priretec.courier.filterui.FilterListPane;
import com.priretec.courier.view.docview.DocListMouseListener;
import com.priretec.courier.view.docview.ditable.DocGatheringScrollPane;
import com.priretec.courier.view.docview.ditable.DocInfoTable;
import com.priretec.courier.view.docview.ditable.DocInfoTableModel;
import com.priretec.courier.view.docview.ditable.IFolderView;
import com.priretec.courier.view.docview.ditable.TableRowTransferHandler;
import com.priretec.ui.SwingWorkerExecutor;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.table.NavigationPanel;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.beans.EventHandler;
import java.beans.PropertyChangeEvent;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

public class DefaultDocTableDataProvider extends AbstractDocTableDataProvider {

	/**
	 * Single row store: getDocInfo, getRowCount, setModelData and the transfer handler all go
	 * through it, so indices passed to getDocInfo are model indices, not view indices.
	 */
	final DocInfoTableModel folderData = new DocInfoTableModel();
	final DocInfoTable folderView = new DocInfoTable(folderData);
	private DocGatheringScrollPane listScrollPane;
	private FilterListPane filterList;
	private ComparatorListPane comparatorList;
	private DocListMouseListener menuPopup;

	public DefaultDocTableDataProvider() {
		folderView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		folderView.setToolTipText("Документы в выбранной папке");
		// Publishes the table in the shared UIManager defaults under this key for lookup
		// elsewhere; a later instance overwrites the entry.
		UIManager.getDefaults().put("FolderView", folderView);
		stateableHolder.registryStateable(folderView, "FolderView");
		Session.getListenerManager().add(FolderChangeListener.class, new DefaultFolderChangeListener());
		// The EventHandler proxy calls docListSelectionChanged reflectively with each event's
		// valueIsAdjusting flag, so that method must stay public and keep its name, or the failure
		// appears only when the event fires.
		folderView.getSelectionModel().addListSelectionListener(
				EventHandler.create(ListSelectionListener.class, this, "docListSelectionChanged", "valueIsAdjusting"));
		addTableModelListener(folderView.getModel());
	}

	@Override
	public IFolderView findFolderView() {
		return folderView;
	}

	@Override
	public Doc getDocInfo(int rowIndex) {
		return folderData.getDocInfo(rowIndex);
	}

	@Override
	public int[] getSelectedModelRows() {
		return folderView.getSelectedModelRows();
	}

	@Override
	protected void setModelData(List<Doc> data) {
		folderData.setData(data);
	}

	@Override
	public void setSelectionMode(int selectionMode) {
		folderView.getSelectionModel().setSelectionMode(selectionMode);
	}

	@Override
	public void setUseComparator(boolean useComparator) {
		folderView.setUseComparator(useComparator);
	}

	@Override
	public int getRowCount() {
		return folderData.getRowCount();
	}

	@Override
	public JComponent getViewComponent() throws Exception {
		// The scroll pane and the panes built below are created here rather than in the
		// constructor, so the methods that use them depend on this call having run.
		listScrollPane = new DocGatheringScrollPane(folderView);

		JPanel result = new JPanel(new BorderLayout());
		result.add(getFilterAndNavigationPanel(), BorderLayout.NORTH);
		result.add(listScrollPane, BorderLayout.CENTER);

		return result;
	}

	@SuppressWarnings("unchecked")
	private JPanel getFilterAndNavigationPanel() throws Exception {

		filterList = new FilterListPane(Session.getSession().getConfig());
		// Each filter change calls filterStateChanged with the change event's source.
		filterList.addChangeListener(EventHandler.create(ChangeListener.class, this, "filterStateChanged", "source"));
		// Makes the filter pane follow folder selection: every selection event calls its
		// folderChanged with the event source.
		FolderSelectionListener filterLlistener = EventHandler.create(FolderSelectionListener.class, filterList,
				"folderChanged", "source");
		Session.getListenerManager().add(FolderSelectionListener.class, filterLlistener);
		UIManager.getDefaults().put("FilterListPane", filterList);
		stateableHolder.registryStateable(filterList, filterList.getStateKey());

		comparatorList = new ComparatorListPane(Session.getSession().getConfig());
		FolderSelectionListener comparatorLlistener = EventHandler.create(FolderSelectionListener.class,
				comparatorList, "folderChanged", "source");
		Session.getListenerManager().add(FolderSelectionListener.class, comparatorLlistener);
		comparatorList.addChangeListener(EventHandler.create(ChangeListener.class, this, "comparatorStateChanged",
				"source"));

		UIManager.getDefaults().put("ComparatorListPane", comparatorList);
		stateableHolder.registryStateable(comparatorList, comparatorList.getStateKey());

		NavigationPanel navigation = new NavigationPanel(folderView);
		UIManager.getDefaults().put("ACTION_LIST", navigation.getActions());

		JPanel result = new JPanel();
		result.getInsets(new Insets(5, 5, 5, 5));

		GroupLayout filterAndNavigationPanelLayout = new GroupLayout(result);
		result.setLayout(filterAndNavigationPanelLayout);
		// Horizontally the filter and comparator panes stretch to share spare width, then a fixed
		// 45-pixel gap, then navigation at preferred width.
		filterAndNavigationPanelLayout.setHorizontalGroup(filterAndNavigationPanelLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				filterAndNavigationPanelLayout.createSequentialGroup().addContainerGap()
						.addComponent(filterList, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(comparatorList, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE).addGap(45, 45, 45)
						.addComponent(navigation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).addContainerGap()));
		// Vertically a flexible top gap pushes the three components, trailing-aligned at preferred
		// heights, to the bottom of the panel.
		filterAndNavigationPanelLayout.setVerticalGroup(filterAndNavigationPanelLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				filterAndNavigationPanelLayout
						.createSequentialGroup()
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(
								filterAndNavigationPanelLayout
										.createParallelGroup(GroupLayout.Alignment.TRAILING)
										.addComponent(navigation, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(comparatorList, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(filterList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)).addContainerGap()));

		return result;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		// SwingWorker reports its lifecycle through the "state" property: STARTED passes true to
		// the three components and DONE passes false, while PENDING changes nothing.
		if ("state".equals(evt.getPropertyName())) {
			if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue())) {
				listScrollPane.updateComponents(true);
				filterList.updateComponents(true);
				comparatorList.updateComponents(true);
			} else if (SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
				listScrollPane.updateComponents(false);
				filterList.updateComponents(false);
				comparatorList.updateComponents(false);
			}
		}
	}

	@Override
	public void beginPackedAction() {
		super.beginPackedAction();
		// Must be paired with endPackedAction; while adjusting, selection events reach
		// docListSelectionChanged with valueIsAdjusting true.
		folderView.getSelectionModel().setValueIsAdjusting(true);
		folderData.beginPacketAction();
	}

	@Override
	public void endPackedAction() {
		super.endPackedAction();
		// Clearing the adjusting flag lets the selection model send a final event with
		// valueIsAdjusting false.
		folderView.getSelectionModel().setValueIsAdjusting(false);
		folderData.endPacketAction();
	}

	@Override
	public void setSelectedModelRows(int[] convertSelectedDocsToRows) {
		folderView.setSelectedModelRows(convertSelectedDocsToRows);
	}

	@Override
	public void comparatorStateChanged(Object comparator) {
		// The argument is the comparator pane's change event source; the cast checks only that it
		// is a Comparator, not its element type.
		folderView.setDocComparator((Comparator<Doc>) comparator);
	}

	@Override
	public void setFilters(List<AbstractFilter> filters) {
		filterList.setData(filters);
	}

	class DefaultFolderChangeListener implements FolderChangeListener {

		@Override
		public void folderContentChanged(final FolderChangeEvent evt) {
			SwingWorkerExecutor.invokeLater(new Runnable() {

				@Override
				public void run() {
					// Events are dropped while clearListeners is set or when they concern a folder
					// other than the current criteria's folder.
					if (!clearListeners && evt.getSource().equals(getCurrentCriteria().getFolder())) {
						Doc doc = evt.getDoc();

						// Action 0 adds the document if isDocApplicable accepts it and action 1
						// removes it; any other code changes no rows but still refreshes the
						// gathering size.
						switch (evt.getAction()) {
						case 0: {
							// Exceptions from isDocApplicable or addDocInfo are logged and shown
							// as a message instead of propagating, so the size update below still
							// runs.
							try {
								if (isDocApplicable(doc)) {
									folderData.addDocInfo(doc);
								}
							} catch (Exception ex) {
								Msg.logStackTrace(ex);
								Msg.message(1, "Ошибка определения списка идентификаторов документов:" + ex);
							}
						}
							break;
						case 1: {
							// Drops the document from the selection record before its row leaves
							// the model.
							getSelectedRows().values().remove(doc);
							folderData.removeDocInfo(doc);
						}
							break;
						}

						// Keeps the gathering size equal to the model row count after each handled
						// event.
						setGatheringListSize(getRowCount());
					}
				}
			});
		}
	}

	@Override
	public void initJPopupMenu(ActionList menuList, Action openAction) {
		// Removes the previous popup listener so repeated calls leave only one handler on the
		// table.
		if (menuPopup != null) {
			folderView.removeMouseListener(menuPopup);
		}
		menuPopup = new DocListMouseListener(menuList, openAction);
		folderView.addMouseListener(menuPopup);
	}

	@Override
	public void registerDND() {
		// The handler receives this provider along with the table and its model.
		TableRowTransferHandler tableRowTransferHandler = new TableRowTransferHandler(this, folderView, folderData);
		folderView.registerDND(tableRowTransferHandler);
	}

}
