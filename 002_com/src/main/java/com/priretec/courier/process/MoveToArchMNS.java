/*
 * Moves a document into the current organization's Archive folder after the user confirms, and,
 * when the document is a main file, also moves its linked documents. getFolderTo finds and caches
 * the archive folder. execute looks up the destination, asks for confirmation and moves the
 * document, then walks the links and classifies each linked document by its exchange properties.
 * Linked main files of the current organization are left in place, and each move is logged.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.MNSUtils;

import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class MoveToArchMNS extends MoveToDelayedMNS {
	/**
	 * Archive folder cached by getFolderTo after the first lookup.
	 */
	private Folder moveTo;

	@Override
	public Folder getFolderTo() throws Exception {
		// Resolved once, as the subfolder of the current organization's root folder whose type has
		// system name Archive.
		if (moveTo == null) {
			FolderType folderType = Session.getCoreManager().getFolderManager()
					.getFolderTypeBySystemName("Archive");
			moveTo = Session.getSession().getCurrentOrg().getRootFolder()
					.getSubFolder(folderType);
		}
		return moveTo;
	}

	@Override
	public boolean execute(Doc doc) throws Exception {
		// Destination for this document and for every linked document moved below.
		Folder folderOut = Session
				.getCoreManager()
				.getFolderManager()
				.getFolderByName(
						Session.getSession().getCurrentOrg()
								.getSystemName()
								+ moveTo);
		String message;
		List<Link> linkContent = Session.getCoreManager().getLinkManager()
				.getLinks(doc);
		// OK returns 0. Cancel or closing the dialog returns true without moving anything, so the
		// document still counts as processed.
		int confirm = JOptionPane
				.showConfirmDialog(
						pi.getParentComponent(),
						"Документ будет перемещен в Архив без обработки !!!\n Выполнить перенос???",
						"Внимание", JOptionPane.OK_CANCEL_OPTION);

		if (confirm != 0) {
			return true;
		}
		try {
			// The message is built before the move because it records the folder the document is
			// leaving.
			message = getLogMessage(doc);
			CommonUtils.move2Folder(doc, folderOut);
			Log.info(message);

			// Properties come from the exchange fields when present, otherwise from the document
			// type's system name; linked documents are resolved the same way.
			MNSUtils.FieldExchange fieldExchange = MNSUtils.getFieldsForExchange(doc
					.getContent());

			MNSDocumentProperty mnsDocumentProperty = null;
			if (fieldExchange == null)
				mnsDocumentProperty = MNSDocumentProperty
						.getInstanceByJEDocType(doc.getType()
								.getSystemName());
			else
				mnsDocumentProperty = MNSDocumentProperty
						.getInstanceByFieldExchange(fieldExchange);

			// Linked documents are moved only when the document itself is a main file; without
			// properties it is judged as in checkDoc. A null linked document or missing properties
			// is logged and skipped, and the remaining links are still processed.
			if (mnsDocumentProperty == null ? isSubordinate(doc) : mnsDocumentProperty.isMainFile()) {
				for (Link link : linkContent) {
					if (link == null)
						continue;
					Doc linkDoc = link.getLinkDoc();
					if (linkDoc == null) {
						Log
								.error("По связи найден пустой документ. Не удалось перенести его в архив");
						continue;
					}

					MNSUtils.FieldExchange fieldExchangeLink = MNSUtils
							.getFieldsForExchange(linkDoc.getContent());

					MNSDocumentProperty prop = null;
					if (fieldExchangeLink == null)
						prop = MNSDocumentProperty
								.getInstanceByJEDocType(linkDoc.getType()
										.getSystemName());
					else
						prop = MNSDocumentProperty
								.getInstanceByFieldExchange(fieldExchangeLink);

					if (prop == null) {
						Log.error("Не удалось получить свойства документа. Невозможно осуществить перенос в архив");
						continue;
					}

					// Linked main files of the current organization stay where they are
					if (!prop.isMainFile()
							|| !(linkDoc.getOrg().getSystemName()
									.equals(Session.getSession()
											.getCurrentOrg().getSystemName()))) {
						message = getLogMessage(linkDoc);
						CommonUtils.move2Folder(linkDoc, folderOut);
						Log.info(message);
					}
				}
			}

			return true;
		} catch (Exception ex) {
			throw new ECheckFailed("Ошибка при переносе документов в папку "
					+ moveTo + "!\n" + ex.getMessage(), ex);
		}

	}

	/**
	 * Builds a log line with type, organization, registration date and current folder, so it must
	 * run before the move.
	 */
	private String getLogMessage(Doc doc) {
		StringBuffer message = new StringBuffer("\nДокумент ")
				.append(doc.getType().getSystemName()).append(" от ").append(
						doc.getOrg().getSystemName()).append(
						", дата регистрации ").append(doc.getRegisterDate())
				.append(" перемещен из папки ").append(doc.getFolder().getName())
				.append(" в Архив.");
		return message.toString();
	}
}
