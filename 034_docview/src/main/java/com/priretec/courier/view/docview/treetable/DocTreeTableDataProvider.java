package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.app.AbstractDocTableDataProvider;
import com.priretec.courier.app.Session;
import com.priretec.courier.app.event.FolderSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttributes;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.doc.event.DocContentChangeEvent;
import com.priretec.courier.doc.event.DocContentChangeListener;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.courier.filter.AbstractFilter;
import com.priretec.courier.filterui.ComparatorListPane;
import com.priretec.courier.view.docview.DocPacketActionAccess;
import com.priretec.courier.view.docview.ditable.IFolderView;
import com.priretec.courier.view.docview.event.DocPacketSelectionEvent;
import com.priretec.courier.view.docview.event.DocPacketSelectionListener;
import com.priretec.ui.SwingWorkerExecutor;
import com.priretec.ui.ThrowableRunnable;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.treetable.DefaultTreeTableSorter;
import com.priretec.ui.treetable.TreeColumnModel;
import com.priretec.ui.treetable.TreeTableMouseListenerAdapter;
import com.priretec.ui.treetable.TreeTableSorter;
import com.priretec.util.Msg;
import com.priretec.util.profiling.Stopwatch;

import java.awt.BorderLayout;
import java.beans.EventHandler;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Класс поставщика данных в таблицу DocTreeTable.<br>
 * 
 *
 */
