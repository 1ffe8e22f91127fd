/*
 * Edits properties of the selected documents inside one packed action. It locks them, shows the
 * property dialog, and on OK applies the name, owner and destinations. It then unlocks the
 * documents, publishes content-changed messages and shows the collected results. Per-document
 * problems are registered in a ProcessResultCollector instead of stopping the loop, while any
 * other throwable ends in one error box. acc must implement IMultiDocActionAccess.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.Messages;
import com.priretec.courier.action.multiaction.DocPropertyDlg;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.CheckSignsForDestinations;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.DocContentChangedMessage;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Редактирование свойств документа.
 */
public class DocPropertyHandler extends Handler { 
	
	/** Сообщение,о блокировке документов */
	private static final String LOCK_MSG = Messages.getString("DocPropertyHandler.LOCK_MSG");

	/** Заголовок диалога сообщения */
	private static final String TITLE = Messages.getString("DocPropertyHandler.INFO_TITLE");
	
	/** Сообщение об ошибке */
	private static final String ERR_SAVE = Messages.getString("DocPropertyHandler.ERR_SAVE");
	
	/** Сообщение об ошибке инициализации окна */
	private static final String ERR_MSG = Messages.getString("DocPropertyHandler.ERR_MSG");
	
	/** Заголовок окна */
	private static final String DLG_TITLE = Messages.getString("DocPropertyHandler.DLG_TITLE");
	
	/** Сообщение об ошибке */
	private static final String ERR_MOVE_STATE = Messages.getString("ERR_MOVESTATE");
	
	/** конструктор */
	public DocPropertyHandler(IActionAccess acc) {
		super(acc);
	}
	
	/** 
	 * Действие:
	 *  - блокируем выбранные документы и показываем диалог свойств;
	 *  - при подтверждении применяем наименование, владельца и маршруты;
	 *  - при смене маршрутов проверяем подписи на совместимость;
	 *  - публикуем сообщения об изменении документов.
	 */
	public void execute() {
		try {
			// A non-multi access throws ClassCastException here, before the inner try, so no
			// packed action is begun or ended and the outer catch reports it.
			IMultiDocActionAccess dacc = (IMultiDocActionAccess)acc;
			ProcessResultCollector resCollector = new ProcessResultCollector(ERR_SAVE);
			List docList = null;
			try {
				// Placed inside the try so the finally block pairs it with endPackedAction even if
				// a later step throws.
				dacc.beginPackedAction();
				docList = dacc.getSelectedDocs();
				// The returned list holds DocProcessResult items for documents that could not be
				// locked; after the notice the dialog still opens.
				List faildList = DocumentFactory.getInstance().lockingDocumentList(docList);
				if (!faildList.isEmpty()) {
					JOptionPane.showMessageDialog(acc.getParentComponent(), LOCK_MSG, TITLE, JOptionPane.INFORMATION_MESSAGE);
				}
				// The return status is read once createDlg has come back from setVisible.
				DocPropertyDlg dlg = createDlg(docList);
				// Only return status RET_OK applies changes. Any other status still goes through the
				// finally block.
				if (DocPropertyDlg.RET_OK == dlg.getReturnStatus()) {
					// The lock failures are registered only on OK; a cancelled dialog does not
					// report them.
					setDocName(docList, dlg.getDocName());
					registerLockedDocs(resCollector, faildList);
					processDocList(dlg, docList, resCollector);
				}
			} finally {
				// Runs on cancel and after exceptions too, so content-changed messages are
				// published even when nothing was applied.
				if (null != docList && !docList.isEmpty()) {
					DocumentFactory.getInstance().unlockingOnlyClosedDocumentList(docList);
					publishMessage(docList);
				}
				if (null != dacc) {
					dacc.endPackedAction();
				}
				// Called on every path that reaches the finally block, including cancel.
				resCollector.showResults(acc);
			}			
		} catch (Throwable ex) {
			MsgBox.showErrorMessage(acc.getParentComponent(), ERR_MSG, ex);
		}
	}
	
