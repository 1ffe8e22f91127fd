/*
 * Runs a lifecycle button action through the document object model: invoke binds the edit access
 * to a fresh ManagerFactory, wraps the content as a Document, records the selected rows of every
 * table, and then calls the subclass's execute. ECheckFailed is shown as a warning and any other
 * exception is logged and shown as an error. After each call the document is dropped and the
 * factory's repository is closed, so every invocation starts from a new factory.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Класс является базовым для обработки кнопки ЖЦ с использованием объектной
 * модели документа.
 */
public abstract class AbstractLinkOAPI extends AbstractEditProc {

	private ManagerFactory factory;
	private Document document;
	private Map<String, int[]> mapTableRow;

	protected AbstractLinkOAPI(String desc) {
		super(desc);
	}

	/**
	 * Завершить процесс можно при помощи выброса исключения, результат
	 * (сообщение) его будет выведено пользователю.
	 */
	protected abstract void execute(Document document) throws Exception;

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		try {
			// The access must be set on the factory before makeDocument.
			getFactory().setActionAccess(acc);
			setDocument(getFactory().makeDocument(dc));
			// The selection map is filled before execute so subclasses can read it through
			// getSelectedTableRows.
			setMapTableRow(createMapTableRows(acc));
			execute(document);
		} catch (ECheckFailed e) {
			JOptionPane.showConfirmDialog(
					acc.getParentComponent(),
					e.getMessage(),
					"Предупреждение",
					JOptionPane.CLOSED_OPTION,
					JOptionPane.WARNING_MESSAGE);
		} catch (Exception e) {
			Msg.logStackTrace(e);
			MsgBox.showErrorMessage(getDesc(), e);
		} finally {
			// Runs on success and on failure; setting factory to null makes the next getFactory
			// build a new one.
			document = null;
			if (factory != null) {
				factory.getRepository().close();
				factory = null;
			}
		}
	}

	protected ManagerFactory getFactory() {
		if (factory == null) {
			factory = new ManagerFactory();
		}
		return factory;
	}

	/**
	 * Returns null outside an invoke call, since the finally block clears it.
	 */
	protected Document getDocument() {
		return document;
	}

	protected void setDocument(Document document) {
		this.document = document;
	}

	protected Map<String, int[]> getMapTableRow() {
		return mapTableRow;
	}

	protected void setMapTableRow(Map<String, int[]> mapTableRow) {
		this.mapTableRow = mapTableRow;
	}

	/**
	 * Вернуть выделение строк для таблицы с именем name
	 */
	protected int[] getSelectedTableRows(String name) {
		// Reads the map filled by the latest invoke, so it is only meaningful from within execute.
		return getMapTableRow().get(name);
	}

	/**
	 * Вернуть массив выделенных строк для всех таблиц
	 */
	private Map<String, int[]> createMapTableRows(IEditActionAccess acc) {
		ToolsScript toolsScript = new ToolsScript();
		toolsScript.setActionAccess(acc);
		return toolsScript.createMapTableRows();
	}

}
