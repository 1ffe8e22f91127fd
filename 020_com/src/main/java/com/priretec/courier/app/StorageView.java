/*
 * Swing split view with a folder tree on the left and, on the right, a table of the documents
 * matching the selected tree node above a quick-view panel. Selecting a node turns it into a
 * select criteria and moves the folder-change listeners to the new folder. It then hands the
 * criteria's document iterator to an AsyncDocGatherer, whose consumer collects documents in
 * filtered batches under a lock and pushes copies to the table model on the event thread while
 * updating a progress indicator. Live folder changes and incoming messages add or remove rows,
 * schedule reloads or bracket packed actions, during which the selection is saved by model row and
 * restored afterwards. Listeners of several kinds share the component's listenerList, and
 * setGatheringIndicator must be called before any gathering is requested.
 */
package com.priretec.courier.app;

import com.priretec.courier.Messages;
import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.multiaction.IPacketActionAccess;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.app.event.FolderSelectionEvent;
import com.priretec.courier.app.event.FolderSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.courier.filter.IFilter;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.EmptyFolderSelectCriteria;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.courier.grouping.GroupingMenuManager;
import com.priretec.courier.grouping.IDocSelectCondition;
import com.priretec.courier.grouping.gatherer.AsyncDocGatherer;
import com.priretec.courier.grouping.gatherer.DocGatheringListener;
import com.priretec.courier.grouping.gatherer.IAsyncDocConsumer;
import com.priretec.courier.sml.jms.BeginPackedMessage;
import com.priretec.courier.sml.jms.EndPackedMessage;
import com.priretec.courier.sml.jms.FolderContentChangedMessage;
import com.priretec.courier.view.browsetree.BrowseTreeModel;
import com.priretec.courier.view.browsetree.BrowseTreeView;
import com.priretec.courier.view.browsetree.ISelectCriteriaTreeNode;
import com.priretec.courier.view.docview.ditable.DocInfoTable;
import com.priretec.courier.view.docview.ditable.DocInfoTableModel;
import com.priretec.ui.IStateable;
import com.priretec.ui.NamedStateableComponent;
import com.priretec.ui.StateableSplitPane;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;
import com.priretec.util.profiling.Stopwatch;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.tree.TreePath;

/**
 * Вид хранилища: слева дерево папок, справа список документов выбранной папки и
 * быстрый просмотр текущего документа.
 */
