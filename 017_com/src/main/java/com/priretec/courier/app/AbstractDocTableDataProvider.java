/*
 * Supplies a document table with its list of documents, which is loaded in the background. A tree
 * selection or filter change sets the select criteria or filter, then updateDocList cancels any
 * running DocLoadWorker and starts a new one through SwingWorkerExecutor. The worker reports back
 * in two ways: "state" and "progress" events arrive at propertyChange, and the inner DataConsumer
 * passes on the document data and the total count. When the worker finishes without being
 * cancelled, its result goes to setModelData. beginPackedAction and endPackedAction save the
 * selected rows together with their docs, so the selection can be rebuilt after the data changes.
 * Folder and document selection changes are relayed to listeners registered with the session's
 * listener manager.
 */
package com.priretec.courier.app;

import com.priretec.courier.Messages;
import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.app.event.FolderSelectionEvent;
import com.priretec.courier.app.event.FolderSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.filter.IFilter;
import com.priretec.courier.grouping.DocLoadWorker;
import com.priretec.courier.grouping.EmptyFolderSelectCriteria;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.courier.grouping.IDataConsumer;
import com.priretec.courier.view.browsetree.ISelectCriteriaTreeNode;
import com.priretec.courier.view.docview.IDocTableDataProvider;
import com.priretec.ui.StateableHolder;
import com.priretec.ui.SwingWorkerExecutor;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

/**
 * Базовый класс, получающий информацию о списке документов.
 */