public class DocTreeTableDataProvider extends AbstractDocTableDataProvider
		implements DocChangeListener, DocContentChangeListener, DocPacketActionAccess {

	protected DocTreeTable docTreeTable = new DocTreeTable();
	protected IDocTreeTableFilter docTreeTableFilter;
	/**
	 * Фильтр документов.
	 */
	private TreeTableFilterListPane filterListPane;

	/**
	 * Способ сортировки.
	 */
	private ComparatorListPane comparatorList;

	protected Set<Doc> packedAddedDocs;
	protected Set<Doc> packedDeletedDocs;
	protected Set<Doc> attributeChangesDocs;

	/**
	 * JPopupMenu для DocTreeTable.
	 */
	private TreeTableMouseListenerAdapter menuPopup;

	/**
	 * Состояние пути из выбранного узла.
	 */
	private TreePath selectionPath;

	/**
	 * Конструктор.<br>
	 * 
	 */
	public DocTreeTableDataProvider() {
		docTreeTable.setRootVisible(false);
		docTreeTable.setShowsRootHandles(true);
		docTreeTable.setNodeSortingEnabled(false);
		docTreeTable.setAutoCreateRowSorter(true);

		TreeTableSorter<? extends TreeModel, ? extends TreeColumnModel> sorter = docTreeTable.getRowSorter();
		// Sorting on updates is switched on only for DefaultTreeTableSorter; other sorters keep
		// their own behaviour.
		if (sorter instanceof DefaultTreeTableSorter) {
			((DefaultTreeTableSorter) sorter).setSortsOnUpdates(true);
		}

		stateableHolder.registryStateable(docTreeTable, "DocTreeTable");
		// Publishes the table in the UIManager defaults under "FolderView". A later instance of
		// this provider replaces the entry.
		UIManager.getDefaults().put("FolderView", docTreeTable);
		// Must run after docTreeTable exists, since the default filter receives this provider.
		docTreeTableFilter = getDocTreeTableFilter();
		// добавляем слушателя событий
		Session.getListenerManager().add(DocChangeListener.class, this);
		Session.getListenerManager().add(DocContentChangeListener.class, this);
		Session.getListenerManager().add(FolderChangeListener.class, new DocTreeTableFolderChangeListener());
		// EventHandler reads "valueIsAdjusting" from each selection event and passes it as the
		// boolean argument of docListSelectionChanged.
		docTreeTable.addListSelectionListener(EventHandler.create(ListSelectionListener.class, this, // listener
				"docListSelectionChanged",// action
				"valueIsAdjusting" //propertyName
		));

		addTableModelListener(docTreeTable.getTableModel());

		// Each single call on these sets is synchronized by the wrapper; iterating over them is
		// not.
		packedAddedDocs = Collections.synchronizedSet(new HashSet<Doc>());
		packedDeletedDocs = Collections.synchronizedSet(new HashSet<Doc>());
		attributeChangesDocs = Collections.synchronizedSet(new HashSet<Doc>());
	}

	public void initJPopupMenu(final ActionList menuList, final Action openAction) {
		// The previous popup listener is removed first, so repeated calls leave exactly one popup
		// handler on the table.
		if (menuPopup != null) {
			docTreeTable.removeTreeTableMouseListener(menuPopup);
		}
		menuPopup = new TreeTableMouseListenerAdapter(menuList, openAction);
		docTreeTable.addTreeTableMouseListener(menuPopup);
	}

	/**
	 * Получаем реализцаю правил фильтрации данных поиска документов, если нет
	 * кастомной реализации, то используем правила по умолчанию.
	 * 
	 * @return реализация фильтра данных
	 */
	private IDocTreeTableFilter getDocTreeTableFilter() {
		// используем сервис
		IDocTreeTableFilter result = null;
		// The first IDocTreeTableFilter found through ServiceLoader is used and any others are
		// ignored. With none found, DefaultDocTreeTableFilter is created.
		ServiceLoader<IDocTreeTableFilter> load = ServiceLoader.load(IDocTreeTableFilter.class);
		Iterator<IDocTreeTableFilter> iterator = load.iterator();
		if (iterator.hasNext()) {
			result = iterator.next();
		} else {
			// выбираем реализацию по умолчанию
			result = new DefaultDocTreeTableFilter(this);
		}
		return result;
	}

	@Override
	public void beginPackedAction() {
		super.beginPackedAction();

		// Leftovers from an earlier batch are dropped so they are not applied at the end of this
		// one.
		packedAddedDocs.clear();
		packedDeletedDocs.clear();
		attributeChangesDocs.clear();

		// сохранили свойства таблицы
		if (getStateHolder() != null) {
			docTreeTable.saveState(getStateHolder(), statePart + ".DocTreeTable");
		}

		// Table state is saved before the batch starts. The adjusting flag then holds back
		// selection handling until endPackedAction.
		docTreeTable.setValueIsAdjusting(true);
	}

	@Override
	public void endPackedAction() {
		// Order: collected attribute changes first, then deletions and additions, then the
		// adjusting flag is cleared, then super. Selection listeners therefore see the final table
		// contents.
		updateDocStates(attributeChangesDocs);
		attributeChangesDocs.clear();

		processPackedDocs();

		docTreeTable.setValueIsAdjusting(false);

		super.endPackedAction();
	}

	/**
	 * Слушатель событий, возникающий при изменении строк таблицы.<br>
	 * 
	 * @param valueIsAdjusting
	 */
	@Override
	public void docListSelectionChanged(final boolean valueIsAdjusting) {
		super.docListSelectionChanged(valueIsAdjusting);

		// оповещаем слушателей о смене текущего документа
		// в DocTreeTable
		if (!Session.getCoreManager().getFolderManager().getValueIsAdjusting() && !valueIsAdjusting && !docLoadStarted) {
			DocPacketSelectionListener[] listeners = Session.getListenerManager()
					.getListeners(DocPacketSelectionListener.class);
			DocPacketSelectionEvent docEvent = new DocPacketSelectionEvent(this);
			for (DocPacketSelectionListener docPacketSelectionListener : listeners) {
				docPacketSelectionListener.docPacketSelectionChanged(docEvent);
			}
		}
	}

	protected void processPackedDocs() {
		// добавляем/удаляем в список обновленные документы
		if (!packedDeletedDocs.isEmpty()) {
			// Deletions are applied before additions. A document is never in both sets, because
			// processDocAdded and processDocDeleted each take it out of the other set.
			getSelectedRows().values().removeAll(packedDeletedDocs);
			docTreeTable.removeNodes(packedDeletedDocs);
			packedDeletedDocs.clear();
		}
		if (!packedAddedDocs.isEmpty()) {
			try {
				// The filter is re-fired before the criteria's id list is read. Added documents
				// whose DBID is not in that list are dropped and never reach the table.
				filterListPane.fireSelectedItemChange(getFilter());
				List<Integer> docIdList = getCurrentCriteria().getDocIdList();
				for (Iterator<Doc> it = packedAddedDocs.iterator(); it.hasNext();) {
					Doc doc = it.next();
					if (!docIdList.contains(doc.getDBID())) {
						it.remove();
					}
				}
				List<DocHolder> docHolders = docTreeTableFilter.getDocHolders(new ArrayList<Doc>(packedAddedDocs));
				for (DocHolder docHolder : docHolders) {
					docTreeTable.addObject(docHolder);
				}
			} catch (Exception e) {
				// Any failure is rethrown unchecked. The finally block still empties
				// packedAddedDocs, so the rest of the pending additions is discarded.
				throw new RuntimeException(e);
			} finally {
				packedAddedDocs.clear();
			}
		}
	}

	public void registerDND() {
		TreeTableRowTransferHandler tableRowTransferHandler = new TreeTableRowTransferHandler(this, docTreeTable,
				docTreeTable.getTableModel());
		docTreeTable.registerDND(tableRowTransferHandler);
	}

	/**
	 * Удаляем документ.<br>
	 * 
	 * @param doc удаляемый документ
	 */
	protected void processDocDeleted(final Doc doc) {
		if (doc != null) {
			// Inside a batch the document is only recorded, and the last add or delete event for
			// it wins.
			if (beginPackedAction) {
				packedAddedDocs.remove(doc);
				packedDeletedDocs.add(doc);
			} else {
				getSelectedRows().values().remove(doc);
				docTreeTable.removeNode(doc);
			}
		}
	}

	/**
	 * Добавляем документ.<br>
	 * 
	 * @param doc добавляемый документ
	 * @throws Exception
	 */
	protected void processDocAdded(final Doc doc) throws Exception {
		if (doc != null) {
			if (beginPackedAction) {
				packedDeletedDocs.remove(doc);
				packedAddedDocs.add(doc);
			} else {
				// A null DocHolder means the filter yields nothing for this document, and no row
				// is added.
				DocHolder docHolder = docTreeTableFilter.getDocHolder(doc);
				if (docHolder != null) {
					docTreeTable.addObject(docHolder);
				}
			}
		}
	}

	/**
	 * Возвращает объект DocHolder, который содержится в заданной строке
	 * DocTreeTable.
	 * 
	 * @param selectedRow индекс строки
	 * @return документ.
	 */
	private DocHolder getDocHolder(final int selectedRow) {
		DocHolder result = null;
		Object valueAt;
		// Columns are scanned left to right and the first DocHolder found is returned; null if the
		// row holds none.
		for (int i = 0; i < docTreeTable.getColumnCount(); i++) {
			valueAt = docTreeTable.getValueAt(selectedRow, i);
			if (valueAt instanceof DocHolder) {
				result = (DocHolder) valueAt;
				break;
			}
		}
		return result;
	}

	/**
	 * Возвращает объект DocHolder, который содержится в выделенной строке
	 * DocTreeTable.
	 * 
	 * @return документ.
	 */
	@Override
	public DocHolder getDocHolder() {
		int selectedRow = docTreeTable.getSelectedRow();
		return getDocHolder(selectedRow);
	}

	/**
	 * Возвращает <tt>true</tt> если выделено несколько строк DocTreeTable.
	 * 
	 * @return <tt>true</tt> если выделено несколько строк DocTreeTable.
	 */
	@Override
	public boolean isMultiSelectedPackets() {
		int[] aSelectedRows = docTreeTable.getSelectedRows();
		// True only for two or more selected rows; a null array or a single row gives false.
		return (aSelectedRows != null && aSelectedRows.length > 1);
	}

	/**
	 * Поиск активного представления открытой папки (таблица).<br>
	 * 
	 * @return представление открытой папки.
	 */
	public IFolderView findFolderView() {
		return docTreeTable;
	}

	/**
	 * Возвращает DocInfo для документа с индексом rowIndex.<br>
	 * 
	 * @param modelRowIndex индекс документа в исходной модели таблицы.
	 * 
	 * @return текущий документ.
	 */
	public Doc getDocInfo(final int modelRowIndex) {
		DocHolder docHolder = getDocHolder(modelRowIndex);
		return docHolder != null ? docHolder.getDoc() : null;
	}

	/**
	 * Возвращает число строк внутри DocTreeTable.<br>
	 * 
	 * @return количество строк в таблице
	 */
	public int getRowCount() {
		return docTreeTable.getRowCount();
	}

	/**
	 * Возвращает индексы выделенных строк DocTreeTable.<br>
	 * 
	 * @return индексы выделенных строк.
	 */
	public int[] getSelectedModelRows() {
		return docTreeTable.getSelectedRows();
	}

	/**
	 * Возвращает представление основной таблицы и всех дополнительных.<br>
	 * 
	 * @return компонент с DocTreeTable.
	 */
	public JComponent getViewComponent() throws Exception {
		// Each call creates new filter and comparator panes. It registers another
		// FolderSelectionListener and replaces the UIManager entries.
		JPanel DocTreeTablePanel = new JPanel(new BorderLayout());
		DocTreeTablePanel.add(getFilterPanel(), BorderLayout.NORTH);
		DocTreeTablePanel.add(new JScrollPane(docTreeTable), BorderLayout.CENTER);
		return DocTreeTablePanel;
	}

	/**
	 * Создание панели управления.<br>
	 * 
	 * @return панель управления.
	 */
	private JComponent getFilterPanel() throws Exception {
		// фильтры
		filterListPane = new TreeTableFilterListPane(Session.getSession().getConfig());
		filterListPane.addChangeListener(
				EventHandler.create(ChangeListener.class, this, "filterStateChanged", "source"));
		stateableHolder.registryStateable(filterListPane, filterListPane.getStateKey());
		UIManager.getDefaults().put("FilterListPane", filterListPane);
		// фильтр
		filter = filterListPane.getFilter();

		// сортировка
		comparatorList = new ComparatorListPane(Session.getSession().getConfig(), this);
		// подписали на событие смены папки страницу с компоноваллером
		// сравнения
		FolderSelectionListener comparatorLlistener = EventHandler.create(FolderSelectionListener.class,
				comparatorList, "folderSelectionChanged", // action
				""); // the event itself
		Session.getListenerManager().add(FolderSelectionListener.class, comparatorLlistener);
		comparatorList.addChangeListener(
				EventHandler.create(ChangeListener.class, this, "comparatorStateChanged", "source"));
		UIManager.getDefaults().put("ComparatorListPane", comparatorList);
		stateableHolder.registryStateable(comparatorList, comparatorList.getStateKey());

		// Only the filter pane is returned for the panel; the comparator pane is reachable through
		// the UIManager defaults and its state key.
		return filterListPane;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		super.propertyChange(evt);
		if ("state".equals(evt.getPropertyName())) {
			// The filter pane is disabled while the load worker runs. On DONE it is re-enabled
			// unless the current folder's type is sub-grouping.
			if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue())) {
				filterListPane.updateComponents(true);
			} else if (SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
				filterListPane.updateComponents(false);
				Folder folder = getCurrentCriteria().getFolder();
				boolean visible = true;
                if (filterListPane != null && folder != null) {
                	visible = !folder.getType().isSubGrouping();
                }
                filterListPane.setEnabled(visible);
			}
		}
	}

	/**
	 * Ковертируем список Doc в DocTreeTableMode.<br>
	 * 
	 * @param data список документов
	 */
	protected void setModelData(final List<Doc> data) {
		// Both branches build the same data; the debug branch also logs the build time at Msg.DEBUG.
		if (Msg.isDebugLevel()) {
			Stopwatch watch = new Stopwatch();
			List<DocHolder> docHolders = docTreeTableFilter.getDocHolders(data);
			Msg.message(Msg.DEBUG,
					DocTreeTableDataProvider.class.getSimpleName() + ".setModelData: " + watch);
			docTreeTable.setData(docHolders, data);
		} else {
			List<DocHolder> docHolders = docTreeTableFilter.getDocHolders(data);
			docTreeTable.setData(docHolders, data);
		}
		// восстановили состояние компонентов и свойств таблицы и каждой её
		// колонки свои значения
		if (getStateHolder() != null) {
			// State is restored after the data is set, so saved table and column settings apply to
			// the new rows.
			docTreeTable.restoreState(getStateHolder(), statePart + ".DocTreeTable");
		}
	}

	/**
	 * Метод вызывается при смене папки в дереве папок.<br>
	 * 
	 * @param evt событие, содержащее информацию об изменении выделения папки.
	 */
	public void valueChanged(final TreeSelectionEvent evt) {
		// Only a newly added selection path is handled. Deselection events, and events arriving
		// while clearListeners is set, are ignored.
		if (!clearListeners && evt.isAddedPath()) {
			// запоминаем путь выбранного узла
			selectionPath = evt.getNewLeadSelectionPath();

			// запоминаем стостояние таблицы
			if (getStateHolder() != null) {
				docTreeTable.saveState(getStateHolder(), statePart + ".DocTreeTable");
			}

			// для старого элемента дерева сохранили фильтр
			if (filterListPane != null && getCurrentCriteria() != null && evt.getOldLeadSelectionPath() != null) {
				// The previous folder's filter is saved under a key built from the old path before
				// the criteria change. Saving later would store the new folder's filter under the
				// old key.
				filterListPane.saveState(null, getFilterPanelStateDesc(evt.getOldLeadSelectionPath()));
			}

			setCurrentCriteria(getSelectCriteria(selectionPath));

			// удаляем все запомненные выделения для предыдущей папки
			getSelectedRows().clear();

			Folder folder = getCurrentCriteria().getFolder();
            if (filterListPane != null && folder != null) {
                boolean visible = (!folder.getType().isSubGrouping());
                filterListPane.setEnabled(visible);

                // востановили фильтр для текущей папки.
                filterListPane.beginUpdate();
                // The restore runs between beginUpdate and stopUpdate, so change notifications
                // from the many restored values are deferred. stopUpdate sits in finally so the
                // pane leaves update mode even if the restore throws.
                try {
                    // в случае, если требуется масса обновления(фильтр, версии, а обычно
                    // нужно их обновить), то проще использовать beginUpdate/stopUpdate
                    // для отложенного уведомления об обновлении данных
                    filterListPane.restoreState(null, getFilterPanelStateDesc(selectionPath));
                } finally {
                    filterListPane.stopUpdate();
                }
                // Applied after the restore, so the provider uses the filter saved for the newly
                // selected folder.
                changeFilter();
            }

            // снимаем выделение всех строк
            docTreeTable.clearSelection();
			// по новой заполняем таблицу с документами
			updateDocList(0, true);
		}
	}

	/**
	 * Генерирует строку для формирования пути до состояния <code>part</code> от
	 * <code>treePath</code>.
	 * 
	 * @param treePath путь от дерева.
	 * @param part часть-состояние, до которого нужно построить путь.
	 * @return итоговый путь состояния.
	 */
	private String getStateDescFromPath(final TreePath treePath, final String part) {
		StringBuffer tempSpot = new StringBuffer(statePart != null ? statePart : "");
		tempSpot.append(part);
		if (treePath != null) {
			// If the first path element reads "Рабочий стол", the first two elements are skipped;
			// otherwise only the first one is. Example: statePart "p", part "K", path [root,
			// "Inbox (12)", "Sub [3]"] gives "pK.Inbox,Sub". A null path gives just "pK", with no
			// dot.
			boolean multi = treePath.getPathComponent(0).toString().equals("Рабочий стол");
			int initIndex = multi ? 2 : 1;
			tempSpot.append(".");
			for (int counter = initIndex; counter < treePath.getPathCount(); counter++) {
				if (counter > initIndex) {
					tempSpot.append(",");
				}
				tempSpot.append(strip(treePath.getPathComponent(counter).toString()));
			}
		}
		return tempSpot.toString();
	}

	private String getFilterPanelStateDesc(final TreePath treePath) {
		return getStateDescFromPath(treePath, filterListPane.getStateKey());
	}

	 /**
	  * Drops brackets, spaces and digits, so node texts differing only in those give the same
	  * state key. Example: "Inbox (5)" becomes "Inbox".
	  */
	 private String strip(final String text) {
		StringBuffer result = new StringBuffer(text.length());
		for (int index = 0; index < text.length(); index++) {
			char c = text.charAt(index);
			// пропускаем скобки, пробелы и цифры
			switch (c) {
			case '(':
			case ')':
			case '[':
			case ']':
			case ' ':
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				break;
			default:
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * Меняем фильтр документов.<br>
	 * 
	 */
	private void changeFilter() {
        try {
        	// Checked exceptions from setFilter are rethrown as RuntimeException.
        	setFilter(filterListPane.getFilter());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}

	/**
	 * Устанавливает выделение в заданные позиции.<br>
	 * 
	 * @param convertSelectedDocsToRows индексы для выделения
	 */
	public void setSelectedModelRows(final int[] convertSelectedDocsToRows) {
		docTreeTable.setSelectedModelRows(convertSelectedDocsToRows);
	}

	/**
	 * Устанавливает режим выделения строк.<br>
	 * 
	 * @param selectionMode режим выделения
	 */
	public void setSelectionMode(final int selectionMode) {
		docTreeTable.setSelectionMode(selectionMode);
	}

	/**
	 * Когда изменяются атрибуты у документа, узел таблицы, помещенные в модель,
	 * должны быть обновлены.<br>
	 * 
	 * @param evt событие, содержащее изменения атрибутов у документа
	 */
	public void docStateChanged(final DocChangeEvent evt) {
		Doc doc = (Doc) evt.getSource();
		// Events for documents whose info has not been created are ignored.
		if (doc.isInfoCreated()) {
			// если изменились простые аттрибуты
			if (evt.isExactlyAssignedFrom(2) &&
				!DocAttributes.linked.toString().equals(evt.getPropertyName()) &&
				!DocAttributes.folder.toString().equals(evt.getPropertyName()) &&
				!DocAttributes.locked.toString().equals(evt.getPropertyName()) &&
				!DocAttributes.docReaded.toString().equals(evt.getPropertyName()) &&
				!DocAttributes.readOnly.toString().equals(evt.getPropertyName())) {

				// Only changes with isExactlyAssignedFrom(2) that are not linked, folder, locked,
				// docReaded or readOnly refresh the row. Inside a batch the document is only
				// collected for endPackedAction.
				if (!beginPackedAction) {
					// обновляем данные
					SwingWorkerExecutor.invokeLater(new UpdateDocState(doc));
				} else {
					attributeChangesDocs.add(doc);
				}
			} else { // если изменился признак прочтения документа

				if (DocAttributes.docReaded.toString().equals(evt.getPropertyName())) {
					// A read-flag change is refreshed at once, even during a batch.
					SwingWorkerExecutor.invokeLater(new UpdateDocReaded(doc));
				}
			}
		}
	}

	/**
	 * Content changes of a document are handled like its other changes.
	 */
	public void docContentChanged(final DocChangeEvent evt) {
		docStateChanged(evt);
	}

	public void docContentChanged(final DocContentChangeEvent evt) {
		DocContent docContent = (DocContent) evt.getSource();
		if (docContent.getOwnedDoc().isInfoCreated()) {
			if (evt.isExactlyAssignedFrom(DocChangeEvent.LINKS_CHANGE)) {
				// During a batch the owner goes into the attribute set, so endPackedAction
				// re-checks it through updateDocStates instead of updateDocLinks.
				if (!beginPackedAction) {
					updateDocLinks(docContent.getOwnedDoc());
				} else {
					attributeChangesDocs.add(docContent.getOwnedDoc());
				}
			}
		}
	}

	public void setFilters(final List<AbstractFilter> filters) {
		try {
			filterListPane.setData(filters);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Когда документы обновляются, узлы таблицы, помещенные в модель, должны
	 * быть обновлены.<br>
	 * 
	 * @param docList обновляемые документы
	 */
	void updateDocStates(final Set<Doc> docList) {
		try {
			// The passed set is modified. After removeAll it holds only documents that no longer
			// apply, and these are removed from the selection and the table. The applicable ones
			// are refreshed.
			List<Doc> applicableDocs = getApplicableDocs(docList);
			docList.removeAll(applicableDocs);
			getSelectedRows().values().removeAll(docList);
			docTreeTable.removeNodes(docList);

			List<DocHolder> docHolders = docTreeTableFilter.getDocHolders(applicableDocs);
			docTreeTable.updateNodes(docHolders);

			// выставляем число объектов в индикатор
			updateIndicator(getRowCount());
		} catch (Exception ex) {
			// Failures are only logged; the caller goes on as if the update had succeeded.
			Msg.logStackTrace(ex);
		}
	}

	class UpdateDocState extends ThrowableRunnable {

		private final Doc doc;

		UpdateDocState(final Doc doc) {
			this.doc = doc;
		}

		public void runWork() throws Throwable {
			// A document that no longer applies is removed rather than refreshed. The row counter
			// is updated only on removal.
			if (!isDocApplicable(doc)) {
				// убрали документ
				getSelectedRows().values().remove(doc);
				docTreeTable.removeNode(doc);
				// выставляем число объектов в индикатор
				updateIndicator(getRowCount());
			} else {
				DocHolder docHolder = docTreeTableFilter.getDocHolder(doc);
				if (docHolder != null) {
					docTreeTable.updateNodeAt(docHolder);
				}
			}
		}
	}

	class UpdateDocReaded extends ThrowableRunnable {

		private final Doc doc;

		UpdateDocReaded(final Doc doc) {
			this.doc = doc;
		}

		public void runWork() throws Throwable {
			DocHolder docHolder = docTreeTableFilter.getDocHolder(doc);
			if (docHolder != null) {
				docTreeTable.updateNodeAt(docHolder);
			}
		}
	}

	/**
	 * При добавлении связанных документов, меняется запись в соответсвующем
	 * узле дерева.
	 * 
	 * @param doc документ-владелец
	 */
	void updateDocLinks(final Doc doc) {
		// The owner and its linked documents are taken out of the pending additions, so the batch
		// does not add them again as new rows.
		packedAddedDocs.remove(doc);
		DocHolder docHolder = docTreeTableFilter.getDocHolder(doc);
		if (docHolder != null) {
			for (Doc linkedDoc : docHolder.getLinkedDocs()) {
				packedAddedDocs.remove(linkedDoc);
			}
			docTreeTable.updateNodeAt(docHolder);
		}
	}

	class DocTreeTableFolderChangeListener implements FolderChangeListener {

		/**
		 * Событие, возникающее при изменении в папке.<br>
		 * 
		 * @param evt событие, содержащее информацию об изменении папки
		 */
		public void folderContentChanged(final FolderChangeEvent evt) {
			// Only changes in the folder of the current criteria are handled, and they run later
			// through SwingWorkerExecutor.
			if (!clearListeners && evt.getSource().equals(getCurrentCriteria().getFolder())) {
				SwingWorkerExecutor.invokeLater(new ThrowableRunnable() {
					public void runWork() throws Throwable {

						Doc doc = evt.getDoc();
						switch (evt.getAction()) {
						case FolderChangeEvent.DOC_ADDED:
							processDocAdded(doc);
							break;
						case FolderChangeEvent.DOC_DELETED:
							processDocDeleted(doc);
							break;
						case 2: // сброс накопленных изменений
							processPackedDocs();
							break;
						default:
							break;
						}

						// The list size and row counter are recomputed after every action,
						// including unknown codes.
						setGatheringListSize(getRowCount());
						// выставляем число объектов в индикатор
						updateIndicator(getRowCount());
					}
				});
			}
		}
	}
}