	/**
	 * Создание диалога
	 * @param resultList - взятые на блокировку документы 
	 */
	private DocPropertyDlg createDlg(List resultList) throws Exception {
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		
		DocPropertyDlg dlg; 
		if (owner instanceof Frame) {
			dlg = new DocPropertyDlg((Frame)owner, DLG_TITLE, resultList);
		} else {
			dlg = new DocPropertyDlg((Dialog)owner, DLG_TITLE, resultList);
		}
		// The same state key is used to restore before showing and to save after closing.
		dlg.restoreState(acc.getStateHolder(), "DocPropertyDlg");
		dlg.setVisible(true);
		dlg.saveState(acc.getStateHolder(), "DocPropertyDlg");
		return dlg;
	}

	/**
	 * Проходим по всем документам: устанавливаем владельца, а при смене маршрутов
	 * устанавливаем их у незапечатанных документов и проверяем подписи на совместимость.
	 */
	private void processDocList(DocPropertyDlg dlg, List docs, ProcessResultCollector pResults) throws SQLException {
		List destinations = dlg.getDestinations();
		// One checker instance is reused for every document in the loop.
		CheckSignsForDestinations signsChecker = new CheckSignsForDestinations();
		for (Iterator iter = docs.iterator(); iter.hasNext();) {
			Doc doc = (Doc) iter.next();
			// A null user from the dialog leaves every owner unchanged, and an equal owner is not
			// rewritten.
			if (dlg.getUser() != null && !dlg.getUser().equals(doc.getOwner())) {
				doc.setOwner(dlg.getUser());
			}
			// A sealed document gets ERR_MOVE_STATE but is still checked against the new
			// destinations. For two documents with one sealed, the sealed one can get both a move
			// error and a compatibility error.
			if (dlg.isDestinationChanged()) {
				if (!doc.isSealed() && !doc.isStateSealed()) {
					 doc.setDestinations(destinations);
				} else {
					DocProcessResult result = new DocProcessResult(doc, ERR_MOVE_STATE);
					pResults.registerTaskError(result);
				}
				checkSignsForCompatible(doc, destinations, signsChecker, pResults);
			}
		}
	}
	
	/**
	 * Проверка на совместимость форматов подписей
	 */
	private void checkSignsForCompatible(Doc doc, List destinations, 
			CheckSignsForDestinations signsChecker, 
			ProcessResultCollector resultCollector) throws SQLException {
		try {
			// Only ECheckFailed becomes a per-document error. A SQLException leaves
			// processDocList, skips the remaining documents and reaches the outer catch after the
			// finally block.
			signsChecker.checkSignsForCompatible(doc, destinations);
		} catch (ECheckFailed ex) {
			DocProcessResult result = new DocProcessResult(doc, ex.getMessage());
			resultCollector.registerTaskError(result);
		}
	}
	
	/**
	 * Установить наименование документа
	 */
	private void setDocName(List docList, String docName) throws SQLException {
		// With two or more documents selected, the dialog's name is ignored.
		if (docList.size() == 1) {
			Doc doc = (Doc)docList.get(0);
			// A null name, or one equal to the current name, causes no write.
			if (docName != null && !docName.equals(doc.getName())) {
				doc.setName(docName);
			}
		}

	}
	
	/**
	 * Передаем ошибки блокирования в колектор результатов
	 */
	private void registerLockedDocs(ProcessResultCollector resultCollector, List docList) {
		for (Iterator it = docList.iterator(); it.hasNext();) {
			// The list comes from lockingDocumentList, whose items are DocProcessResult objects.
			DocProcessResult result = (DocProcessResult) it.next();
			resultCollector.registerTaskError(result);
		}
	}

	/** Публикуем сообщения об изменении содержимого документов */
	private static void publishMessage(List docList) {
		for (Iterator it = docList.iterator(); it.hasNext();) {
			Doc doc = (Doc) it.next();
			SMLManager.getInstance().publishMessage(new DocContentChangedMessage(doc));
		}
	}

}