public class StorageView extends StateableSplitPane implements
		IPacketActionAccess, ChangeListener, PropertyChangeListener {

	private static final long serialVersionUID = -8210369299190382840L;

	/* Лениво загружаемые классы слушателей для listenerList. */
	static Class folderChangeListenerClass;
	static Class docSelectionListenerClass;
	static Class docGatheringListenerClass;
	static Class folderSelectionListenerClass;

	/**
	 * Forwards only the final event of a selection change, so listeners see one
	 * docSelectionChanged per gesture. While a packed action holds the selection model in
	 * adjusting mode, its events are skipped here too.
	 */
	class DocListSelectionListener implements ListSelectionListener {

		/* (non-Javadoc)
		 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
		 */
		public void valueChanged(ListSelectionEvent evt) {
			if (evt.getValueIsAdjusting() == false)
				fireDocSelectionChanged();
		}
	}

	/**
	 * Компоненты, состояние которых сохраняется и восстанавливается.
	 */
	private final List stateableComponents = new ArrayList(4);

	/**
	 * Turns header column reordering and resizing on or off together; it is posted to the event
	 * thread by setDraggingAllowed, so the header is only touched there.
	 */
	class DraggingEnabler implements Runnable {
		private boolean enableDragging;

		DraggingEnabler(boolean enableDragging) {
			this.enableDragging = enableDragging;
		}

		public void run() {
			JTableHeader header = folderView.getTableHeader();
			header.setReorderingAllowed(enableDragging);
			header.setResizingAllowed(enableDragging);
		}
	}

	/**
	 * Scheduled from onMessage when a folder's content changes; it captures the folder at message
	 * time and decides at run time whether a reload is still relevant.
	 */
	class FolderUpdateTask extends TimerTask {
		private Folder folder;

		FolderUpdateTask(Folder folder) {
			this.folder = folder;
		}

		public void run() {
			// Reloads only if the changed folder is still the selected one when the task runs;
			// sub-grouping folders are skipped, so a message for them or for a folder the user has
			// left does nothing.
			if (folder.equals(getCurrentFolder())
					&& folder.getType().isSubGrouping() == false) {
				reloadCurrentDocList();
			}
		}
	}

	private final BrowseTreeView treeView;

	/**
	 * Reacts to tree selection; all work is deferred to the event thread, where the criteria,
	 * folder listeners and document list are switched in that order.
	 */
	private final class SelectionHandler implements TreeSelectionListener {

		SelectionHandler() {
		}

		public void valueChanged(final TreeSelectionEvent evt) {

			// заполнение таблицы выполняется позже в потоке обработки событий,
			// чтобы сразу вернуть управление обработчику выбора в дереве.
			Runnable runnable = new Runnable() {
				public void run() {
					Folder previousFolder = getCurrentFolder();
					// The previous folder must be read before currentCriteria is replaced, because
					// getCurrentFolder derives its value from currentCriteria.
					currentCriteria = getSelectCriteria(evt.getPath());
					setCurrentFolder(previousFolder, currentCriteria
							.getFolder());
					// Uses the configured user-choose delay as the pause and bypasses the criteria
					// cache, so a fresh selection always fetches a new list.
					updateDocList(consumer.userChooseDelay, false);
				}

				/**
				 * Установка новой текущей папки.
				 * 
				 * @param previousFolder
				 *            папка, которая была активна до вызова.
				 */
				private void setCurrentFolder(Folder previousFolder,
						Folder newFolder) {
					// Row snapshots from a packed action refer to the old folder's table, so they
					// are dropped on every selection, even when the folder does not change.
					selectedRows.clear();
					// Reselecting the same folder, or a node without a folder, keeps the existing
					// listeners and fires no folder-selection event. Only the document list is
					// refreshed.
					if (newFolder != null
							&& newFolder.equals(previousFolder) == false) {
						if (previousFolder != null) {
							// Detaching from the old folder first keeps the consumer from
							// receiving add/delete events for a folder that is no longer shown.
							removeFolderChangeListeners(previousFolder);
						}
						addFolderChangeListeners(newFolder);
						fireFolderSelectionChanged();
					}
				}

				/**
				 * Добавление на Folder слушателей изменения содержимого
				 * (добавление, удаление записей).
				 */
				private void addFolderChangeListeners(Folder folder) {
							// Every FolderChangeListener in listenerList, the consumer included,
							// is attached to the new folder. A listener added to listenerList
							// later is not attached until the next folder switch.
							Class listenerClass = folderChangeListenerClass;
					if (listenerClass == null) {
						try {
							listenerClass = Class.forName("com.priretec.courier.doc.event.FolderChangeListener");
						}
						catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
						folderChangeListenerClass = listenerClass;
					}
			Object[] listeners = listenerList.getListeners(listenerClass);
					for (int i = 0; i < listeners.length; i++) {
						folder
								.addFolderChangeListener((FolderChangeListener) listeners[i]);
					}
				}
			};
			// Returns to the tree immediately; if several selections arrive quickly, each queued
			// runnable runs in order and each one stops the previous gathering.
			SwingUtilities.invokeLater(runnable);

		}

		/**
		 * Получение критерия для отбора документов по выбранной папке.
		 * EmptyFolderSelectCriteria, если критерий получить не удалось.
		 */
		private FolderSelectCriteria getSelectCriteria(TreePath path) {
			// A missing node, a node that is not an ISelectCriteriaTreeNode, a null criteria or an
			// exception all end in the shared empty criteria, so callers never get null.
			FolderSelectCriteria result = null;
			ISelectCriteriaTreeNode node = getISelectCriteriaTreeNode(path);
			if (node != null) {
				try {
					result = node.getSelectCriteria();
				} catch (Exception ex) {
					Msg.logStackTrace(ex);
					Msg
							.message(
									Msg.ALERT,
									"Ошибка при получении критерия отбора документов:"
											+ ex);
				}
			}
			if (result == null)
				result = EMPTY_FOLDER_SELECT_CRITERIA;
			return result;
		}
	}

	/**
	 * Пустой критерий выбора документов в папке. Используется, когда в настоящий момент ни
	 * одна папка не выбрана.
	 */
	private static final EmptyFolderSelectCriteria EMPTY_FOLDER_SELECT_CRITERIA = new EmptyFolderSelectCriteria(
			null);

	/**
	 * Single source of the current folder: getCurrentFolder returns this criteria's folder, and
	 * the empty criteria carries a null folder.
	 */
	private FolderSelectCriteria currentCriteria = EMPTY_FOLDER_SELECT_CRITERIA;

	/**
	 * Таблица данных о документах.
	 */
	private final DocInfoTableModel folderData;

	/**
	 * Таблица, отображающая список документов.
	 */
	private DocInfoTable folderView;

	/**
	 * Runs the asynchronous fetch, reporting to consumer. It is started once in the constructor,
	 * and each new request is preceded by stopCurrentGathering.
	 */
	private AsyncDocGatherer gatherer;

	/**
	 * Компонента прокрутки.
	 */
	private JScrollPane listScrollPane;

	/** Замер времени запроса на получение списка документов. */
	private Stopwatch watch = new Stopwatch();

	/**
	 * Установка в таблицу полученного списка документов.
	 */
	private SetDocList setDocListWorker;

	/** Скобка в отладочных сообщениях. */
	private static final char BRACE_CHAR = ')';

	/**
	 * Receives both the gathered document stream and live folder-change events; it is also
	 * registered in listenerList so folder switches move it along.
	 */
	private StorageViewAsyncDocConsumer consumer;

	{
		// Runs before the constructor body; every table model change reports the current row count
		// to the progress indicator through the consumer.
		folderData = new DocInfoTableModel();
		folderData.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent evt) {
				consumer.runnableUpdateIndicator(folderData.getRowCount());
			}
		});
	}

	/**
	 * Строки (индексы модели) и документы, выбранные в таблице в момент начала
	 * пачки действий.
	 */
	private final Map selectedRows = new HashMap(10);

	/**
	 * Вид содержит в правой части таблицу с информацией о документах в текущей
	 * папке. Левая часть вида содержит дерево папок.
	 */
	public StorageView() throws Exception {
		// Order matters: the table and tree are built first, then the consumer is created and
		// registered, and only then the gatherer is started with it.
		super(JSplitPane.HORIZONTAL_SPLIT, true);

		folderView = createDocInfoTable();
		stateableComponents.add(new NamedStateableComponent(folderView,
				".FolderView"));
		// Multiple-interval selection lets packed actions and SelectedDocsSelectCondition work on
		// any set of rows; the listener turns settled selection changes into DocSelection events.
		ListSelectionModel smodel = folderView.getSelectionModel();
		smodel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		smodel.addListSelectionListener(new DocListSelectionListener());
		DocEditController.setFolderView(folderView);

		treeView = createBrowseTreeView();

		// The quick view follows the table through DocSelection events and takes part in state
		// save/restore like the other collected components.
		DocQuickView docView = new DocQuickView();
		stateableComponents.add(docView);
		addDocSelectionListener(docView);

		listScrollPane = new JScrollPane(folderView);

		StateableSplitPane rightSide = new StateableSplitPane(JSplitPane.VERTICAL_SPLIT,
				true, listScrollPane, docView);
		stateableComponents.add(new NamedStateableComponent(rightSide,
				".RightSide"));

		// The inner vertical split loses its F6 binding here; the outer pane loses its own in
		// updateUI.
		removeBindings(rightSide);

		setLeftComponent(new JScrollPane(treeView));
		setRightComponent(rightSide);

		// The lazily cached FolderChangeListener class is looked up by name once and stored in the
		// static field; a failed lookup becomes NoClassDefFoundError. The same pattern repeats for
		// every listener class in this file.
		consumer = new StorageViewAsyncDocConsumer();
				Class listenerClass = folderChangeListenerClass;
		if (listenerClass == null) {
			try {
				listenerClass = Class.forName("com.priretec.courier.doc.event.FolderChangeListener");
			}
			catch (ClassNotFoundException e1) {
				throw new NoClassDefFoundError(e1.getMessage());
			}
			folderChangeListenerClass = listenerClass;
		}
		// Registering the consumer under FolderChangeListener is what makes
		// addFolderChangeListeners attach it to each newly selected folder.
		listenerList.add(listenerClass, consumer);
		gatherer = new AsyncDocGatherer(consumer);
		gatherer.start();
	}

	/**
	 * Registers the tree and its drop-target handler for state saving, and hooks tree selection to
	 * SelectionHandler.
	 */
	private BrowseTreeView createBrowseTreeView() {
		BrowseTreeView result = new BrowseTreeView(new BrowseTreeModel());
		stateableComponents.add(new NamedStateableComponent(result, ".TreeView"));
		result.addTreeSelectionListener(new SelectionHandler());
		DropTargetHandler targetHandler = new DropTargetHandler(this);
		stateableComponents.add(new NamedStateableComponent(targetHandler, ""));
		result.registerDND(targetHandler);
		return result;
	}

	private DocInfoTable createDocInfoTable() {
		DocInfoTable result = new DocInfoTable(folderData);
		// With auto-resize off, column widths stay as set or restored, and the scroll pane scrolls
		// horizontally instead of squeezing columns.
		result.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		result.setToolTipText("Документы в выбранной папке");
		return result;
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#updateUI()
	 */
	public void updateUI() {
		// A look-and-feel change can reinstall the default split-pane key bindings, so F6 is
		// removed again after every UI update.
		super.updateUI();
		removeBindings(this);
	}

	/**
	 * Снятие привязки клавиши F6 у разделителя.
	 */
	private static void removeBindings(JSplitPane splitPane) {
		// Walks the ancestor input map and every parent map, because the default binding may sit
		// in a parent shared by the look and feel.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0);
		try {
			InputMap imap = splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

			while(imap != null) {
				imap.remove(keyStroke);
				imap = imap.getParent();
			}
		} catch(NoSuchMethodError ex) {
			splitPane.unregisterKeyboardAction(keyStroke);
		}

	}

	/**
	 * Listeners leave the current folder before the tree is rebuilt. currentCriteria is reset to
	 * the empty criteria, so getCurrentFolder returns null until a new tree selection.
	 */
	public void setLocalOrgs(List orgs) {
		Folder previousFolder = getCurrentFolder();
		if (previousFolder != null)
			removeFolderChangeListeners(previousFolder);
		// Listeners are removed before the reset because after it getCurrentFolder would return
		// null and the old folder could no longer be found.
		currentCriteria = EMPTY_FOLDER_SELECT_CRITERIA;
		treeView.setLocalOrgs(orgs);
	}

	/**
	 * Указание индикатора процесса получения документов, удовлетворяющих
	 * условию отбора.
	 * 
	 * @param gatheringIndicator
	 *          {@link com.priretec.ui.waitpls.IProgressIndicator}
	 */
	void setGatheringIndicator(IProgressIndicator gatheringIndicator) {
		// Must be set before any gathering request, since requestForGathering and startDocStream
		// use the indicator directly.
		this.consumer.setGatheringIndicator(gatheringIndicator);
	}

	/**
	 * Запрет дальнейшего получения списка документов.
	 */
	void disableGathering() {
		gatherer.disableGathering();
	}

	/**
	 * Отмена получения списка документов для предыдущей папки.
	 */
	void stopCurrentGathering() {
		Msg.message(Msg.DEBUG, "stopCurrentGathering()");
		gatherer.stopCurrentGathering();
	}

	/**
	 * Повторная выборка списка документов для текущей папки. Используется, когда для
	 * папки могли измениться условия отбора документов.
	 */
	void reloadCurrentDocList() {
		if (Msg.isDebugLevel()) {
			Msg.message(Msg.DEBUG, "reloadCurrentDocList()");
		}
		// Pause 0 and no cache, so a changed filter or changed folder content takes effect at
		// once.
		updateDocList(0, false);
	}

	/**
	 * Обновление списка файлов в таблице. Все предыдущие не отработанные запросы
	 * на получение списка отменяются (см. {@link #stopCurrentGathering()}).
	 * 
	 * @param pause
	 *          пауза перед началом получения списка документов.
	 */
	void updateDocList(int pause) {
		// Package entry point that allows cached criteria results, unlike the tree-selection and
		// reload paths, which pass false.
		updateDocList(pause, true);
	}

	private void updateDocList(int pause, boolean useCache) {
		if (Msg.isDebugLevel()) {
			Msg.message(Msg.DEBUG, 
					new StringBuffer("updateDocList(").append(pause)
							.append(BRACE_CHAR).toString());
		}
		// Stopping first ensures results of an older request cannot mix into the list being built
		// for the new one.
		stopCurrentGathering();
		if (Msg.isDebugLevel()) {
			// The stopwatch measures only the request call on the caller's thread, not the
			// asynchronous fetch that follows.
			watch.start();
		}
		requestForGathering(useCache, pause);
		if (Msg.isDebugLevel()) {
			watch.stop();
			Msg.message(Msg.DEBUG, "StorageView.getDocIDIterator()=" + watch);
		}
	}

	/**
	 * Gets an iterator from the current criteria and queues it with the given pause. Any failure,
	 * including one from the criteria query, is logged and shown as an alert, and the table keeps
	 * its previous rows.
	 */
	private void requestForGathering(boolean useCache, int pause) {
		try {
			consumer.gatheringIndicator.setProcessedInfo("Получение списка документов...");
			DocIterator docIterator = currentCriteria.getDocIDIterator(useCache);
			gatherer.requestForGathering(docIterator, pause);
		} catch (Exception ex) {
			Msg.logStackTrace(ex);
			Msg.message(Msg.ALERT, 
					 new StringBuffer("Ошибка чтения списка документов: ").append(ex).toString() );
		}
	}

	/**
	 * Событие изменения сортировки или фильтра списка документов.
	 */
	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent evt) {
		// A Comparator only resorts the rows already loaded. A filter is applied while documents
		// are gathered in nextDocBatch, so it needs a full reload to take effect.
		if (evt.getSource() instanceof Comparator) {
			Comparator comparator = (Comparator) evt.getSource();
			folderView.setDocComparator(comparator);
		}
		else if (evt.getSource() instanceof IFilter) {
			consumer.setFilter((IFilter)evt.getSource());
			reloadCurrentDocList();
		}
	}

	/**
	 * One instance is reused for every table refresh; it holds a reference to the consumer's
	 * shared list, not a copy.
	 */
	class SetDocList implements Runnable {
		private List docList;

		public void setDocList(List docList) {
			this.docList = docList;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			List copy;
			// The copy is taken under the consumer's lock because the gatherer may be appending to
			// the list at the same time; the table then owns a stable list.
			synchronized (consumer.docListLock) {
				copy = new ArrayList(docList);
			}
			folderData.setData(copy);
			// Open document editors are told the table contents changed after every refresh,
			// including partial ones during gathering.
			Enumeration e = DocEditController.getFrameList();
			while (e.hasMoreElements()) {
				DocEditController controller = (DocEditController) e.nextElement();
				controller.folderViewChanged();
			}
		}
	}

	/**
	 * Builds the document list for one gathering at a time: start clears it, each batch appends to
	 * it, and finish publishes it and restores the view. The indicator shows loaded versus
	 * gatheringListSize.
	 */
	class StorageViewAsyncDocConsumer implements IAsyncDocConsumer,
			FolderChangeListener {
		private static final int DEFAULT_DOC_BATCH = 50;

		private final MessageFormat loadedMsg = new MessageFormat(
				"Загружено {0} из {1}");

		/* Объект для синхронизации с docList. */
		private final Object docListLock = new Object();

		/* Промежуточный список для получения документов. */
		private final List docList = new ArrayList(10);

		/* Размер исходного набора данных. */
		private int gatheringListSize;

		/* Максимальный размер порции для чтения документов. */
		private int maxDocBatch;

		/* Пауза перед получением списка после выбора папки пользователем. */
		private int userChooseDelay;

		/**
		 * Фильтр для отображения документов.
		 */
		private IFilter filter;

		private IProgressIndicator gatheringIndicator;

		StorageViewAsyncDocConsumer() {
			ConfigProp prop = ConfigProp.getDefaultConfig();

			// Batch size and delay come from the default config. A non-positive batch size, for
			// example -5, is reported as a warning and replaced by 50.
			maxDocBatch = prop.getProperty(
					"AsyncDocGatherer.MaxDocBatch", DEFAULT_DOC_BATCH);
			userChooseDelay = prop.getProperty("AsyncDocGatherer.UserChooseDelay", 0);

			if (maxDocBatch <= 0) {
				String message = Messages.getString(
						"StorageView.MaxDocBatchError", new Object[] {
								new Integer(maxDocBatch),
								new Integer(DEFAULT_DOC_BATCH) });
				Msg.message(Msg.WARNING, message);
				maxDocBatch = DEFAULT_DOC_BATCH;
			}
		}

		/**
		 * Задание фильтра для документов.
		 */
		void setFilter(IFilter filter) {
			this.filter = filter;
		}

		/* (non-Javadoc)
		 * @see com.priretec.courier.grouping.gatherer.IAsyncDocConsumer#startDocStream(int)
		 */
		public void startDocStream(int listSize) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (Msg.isDebugLevel())
				Msg.message(Msg.DEBUG, new StringBuffer(
						"startDocStream(").append(listSize)
						.append(BRACE_CHAR).toString());
			updateViewComponents(false);
			synchronized (docListLock) {
				docList.clear();
			}
			gatheringListSize = listSize;
			gatheringIndicator.setSize(gatheringListSize);
			runnableUpdateIndicator(0);

			fireDocGatheringStarted();
		}

		/* (non-Javadoc)
		 * @see com.priretec.courier.grouping.gatherer.IAsyncDocConsumer#nextDocBatch(com.priretec.courier.grouping.DocIterator)
		 */
		public void nextDocBatch(DocIterator docIterator) throws Exception {
			// Reads at most maxDocBatch documents from the iterator, skipping null documents with
			// an alert and dropping those the filter rejects. The survivors are added to the
			// shared list in one locked step.
			Msg.message(Msg.DEBUG, "nextDocBatch()");
			List localDocList = new ArrayList(maxDocBatch);
			for (int i = 0; i < maxDocBatch && docIterator.hasNext(); i++) {
				Doc doc = docIterator.next();
				if (doc == null) {
					Msg.message(Msg.ALERT, "nextDocBatch(): doc==null");
				}
				else {
					if (filter == null || filter.isShow(doc)) {
						localDocList.add(doc);
					}
				}
			}
			// With a batch of 50 and 120 unfiltered documents, the list grows to 50, 100 and 120,
			// so the table refreshes after the first batch and again at finish. If the filter
			// drops 3 from the first batch, the size goes 47, 94, and so on, and the early refresh
			// never happens.
			synchronized (docListLock) {
				docList.addAll(localDocList);
			}

			// первую полную порцию показываем сразу, не дожидаясь конца выборки.
			if (docList.size() == maxDocBatch) {
				updateDocListView();
			}

			// Counts only documents that passed the filter, so with a filter the loaded figure can
			// end below the total.
			runnableUpdateIndicator(docList.size());

		}

		/* (non-Javadoc)
		 * @see com.priretec.courier.grouping.gatherer.IAsyncDocConsumer#finishDocStream()
		 */
		public void finishDocStream() {
			// Runs the reverse of startDocStream: it re-enables the view and publishes the full
			// list, then syncs the tree node's count, clears the indicator and notifies gathering
			// listeners.
			Msg.message(Msg.DEBUG, "finishDocStream()");
			updateViewComponents(true);
			updateDocListView();
			runnableUpdateIndicator(docList.size());
			runnableUpdateFolderInfo(docList.size());
			// Size 0 resets the indicator's range once gathering is over.
			gatheringIndicator.setSize(0);
			fireDocGatheringStopped();
			setCursor(Cursor.getDefaultCursor());
		}

		/**
		 * The node count is set to the filtered list size, so a filtered view shows the filtered
		 * count in the tree.
		 */
		private void runnableUpdateFolderInfo(final int docListSize) {
			// Синхронизация числа документов в дереве папок с результатом выборки.
			Runnable runnable = new Runnable() {
				public void run() {
					updateFolderInfo(docListSize);
				}
			};
			SwingUtilities.invokeLater(runnable);
		}

		/* (non-Javadoc)
		 * @see com.priretec.courier.grouping.gatherer.IAsyncDocConsumer#resetDocNumber()
		 */
		public void resetDocNumber() {
			// Only the total is reset; documents already in the list stay, and the indicator shows
			// 0 until the next update.
			gatheringListSize = 0;
			runnableUpdateIndicator(0);
		}

		/**
		 * Queues the shared worker on the event thread; calls made in quick succession may queue
		 * it more than once, and each run copies whatever the list holds at that moment.
		 */
		private void updateDocListView() {
			Msg.message(Msg.DEBUG, "updateDocListView()");
			if (setDocListWorker == null) {
				setDocListWorker = new SetDocList();
			}
			setDocListWorker.setDocList(docList);
			SwingUtilities.invokeLater(setDocListWorker);
		}

		/**
		 * Every indicator update runs on the event thread. The text uses gatheringListSize as read
		 * at run time, for example loaded 50 of 120.
		 */
		public void runnableUpdateIndicator(final int loaded) {
			Runnable runnable = new Runnable() {
				public void run() {
					gatheringIndicator.setProgress(loaded);
					gatheringIndicator
							.setProcessedInfo(loadedMsg.format(new Object[] {
									new Integer(loaded),
									new Integer(gatheringListSize) }));
				}
			};
			SwingUtilities.invokeLater(runnable);
		}

		/* (non-Javadoc)
		 * @see com.priretec.courier.doc.event.FolderChangeListener#folderContentChanged(com.priretec.courier.doc.event.FolderChangeEvent)
		 */
		public void folderContentChanged(FolderChangeEvent evt) {
			// Live changes in the attached folder edit the table directly, without a reload. Both
			// cases run on the event thread, so they are ordered with table refreshes.
			final Doc doc = evt.getDoc();
			switch (evt.getAction()) {
			case FolderChangeEvent.DOC_ADDED: {
				// документ добавлен в папку
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							// An added document is shown only if the current criteria accepts it.
							// For example, with a total of 120 the total becomes 121 and a row is
							// added; a failing criteria check is reported and the document is not
							// added.
							if (currentCriteria.isDocApplicable(doc)) {
								gatheringListSize++;
								folderData.addDocInfo(doc);
							}
						} catch (SQLException ex) {
							Msg.logStackTrace(ex);
							Msg
									.message(Msg.ALERT, 
									new StringBuffer("Ошибка определения списка идентификаторов документов:").append( ex ).toString()  );
						}
					}
				});
				break;
			}
			case FolderChangeEvent.DOC_DELETED: {
				// документ удалён из папки
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The total drops by one and the document's entry leaves the packed-action
						// snapshot, so endPackedAction will not try to reselect it.
						gatheringListSize--;
						selectedRows.values().remove(doc);
						folderData.removeDocInfo(doc);
					}
				});
				break;
			}
			default:
				break;
			}
		}

		void setGatheringIndicator(IProgressIndicator gatheringIndicator) {
			this.gatheringIndicator = gatheringIndicator;
		}

		/**
		 * Обновление информации о текущей выбранной папке.
		 * 
		 * @param docListSize
		 *          актуальное количество документов в папке.
		 */
		private void updateFolderInfo(int docListSize) {
			// Looks up the node from the tree's current selection when the runnable runs, so the
			// count lands on whatever node is selected at that time.
			ISelectCriteriaTreeNode node = getISelectCriteriaTreeNode(treeView
					.getSelectionPath());
			if (node != null) {
				node.setDocCount(docListSize);
			}
		}

	}

	/**
	 * Дерево папок и группировок.
	 */
	public BrowseTreeView getTreeView() {
		return treeView;
	}

	/**
	 * Таблица со списком документов.
	 */
	public JTable getFolderView() {
		return folderView;
	}

	/**
	 * Текущая (выбранная) папка. Если в настоящий момент папка не выбрана, возвращается
	 * null.
	 */
	public Folder getCurrentFolder() {
		return currentCriteria.getFolder();
	}

	/**
	 * Текущий документ.
	 * 
	 * @return Doc, если в таблице выбрана ровно одна строка, иначе null.
	 */
	public Doc getCurrentDoc() {
		// Counts model rows first, so a multi-row selection yields null without building the
		// document list.
		int[] selectedModelRows = folderView.getSelectedModelRows();
		Doc result = null;
		if (selectedModelRows.length == 1) {
			List selectedDocs = getSelectedDocs();
			if (selectedDocs.size() > 0) {
				result = (Doc) selectedDocs.get(0);
			}
		}
		return result;
	}

	/**
	 * Выбрано ли в таблице более одного документа. Метод работает быстрее чем:
	 * <pre>
	 * getSelectedDocs().size() &gt; 1
	 * </pre>
	 */
	boolean isMultiSelectedDocs() {
		// Uses view rows; only the count matters here, so no conversion to model rows is needed.
		int[] indexes = folderView.getSelectedRows();
		if (indexes.length > 1)
			return true;
		return false;
	}

	/**
	 * Список документов, выбранных в таблице.
	 * 
	 * @return набор документов, выбранных в виде. Пустой набор, если
	 *         документ не выбран.
	 */
	List getSelectedDocs() {
		// Model rows are used because the table may be sorted; view indices would point at the
		// wrong documents.
		int[] rows = folderView.getSelectedModelRows();
		return folderData.getDocInfos(rows);
	}

	/**
	 * Начало пачки действий: запоминаются выбранные строки, таблица переводится в
	 * режим отложенного обновления.
	 * 
	 * @see com.priretec.courier.action.multiaction.IPacketActionAccess
	 */
	public void beginPackedAction() {
		// The snapshot is taken before the model enters packed mode, so it records the documents
		// as they were shown before the batch of changes.
		fillSelectedRows();
		folderData.beginPacketAction();
		folderView.getSelectionModel().setValueIsAdjusting(true);
	}

	/**
	 * True restores normal interaction; false locks dragging, scrolling and sorting so rows do not
	 * jump while batches arrive.
	 */
	private void updateViewComponents(boolean value) {
		setDraggingAllowed(value);
		listScrollPane.getVerticalScrollBar().setEnabled(value);
		listScrollPane.setWheelScrollingEnabled(value);
		folderView.setUseComparator(value);
	}

	private void setDraggingAllowed(boolean allow) {
		try {
			SwingUtilities.invokeLater(new DraggingEnabler(allow));
		} catch (Exception ex) {
			Msg.message(Msg.ALERT, new StringBuffer("setDraggingAllowed(")
					.append(allow)
					.append(") failed: ")
					.append(ex).toString());
			Msg.logStackTrace(ex);
		}
	}

	/**
	 * Maps each selected model row to its document; indices outside the current row count are
	 * ignored.
	 */
	private void fillSelectedRows() {
		int[] selectedModelRows = folderView.getSelectedModelRows();
		selectedRows.clear();
		for (int i = 0; i < selectedModelRows.length; i++) {
			if (selectedModelRows[i] >= 0
					&& selectedModelRows[i] < folderData.getRowCount()) {
				selectedRows.put(new Integer(selectedModelRows[i]), folderData.getDocInfo(selectedModelRows[i]));
			}
		}
	}

	/**
	 * Завершение пачки действий: восстанавливается выбор строк, в которых остались
	 * прежние документы.
	 * 
	 * @see com.priretec.courier.action.multiaction.IPacketActionAccess
	 */
	public void endPackedAction() {
		// The model leaves packed mode first, so the row indices checked below reflect the table
		// after all changes.
		folderData.endPacketAction();
		// With no snapshot, for example after a folder switch cleared it, the current selection is
		// kept as is.
		if (selectedRows.isEmpty() == false) {
			folderView.setSelectedModelRows(convertSelectedRowsToDocs());
			selectedRows.clear();
		}
		folderView.getSelectionModel().setValueIsAdjusting(false);
	}

	/**
	 * Строки, в которых после пачки действий находятся те же документы, что были
	 * выбраны в её начале.
	 */
	private int[] convertSelectedRowsToDocs() {
		// A row is restored only if the same document still sits at the same model index. With the
		// snapshot {2 to A, 5 to B}, and afterwards row 2 holding A and row 5 holding C, the
		// result is [2].
		Collection collection = new ArrayList();
		for (Iterator iterator = selectedRows.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Object key = entry.getKey();
			Doc doc = folderData.getDocInfo((Integer) key);
			// A row that no longer exists may yield null here, and such rows are dropped.
			if (doc != null && doc.equals(entry.getValue())) {
				collection.add(key);
			}
		}

		int[] result = new int[collection.size()];
		int count = 0;
		for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
			Integer row = (Integer) iterator.next();
			result[count++] = row.intValue();
		}
		return result;
	}

	/**
	 * Child components are saved first and the split pane's own divider state last; restoreState
	 * applies them in the opposite order.
	 */
	public void saveState(Properties prop, String part) {
		for (int i = 0; i < stateableComponents.size(); i++) {
            IStateable stateable = (IStateable)stateableComponents.get(i);
			stateable.saveState(prop, part);
		}
		super.saveState(prop, part);
	}

	public void restoreState(Properties prop, String part) {
		super.restoreState(prop, part);
		for (int i = 0; i < stateableComponents.size(); i++) {
            IStateable stateable = (IStateable)stateableComponents.get(i);
			stateable.restoreState(prop, part);
		}
	}

	/**
	 * Удаление обработчиков и слушателей.
	 */
	public void removeListeners() {
				// Detaches DocSelection listeners, this view's folder-change listeners from the
				// current folder, and DocGathering listeners. FolderSelection listeners and the
				// listenerList entry for the consumer remain.
				Class listenerClass = docSelectionListenerClass;
		if (listenerClass == null) {
			try {
				listenerClass = Class.forName("com.priretec.courier.app.event.DocSelectionListener");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			docSelectionListenerClass = listenerClass;
		}
		Object[] listeners = listenerList.getListeners(listenerClass);
		for (int i = 0; i < listeners.length; i++) {
			removeDocSelectionListener((DocSelectionListener) listeners[i]);
		}

		// Only the currently selected folder has these listeners attached, so only it is cleaned
		// up.
		Folder folder = getCurrentFolder();
		if (folder != null) {
					Class folderListenerClass = folderChangeListenerClass;
			if (folderListenerClass == null) {
				try {
					folderListenerClass = Class.forName("com.priretec.courier.doc.event.FolderChangeListener");
				}
				catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				folderChangeListenerClass = folderListenerClass;
			}
			listeners = listenerList.getListeners(folderListenerClass);
			for (int i = 0; i < listeners.length; i++) {
				folder.removeFolderChangeListener((FolderChangeListener) listeners[i]);
			}
		}

				Class gatheringListenerClass = docGatheringListenerClass;
		if (gatheringListenerClass == null) {
			try {
				gatheringListenerClass = Class.forName("com.priretec.courier.grouping.gatherer.DocGatheringListener");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			docGatheringListenerClass = gatheringListenerClass;
		}
		listeners = listenerList.getListeners(gatheringListenerClass);
		for (int i = 0; i < listeners.length; i++) {
			removeDocGatheringListener((DocGatheringListener) listeners[i]);
		}
	}

	/**
	 * Добавление обработчика события выбора документа.
	 */
	public void addDocSelectionListener(DocSelectionListener listener) {
				// EventListenerList does not check for duplicates, so adding the same listener
				// twice makes it notified twice.
				Class listenerClass = docSelectionListenerClass;
		if (listenerClass == null) {
			try {
				listenerClass = Class.forName("com.priretec.courier.app.event.DocSelectionListener");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			docSelectionListenerClass = listenerClass;
		}
		listenerList.add(listenerClass, listener);
	}

	/**
	 * Отсоединение обработчика события.
	 */
	public void removeDocSelectionListener(DocSelectionListener listener) {
				Class listenerClass = docSelectionListenerClass;
		if (listenerClass == null) {
			try {
				listenerClass = Class.forName("com.priretec.courier.app.event.DocSelectionListener");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			docSelectionListenerClass = listenerClass;
		}
		listenerList.remove(listenerClass, listener);
	}

	/**
	 * Запуск обработчика события.
	 */
	public void fireDocSelectionChanged() {
				Class listenerClass = docSelectionListenerClass;
		if (listenerClass == null) {
			try {
				listenerClass = Class.forName("com.priretec.courier.app.event.DocSelectionListener");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			docSelectionListenerClass = listenerClass;
		}
		// Returns early with no listeners, so getCurrentDoc is not computed for nobody. Otherwise
		// all listeners share one event whose document is null unless exactly one row is selected.
		Object[] listeners = listenerList.getListeners(listenerClass);
		if (listeners.length <= 0)
			return;

		DocSelectionEvent docEvent = new DocSelectionEvent(this, getCurrentDoc() );
		for (int i = 0; i < listeners.length; i++) {
			((DocSelectionListener) listeners[i]).docSelectionChanged(docEvent);
		}
	}

	/**
	 * Добавление обработчика на событие выбора новой папки.
	 */
	void addFolderSelectionListener(FolderSelectionListener listener) {
				Class listenerClass = folderSelectionListenerClass;
		if (listenerClass == null) {
			try {
				listenerClass = Class.forName("com.priretec.courier.app.event.FolderSelectionListener");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			folderSelectionListenerClass = listenerClass;
		}
		listenerList.add(listenerClass, listener);
	}

	/**
	 * Отсоединение обработчика события.
	 */
	void removeFolderSelectionListener(FolderSelectionListener listener) {
				Class listenerClass = folderSelectionListenerClass;
		if (listenerClass == null) {
			try {
				listenerClass = Class.forName("com.priretec.courier.app.event.FolderSelectionListener");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			folderSelectionListenerClass = listenerClass;
		}
		listenerList.remove(listenerClass, listener);
	}

	/**
	 * Запуск обработчика события.
	 */
	public void fireFolderSelectionChanged() {
				Class listenerClass = folderSelectionListenerClass;
		if (listenerClass == null) {
			try {
				listenerClass = Class.forName("com.priretec.courier.app.event.FolderSelectionListener");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			folderSelectionListenerClass = listenerClass;
		}
		// The event always carries the folder from currentCriteria, which SelectionHandler updates
		// before firing.
		Object[] listeners = listenerList.getListeners(listenerClass);
		FolderSelectionEvent folderEvent = new FolderSelectionEvent(
				getCurrentFolder());
		for (int i = 0; i < listeners.length; i++) {
			((FolderSelectionListener) listeners[i])
					.folderSelectionChanged(folderEvent);
		}
	}

	/**
	 * Добавление обработчика на событие начала/завершения получения списка документов.
	 */
	void addDocGatheringListener(DocGatheringListener listener) {
				Class listenerClass = docGatheringListenerClass;
		if (listenerClass == null) {
			try {
				listenerClass = Class.forName("com.priretec.courier.grouping.gatherer.DocGatheringListener");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			docGatheringListenerClass = listenerClass;
		}
		listenerList.add(listenerClass, listener);
	}

	/**
	 * Отсоединение обработчика события.
	 */
	void removeDocGatheringListener(DocGatheringListener listener) {
				Class listenerClass = docGatheringListenerClass;
		if (listenerClass == null) {
			try {
				listenerClass = Class.forName("com.priretec.courier.grouping.gatherer.DocGatheringListener");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			docGatheringListenerClass = listenerClass;
		}
		listenerList.remove(listenerClass, listener);
	}

	/**
	 * Запуск обработчика события начала получения списка документов.
	 */
	void fireDocGatheringStarted() {
				Class listenerClass = docGatheringListenerClass;
		if (listenerClass == null) {
			try {
				listenerClass = Class.forName("com.priretec.courier.grouping.gatherer.DocGatheringListener");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			docGatheringListenerClass = listenerClass;
		}
		// Called from the consumer's startDocStream and finishDocStream, so listeners run on
		// whichever thread delivers those callbacks.
		Object[] listeners = listenerList.getListeners(listenerClass);
		for (int i = 0; i < listeners.length; i++) {
			((DocGatheringListener) listeners[i]).docGatheringStarted();
		}
	}

	/**
	 * Запуск обработчика события завершения получения списка документов.
	 */
	void fireDocGatheringStopped() {
				Class listenerClass = docGatheringListenerClass;
		if (listenerClass == null) {
			try {
				listenerClass = Class.forName("com.priretec.courier.grouping.gatherer.DocGatheringListener");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			docGatheringListenerClass = listenerClass;
		}
		Object[] listeners = listenerList.getListeners(listenerClass);
		for (int i = 0; i < listeners.length; i++) {
			((DocGatheringListener) listeners[i]).docGatheringStopped();
		}
	}

	/**
	 * Обработка сообщений об изменении содержимого папки и о начале и конце пачки
	 * действий.
	 * 
	 * @param msgObj
	 *          ожидается {@link FolderContentChangedMessage}, {@link BeginPackedMessage}
	 *          или {@link EndPackedMessage}
	 */
	public void onMessage(Object msgObj) {
		// Turns each known message into a TimerTask handed to SystemScheduler; other objects are
		// ignored. Exceptions are logged as warnings, so the caller never sees them.
		if (Msg.isDebugLevel())
			Msg.message(Msg.DEBUG, ">> [start] StorageView.onMessage: ");
		try {
			TimerTask task = null;
			if (msgObj instanceof FolderContentChangedMessage) {
				FolderContentChangedMessage contentChanged = (FolderContentChangedMessage) msgObj;
				try {
					if (Msg.isDebugLevel())
						Msg.message(Msg.DEBUG, new StringBuffer("Receive: '").append(contentChanged).append('\'').toString());
					// A folder that cannot be found leaves task null, so nothing is scheduled.
					Folder folder = Folder.getFolder(contentChanged.getFolderID());
					task = new FolderUpdateTask(folder);
				}
				catch (EDBObjectNotFound ex) {
					// папка не найдена - обновлять нечего.
				}
			}
			else if (msgObj instanceof BeginPackedMessage) {
				if (Msg.isDebugLevel())
					Msg.message(Msg.DEBUG, new StringBuffer("Receive: '").append(msgObj).append('\'').toString());
				// Begin and end of a packed action are scheduled the same way as folder updates.
				task = new TimerTask() {
					public void run() {
						beginPackedAction();
					}
				};
			}
			else if (msgObj instanceof EndPackedMessage) {
				if (Msg.isDebugLevel())
					Msg.message(Msg.DEBUG, new StringBuffer("Receive: '").append(msgObj).append('\'').toString());
				task = new TimerTask() {
					public void run() {
						endPackedAction();
					}
				};
			}
			if (task != null)
				SystemScheduler.getInstance().schedule(task);
		} catch (Exception ex) {
			Msg.logStackTrace(ex);
			Msg.message(Msg.WARNING, new StringBuffer("StorageView.onMessage(): ").append(ex).toString());
		}
		if (Msg.isDebugLevel())
			Msg.message(Msg.DEBUG, ">> [end] StorageView.onMessage. ");
	}

	/**
	 * Определение объекта по выбранному узлу.
	 * 
	 * @param path
	 *          путь к выбранному узлу.
	 * @return ISelectCriteriaTreeNode если путь существует и узел - ISelectCriteriaTreeNode,
	 *         иначе - null.
	 */
	ISelectCriteriaTreeNode getISelectCriteriaTreeNode(TreePath path) {
		// Null for a null path or when the last path element is another node type.
		ISelectCriteriaTreeNode result = null;
		if (path != null) {
			Object node = path.getLastPathComponent();
			if (node instanceof ISelectCriteriaTreeNode) {
				result = (ISelectCriteriaTreeNode) node;
			}
		}
		return result;
	}

	/**
	 * Удаление с Folder слушателей изменения содержимого.
	 */
	private void removeFolderChangeListeners(Folder folder) {
				// Removes every FolderChangeListener in listenerList from the folder, the
				// counterpart of addFolderChangeListeners in SelectionHandler.
				Class listenerClass = folderChangeListenerClass;
		if (listenerClass == null) {
			try {
				listenerClass = Class.forName("com.priretec.courier.doc.event.FolderChangeListener");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			folderChangeListenerClass = listenerClass;
		}
		Object[] listeners = listenerList.getListeners(listenerClass);
		for (int i = 0; i < listeners.length; i++) {
			folder.removeFolderChangeListener((FolderChangeListener) listeners[i]);
		}
	}

	/**
	 * Условие отбора только документов, выбранных в таблице.
	 */
	class SelectedDocsSelectCondition implements IDocSelectCondition {

		/**
		 * Model row indices captured when the condition is created; the documents are looked up
		 * from the table model only when the query is built.
		 */
		private final int[] rows;

		/**
		 * @param rows
		 *          строки модели таблицы с выбранными документами.
		 */
		public SelectedDocsSelectCondition(int[] rows) {
			super();
			this.rows = rows;
		}

		/**
		 * Appends a restriction by database ID. For documents with IDs 7 and 9, the query gets "
		 * AND Doc.ID  IN (7,9)"; a single document gives "=7".
		 */
		public String getSelectQuery(String query) {
			List docInfos = folderData.getDocInfos(rows);
			StringBuffer result = new StringBuffer(query).append(" AND Doc.ID ");
			if (docInfos.size() == 1) {
				result.append("=").append(
						((Doc) docInfos.get(0)).getDBID());
			}
			else if (docInfos.size() > 1) {
				result.append(" IN (");
				for (Iterator iterator = docInfos.iterator(); iterator.hasNext();) {
					Doc doc = (Doc) iterator.next();
					result.append(doc.getDBID());
					if (iterator.hasNext())
						result.append(",");
				}
				result.append(")");
			}
			return result.toString();
		}

		/**
		 * The IDs are written into the SQL text, so no parameters are bound and the index is
		 * returned unchanged.
		 */
		public int setWhereValues(PreparedStatement stmt, int index)
				throws SQLException {
			return index;
		}

	}

	/**
	 * When the main frame's grouping menu manager is replaced, the tree is moved as a grouping-set
	 * listener from the old manager to the new one; either value may be null.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("MainFrameGroupingMenuManager")) {
			GroupingMenuManager oldGroupingMenuManager = (GroupingMenuManager)evt.getOldValue();
			if (oldGroupingMenuManager != null) {
				oldGroupingMenuManager.removeGroupingSetChangeListener(treeView);
			}
			GroupingMenuManager groupingMenuManager = (GroupingMenuManager) evt.getNewValue();
			if (groupingMenuManager != null) {
				groupingMenuManager.addGroupingSetChangeListener(treeView);
			}
		}
	}	
}
