package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.sign.Messages;
import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.DocSignsChangedMessage;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Задание на удаление подписи
 */
class DelSignTask extends CourierCoreTask {
	/** Дополнительное значение записи истории */
	private static final String EXT_VAL = "";
	/** Список документов */
	private List docList = new ArrayList();
	/** Родительский компонент */
	private final Component parent;
	/** Ключ подписи */
	private final SignKey key;
	/** Индикатор мультицикла */
	private final boolean multi;
	/** Интерфейс для множественного выбора */
	private IMultiDocActionAccess multiDAA;
	/** Счётчик обработанных документов */
	private int progressCount;
	/** Сообщение об удалении подписи */
	private static final String DEL_SIGN_FOR_DOC_MSG = "Удаление подписи у документа: ";
	/** Сообщение о проверке форматов подписей */
	private static final String CHECK_SIGN_FORMATS = "Проверка форматов подписей...";
	/** Множественное удаление подписи */
	private static final String DEL_SIGN_FOR_DOCS_MSG = "Удаление подписей у документа: ";
	/** 
	 * Конструктор
	 * @param parentComp родительский компонент
	 * @param sKey указание ключа для отзыва
	 * @param iMDAA Интерфейс удаляемых документов
	 */
	public DelSignTask (Component parentComp, SignKey sKey, IMultiDocActionAccess iMDAA) {
		// docList stays empty here. run() fills it from the selection once the packed action has
		// begun.
		super("DeleteSign");
		this.parent = parentComp;
		this.key = sKey;
		this.multiDAA = iMDAA;
		this.multi = true;
	}
	/** 
	 * Конструктор
	 * @param sKey указание ключа для отзыва
	 * @param iAA Интерфейс удаляемого документа
	 */
	public DelSignTask (SignKey sKey, IDocActionAccess iAA) {
		super("DeleteSign");
		this.parent = UITools.getComponentOwner(iAA.getParentComponent());
		this.key = sKey;
		docList.clear();
		docList.add(iAA.getCurrentDoc());
		this.multi = false;
	}
	/**
	 * Вызов работы
	 */
	public void run() {
		// In the multi case the selection is read inside the packed action, replacing the empty
		// list.
		if (multi) {
			multiDAA.beginPackedAction();
			docList = multiDAA.getSelectedDocs();
		}
		// Documents that fail to lock come back as results and are reported as task errors before
		// anything is asked.
		List failList = DocumentFactory.getInstance().lockingDocumentList(docList);
		fireTaskErrors(failList);
		// With no documents, no confirmation is asked and nothing is unlocked.
		if (!docList.isEmpty()) {
			/* список документов с подписью старого формата */
			Map docsWithLegacySigns = null;
			try {
				/* для каждого документа выполняем удаление подписи */
				indicator.setSize(docList.size());
				progressCount = 0;
				String message;
				// A null key deletes all signatures of both formats. A set key first splits off
				// documents whose signatures are in the old format.
				if (key == null) {
					message = Messages.getString("DelSignTask.ASK_DEL_ALL");
				} else {
					// checkLegacyFormat removes old-format documents from docList, so
					// processNormalSigns later sees only the rest. The prompt wording changes when
					// any such document exists, because a whole block will be deleted.
					docsWithLegacySigns = checkLegacyFormat();
					message = docsWithLegacySigns.isEmpty()
						? Messages.getString("DelSignTask.ASK_DEL_ONE")
						: Messages.getString("DelSignTask.ASK_DEL_BLOCK");
				}
				int result = JOptionPane.showConfirmDialog(parent, message, Messages.getString("Confirmation"), JOptionPane.YES_NO_OPTION);
				// Any other answer than yes, including closing the dialog,
				// does nothing.
				if (JOptionPane.YES_OPTION == result) {
					if (key == null) {
						deleteAllSigns();
					} else {
						if (!docsWithLegacySigns.isEmpty()) {
							processLegacySigns(docsWithLegacySigns);
						}
						processNormalSigns();
					}
				}
			} catch (Exception ex) {
				MsgBox.showErrorMessage(parent, DelSignHandler.ERROR_TITLE, ex);
			} finally {
				// Runs after a cancelled prompt or an exception too. It unlocks the documents
				// still held in docList and those split off as old-format.
				if (docsWithLegacySigns != null) {
					DocumentFactory.getInstance().unlockingOnlyClosedDocumentList(new ArrayList(docsWithLegacySigns.keySet()));
				}
				DocumentFactory.getInstance().unlockingOnlyClosedDocumentList(docList);		
				if (multi) {
					multiDAA.endPackedAction();
				}		
			}
		}
	}
	/** 
	 * Удалить все подписи
	 */
	private void deleteAllSigns() throws SQLException {
		int iCount = 0;
		String info = Messages.getString("DelSignTask.ALL_SIGN_TXT");
		for(Iterator it = docList.iterator(); it.hasNext(); ) {
			Doc doc = (Doc)it.next();
			indicator.setProcessedInfo(DEL_SIGN_FOR_DOCS_MSG + doc);
			boolean signsDeleted = false;
			// Sealed documents are reported as errors and left untouched, but they still count
			// toward progress.
			if (!doc.isSealed() && !doc.isStateSealed()) {
				// Both storage formats are tried. The cached content is cleared for each format
				// that had rows. At most one history event is written per document.
				if (Sign.deleteSignsForDoc(doc)) {
					doc.getContent().getSigns().setSigns(null);
					signsDeleted = true;
				}
				if (SignBlock.deleteSignsForDoc(doc)) {
					doc.getContent().getSigns().setLegacySigns(null);
					signsDeleted = true;
				}
			} else {
				fireTaskError(new DocProcessResult(doc, new Exception(Messages.getString("DelSignTask.RO_DOC_ERR"))));
			}
			if(signsDeleted) {
				registerEvent(doc, info);
			}
			iCount++;
			indicator.setProgress(iCount);
		}
	}
	/**
	 * Обработка дополнительных расширенных подписей
	 */
	private void processNormalSigns () throws SQLException {
		// Stops at cancellation. Documents not yet reached keep their signatures.
		for(Iterator it = docList.iterator(); it.hasNext() && !indicator.isCancelled(); ) {
			Doc doc = (Doc)it.next();
			indicator.setProcessedInfo(new StringBuffer(DEL_SIGN_FOR_DOC_MSG).append(doc).toString());
			if (!doc.isSealed() && !doc.isStateSealed()) {
				processNormalSigns(doc);
			} else {
				fireTaskError(new DocProcessResult(doc, new Exception(Messages.getString("DelSignTask.RO_DOC_ERR"))));
			}
			progressCount++;
			indicator.setProgress(progressCount);
		}
	}
	/**
	 * Обработка документа на отзыв подписи (расширенная подпись)
	 * @param doc документ по которому нужно обработать подпись
	 */
	private void processNormalSigns(Doc doc) throws SQLException {
		// Matching rows are deleted from storage and from the list. The list written back below
		// then holds only the remaining signatures. One history event is written per removed
		// signature.
		List signs = Sign.getSignList(doc);
		for(Iterator it = signs.iterator(); it.hasNext(); ) {
			Sign signInf = (Sign)it.next();
			if (key.equals(signInf.getSignKey())) {
				/* если совпал - удаляем строку */
				signInf.delete();
				it.remove();
				registerEvent(doc, key.getName());
			}
		}
		doc.getContent().getSigns().setSigns(signs);
	}
	
