/*
 * Runs a single document, given as Doc or as DocContent, through the abstract execute(Document)
 * using a factory-made Document wrapper. Both entry points first reset the result flag to true, so
 * the outcome is true unless the subclass calls setResult(false) during that run. An
 * InternalErrorException is rethrown as the ECheckFailed that ToolsScript finds inside it, or
 * unchanged when none is found. The repository is closed after every run.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.DocProcess;

public abstract class AbstractDocumentProcess extends DocProcess {

    private ManagerFactory factory;
	private Repository repository;
    private boolean result = true;

    @Override
    public boolean execute(Doc doc) throws Exception {
        Document document = getFactory().makeDocument(doc);
        setResult(true);
        try {
            execute(document);
        }
        catch(InternalErrorException e) {
            throw checkCheckError(e);
        }
        finally {
            // Closes the repository returned by getRepository: the one given through setRepository
            // if any, otherwise the factory's repository cached on first use.
            getRepository().close();
        }
        return isResult();
    }

    public boolean execute(DocContent dc) throws Exception {
        Document document = getFactory().makeDocument(dc);
        setResult(true);
        try {
            execute(document);
        }
        catch(InternalErrorException e) {
            throw checkCheckError(e);
        }
        finally {
            getRepository().close();
        }
        return isResult();
    }

    public abstract void execute(Document doc) throws Exception;

    /**
     * Предоставляет доступ к фабрике репозитория документов и содержимого.
     *
     * @return {@link ManagerFactory}
     * @see ManagerFactory#getRepository()
     */
    protected ManagerFactory getFactory() {
        if (factory == null) {
            factory = new ManagerFactory();
            // Without a rule, action access is simply not set on the factory.
            if (getRule() != null) { 
            	factory.setActionAccess(getRule().getActionAccess());
            }
        }
        return factory;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }

    public Repository getRepository() {
		if (repository == null) {
			repository = getFactory().getRepository();
		}
		return repository;
	}

	public void setRepository(Repository repository) {
		this.repository = repository;
	}

	private Exception checkCheckError(InternalErrorException exc) {
        ECheckFailed checkFailed = new ToolsScript().findCheckFailed(exc);
        return (checkFailed != null) ? checkFailed : exc;
    }
}
