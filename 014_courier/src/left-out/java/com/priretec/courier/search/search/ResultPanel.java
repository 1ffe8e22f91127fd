/*
 * Shows search results in a document table that a background worker fills, and keeps the table,
 * the actions and a progress line in step with that work. startNewSearch stores the folders,
 * criteria and filter, then updateDocList cancels any running worker and starts a new one. Its
 * property-change events reach docLoadPropertyChange, which drives the cursor, the reload/stop
 * actions and the progress text. When the current worker finishes, its list goes to the model
 * through DataConsumer. Session folder events keep the rows and gatheringListSize current. dispose
 * has to be called to unregister the two session listeners added during construction.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.Messages;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.IPacketActionAccess;
import com.priretec.courier.app.ActionListFiller;
import com.priretec.courier.app.DocActionController;
import com.priretec.courier.app.Session;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.courier.filter.IFilter;
import com.priretec.courier.grouping.DocLoadWorker;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.IDataConsumer;
import com.priretec.courier.grouping.gatherer.IGatheringAccess;
import com.priretec.courier.view.docview.ditable.DocGatheringScrollPane;
import com.priretec.courier.view.docview.ditable.DocInfoTable;
import com.priretec.courier.view.docview.ditable.IFolderView;
import com.priretec.ui.AdvancedPopupMenu;
import com.priretec.ui.IStateable;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.StatusBar;
import com.priretec.ui.SwingWorkerExecutor;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.event.ActionChangeListener;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressLine;
import com.priretec.ui.xmlmenu.action.HandledMultiAction;
import com.priretec.ui.xmlmenu.main.DefaultActionChangeListener;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;
import com.priretec.ui.xmlmenu.main.MenuCreator;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.EventHandler;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker.StateValue;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ResultPanel extends JPanel implements IStateable, ISearchReactionContent, IMultiDocActionAccess, IGatheringAccess {
	private static final long serialVersionUID = -894896433545165200L;

	private static final String MULTI_DOC_ACTIONLIST = "ResultPanelMultiDocActionList"; //$NON-NLS-1$
	private static final String CURRENT_DOC_ACTIONLIST = "ResultPanelCurrDocActionList"; //$NON-NLS-1$
	private static final String TOOLBAR_ACTIONLIST = "ResultPanelToolbarActionList"; //$NON-NLS-1$
	private static final int DEFAULT_DOC_BATCH_SIZE = 50;
	/**
	 * Read from the config key AsyncDocGatherer.MaxDocBatch in the constructor; a value of zero or
	 * below is reported and replaced by 50.
	 */
	private int maxDocBatch = DEFAULT_DOC_BATCH_SIZE;

	/**
	 * Formatted with two arguments: the loaded count and the expected total from
	 * gatheringListSize.
	 */
	final MessageFormat loadedMsg = new MessageFormat(Messages.getString("ProgressInfo.Loaded")); //$NON-NLS-1$
	ResultTableModel model;
	DocInfoTable table;
	DocSelectCriteria searchCriteria;
	IFilter exactFilter;
	List<Folder> folders;
    private IPacketActionAccess packetActionAccess;
    protected MenuComponentsHolder menuComponentsHolder;
	private DocActionController controller;
	private DataConsumer dataConsumer;
	private DocLoadWorker docConsumer;
	/**
	 * Snapshot of the selection taken before a packet action, as model row index to the document
	 * then in that row, so the selection can be rebuilt afterwards.
	 */
	Map<Integer, Doc> selectedRows = new HashMap<Integer, Doc>(5);
	private Properties prop;
	/**
	 * Expected total number of documents, first set by DataConsumer.setDataLength and then
	 * adjusted by one for each folder event that adds or removes a row.
	 */
	Double gatheringListSize = new Double(0);
	/**
	 * The worker's progress is read as a percentage, so the total is divided by 100 before it is
	 * multiplied by the progress value.
	 */
	private Double divideValue = 100.0D;
	/**
	 * True from the worker's STARTED state until its accepted DONE state; while set, selection
	 * changes do not touch the actions.
	 */
	private boolean docLoadStarted;
	private FolderChangeListener folderChangeListener;
	private ActionChangeListener actionChangeListener;

	public ResultPanel(IPacketActionAccess packetActionAccess) {
		super(new BorderLayout());
        this.packetActionAccess = packetActionAccess;
		model = new ResultTableModel();
		table = new DocInfoTable(model);
		table.setToolTipText(Messages.getString("ResultPanel.SearchResultTitle")); //$NON-NLS-1$
		table.addMouseListener(new DocListMouseListener());
		model.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent evt) {
				updateIndicator(model.getRowCount());
			}
		});
		DocGatheringScrollPane scrollPane = new DocGatheringScrollPane(table);
		// The panel fires the STARTED property with true when loading begins and false when it
		// ends, and the new value is passed to the scroll pane's updateComponents.
		addPropertyChangeListener(
				StateValue.STARTED.name(), EventHandler.create(PropertyChangeListener.class, scrollPane, "updateComponents", "newValue")); //$NON-NLS-1$ //$NON-NLS-2$
		add(scrollPane, BorderLayout.CENTER);
		initActions();

		StatusBar statusBar = new StatusBar(new BorderLayout());
		ProgressLine progressStatus = new ProgressLine();
		progressStatus.setToolTipText(Messages.getString("ResultPanel.ProgressLine.Tooltip")); //$NON-NLS-1$
		progressStatus.setProcessedInfo(Messages.getString("ResultPanel.Search")); //$NON-NLS-1$
		statusBar.add(progressStatus, BorderLayout.CENTER);
		// Stored in the shared UIManager defaults, and getGatheringIndicator reads it back from
		// there, so it returns the progress line of the most recently built panel.
		UIManager.getDefaults().put("SearchFrameProgressLine", progressStatus); //$NON-NLS-1$
		add(statusBar, BorderLayout.SOUTH);
		ConfigProp props = Session.getSession().getConfig();
		maxDocBatch = props.getProperty("AsyncDocGatherer.MaxDocBatch", DEFAULT_DOC_BATCH_SIZE); //$NON-NLS-1$
		if (maxDocBatch <= 0) {
			Msg.message(2, "Ошибка настройки: " + //$NON-NLS-1$
					"AsyncDocGatherer.MaxDocBatch" + "=" + maxDocBatch); //$NON-NLS-1$ //$NON-NLS-2$
			maxDocBatch = DEFAULT_DOC_BATCH_SIZE;
		}
		dataConsumer = new DataConsumer();
		folderChangeListener = new ResultPanelFolderChangeListener();
		// Stays registered with the session until dispose removes it.
		Session.getListenerManager().add(FolderChangeListener.class, folderChangeListener);
	}

	void setGatheringListSize(Double gatheringListSize) {
		this.gatheringListSize = gatheringListSize;
	}

	protected IProgressIndicator getGatheringIndicator() {
		return (IProgressIndicator) UIManager.getDefaults().get("SearchFrameProgressLine"); //$NON-NLS-1$
	}

	private void initActions() {
		menuComponentsHolder = MenuCreator.getInstance().getMenuComponentsHolder();
		menuComponentsHolder.initComponents(new Class[] { IActionAccess.class }, new Object[] { this });
		actionChangeListener = new DefaultActionChangeListener(menuComponentsHolder);
		Session.getListenerManager().add(ActionChangeListener.class, actionChangeListener);
		controller = new DocActionController(menuComponentsHolder);
		ListSelectionModel smodel = table.getSelectionModel();
		smodel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// EventHandler reads valueIsAdjusting from each selection event and passes it on, so only
		// the final event of a drag does any work.
		smodel.addListSelectionListener(EventHandler.create(
				ListSelectionListener.class, this, "docListSelectionChanged", "valueIsAdjusting")); //$NON-NLS-1$ //$NON-NLS-2$
		ActionListFiller filler = new ActionListFiller();
		filler.moveActionSetup(this, null, getHandledMultiAction("MoveAction")); //$NON-NLS-1$
		filler.setupExportSystems(this, getHandledMultiAction("ExportAction")); //$NON-NLS-1$
		HandledMultiAction action = getHandledMultiAction("MultiCopyAction"); //$NON-NLS-1$
		action.setActionList(getActionList("CopyActionList")); //$NON-NLS-1$
		action.setRememberCurrentAction(false);
	}

	public void docLoadPropertyChange(PropertyChangeEvent evt) {
		if ("progress".equals(evt.getPropertyName())) { //$NON-NLS-1$
			// Converts the percentage into a document count, for example a total of 200 at
			// progress 25 gives 200 / 100 * 25 = 50.
			Double loaded = (this.gatheringListSize / this.divideValue) * ((Integer) evt.getNewValue()).intValue();
			getGatheringIndicator().setProgress(loaded.intValue());
			updateIndicator(loaded.intValue());
		} else if ("state".equals(evt.getPropertyName())) { //$NON-NLS-1$
			if (StateValue.STARTED.equals(evt.getNewValue())) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				firePropertyChange(StateValue.STARTED.name(), false, true);
				// Runs before docLoadStarted is set, so actions and selection listeners are
				// refreshed once more before they are held back during the load.
				docListSelectionChanged(false);
				getAction("ReloadDocListAction").setEnabled(false);
				getAction("StopGatheringAction").setEnabled(true);
				getGatheringIndicator().setProcessedInfo("Получение списка документов..."); //$NON-NLS-1$
				docLoadStarted = true;
			} else if (StateValue.DONE.equals(evt.getNewValue())
					&& ((docConsumer == null) || (docConsumer == evt.getSource()))) {
				DocLoadWorker worker = (DocLoadWorker) evt.getSource();
				firePropertyChange(StateValue.STARTED.name(), true, false);
				getAction("ReloadDocListAction").setEnabled(true);
				getAction("StopGatheringAction").setEnabled(false);
				setCursor(Cursor.getDefaultCursor());
				// Clears the progress line's size before any result is handed on.
				getGatheringIndicator().setSize(0);
				docLoadStarted = false;
				// A cancelled worker delivers no list, so the table keeps what it had.
				if (!worker.isCancelled()) {
					try {
						dataConsumer.setData((List<Doc>) worker.get());
					} catch (InterruptedException ex) {
						Msg.logStackTrace(ex);
						Msg.message(1,
								"Прерывание процесса получения документов:" + ex); //$NON-NLS-1$
					} catch (ExecutionException ex) {
						Msg.logStackTrace(ex);
						Msg.message(1,
								"Ошибка при получении результата отбора документов:" + ex); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Can be called from any thread; the text update itself always runs later on the event thread.
	 */
	void updateIndicator(final int loaded) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				innerUpdateIndicator(loaded);
			}
		};
		EventQueue.invokeLater(runnable);
	}

	protected void innerUpdateIndicator(int loaded) {
		Object[] args = new Object[] { loaded, this.gatheringListSize.intValue() };
		getGatheringIndicator().setProcessedInfo(loadedMsg.format(args));
	}

	public void docListSelectionChanged(boolean valueIsAdjusting) {
		// Does nothing while a selection is still being adjusted or while a load is running.
		if (!valueIsAdjusting && !docLoadStarted) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					enableActions(true);
					fireDocSelectionChanged();
				}
			};
			EventQueue.invokeLater(runnable);
		}
	}

	public void startNewSearch(List<Folder> selectedFolders, DocSelectCriteria newSearchCriteria,
							   IFilter newExactFilter) {
		folders = selectedFolders;
		searchCriteria = newSearchCriteria;
		exactFilter = newExactFilter;
		// A new search lets the worker use its cache, unlike reloadCurrentDocList.
		updateDocList(true);
	}

	public void stopCurrentGathering() {
		if (Msg.isDebugLevel()) {
			Msg.message(4, "stopCurrentGathering()"); //$NON-NLS-1$
		}
		// A pending or running worker is cancelled and forgotten; a finished one is left as
		// is.
		if ((docConsumer != null) && !docConsumer.isDone()) {
			docConsumer.cancel(true);
			docConsumer = null;
		}
	}

	public void reloadCurrentDocList() {
		// prop is the Properties last passed to restoreState; the table layout is saved and
		// restored around the reload, and the restore runs right after the worker starts, not
		// after it finishes.
		saveState(prop, "ResultPanel"); //$NON-NLS-1$
		updateDocList(false);
		restoreState(prop, "ResultPanel"); //$NON-NLS-1$
	}

	private void updateDocList(boolean useCache) {
		if (Msg.isDebugLevel()) {
			Msg.message(4, "updateDocList()"); //$NON-NLS-1$
		}
		// Cancels and forgets the previous worker first, so its later DONE event fails the source
		// check in docLoadPropertyChange.
		stopCurrentGathering();
		try {
			// Starts at offset 0 and loads maxDocBatch documents per batch.
			docConsumer = new DocLoadWorker(dataConsumer,
					searchCriteria, exactFilter, useCache, 0, maxDocBatch);
			docConsumer.addPropertyChangeListener(EventHandler.create(
					PropertyChangeListener.class, this, "docLoadPropertyChange", "")); //$NON-NLS-1$ //$NON-NLS-2$
			SwingWorkerExecutor.execute(docConsumer);
		} catch (Exception ex) {
			Msg.logStackTrace(ex);
			Msg.message(1,
					"Ошибка чтения списка документов: " + ex); //$NON-NLS-1$
		}
	}
	
	@Override
	public ActionList getActionList() {
		return getActionList(CURRENT_DOC_ACTIONLIST);
	}

	@Override
	public ActionList getToolbarActionList() {
		return getActionList(TOOLBAR_ACTIONLIST);
	}

	/**
	 * Posts each folder event to the event thread before it touches the model and the total.
	 */
	final class ResultPanelFolderChangeListener implements FolderChangeListener {
		public void folderContentChanged(FolderChangeEvent evt) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Doc doc = evt.getDoc();
					// action 1: document changed, action 0: document added
					if (evt.getAction() == 1) {
						// A null folder list counts as every folder, so changed documents are
						// always updated in place; otherwise a document that has moved out of the
						// searched folders is removed.
						if ((folders == null) || folders.contains(doc.getFolder())) {
							model.updateDocInfo(doc);
						} else if (model.contains(doc)) {
							model.removeDocInfo(doc);
							gatheringListSize = gatheringListSize - 1;
						}
					} else if (evt.getAction() == 0) {
						if ((folders == null) || folders.contains(doc.getFolder())) {
							model.addDocInfo(doc);
							gatheringListSize = gatheringListSize + 1;
						}
					}
					// Shows the current row count against the adjusted total.
					innerUpdateIndicator(model.getRowCount());
				}
			};
			EventQueue.invokeLater(runnable);
		}
	}

	/**
	 * Gives the worker access to the model and to the expected total.
	 */
	class DataConsumer implements IDataConsumer<Doc> {
		public void setData(List<Doc> docs) {
			model.setData(docs);
		}

		public void setDataLength(int size) {
			// The size becomes both the expected total for the progress text and the size of the
			// progress line.
			setGatheringListSize(new Double(size));
			getGatheringIndicator().setSize(size);
		}
	}

	class DocListMouseListener extends MousePopupAdapter {
		public void mousePopup(MouseEvent evt) {
			JPopupMenu menu = new AdvancedPopupMenu();
			// With more than one row selected the multi-document menu is shown; otherwise the row
			// under the pointer is selected first so the single-document menu applies to it.
			if (isMultiSelectedDocs()) {
				getActionList(MULTI_DOC_ACTIONLIST).addToPopupMenu(menu);
			} else {
				int row = table.rowAtPoint(new Point(evt.getX(), evt.getY()));
				if (row >= 0) {
					table.setRowSelectionInterval(row, row);
				}
				getActionList(CURRENT_DOC_ACTIONLIST).addToPopupMenu(menu);
			}
			menu.pack();
			menu.show(table, evt.getX(), evt.getY());
		}

		/**
		 * Runs OpenAction as if chosen from the menu, but only when it exists and is enabled.
		 */
		public void mouseDoubleClicked(MouseEvent evt) {
			Action action = menuComponentsHolder.findAction("OpenAction"); //$NON-NLS-1$
			if ((action != null) && action.isEnabled()) {
				ActionEvent e = new ActionEvent(evt.getSource(),
						ActionEvent.ACTION_PERFORMED, "open", evt.getModifiers()); //$NON-NLS-1$
				action.actionPerformed(e);
			}
		}
	}

	protected void enableActions(boolean enable) {
		// Enabling means asking the controller to re-evaluate the actions for the current
		// selection; disabling switches off the whole current-document list.
		if (enable) {
			controller.docSelectionChanged(new DocSelectionEvent(this));
		} else {
			getActionList(CURRENT_DOC_ACTIONLIST).setEnabled(false);
		}
	}
	
	public Doc getCurrentDoc() {
		// Returns a document only when exactly one model row is selected, otherwise null.
		int[] modelRows = table.getSelectedModelRows();
		Doc result = null;
		if (modelRows.length == 1) {
			result = model.getDocInfo(modelRows[0]);
		}
		return result;
	}
	
	public boolean isMultiSelectedDocs() {
		// Counts view rows, which is all that is needed to tell one selection from several.
		int[] indexes = table.getSelectedRows();
		return indexes.length > 1;
	}
	
	public List<Doc> getSelectedDocs() {
		int[] indexes = table.getSelectedModelRows();
		List<Doc> result = new ArrayList<Doc>();
		for (int index : indexes) {
			// Skips indices that are outside the model, so a stale selection yields fewer
			// documents instead of an exception.
			if ((index >= 0) && (index < model.getRowCount())) {
				result.add(model.getDocInfo(index));
			}
		}
		return result;
	}
	
	/**
	 * Passes the call on at once but disables the actions later on the event thread;
	 * endPackedAction undoes this the same way.
	 */
	public void beginPackedAction() {
        packetActionAccess.beginPackedAction();
        Runnable runnable = new Runnable() {
			@Override
			public void run() {
				enableActions(false);
			}
		};
		SwingUtilities.invokeLater(runnable);
    }

    public void endPackedAction() {
        packetActionAccess.endPackedAction();
        Runnable runnable = new Runnable() {
			@Override
			public void run() {
				enableActions(true);
			}
		};
		SwingUtilities.invokeLater(runnable);
    }

    public DocContent getDocContent() {
	   Doc doc = getCurrentDoc();
	   return (doc == null) ? null : doc.getContent();
	}
	
	public boolean isContentActual() {
		return true;
	}

	@Override
	public Component getParentComponent() {
		return this;
	}

	@Override
	public Properties getStateHolder() {
		return prop;
	}
	
	public Folder getCurrentFolder() {
		// Needs exactly one selected document, since getCurrentDoc returns null otherwise.
		return getCurrentDoc().getFolder();
	}
	
	public IFolderView getFolderView() {
		return table;
	}
	
	ActionList getActionList(String actionListName) {
		return menuComponentsHolder.getActionList(actionListName);
	}
	
	public void beginPacketAction() {
		// Takes the selection snapshot before the model starts the packet action, so it still
		// matches the old rows.
		fillSelectedRows();
		model.beginPacketAction();
	}
	
	public void endPacketAction() {
		model.endPacketAction();
		// Reselects only the rows that still hold the same documents after the model has finished.
		table.setSelectedModelRows(convertSelectedRowsToDocs());
	}

	/**
	 * Keeps a stored index only if the model still has an equal document there, for example row 3
	 * that held document A survives only if row 3 still holds A afterwards.
	 */
	int[] convertSelectedRowsToDocs() {
		Collection<Integer> collection = new ArrayList<Integer>();
		for (Map.Entry<Integer, Doc> entry : selectedRows.entrySet()) {
			Object key = entry.getKey();
			Doc doc = model.getDocInfo((Integer) key);
			if ((doc != null) && doc.equals(entry.getValue())) {
				collection.add((Integer) key);
			}
		}
		int[] result = new int[collection.size()];
		int count = 0;
		for (Integer row : collection) {
			result[count++] = row;
		}
		return result;
	}
	
	void fillSelectedRows() {
		int[] selectedModelRows = table.getSelectedModelRows();
		// Clears the previous snapshot so rows from an earlier action never leak in.
		selectedRows.clear();
		for (int selectedModelRow : selectedModelRows) {
			if ((selectedModelRow >= 0) && (selectedModelRow < model.getRowCount())) {
				selectedRows.put(selectedModelRow, model.getDocInfo(selectedModelRow));
			}
		}
	}
	
	public void saveState(Properties props, String part) {
		table.saveState(props, getTableStateKey(part));
	}

	public void restoreState(Properties props, String part) {
		// Remembers these properties as the state holder that reloadCurrentDocList saves into
		// later.
		this.prop = props;
		table.restoreState(props, getTableStateKey(part));
	}
	
	private String getTableStateKey(String part) {
		// For the part "ResultPanel" this gives "ResultPanel.DocInfoTable".
		return new StringBuffer(part).append(".DocInfoTable").toString(); //$NON-NLS-1$
	}

	public Action getPrintAction() {
		return getAction("PrintAction");
	}
	
	public Action getAction(String actionName) {
		return menuComponentsHolder.getAction(this, actionName);
	}
	
	private HandledMultiAction getHandledMultiAction(String name) {
        return menuComponentsHolder.getMultiAction(this, name);
    }

	public void dispose() {
		// Dropping the worker reference makes a later DONE event from it pass the source check,
		// but a cancelled worker still delivers nothing.
		docConsumer = null;
		Session.getListenerManager().remove(FolderChangeListener.class, folderChangeListener);
		Session.getListenerManager().remove(ActionChangeListener.class, actionChangeListener);
	}
	
	public void addDocSelectionListener(DocSelectionListener listener) {
        // Uses the listener list inherited from JComponent, so these listeners live and die with
        // the panel.
        listenerList.add(DocSelectionListener.class, listener);
    }

    public void removeDocSelectionListener(DocSelectionListener listener) {
        listenerList.remove(DocSelectionListener.class, listener);
    }

    /**
     * Notifies the listeners synchronously on the calling thread; docListSelectionChanged calls it
     * from the event thread.
     */
    public void fireDocSelectionChanged() {
        DocSelectionListener[] listeners = listenerList.getListeners(DocSelectionListener.class);
        DocSelectionEvent docEvent = new DocSelectionEvent(this);
        for (DocSelectionListener listener : listeners) {
            listener.docSelectionChanged(docEvent);
        }
    }
}