	/** 
	 * Обрабатывает подписи старого формата 
	 * @param docsWithLegacySigns документы с подписями старого формата
	 */
	private void processLegacySigns(Map docsWithLegacySigns) throws SQLException {
		for(Iterator it = docsWithLegacySigns.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry)it.next();
			Doc doc = (Doc)entry.getKey();
			indicator.setProcessedInfo(DEL_SIGN_FOR_DOC_MSG + doc);
			SignBlock signBlock = (SignBlock)entry.getValue();
			if (!doc.isSealed() && !doc.isStateSealed()) {
				processLegacySignsForDoc(signBlock, doc);
			} else {
				fireTaskError(new DocProcessResult(doc, new Exception(Messages.getString("DelSignTask.RO_DOC_ERR"))));
			}
			progressCount++;
			indicator.setProgress(progressCount);
		}
	}

	/**
	 * Обработка документа на отзыв подписи (старый формат подписи)
	 * @param signBlock блок подписей
	 * @param doc документ по которому нужно обработать подпись
	 */
	private void processLegacySignsForDoc(SignBlock signBlock, Doc doc) throws SQLException {
		// One matching SignInfo deletes the whole block, so other signatures in the same block are
		// lost too. The loop breaks because the block no longer exists.
		List signs = signBlock.getSignInfo(doc);
		for(Iterator it = signs.iterator(); it.hasNext(); ) {
			SignInfo si = (SignInfo)it.next();
            /* если совпал ключ - то удаляем всю подпись у документа */
            if (key.equals(si.getSignKey())) {
                signBlock.delete();
                doc.getContent().getSigns().setLegacySigns(null);
                registerEvent(doc, key.getName());
                break;
			}
		}
	}
	/**
	 * Проверка документов на различные форматы подписей
	 * @return Map Map, в котором ключом является документ со старым форматом подписи, а значением подпись
	 * в старом формате
	 */
	private Map checkLegacyFormat() throws SQLException {
		indicator.setProcessedInfo(CHECK_SIGN_FORMATS);
		Map result = new HashMap();
		for (Iterator it = docList.iterator(); it.hasNext();) {
			Doc doc = (Doc) it.next();
			// A non-null block marks the old format. Removing the document through the iterator
			// keeps docList and the returned map disjoint.
			SignBlock signBlock = SignBlock.getSignBlock(doc);
			boolean isLegacy = null != signBlock;
			/* если подпись в устаревшем формате, запоминаем блок */
			if (isLegacy) {
				result.put(doc, signBlock);
				it.remove();
			}
		}
		return result;
	}
	
	/** регистрируем событие */
	private void registerEvent(Doc doc, String keyName) {
		try {
			// A history write failure is only shown, not rethrown. The caller's loop continues,
			// and the change message below is still published.
			EventsHistory.addDocHistoryRecord(doc, 
					EventType.DELETEDOCSIGN,  keyName, EXT_VAL);
		} catch (SQLException ex) {
			MsgBox.showErrorMessage(parent, Messages.getString("DelSignTask.SQL_ERR"), ex);
		}
		SMLManager smlManager = SMLManager.getInstance();
		// Change messages are sent only when SML work is enabled.
		if (smlManager.isWorkWithSML()) {
			smlManager.publishMessage(new DocSignsChangedMessage(doc));
		}
	}

}
