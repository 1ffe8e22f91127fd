/*
 * Shows document search results in a table that fills in the background and offers context-menu,
 * toolbar and packet actions on the selected documents. startNewSearch or reloadCurrentDocList
 * gets a document iterator from the criteria while a wait dialog is shown, then hands it to the
 * asynchronous gatherer. The gatherer calls back the inner consumer with startDocStream, repeated
 * nextDocBatch and finishDocStream, and that consumer fills a shared list guarded by a lock. A
 * SetDocList task copies that list into the table model on the Swing thread and reselects rows
 * saved before a packet action. The consumer also listens to every folder that supplies a shown
 * document, so deletions update the progress line, and dispose detaches it again.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.app.ActionListFiller;
import com.priretec.courier.app.DocActionController;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.gatherer.AsyncDocGatherer;
import com.priretec.courier.grouping.gatherer.IAsyncDocConsumer;
import com.priretec.courier.grouping.gatherer.IGatheringAccess;
import com.priretec.courier.search.tools.ISearchDocFilter;
import com.priretec.courier.view.docview.ditable.DocInfoTable;
import com.priretec.courier.view.docview.ditable.IFolderView;
import com.priretec.ui.AdvancedPopupMenu;
import com.priretec.ui.IStateable;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StatusBar;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.MultiAction;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressLine;
import com.priretec.ui.waitpls.WaitPleaseDlg;
import com.priretec.ui.xmlmenu.action.HandledMultiAction;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;
import com.priretec.ui.xmlmenu.main.MenuCreator;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

/**
 * Панель результата поиска (компонента).
 */
