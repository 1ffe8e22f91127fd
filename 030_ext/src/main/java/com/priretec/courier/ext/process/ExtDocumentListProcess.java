package com.priretec.courier.ext.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <b>Базовый класс обработки списков документов.</b>
 * Определяет дополнительные варианты настройки процессов обработки.<br />
 * Методы {@link #beforeExecute(List)} и {@link #afterExecute(List)} выполняются один раз
 * перед/после обработки списка документов и при включённой предварительной или итоговой
 * обработке вызывают для каждого документа {@link #beforeExecute(Document)} или
 * {@link #afterExecute(Document)}.
 */
public abstract class ExtDocumentListProcess extends AbstractDocumentListProcess {

	/** Флаг разрыва цикла */
	private boolean cycleBreak = false;
    /** @see #getListDocuments() */
    private List<Document> listDocuments; 
    /** @see #setExecutePrePocess(boolean) */
    private boolean executePreProcess = true;
    /** @see #setExecutePostPocess(boolean) */
    private boolean executePostProcess = true;
    
    @Override
    public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
        ArrayList<ProcessResult> result = new ArrayList<ProcessResult>();
        // Works on a copy, so the caller's list is not changed. Documents with errors are removed
        // from this copy so later stages skip them.
        ArrayList<Doc> processDocList = new ArrayList<Doc>(docList);
        try {
            List<ProcessResult> beforeResult = beforeExecute(processDocList);
            // Documents that failed before-processing are removed from processDocList here, so the
            // main pass does not get them.
            addProcessResult(result, beforeResult, processDocList);
            // On return, multiDoc is already false and the repository has been closed once, so
            // afterExecute runs in that state.
            List<ProcessResult> executeResult = super.execute(pi, processDocList);
            addProcessResult(result, executeResult, processDocList);
        }
        finally {
            // Runs even when before- or main processing throws. It clears the list, clears
            // multiDoc and closes the repository.
            List<ProcessResult> afterResult = afterExecute(processDocList);
            addProcessResult(result, afterResult, processDocList);
        }
        // Results in stage order: before, main, after. If the try block throws, that exception
        // propagates instead.
        return result;
    }

    @Override
    public boolean execute(Doc doc) throws Exception {
    	
    	// При обработке списка документов и установленном 'разрыве цикла' документ пропускается
    	if (isMultiDoc() && isCycleBreak()){
    		// After setCycleBreak(true), the remaining documents of the list are skipped but still
    		// returned as handled.
    		return true;
    	}
    	
        Document document = makeDocument(doc);
        
        try {
            execute(document);
        }
        finally {
            // In list mode the repository stays open across documents and is closed in
            // afterExecute.
            if (!isMultiDoc()) {
                getFactory().getRepository().close();
            }
        }
        
        return true;
    }

    @Override
    public abstract void execute(Document doc) throws Exception;

    /**
     * Метод позволяет определить состояние выполнения процесса <br/>
     * true - разрыв цикла установлен признак выхода из цикла обработки документов.
     */
    protected boolean isCycleBreak() {
		return cycleBreak;
	}

	/**
	 * Устанавливает состояние выполнения цикла
	 * 
	 * @param cyrcleBreak
	 */
	protected void setCycleBreak(boolean cyrcleBreak) {
		this.cycleBreak = cyrcleBreak;
	}

    /**
     * Формирует дополнительный массив документов для обработки списка.
     * <br />
     * <br />
     * Ссылка на формируемый массив {@link #listDocuments} доступна в методах 
     * {@link #beforeExecute(List)} и {@link #afterExecute(List)}.
     * <br />
     *
     * @param docList список {@link Doc документов}
     * @return List
     */
    private List<Document> makeDocumentList(List<Doc> docList) {
        // Each Doc is wrapped into a Document through the factory, in list order.
        List<Document> documents = new ArrayList<Document>(docList.size());
        Iterator<Doc> it = docList.iterator();
        while (it.hasNext()) {
            Doc doc = it.next();
            Document document = makeDocument(doc);
            documents.add(document);
        }
        return documents;
    }
    
    /**
     * Возвращает массив документов, сформированный методом при внутренней обработке списка.
     * <br /><br />
     * ВНИМАНИЕ!<br />
     * Вне процесса обработки списка массив документов пуст и недоступен.
     * 
     * @return List массив {@link Document документов}
     */
    protected List<Document> getListDocuments() {
        // Null outside list processing: set in beforeExecute and cleared in afterExecute.
        return listDocuments;
    }

    protected void setListDocuments(List<Document> docList) {
        listDocuments = docList;
    }

    protected boolean isExecutePreProcess() {
        return executePreProcess;
    }

    protected void setExecutePrePocess(boolean executePreProcess) {
        this.executePreProcess = executePreProcess;
    }

    protected boolean isExecutePostProcess() {
        return executePostProcess;
    }

    protected void setExecutePostPocess(boolean executePostProcess) {
        this.executePostProcess = executePostProcess;
    }

    /**
     * Сигнализирует процессу об обработке списка. 
     * Формирует {@link #listDocuments} обрабатываемых списков.<br />
     * Основное назначение метода инициализация процессам настроек режима обработки списков документов.
     * <br /><br />
     * ВНИМАНИЕ! Если переопределяется в наследниках, обязательно участие super.
     * 
     * @param docList список {@link Doc документов}
     * @throws Exception при ошибке формирования списка
     * @see #makeDocumentList(List)
     */
    protected List<ProcessResult> beforeExecute(List<Doc> docList) throws Exception {
        // Явно отмечаем что процесс работает в рамках обработки списка документов
        setMultiDoc(true);
        // Сбрасываем признак разрыва цикла cycleBreak 
        setCycleBreak(false);
        // Формируем список исходных документов
        List<Document> documents = makeDocumentList(docList);
        // "Кеширует" список документов для одновременной обработки
        setListDocuments(documents);
        // The list is built before this call, so beforeExecute(Document) can already use
        // getListDocuments().
        return preporcessor(docList, true);
    }

    /**
     * Вызывается для каждого документа перед обработкой списка.
     *
     * @param doc {@link Document документ}
     * @see #execute(Document)
     */
    protected void beforeExecute(Document doc) throws Exception {
    }

    protected List<ProcessResult> afterExecute(List<Doc> docList) throws Exception {
        try {
            // The cleanup in finally runs even when after-processing throws.
            return preporcessor(docList, false);
        }
        finally {
        	// Очищаем список
            setListDocuments(null);
            // Снимаем признак обработки списка документов
            setMultiDoc(false);
            // Закрываем репозиторий
            getFactory().getRepository().close();
        }
    }

    /**
     * Вызывается для каждого документа после обработки списка.
     *
     * @param doc {@link Document документ}
     * @see #execute(Document)
     */
    protected void afterExecute(Document doc) throws Exception {
    }

    /**
     * Выполняет предварительную или итоговую обработку каждого документа списка.
     * 
     * @param docList список {@link Doc документов}
     * @param before true - обработка перед списком, false - после
     * @return {@link List&lt;ProcessResult&gt;} список результатов обработки
     */
    private List<ProcessResult> preporcessor(List<Doc> docList, boolean before) {
        boolean execute = before ? isExecutePreProcess() : isExecutePostProcess();
        List<ProcessResult> docsProcessResult = new ArrayList<ProcessResult>();
        if (execute) {
            Iterator<Doc> it = docList.iterator();
            while (it.hasNext()) {
                Doc doc = it.next();
                try {
                    // The Document is made again through makeDocument instead of being taken from
                    // listDocuments.
                    Document document = makeDocument(doc);
                    if (before) {
                        beforeExecute(document);
                    }
                    else {
                        afterExecute(document);
                    }
                }
                catch(ECheckFailed ex) {
                    // A check failure is kept as its message and any other exception as the
                    // exception itself. Either way the remaining documents are still handled.
                    docsProcessResult.add(new ProcessResult(doc, ex.getMessage()));
                }
                catch(Exception ex) {
                    docsProcessResult.add(new DocProcessResult(doc, ex));
                }
            }
        }
        return docsProcessResult;
    }

    protected void addProcessResult(List<ProcessResult> result, List<ProcessResult> source, 
               List<Doc> docList) {
        if ((source != null) && !source.isEmpty()) {
            if (result == null) {
                result = new ArrayList<ProcessResult>();
            }
            Iterator<ProcessResult> it = source.iterator();
            while (it.hasNext()) {
                ProcessResult processResult = it.next();
                // Drops the failed document from docList, matched through Doc equality.
                docList.remove(processResult.getDoc());
                result.add(processResult);
            }
        }
    }
}
