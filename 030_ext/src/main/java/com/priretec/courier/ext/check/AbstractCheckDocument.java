/*
 * Runs a configurable document check: the conditions read from the XML node are evaluated on each
 * row of the document content, their failure messages are gathered into one ECheckFailed, and only
 * if they pass is the content wrapped as a Document and handed to the subclass's checkDocument.
 * The repository taken from the lazily created ManagerFactory is closed after every such check.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

/**
 * Класс является базовым для обработки проверки документа с использованием
 * объектной модели документа.
 */
public abstract class AbstractCheckDocument extends AbstractCheckProc {

	private ManagerFactory factory;
	private Repository repository;

	/**
	 * Holds the conditions from the configuration node; init must run before checkDoc so they are
	 * loaded.
	 */
	CheckConditions checker = new CheckConditions();

	protected AbstractCheckDocument(String desc) {
		super(desc);
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		checker.init(xnode);
	}

	public void checkDoc(DocContent doc) throws ECheckFailed {
		if (checkDocCompare(doc)) {
			processCheckDocument(doc);
		}
	}

	/**
	 * Выполнить проверку документа.
	 * Выброса исключения ECheckFailed должно быть достаточно для отображения
	 * сообщения пользователю.
	 */
	public abstract void checkDocument(Document document) throws ECheckFailed;

	public Repository getRepository() {
		if (repository == null) {
			repository = getFactory().getRepository();
		}
		return repository;
	}

	public void setRepository(Repository repository) {
		this.repository = repository;
	}

	protected ManagerFactory getFactory() {
		if (factory == null) {
			factory = new ManagerFactory();
		}
		return factory;
	}

	/**
	 * The loop is a do-while, so row 0 is tested even when getRowCount is 0; result is overwritten
	 * on each row, so only the last row that does not throw decides it (rows true, false, true
	 * give true).
	 */
	private boolean checkDocCompare(DocContent doc) throws ECheckFailed {
		boolean result = false;
		checker.setDocContent(doc);
		int count = checker.getRowCount();
		int i = 0;
		StringBuffer msg = new StringBuffer();
		do {
			checker.setRow(i);
			try {
				result = checker.isGood();
			} catch (ECheckFailed exc) {
				if (msg.length() > 0)
					msg.append('\n');
				msg.append(exc.getMessage());
			}
		} while (++i < count);
		// Messages from every failing row are joined with newlines and thrown together instead of
		// stopping at the first.
		if (msg.length() > 0) {
			throw new ECheckFailed(msg.toString());
		}
		return result;
	}

	private void processCheckDocument(DocContent doc) throws ECheckFailed {
		Document document = getFactory().makeDocument(doc);
		try {
			checkDocument(document);
		} finally {
			// Close errors are swallowed so they cannot replace an ECheckFailed thrown by
			// checkDocument.
			try {
				getRepository().close();
			} catch (Exception _ex) {
				// ignore
			}
		}
	}

}
