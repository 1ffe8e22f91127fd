/*
 * Adapts list processing to Document wrappers made by a lazily created ManagerFactory: each Doc is
 * wrapped by makeDocument and passed to the abstract execute(Document). The multiDoc flag decides
 * who closes the factory's repository. For a single document, execute(Doc) closes it after each
 * call. During list execution the flag is set, so the repository stays open across documents and
 * is closed once when the list is done.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.process.DocListProcess;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.List;

/**
 * @see com.priretec.courier.process.DocListProcess#execute(Doc)
 */
public abstract class AbstractDocumentListProcess extends DocListProcess {

	private ManagerFactory factory;
    private boolean multiDoc = false;

    @Override
    public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
        // Set before delegating so that execute(Doc) calls made during the list run skip their own
        // close.
        setMultiDoc(true);
        try {
            return super.execute(pi, docList);
        }
        finally {
            setMultiDoc(false);
            // Runs even when the list run throws, after the flag has been cleared.
            getFactory().getRepository().close();
        }
    }

    @Override
    public boolean execute(Doc doc) throws Exception {
        Document document = makeDocument(doc);
        try {
            execute(document);
        }
        finally {
            if (!isMultiDoc()) {
                getFactory().getRepository().close();
            }
        }
        // Always true; failures are reported only as exceptions from execute(Document).
        return true;
    }

    /**
     * Выполняет обработку документа
     * 
     * @param doc Объект документа {@link Document}
     * @throws Exception - действия при ошибке обработки
     */
    public abstract void execute(Document doc) throws Exception;

    /**
     * Создаёт фабрику документов
     * @return фабрика документов {@link ManagerFactory}
     */
    protected ManagerFactory getFactory() {
        // Created on first use and reused afterwards. It takes its action access from getRule(),
        // so a rule must be set by then.
        if (factory == null) {
            factory = new ManagerFactory();
            factory.setActionAccess(getRule().getActionAccess());
        }
        return factory;
    }

    /**
     * Возвращает репозиторий фабрики документов.
     * 
     * @return {@link Repository}
     */
    protected Repository getRepository() {
        return getFactory().getRepository();
    }

    protected Document makeDocument(Doc doc) {
        return getFactory().makeDocument(doc);
    }

    protected boolean isMultiDoc() {
        return multiDoc;
    }

    protected void setMultiDoc(boolean multiDoc) {
        this.multiDoc = multiDoc;
    }
}