public class ResultPanel
    extends JPanel
    implements IStateable, ISearchReactionContent, IGatheringAccess {
    /**
     * Names under which the menu holder keeps the action lists for a multi-row selection, for a
     * single current document and for the toolbar.
     */
    private static final String MULTI_DOC_ACTIONLIST    = "ResultPanelMultiDocActionList";
    private static final String CURRENT_DOC_ACTIONLIST  = "ResultPanelCurrDocActionList";
    private static final String TOOLBAR_ACTIONLIST      = "ResultPanelToolbarActionList";

    /**
     * This map belongs to one panel. It holds one folder per DBID, so listeners are
     * attached to each folder only once, and dispose clears it for this panel.
     */
    private final Map FOLDERS                           = new HashMap();

    private ResultTableModel model;
    private DocInfoTable table;
    private DocSelectCriteria searchCriteria;
    private ISearchDocFilter exactFilter;
    private AsyncDocGatherer gatherer;
    /**
     * Expected total of documents, shown as the second number of the progress text; it is zeroed
     * on stop or reset and lowered by one for each deleted document.
     */
    private int gatheringListSize;
    private IProgressIndicator gatheringIndicator;
    private IMultiDocActionAccess acc;
    private MenuComponentsHolder menuComponentsHolder;
    private DocActionController controller;
    private static final String WAIT_PLEASE_MESSAGE = "Подождите пожалуйста, \nидет поиск...";
    private static final String WAIT_PLEASE_TITLE = "Поиск документов";
    private ResultPanelAsyncDocConsumer consumer;
    /**
     * Snapshot of the selection as model row index mapped to the Doc that was in that row, taken
     * before a packet action and used to reselect rows afterwards.
     */
    private Map selectedRows                            = new HashMap(5);
    /**
     * Last Properties passed to saveState, reused by reloadCurrentDocList to keep the table layout
     * across a reload.
     */
    private Properties prop;

    /**
     * Конструктор панели.
     * @param acc обработчик действий над документами.
     */
    public ResultPanel(IMultiDocActionAccess acc) {
        super(new BorderLayout());
        this.acc = acc;
        model = new ResultTableModel();
        table = new DocInfoTable(model);
        table.setToolTipText("Результат поиска");
        table.addMouseListener(new DocListMouseListener());
        add(new JScrollPane(table), BorderLayout.CENTER);
        // Must run after the table exists, because it attaches the action controller to the
        // table's selection model.
        initActions();
        StatusBar statusBar = new StatusBar(new BorderLayout());
        ProgressLine progressStatus = new ProgressLine();
        progressStatus.setToolTipText("Текущее состояние");
        progressStatus.setProcessedInfo("Поиск...");
        statusBar.add(progressStatus, BorderLayout.CENTER);
        // The status-bar progress line doubles as the gathering indicator that the consumer
        // updates.
        gatheringIndicator = progressStatus;
        add(statusBar, BorderLayout.SOUTH);
        consumer = new ResultPanelAsyncDocConsumer();
        // Resolves and caches the FolderChangeListener class on first use, then registers the
        // consumer in the panel's listener list under that type, which is where
        // addFolderChangeListeners and removeFolderChangeListeners look it up.
        listenerList.add(folderChangeListenerClass == null?(folderChangeListenerClass=loadClass("com.priretec.courier.doc.event.FolderChangeListener")):folderChangeListenerClass, consumer);
        gatherer = new AsyncDocGatherer(consumer);
        // The gatherer thread is started once for the panel's lifetime; each search only sends it
        // a new request, and dispose disables it.
        gatherer.start();
    }

    private void initActions() {
        menuComponentsHolder = MenuCreator.getInstance().getMenuComponentsHolder();
        // Components of the shared menu holder are initialized with this panel's document-action
        // handler passed as their IActionAccess argument.
        menuComponentsHolder.initComponents(new Class[] { actionAccessClass == null?(actionAccessClass = loadClass("com.priretec.ui.action.IActionAccess")):actionAccessClass }, new Object[] { acc });
        controller = new DocActionController(acc, menuComponentsHolder);
        ListSelectionModel smodel = table.getSelectionModel();
        smodel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The controller listens to selection changes, so action states follow the selected rows.
        smodel.addListSelectionListener(controller);
        ActionListFiller filler = new ActionListFiller();
        // Fills the move and export actions with their targets, and makes the copy action show its
        // list without remembering the last chosen entry.
        filler.moveActionSetup(acc, null, (HandledMultiAction)getAction("MoveAction"));
        filler.setupExportSystems(acc, (HandledMultiAction)getAction("ExportAction"));
        MultiAction copy = (MultiAction)getAction("MultiCopyAction");
        copy.setActionList(getActionList("CopyActionList"));
        copy.setRememberCurrentAction(false);
    }

    /**
     * Запускает новый поиск с новыми критериями.
     * @param newSearchCriteria новые критерии
     * @param newExactFilter новый фильтр для документа
     */
    public void startNewSearch(DocSelectCriteria newSearchCriteria, ISearchDocFilter newExactFilter) {
        this.searchCriteria = newSearchCriteria;
        this.exactFilter = newExactFilter;

        // The "nothing found" box appears only when no iterator was obtained or it has no first
        // element.
        if (!updateDocList(true)) {
            showNothingFoundMessage();
        }
    }

    public void stopCurrentGathering() {
        Msg.message(Msg.DEBUG, "stopCurrentGathering()");
        // The expected total is zeroed before the gatherer is stopped, so a late indicator update
        // does not show the old total.
        gatheringListSize = 0;
        gatherer.stopCurrentGathering();
    }

    /**
     * Перезагружает список документов.
     */
    public void reloadCurrentDocList() {
        // Saves the table layout into the Properties last given to saveState, reloads without the
        // cache and restores the layout right away, while the rows still arrive asynchronously.
        saveState(prop, "ResultPanel");
        updateDocList(false);
        restoreState(prop, "ResultPanel");
    }

    private boolean updateDocList(boolean useCache) {
        Msg.message(Msg.DEBUG, "updateDocList()");
        // Any running gathering is stopped first, so batches from the old and the new iterator are
        // not mixed.
        stopCurrentGathering();
        boolean result = false;
        if (searchCriteria != null) {
            DocIterator docIterator = getDocIterator(useCache);
            // Returns true only for a non-null iterator with at least one element; a non-null
            // empty iterator is still passed to the gatherer.
            result = docIterator != null && docIterator.hasNext();
            if (docIterator != null)
                gatherer.requestForGathering(docIterator, 0);
        }
        return result;
    }

    /**
     * Fetches the iterator on a Worker run by the wait dialog and returns whatever the worker
     * stored, null if the fetch threw.
     */
    private DocIterator getDocIterator(boolean useCache) {
        Window owner = UITools.getComponentOwner(this);
        WaitPleaseDlg dlg;
        // The dialog's owner is taken to be a Frame, and any other owner is cast to Dialog.
        if (owner instanceof Frame)
            dlg = new WaitPleaseDlg((Frame)owner, WAIT_PLEASE_TITLE, WAIT_PLEASE_MESSAGE);
        else
            dlg = new WaitPleaseDlg((Dialog)owner, WAIT_PLEASE_TITLE, WAIT_PLEASE_MESSAGE);
        Worker wrk = new Worker(useCache);
        dlg.runWork(wrk);
        return wrk.docIterator;
    }

    /**
     * Holds the result in a public field because Runnable cannot return a value; any exception is
     * logged and leaves docIterator null.
     */
    class Worker implements Runnable {
        private boolean useCache;
        public DocIterator docIterator;

        Worker(boolean useCache) {
            this.useCache = useCache;
        }

        public void run() {
            try {
                docIterator = searchCriteria.getDocIDIterator(useCache);
            } catch (Exception e) {
                Msg.logStackTrace(e);
                Msg.message(Msg.ALERT, "Ошибка при получении списка идентификаторов: " + e);
            }
        }
    }

    private void showNothingFoundMessage() {
        String message = "Не найдено документов, соответствующих запросу.";
        String title = "Результаты поиска";
        Window parent = UITools.getComponentOwner(this);
        JOptionPane.showMessageDialog(
            parent,
            message,
            title,
            JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Header changes are posted to the Swing thread; dragging is switched off while a stream
     * starts and on again when it finishes.
     */
    private void setDraggingAllowed(boolean allow) {
        try {
            SwingUtilities.invokeLater(new DraggingEnabler(allow));
        } catch (Exception ex) {
            Msg.message(Msg.ALERT, 
                new StringBuffer("setDraggingAllowed(")
                    .append(allow)
                    .append(") failed: ")
                    .append(ex)
                    .toString());
            Msg.logStackTrace(ex);
        }
    }

    /**
     * Реализует ISearchReactionContent.getActionList(), т.е.
     * возвращает список действий, которые можно включить в контекстное меню.
     * @return список действий
     */
    public ActionList getActionList() {
        // Returns a clone, not the list held by the menu holder, for the caller to use.
        return (ActionList)getActionList(CURRENT_DOC_ACTIONLIST).clone();
    }

    /**
     * Реализует ISearchReactionContent.getToolbarActionList(), т.е.
     * возвращает список действий, которые можно включить на тулбар.
     * @return список действий
     */
    public ActionList getToolbarActionList() {
        return (ActionList)getActionList(TOOLBAR_ACTIONLIST).clone();
    }

    /**
     * Реализует ISearchReactionContent.enableActions(), т.е. разрешает или
     * запрещает все действия.
     * @param enable true - разрешает
     * @see com.priretec.courier.search.search.ISearchReactionContent#enableActions(boolean)
     */
    public void enableActions(boolean enable) {
        // Enabling is left to the controller's syncActions instead of a blanket setEnabled(true);
        // disabling switches off only the current-document list.
        if (enable) {
            controller.syncActions();
        } else {
            getActionList(CURRENT_DOC_ACTIONLIST).setEnabled(false);
        }
    }

    private void showDocListPopup(int x, int y) {
        JPopupMenu menu = new AdvancedPopupMenu();
        // With several rows selected the selection is kept and the multi-document list is shown;
        // otherwise the row under the pointer becomes the only selection, so current-document
        // actions act on the clicked row, and a click below the last row (index -1) keeps the old
        // selection.
        if (isMultiSelectedDocs()) {
            getActionList(MULTI_DOC_ACTIONLIST).addToPopupMenu(menu);
        } else {
            int row = table.rowAtPoint(new Point(x, y));
            if (row >= 0)
                table.setRowSelectionInterval(row, row);
            getActionList(CURRENT_DOC_ACTIONLIST).addToPopupMenu(menu);
        }
        menu.pack();
        menu.show(table, x, y);
    }

    /**
     * Возвращает текущий документ для операций в контекстном или тулбарном действиях.
     * @return Doc текущий документ
     */
    public Doc getCurrentDoc() {
        // Uses the model row index, so the result stays right when the view order differs from the
        // model order.
        return model.getDocInfo(table.getSelectedModelRow());
    }

    /**
     * Возвращает true, если выбраны несколько документов.
     * @return boolean
     */
    public boolean isMultiSelectedDocs() {
        int[] indexes = table.getSelectedRows();
        return indexes.length > 1;
    }

    /**
     * Возвращает список всех выбранных документов.
     * @return List
     */
    public List getSelectedDocs() {
        // Model indexes that fall outside the current data are skipped, so the result can hold
        // fewer documents than rows selected.
        int[] indexes = table.getSelectedModelRows();
        List data = model.getData();
        List v = new ArrayList();
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] >= 0 && indexes[i]<data.size())
                v.add(data.get(indexes[i]));
        }
        return v;
    }

    /**
     * Возвращает отображение таблицы в виде папки.
     * @return IFolderView
     */
    public IFolderView getFolderView() {
        return table;
    }

    private ActionList getActionList(String aName) {
        return menuComponentsHolder.getActionList(aName);
    }

    /**
     * Готовиться к пакетным операциям.
     */
    public void beginPacketAction() {
        // Takes the selection snapshot before the model enters packet mode.
        fillSelectedRows();
        model.beginPacketAction();
    }

    /**
     * Выходит из режима пакетной операции. Должна быть вызвана только после реально выполненной пакетной операции!
     */
    public void endPacketAction() {
        model.endPacketAction();
        // Reselects only those snapshot rows whose document survived the operation at the same
        // index.
        table.setSelectedModelRows(convertSelectedRowsToDocs());
    }

    /**
     * Keeps a saved row only if it still exists and holds a document with the same DBID. For
     * example, if rows 2 and 5 were saved and the list shrinks to 5 entries, row 5 is dropped and
     * row 2 is kept when its DBID matches. The order of the returned rows follows HashMap
     * iteration.
     */
    private int[] convertSelectedRowsToDocs() {
        List data = model.getData();
        List selected = new ArrayList();
        Iterator it = selectedRows.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            Integer row = (Integer)entry.getKey();
            Doc doc = (Doc)entry.getValue();
            if (row.intValue() < data.size()) {
                Doc otherDoc = (Doc)data.get(row.intValue());
                if (doc.getDBID() == otherDoc.getDBID())
                    selected.add(row);
            }
        }
        int[] result = new int[selected.size()];
        int count = 0;
        for (Iterator it1=selected.iterator(); it1.hasNext();) {
            Integer row = (Integer)it1.next();
            result[count++] = row.intValue();
        }
        return result;
    }

    /**
     * Rebuilds the row-to-Doc snapshot from the current model selection and skips indexes beyond
     * the data size.
     */
    private void fillSelectedRows() {
        int[] selectedModelRows = table.getSelectedModelRows();
        List data = model.getData();
        selectedRows.clear();
        for (int i = 0; i < selectedModelRows.length; i++)
            if (selectedModelRows[i] >= 0 && selectedModelRows[i] < data.size())
                selectedRows.put(new Integer(selectedModelRows[i]), data.get(selectedModelRows[i]));
    }

    /**
     * Сохраняет свое текущее состояние.
     * @param prop куда сохраняет
     * @param part ключ, по которому сохранять себя
     */
    public void saveState(Properties prop, String part) {
        // Remembers prop so that reloadCurrentDocList can save and restore into the same
        // Properties.
        this.prop = prop;
        table.saveState(prop, getTableStateKey(part));
    }

    /**
     * Восстанавливает свое состояние.
     * @param prop откуда восстановить
     * @param part ключ, по которому восстанавливать себя
     */
    public void restoreState(Properties prop, String part) {
        table.restoreState(prop, getTableStateKey(part));
    }

    private String getTableStateKey(String part) {
        // For part "ResultPanel" the key becomes "ResultPanel.DocInfoTable".
        return new StringBuffer(part).append(".DocInfoTable").toString();
    }

    public Action getPrintAction() {
        return getAction("PrintAction");
    }

    public Action getAction(String aName) {
        return this.menuComponentsHolder.getAction(this.acc, aName);
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        table.getSelectionModel().addListSelectionListener(listener);
    }

    public void dispose() {
        // Listeners are removed from the folders before FOLDERS is cleared, because the consumer
        // finds the folders through that map.
        consumer.dispose();
        FOLDERS.clear();
        gatherer.disableGathering();
    }

    private void removeFolderChangeListeners(Folder folder) {
        // Detaches every FolderChangeListener registered in the panel's listener list, which the
        // constructor fills with the consumer.
        Object[] listeners = listenerList.getListeners(folderChangeListenerClass == null?(folderChangeListenerClass=loadClass("com.priretec.courier.doc.event.FolderChangeListener")):folderChangeListenerClass);
        for (int i = 0; i < listeners.length; i++)
            folder.removeFolderChangeListener((FolderChangeListener)listeners[i]);
    }

    private void addFolderChangeListeners(Folder folder) {
        // Attaches the same listeners; nextDocBatch calls this once per folder DBID.
        Object[] listeners = listenerList.getListeners(folderChangeListenerClass == null?(folderChangeListenerClass=loadClass("com.priretec.courier.doc.event.FolderChangeListener")):folderChangeListenerClass);
        for (int i = 0; i < listeners.length; i++)
            folder.addFolderChangeListener((FolderChangeListener)listeners[i]);
    }

    class DraggingEnabler implements Runnable {
        private boolean enableDragging;

        DraggingEnabler(boolean enableDragging) {
            this.enableDragging = enableDragging;
        }

        public void run() {
            // Reordering and resizing of columns are switched together.
            JTableHeader header = table.getTableHeader();
            header.setReorderingAllowed(enableDragging);
            header.setResizingAllowed(enableDragging);
        }
    }

    class DocListMouseListener extends MousePopupAdapter {
        public void mousePopup(MouseEvent evt) {
            showDocListPopup(evt.getX(), evt.getY());
        }
        public void mouseDoubleClicked(MouseEvent evt) {
            // A double click opens the document through OpenAction with the command "open",
            // keeping the original event's source and modifiers.
            ActionEvent e = new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, "open", evt.getModifiers());
            getAction("OpenAction").actionPerformed(e);
        }
    }

    class ResultPanelAsyncDocConsumer implements IAsyncDocConsumer, com.priretec.courier.doc.event.FolderChangeListener{
        /**
         * Formats the progress text from the loaded count and the expected total.
         */
        private final MessageFormat loadedMsg = new MessageFormat("Загружено {0} из {1}");
        private final List docList = new ArrayList(1);
        /**
         * Guards docList between the gatherer thread, which appends to it, and the Swing thread,
         * which copies it in SetDocList or reads it in folderContentChanged.
         */
        private final Object docListLock = new Object();
        private SetDocList docListSetter;
        private Cursor cursor;
        private int maxDocBatch = 50;

        ResultPanelAsyncDocConsumer() {
            ConfigProp prop = ConfigProp.getDefaultConfig();
            // Batch size comes from AsyncDocGatherer.MaxDocBatch with 50 as default; zero or less
            // would read no documents per batch, so such values fall back to 50.
            maxDocBatch = prop.getProperty("AsyncDocGatherer.MaxDocBatch", 50);
            if (maxDocBatch <= 0) {
                Msg.message(Msg.WARNING, "Ошибка настройки: AsyncDocGatherer.MaxDocBatch=" + maxDocBatch);
                maxDocBatch = 50;
            }
        }

        public void startDocStream(int n) {
            // The current cursor is kept so finishDocStream can restore it after the wait cursor.
            cursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (Msg.isDebugLevel()) {
                String msg = new StringBuffer("startDocStream(")
                    .append(n)
                    .append(")")
                    .toString();
                Msg.message(Msg.DEBUG, msg);
            }
            // The table selection and the snapshot are cleared, so SetDocList will not reselect
            // rows from an earlier result.
            table.clearSelection();
            selectedRows.clear();
            setDraggingAllowed(false);
            synchronized(docListLock) {
                docList.clear();
            }
            // n is the expected total; it sets both the indicator range and the denominator of the
            // progress text.
            gatheringListSize = n;
            gatheringIndicator.setSize(gatheringListSize);
            // Pushes the now empty list to the table, so old results disappear at once.
            updateDocListView();
            updateIndicator(0);
            getAction("ReloadDocListAction").setEnabled(false);
            getAction("StopGatheringAction").setEnabled(true);
        }

        public void nextDocBatch(DocIterator docIterator) throws Exception {
            Msg.message(Msg.DEBUG, "nextDocBatch()");
            List localDocList = new ArrayList();
            // Reads at most maxDocBatch documents per call; null entries are logged and skipped,
            // and documents rejected by exactFilter are dropped.
            for (int i = 0; i < maxDocBatch && docIterator.hasNext(); i++) {
                Doc doc = docIterator.next();
                if (doc == null) {
                    Msg.message(Msg.ALERT, "nextDocBatch(): doc==null");
                    Msg.logStackTrace(new Exception("nextDocBatch(): doc==null"));
                } else if (exactFilter == null || exactFilter.isShow(doc)) {
                    // Each folder is stored and given listeners only on first sight of its DBID,
                    // so a folder never gets the consumer attached twice.
                    Integer key = new Integer(doc.getFolder().getDBID());
                    if (FOLDERS.get(key) == null) {
                        FOLDERS.put(key, doc.getFolder());
                        addFolderChangeListeners(doc.getFolder());
                    }
                    localDocList.add(doc);
                }
            }
            // The batch is built outside the lock and appended in one step, keeping the lock
            // short.
            synchronized(docListLock) {
                docList.addAll(localDocList);
            }
            // The accumulated size equals maxDocBatch only after the first full batch (50 by
            // default), and not at all if the filter drops documents; so the table is refreshed
            // early once, later batches only move the indicator, and the full list appears in
            // finishDocStream.
            if (docList.size() == maxDocBatch)
                updateDocListView();
            updateIndicator(docList.size());
        }

        public void finishDocStream() {
            Msg.message(Msg.DEBUG, "finishDocStream()");
            // Clearing the range here lets startDocStream set it anew for the next stream.
            gatheringIndicator.setSize(0); //по новой будет устанавливаться в startDocStream!
            getAction("StopGatheringAction").setEnabled(false);
            getAction("ReloadDocListAction").setEnabled(true);
            setDraggingAllowed(true);
            updateDocListView();
            // Shows the final count; for example, with 120 expected and 118 passing the filter the
            // text reads "Загружено 118 из 120".
            updateIndicator(docList.size());
            setCursor(cursor);
        }

        public void resetDocNumber() {
            gatheringListSize = 0;
            updateIndicator(0);
        }

        private void updateIndicator(int loaded) {
            Object[] args = {new Integer(loaded), new Integer(gatheringListSize)};
            gatheringIndicator.setProgress(loaded);
            gatheringIndicator.setProcessedInfo(loadedMsg.format(args));
        }

        private void updateDocListView() {
            Msg.message(Msg.DEBUG, "updateDocListView()");
            try {
                if (docListSetter == null)
                    docListSetter = new SetDocList();
                // One SetDocList is reused and given the live list; the copy happens later on the
                // Swing thread under docListLock.
                docListSetter.setDocList(docList);
                SwingUtilities.invokeLater(docListSetter);
            } catch (Exception ex) {
                // Any failure while posting the update is shown to the user in an error box.
                MsgBox.showErrorMessage(ResultPanel.this, "Ошибка при создании списка документов:", ex);
            }
        }

        public void folderContentChanged(FolderChangeEvent e) {
            synchronized (docListLock) {
                switch (e.getAction()) {
                    case FolderChangeEvent.DOC_DELETED:
                        // Only DOC_DELETED is handled. It lowers the expected total and shows
                        // the table row count minus one. For example, 120 rows with a total of 120
                        // become "119 of 119".
                        gatheringListSize--;
                        // The table row count is used instead of docList.size.
                        updateIndicator(model.getRowCount() - 1);
                        break;
                    default:
                        break;
                }
            }
        }

        public void dispose() {
            // Detaches the consumer from every folder collected while batches were read.
            Iterator it = FOLDERS.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                Folder folder = (Folder)entry.getValue();
                removeFolderChangeListeners(folder);
            }
        }
    }

    class SetDocList implements Runnable {
        private List docListToSet;

        public void setDocList(List docListToSet) {
            this.docListToSet = docListToSet;
        }

        public void run() {
            List copy;
            // Copies under the consumer's lock so that appends from the gatherer thread cannot
            // change the list during the copy; the model gets its own list.
            synchronized (consumer.docListLock) {
                copy = new ArrayList(docListToSet);
            }
            model.setData(copy);
            // After new data is set, rows from the snapshot are reselected; after startDocStream
            // the snapshot is empty and nothing is reselected.
            table.setSelectedModelRows(convertSelectedRowsToDocs());
        }
    }

    /**
     * Class objects filled lazily by loadClass the first time they are needed and reused
     * afterwards.
     */
    static Class folderChangeListenerClass;
    static Class actionAccessClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an unchecked NoClassDefFoundError with the original
            // exception as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}
