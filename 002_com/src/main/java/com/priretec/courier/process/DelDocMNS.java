/*
 * Deletes documents. Those outside the Удаленные folder get the parent process's handling, with
 * getFolderTo pointing it at the current organization's Trash subfolder. Those already in
 * Удаленные are deleted outright after a confirmation, and a multi-document run from that folder
 * asks once through deleteAll. When a deleted document counts as a main file, or its type is
 * MNS_PRESENTATION in any case, its linked documents are deleted too, except sealed ones or types
 * that cannot be sent.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * стандартный алгоритм удаления документов в курьере
 * 
 */

public class DelDocMNS extends MoveToDelayedMNS {
	/**
	 * Set by the single batch confirmation to suppress the per-document prompt; nothing in this
	 * class resets it.
	 */
	private boolean deleteAll = false;
	/**
	 * The cached Trash folder, looked up on the first call to getFolderTo.
	 */
	private Folder moveTo;

	@Override
	public Folder getFolderTo() throws Exception {
		if (moveTo == null) {
			FolderType folderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Trash");
			moveTo = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(folderType);
		}
		return moveTo;
	}

	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, DocIterator docIterator) throws Exception {
		Object[] options = { "Да", "Нет" };

		// The batch prompt appears only for more than one document when the rule's starting folder
		// is named Удаленные, ignoring case. Any answer other than Да, including closing the
		// dialog, returns an empty result without processing.
		if (docIterator.size() > 1 && getRule().getFolderBefore().getName().equalsIgnoreCase("Удаленные")) {
			int answer = JOptionPane.showOptionDialog(getRule().getActionAccess().getParentComponent(), "Удалить документы и все связанные с ними?", "Удаление документов", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			//удаляем только при ответе "Да"
			if (answer != 0) {
				return new ArrayList<ProcessResult>(0);
			}
			deleteAll = true;
		}
		return super.execute(pi, docIterator);
	}

	@Override
	public boolean execute(Doc doc) throws Exception {
		//вне папки "Удаленные" - обычная обработка родителя
		if (!doc.getFolder().getName().equals("Удаленные")) {
			return super.execute(doc);
		}

		//стандартный алгоритм удаления документов в курьере
		Object[] options = { "Да", "Нет" };

		if (!deleteAll) {
			int answer = JOptionPane.showOptionDialog(getRule().getActionAccess().getParentComponent(), "Удалить документ и все связанные с ним?", "Удаление документов", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			// No проскакиваем процесс
			if (answer != 0) {
				return false;
			}
		}

		//сразу берем все линки, во попытке удаления мы их убиваем и информация теряется
		List<Link> linkContent = Session.getCoreManager().getLinkManager().getLinks(doc);
		try {
			// The document is deleted before its exchange property is worked out, and its content
			// is read from the in-memory object afterwards.
			DocumentFactory.getInstance().deleteDocument(doc, false);
			// The property comes from the exchange fields when they are present, otherwise from
			// the document type's system name.
			MNSUtils.FieldExchange fieldExchange = MNSUtils.getFieldsForExchange(doc.getContent());
			MNSDocumentProperty mnsDocumentProperty;
			if (fieldExchange == null) {
				mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
			} else {
				mnsDocumentProperty = MNSDocumentProperty.getInstanceByFieldExchange(fieldExchange);
			}
			//если основной файл - то удаляем все линки
			if (mnsDocumentProperty.isMainFile() || 
				(doc.getType().getSystemName().equalsIgnoreCase("MNS_PRESENTATION") &&
				 !doc.getType().getSystemName().equals("NEWCLIENT") &&
				 !doc.getType().getSystemName().equals("CARDRECORD"))
				) {
				for (Link link : linkContent) {
					if (link == null) {
						continue;
					}
					Doc linkDoc = link.getLinkDoc();
					//запечатанные и неотправляемые связанные документы не удаляем
					if (linkDoc != null && !linkDoc.isStateSealed() && linkDoc.getType().canBeSended()) {
						DocumentFactory.getInstance().deleteDocument(linkDoc, false);
					}
				}
			}
		} catch (Exception ex) {
			// Any failure, including one while deleting linked documents, is rethrown as
			// ECheckFailed with the original message appended.
			throw new ECheckFailed("Ошибка при удалении документов!" + "\n" + ex.getMessage(), ex);
		}
		return true;
	}
}