public abstract class AbstractDocTableDataProvider
     implements IDocTableDataProvider
{
    /**
     * Shared fallback criteria, built with a null argument, used whenever no criteria is given so
     * the current criteria is never null.
     */
    protected static final EmptyFolderSelectCriteria EMPTY_FOLDER_SELECT_CRITERIA = 
      new EmptyFolderSelectCriteria(null);

    /**
     * Batch size used when AsyncDocGatherer.MaxDocBatch is absent or not positive.
     */
    public static final int DEFAULT_DOC_BATCH = 50;

    /**
     * Maps a row index to the Doc it held when beginPackedAction ran; endPackedAction reads it to
     * restore the selection and then empties it.
     */
    protected final Map<Integer, Doc> selectedRows = new HashMap<Integer, Doc>(10);
    protected IFilter filter;

    /**
     * Starts at the empty criteria, and setCurrentCriteria replaces null with it, so
     * getCurrentCriteria never returns null.
     */
    private FolderSelectCriteria currentCriteria = EMPTY_FOLDER_SELECT_CRITERIA;

    protected String statePart;
    protected StateableHolder stateableHolder;
	
    protected IProgressIndicator gatheringIndicator;
    protected boolean docLoadStarted;

    /**
     * Total document count of the current load, set by DataConsumer.setDataLength or
     * setGatheringListSize; propertyChange unboxes it for "progress" events, so it must be set
     * before progress arrives.
     */
    protected Double gatheringListSize;
    /**
     * SwingWorker progress runs from 0 to 100, so the list size divided by this value gives
     * documents per percent.
     */
    private Double divideValue = new Double(100);

	/**
	 * Set by dispose; once it is true, valueChanged ignores tree selections.
	 */
	protected boolean clearListeners = false;

    /**
     * Pattern that updateIndicator fills with the loaded count and the total list size.
     */
    final MessageFormat loadedMsg = new MessageFormat(Messages.getString("ProgressInfo.Loaded"));
    private IDocActionAccess parentDocActionAccess;
    /**
     * Worker of the load in progress; replaced on each updateDocList and cleared by
     * stopCurrentGathering.
     */
    private DocLoadWorker docLoadWorker;
    private int maxDocBatch;
    private int userChooseDelay;
    /**
     * One consumer instance, reused by every worker this provider creates.
     */
    private DataConsumer dataConsumer;
    /**
     * External listener added to each worker and also called directly by
     * DataConsumer.setDataLength, so it must be set before a load reports its length.
     */
    protected PropertyChangeListener listener;
    /**
     * True from beginPackedAction until endPackedAction.
     */
    protected boolean beginPackedAction;
    protected boolean stateRestored;

    /**
     * Конструктор.
     */
    protected AbstractDocTableDataProvider()
    {
        stateableHolder = new StateableHolder();
        // Registers this object on the session so "currentOrg" changes reach propertyChange and
        // the filters are refreshed.
        Session.getListenerManager().add(Session.getSession(), PropertyChangeListener.class, this); // Отслеживаем изменение текущей организации
        
        ConfigProp prop = Session.getSession().getConfig();
        int maxDocBatch = prop.getProperty("AsyncDocGatherer.MaxDocBatch", DEFAULT_DOC_BATCH); // Размер пачки документов, получаемых из БД
        // A zero or negative batch size is reported as a warning and replaced by the default; a
        // configured -5, for example, becomes 50.
        if(maxDocBatch <= 0) {
            String message = Messages.getString(
              "StorageView.MaxDocBatchError", 
              new Integer(maxDocBatch),
              new Integer(DEFAULT_DOC_BATCH));
            Msg.message(Msg.WARNING, message);
            maxDocBatch = DEFAULT_DOC_BATCH;
        }
        
        // Passed unchanged to each DocLoadWorker; defaults to 0.
        int userChooseDelay = prop.getProperty("AsyncDocGatherer.UserChooseDelay", 0); // Задержка перед загрузкой документов

        this.maxDocBatch = maxDocBatch;
        this.userChooseDelay = userChooseDelay;
        dataConsumer = new DataConsumer();
    }

    
    public void setDocActionAccess(IDocActionAccess docActionAccess)
    {
        this.parentDocActionAccess = docActionAccess;
    }

	public void setPropertyChangeListener(PropertyChangeListener listener)
	{
		this.listener = listener;
	}

    /**
     * Установить список документов.
     */
    protected abstract void setModelData(List<Doc> docs);

    @Override
    public boolean isMultiSelectedDocs()
    {
        // Both null and a single selected row count as not multiple.
        int[] indexes = getSelectedModelRows();
        return indexes != null && indexes.length > 1;
    }

    @Override
    public List<Doc> getSelectedDocs()
    {
        int[] indexes = getSelectedModelRows();
        List<Doc> result = new ArrayList<Doc>();
        if (indexes != null) {
            // Rows for which getDocInfo returns null are skipped, so the list can be shorter than
            // the selection; the result is never null.
            for (int i = 0; i < indexes.length; i++) {
                Doc doc = getDocInfo(indexes[i]);
                if (doc != null) {
                    result.add(doc);
                }
            }
        }
        return result;
    }

    /*
     * Проверяет, принадлежит ли переданный документ списку, 
     *  отображаемому в таблице, в
     * зависимости от критерия отбора документов {@link #getCurrentCriteria()}.
     * Возвращает <code>true</code>, если данный документ принадлежит указанному списку.
	 * 
     * @param doc проверяемый документ.
     */
    protected boolean isDocApplicable(Doc doc) throws Exception
    {
        return getCurrentCriteria().isDocApplicable(doc);
    }
    
    /*
     * Выбирает те документы из переданного списка, которые отображаются в таблице,
     * в зависмости от критерия отбора документов {@link #getCurrentCriteria}.
     * Возвращается список, не содержащий документов, не принадлежащих
	 * списку, отображаемому в таблице.
     * @param docList исходный список эл-в, к которым применлется критерий отбора. 
     */
    protected List<Doc> getApplicableDocs(Set<Doc> docList) throws Exception
    {
        // Keeps only the docs whose database id appears in the criteria's id list; the order
        // follows the set's iteration order.
        List<Doc> result = new ArrayList<Doc>(docList.size());
        FolderSelectCriteria criteria = getCurrentCriteria();
        List<Integer> docIdList = criteria.getDocIdList();
        for (Doc doc : docList) {
            if (docIdList.contains(doc.getDBID()))
                result.add(doc);
        }
        return result;
    }

    /**
     * Получить текущий способ отбора элементов для отображения
     */
    public FolderSelectCriteria getCurrentCriteria()
    {
        return currentCriteria;
    }

    /**
     * Получить текущую папку
     */
    public Folder getCurrentFolder()
    {
        return getCurrentCriteria().getFolder();
    }
    
    /**
     * Установить критерий отбора документов для отображения
     *
     * @param criteria новый критерий
     */
    protected void setCurrentCriteria(FolderSelectCriteria criteria)
    {
        // The old folder is read before the criteria is replaced, so setCurrentFolder can compare
        // the old and new folders.
        Folder previousFolder = getCurrentCriteria().getFolder();
        
        currentCriteria = (criteria!= null ? criteria : EMPTY_FOLDER_SELECT_CRITERIA);
        setCurrentFolder(previousFolder, getCurrentCriteria().getFolder());
    }

    public IFilter getFilter()
    {
        return filter;
    }
    
    public void setFilter(IFilter filter)
    {
        this.filter = filter;
    }

    protected Map<Integer, Doc> getSelectedRows()
    {
        return selectedRows;
    }

    public void beginPackedAction()
    {
        // Snapshots the selection: each valid row index is stored with its doc so the selection
        // can be rebuilt after the table data changes.
        beginPackedAction = true;
        int[] selectedModelRows = getSelectedModelRows();
        selectedRows.clear();
        if (selectedModelRows != null) {
            for (int i = 0; i < selectedModelRows.length; i++) {
                int row = selectedModelRows[i];
                // Indexes outside 0 to getRowCount()-1 are dropped.
                if (row >= 0 && row < getRowCount()) {
                    Doc docInfo = getDocInfo(row);
                    selectedRows.put(row, docInfo);
                }
            }
        }
    }

   
    public void endPackedAction()
    {
        // Reselects only the rows that still hold the same doc, then forgets the snapshot; for
        // example, saved {2: A, 5: B}, where row 5 now holds some other doc, gives the selection
        // [2].
        setSelectedModelRows(convertSelectedDocsToRows());
        getSelectedRows().clear();
        beginPackedAction = false;
    }

    private int[] convertSelectedDocsToRows()
    {
        Collection<Integer> collection = new ArrayList<Integer>();
        // A row is kept only if getDocInfo at the same index returns a doc equal to the saved one;
        // the array follows HashMap iteration order, not row order.
        for(Map.Entry<Integer, Doc> entry : getSelectedRows().entrySet()) {
            Integer key  = entry.getKey();
            Doc value = entry.getValue();
            Doc find = getDocInfo(key);
            if(find != null && find.equals(value)) {
                collection.add(key);
            }
        }
        int [] result = new int[collection.size()];
        int count = 0;
        for(Integer row : collection) {
            result[count++] = row;
        }
        return result;
    }

    public void filterStateChanged(Object filterObject)
    {
        // The new filter is stored and a reload starts at once, with the cache allowed.
        filter = (IFilter)filterObject; 
        updateDocList(0, true);
    }
    
    /**
	 * Отменяет текущую выборку документов, если таковая имеется.
     */
    public void stopCurrentGathering()
    {
        if (Msg.isDebugLevel())
        	Msg.message(Msg.DEBUG, "stopCurrentGathering()");
        if (docLoadWorker != null) {
            // Only a running worker is cancelled with interruption; in every case both listeners
            // are detached, so late events from the old worker no longer reach this provider, and
            // the reference is dropped.
            if (docLoadWorker.getState().equals(SwingWorker.StateValue.STARTED)) {
                docLoadWorker.cancel(true);
            }
            docLoadWorker.removePropertyChangeListener(this);
            docLoadWorker.removePropertyChangeListener(listener);
            docLoadWorker = null;
        }
    }

    /**
	 * Повторно перечитывается список документов, отображаемых движком
     * и представлением.
     */
    public void reloadCurrentDocList()
    {
        if (Msg.isDebugLevel())
        	Msg.message(Msg.DEBUG, "reloadCurrentDocList()");
        // Unlike filter and tree selection changes, a reload bypasses the cache.
        updateDocList(0, false);
    }

    /**
	 * Осуществляется асинхронная загрузка списка документов для отображения.
     *
     * @param pause не используется
     * @param useCache признак необходимости использовать кэш.
     */
    public void updateDocList(int pause, boolean useCache)
    {    	
        if (Msg.isDebugLevel())
        	Msg.message(Msg.DEBUG, "updateDocList(" + pause + ')');
        // The previous load is stopped first, so at most one worker from this provider is active;
        // the new worker captures the criteria and filter as they are now, so later changes need
        // another call.
        stopCurrentGathering();
        docLoadWorker = new DocLoadWorker(
                dataConsumer,
                getCurrentCriteria(),
                getFilter(),
                useCache,
                userChooseDelay,
                maxDocBatch);
        // This object receives the worker's "state" and "progress" events, and the external
        // listener receives them as well.
        docLoadWorker.addPropertyChangeListener(this);
        docLoadWorker.addPropertyChangeListener(listener);
        SwingWorkerExecutor.execute(docLoadWorker);
    }

    
	public void setUseComparator(boolean useComparator)
	{
	}

        
	public void comparatorStateChanged(Object comparator)
    {
    }

    public void restoreState(Properties prop, String part)
    {
        statePart = part;
        stateableHolder.restoreState(prop, part);
        // statePart keeps the key prefix for later use, and stateRestored records that a restore
        // has happened.
        stateRestored = true;
    }

    public void saveState(Properties prop, String part)
    {
        stateableHolder.saveState(prop, part);
    }

    /**
     * Изменить фильтры в зависимости от текущей организации.
     */
    public void changeFilters()
    {
        // Deferred to a later Swing event pass: looks up the filters for the session's current
        // organization and hands them to setFilters.
        SwingWorkerExecutor.invokeLater(new Runnable()
        {
            public void run()
            {
                IOrgDataManageService orgDataManageService = Session.getSession().getOrgDataManageService();
                setFilters(orgDataManageService.getFiltersFor(Session.getSession().getCurrentOrg()));
            }
        });
    }

	public void updateIndicator(int loaded)
	{
        // With 120 loaded of a total of 500, for example, the message is built from 120 and 500.0.
        Object[] args = {new Integer(loaded), gatheringListSize};
        getGatheringIndicator().setProcessedInfo(loadedMsg.format(args));
	}

    public void propertyChange(PropertyChangeEvent evt)
    {
        if ("currentOrg".equals(evt.getPropertyName())) {
            changeFilters();
        } else if ("progress".equals(evt.getPropertyName())) {
            // Progress arrives as a percentage; with a list size of 500 and progress 40, this
            // gives 500 / 100 * 40 = 200 documents, which drives both the bar and the text.
            Double loaded = (gatheringListSize / divideValue) * ((Integer)evt.getNewValue()).intValue();
            getGatheringIndicator().setProgress(loaded.intValue());
            updateIndicator(loaded.intValue());
        } else if ("state".equals(evt.getPropertyName())) {
            if(SwingWorker.StateValue.STARTED.equals(evt.getNewValue())) {
                // On start the indicator shows a fixed text, and docLoadStarted holds back doc
                // selection events until the worker is done.
                getGatheringIndicator().setProcessedInfo("Получение списка документов...");
                docLoadStarted = true;
            } else if(SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
                // On DONE the indicator size is reset and a cancelled worker's result is ignored;
                // otherwise get() returns the finished result, and any failure is logged and shown
                // rather than thrown.
                getGatheringIndicator().setSize(0);
                docLoadStarted = false;
                if(!docLoadWorker.isCancelled()) {
                    try {
                        setModelData(docLoadWorker.get());
                    } catch(InterruptedException ex) {
                        Msg.logStackTrace(ex);
                        Msg.message(Msg.ALERT, "Ошибка при получении результата отбора документов:"+ex);
                    } catch(ExecutionException ex) {
                        Msg.logStackTrace(ex);
                        Msg.message(Msg.ALERT, "Ошибка при получении результата отбора документов:"+ex);
                    }
                }
            }
        }
    }

	public IProgressIndicator getGatheringIndicator()
	{
		// Looked up on first use from the UIManager defaults under "MainFrameProgressLine" and
		// cached; when absent, a NullProgressIndicator is used so callers never get null.
		if (gatheringIndicator == null) {
    		gatheringIndicator = (IProgressIndicator)UIManager.getDefaults().get("MainFrameProgressLine");
    	}
        if (gatheringIndicator == null) {
            gatheringIndicator = new NullProgressIndicator();
    	}
    	return gatheringIndicator;
	}

    public void docListSelectionChanged(boolean valueIsAdjusting)
    {
        // Events go out only when neither the folder manager nor the table is adjusting and no
        // load is running, so listeners see a settled selection.
        if (!Session.getCoreManager().getFolderManager().getValueIsAdjusting() &&
            !valueIsAdjusting && !docLoadStarted) {
        	DocSelectionListener[] listeners = Session.getListenerManager().
        		getListeners(DocSelectionListener.class);
        	// The event, and with it the getSelectedDocs call, is built only if someone is
        	// listening.
        	if(listeners.length > 0) {
            	DocSelectionEvent e = new DocSelectionEvent(this, getSelectedDocs(), getCurrentFolder());
            	for(DocSelectionListener listener : listeners) {
                	listener.docSelectionChanged(e);
            	}
        	}
        }
    }

    public void setGatheringListSize(double gatheringListSize)
    {
        this.gatheringListSize = new Double(gatheringListSize);
    }

	public void dispose()
	{
		// Only raises the flag that valueChanged reads; listener registrations stay as they are.
		this.clearListeners = true;
	}

	protected void addTableModelListener(TableModel model)
	{
		// Each change to the model refreshes the loaded-count text with the current row count.
		TableModelListener modelListener = new TableModelListener() 
		{
		    public void tableChanged(TableModelEvent evt)
		    {
				updateIndicator(getRowCount());
		    }
		};
		model.addTableModelListener(modelListener);
	}

    /**
     * Передает клиенту табличной модели ссылку на контейнер свойств.
     */
    public Properties getStateHolder()
    {
        // parentDocActionAccess comes from setDocActionAccess and must be set before this or any
        // other delegating method is called.
        return parentDocActionAccess.getStateHolder();
    }

    public Component getParentComponent() 
    {
        return parentDocActionAccess.getParentComponent();
    }
    
    public Doc getCurrentDoc()
    {
        int[] modelRows = getSelectedModelRows();
        Doc result = null;
        // Only an exact single selection yields a doc; no selection or several selected rows give
        // null.
        if (modelRows != null && modelRows.length == 1) {
            result = getDocInfo(modelRows[0]);
        }
        return result;
    }

    public DocContent getDocContent()
    {
        Doc doc = getCurrentDoc();
        DocContent result = null;
        if (doc != null) {
          result = doc.getContent();
        }
        return result;
    }

    /**
     * Получить признак, содержит ли текущий engine актуальные документы
     */
    public boolean isContentActual() 
    {
        return parentDocActionAccess.isContentActual();
    }

	public void valueChanged(TreeSelectionEvent evt)
	{
		// Handles only added paths, and only while not disposed: sets the new criteria (the empty
		// one if the node gives none), clears the table selection and the saved rows, then reloads
		// using the cache.
		if (!clearListeners && evt.isAddedPath()) {
			setCurrentCriteria(getSelectCriteria(evt.getNewLeadSelectionPath()));
			((JTable)findFolderView()).clearSelection();
			getSelectedRows().clear();
			updateDocList(0, true);
		}
	}

    protected FolderSelectCriteria getSelectCriteria(TreePath selectionPath)
    {
        // Stays null when the path is null, when its last node is not a criteria node, or when
        // getSelectCriteria throws; the error is logged and shown.
        FolderSelectCriteria result = null;
        ISelectCriteriaTreeNode node = getISelectCriteriaTreeNode(selectionPath);
        if (node != null) {
            try {
                result = node.getSelectCriteria();
            } catch (Exception ex) {
                Msg.logStackTrace(ex);
                Msg.message(Msg.ALERT, "Ошибка при получении критерия отбора документов:"+ex);
            }
        }
        return result;
    }

    /**
     * Сравнение запрошенной папки с текущей.
     */
    protected void setCurrentFolder(Folder previousFolder, Folder newFolder)
    {
        // Fires only when the new folder is non-null and differs from the previous one; switching
        // from a folder to the empty criteria fires nothing.
        if((previousFolder == null || !previousFolder.equals(newFolder)) && newFolder != null) {
            fireFolderSelectionChanged(newFolder);
        }
    }

    private ISelectCriteriaTreeNode getISelectCriteriaTreeNode(TreePath path)
    {
        ISelectCriteriaTreeNode result = null;
        if (path != null) {
            Object node = path.getLastPathComponent();
            if (node instanceof ISelectCriteriaTreeNode) {
                result = (ISelectCriteriaTreeNode)node;
            }
        }
        return result;
    }


    /**
     * Отправить слушателям сообщение о изменении текущей папки.
     */ 
    private void fireFolderSelectionChanged(Folder folder)
    {
        // Each listener registered with the session at the time of the call gets the same event.
        FolderSelectionListener[] listeners =
            Session.getListenerManager().getListeners(FolderSelectionListener.class);
        FolderSelectionEvent folderEvent = new FolderSelectionEvent(folder);
        for (FolderSelectionListener listener : listeners) {
            listener.folderSelectionChanged(folderEvent);
        }
    }

    /**
     * Миниатюрный потребитель, передающий данные наверх асинхронного вьювера.
     */
    class DataConsumer
      implements IDataConsumer<Doc>
    {
        /**
         * Document lists from the worker go straight into the model.
         */
        public void setData(List<Doc> docs)
        {
            setModelData(docs);
        }
        
        public void setDataLength(int size)
        {
            // Stores the total for progress scaling, sizes the indicator, and forwards a
            // "dataLength" event to the listener with old value 0 and the size as the new value.
            gatheringListSize = new Double(size);
            getGatheringIndicator().setSize(size);
            PropertyChangeEvent evt = new PropertyChangeEvent(
              AbstractDocTableDataProvider.this,
              "dataLength",
              new Integer(0), 
              new Integer(size));
            listener.propertyChange(evt);
        }
    }
}
