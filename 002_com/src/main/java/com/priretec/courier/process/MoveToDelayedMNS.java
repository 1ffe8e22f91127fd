/*
 * Moves selected documents, and a main document's linked documents with it, into the current
 * organisation's "Delayed" folder. execute(pi, iterator) resolves the target through getFolderTo,
 * then for each document calls checkDoc and, if it passes, execute(doc). A failure is reported as
 * a process result and does not stop the loop. Every folder a document leaves, plus the target, is
 * collected in changeFolders so that change events are fired once, after the folder manager's
 * adjusting mode is switched off. Subclasses change the destination by overriding getFolderTo.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.manager.FolderManager;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.util.exceptions.ECancelException;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.HashSet;
import java.util.List;

public class MoveToDelayedMNS extends DocListProcess {
	private Folder moveTo;
	public IProgressIndicator pi;
	/**
	 * Folders whose contents change during one run; it is recreated on each execute call and
	 * filled by execute(doc) before each move.
	 */
	private HashSet<Folder> changeFolders;

	public List<ProcessResult> execute(IProgressIndicator pi,
			DocIterator docIterator) throws Exception {
		changeFolders = new HashSet<Folder>(1);
		try {
			// A cancelled folder choice ends the run before anything is moved or adjusting mode is
			// turned on.
			moveTo = getFolderTo();
		} catch (ECancelException ex) {
			return getProcessResult();
		}
		changeFolders.add(moveTo);
		this.pi = pi;
		pi.setSize(docIterator.size());
		int count = 0;
		// Adjusting mode is turned off in the finally block even when a move throws, and only then
		// are the collected folders announced.
		Session.getCoreManager().getFolderManager().setValueIsAdjusting(true);
		try {
			while (docIterator.hasNext() && !pi.isCancelled()) {
				Doc doc = docIterator.next();
				try {
					// The iterator's total size is passed so checkDoc can tell a single-document
					// run from a multi-document one.
					if (checkDoc(doc, docIterator.size()))
						execute(doc);
				} catch (Exception ex) {
					fireProcessResult(new ProcessResult(doc, ex));
				}
				count++;
				pi.setProgress(count);
			}
		} finally {
			FolderManager folderManager = Session.getCoreManager()
					.getFolderManager();
			folderManager.setValueIsAdjusting(false);
			for (Folder changedFolder : changeFolders) {
				folderManager.fireFolderContentChanged(changedFolder);
			}
		}
		return getProcessResult();
	}

	/**
	 * Decides whether doc may be moved, and returns false without any message when a non-main
	 * document is part of a larger selection. The main-file flag comes from the descriptor found
	 * by exchange fields, or by type name when there are no exchange fields, and falls back to
	 * isSubordinate when no descriptor is found. For example, a lone non-main MNS_DOV gets the
	 * "main document only" error, while a lone non-main document of an unlisted type goes on to
	 * the sealed check.
	 */
	public boolean checkDoc(Doc doc, int size) throws Exception {
		MNSUtils.FieldExchange fieldExchange = MNSUtils.getFieldsForExchange(doc
				.getContent());
		MNSDocumentProperty mnsDocumentProperty;
		if (fieldExchange == null) {
			mnsDocumentProperty = MNSDocumentProperty
					.getInstanceByJEDocType(doc.getType().getSystemName());
		} else {
			mnsDocumentProperty = MNSDocumentProperty
					.getInstanceByFieldExchange(fieldExchange);
		}
		boolean isMainFile;
		if (mnsDocumentProperty == null)
			isMainFile = isSubordinate(doc);
		else
			isMainFile = mnsDocumentProperty.isMainFile();
		if (!isMainFile && size > 1) {
			return false;
		} else if (!isMainFile && (size == 1)) {
			if (doc.getType().getSystemName().equalsIgnoreCase("MNS_DOV")
					|| doc.getType().getSystemName()
							.equalsIgnoreCase("DESCRIPTION_DOC")
					|| doc.getType().getSystemName()
							.equalsIgnoreCase("MNS_TEXTENCLOSURE")
					|| doc.getType().getSystemName()
							.equalsIgnoreCase("MNS_ENCLOSURE501")
					|| doc.getType().getSystemName()
							.equalsIgnoreCase("DESCRIPTION_DOC_ANSWER_READER")
					|| doc.getType()
							.getSystemName()
							.equalsIgnoreCase(
									"MNS_FREEFORMATDOC_ANSWER_READER")) {
				fireProcessResult(new ProcessResult(doc, new ECheckFailed(
						"Операция возможна только для основного документа")));
				return false;
			}
		}
		boolean isError = false;
		// The sealed state blocks the move whatever the main-file result was.
		if (doc.isStateSealed()) {
			fireProcessResult(new ProcessResult(doc, new ECheckFailed(
					"Статус документа запрещает перенос !")));
			isError = true;
		}
		return !isError;
	}

	public boolean execute(Doc doc) throws Exception {
		// Links are read before doc is moved.
		List<Link> linkContent = Session.getCoreManager().getLinkManager()
				.getLinks(doc);
		try {
			changeFolders.add(doc.getFolder());
			CommonUtils.move2Folder(doc, moveTo);
			MNSUtils.FieldExchange fieldExchange = MNSUtils.getFieldsForExchange(doc
					.getContent());
			MNSDocumentProperty mnsDocumentProperty;
			if (fieldExchange == null) {
				mnsDocumentProperty = MNSDocumentProperty
						.getInstanceByJEDocType(doc.getType().getSystemName());
			} else {
				mnsDocumentProperty = MNSDocumentProperty
						.getInstanceByFieldExchange(fieldExchange);
			}
			// Only main documents that are not NEWCLIENT or CARDRECORD take their linked documents
			// with them; every other document is moved alone.
			if (!(mnsDocumentProperty == null ? isSubordinate(doc) : mnsDocumentProperty.isMainFile())
					|| doc.getType().getSystemName().equals("NEWCLIENT")
					|| doc.getType().getSystemName().equals("CARDRECORD"))
				return true;
			for (Link link : linkContent) {
				if (link == null)
					continue;
				Doc linkDoc = link.getLinkDoc();
				// Linked documents that are sealed, or whose type cannot be sent, stay where they
				// are.
				if (linkDoc == null || linkDoc.isStateSealed()
						|| !linkDoc.getType().canBeSended())
					continue;
				changeFolders.add(linkDoc.getFolder());
				CommonUtils.move2Folder(linkDoc, moveTo);
			}
			return true;
		} catch (Exception ex) {
			// Any failure, including one in a link move after doc itself has already moved, is
			// rewrapped with the target folder name.
			throw new ECheckFailed("Ошибка при переносе документов в папку "
					+ (moveTo == null ? "" : moveTo) + "!" + '\n'
					+ ex.getMessage(), ex);
		}
	}

	public Folder getFolderTo() throws Exception {
		// The resolved folder is cached in moveTo, so later calls on the same instance skip the
		// lookup.
		if (moveTo == null) {
			FolderType folderType = Session.getCoreManager().getFolderManager()
					.getFolderTypeBySystemName("Delayed");
			moveTo = Session.getSession().getCurrentOrg().getRootFolder()
					.getSubFolder(folderType);
		}
		return moveTo;
	}

	/**
	 * Returns true only when the content has exactly one link and that link is not a feedback
	 * link; with zero links or several it returns false.
	 */
	public boolean isSubordinate(Doc doc) {
		if (doc.getContent().getLinks().size() == 1)
			return !(doc.getContent().getLinks().getLink(0).isFeedback());
		else
			return false;
	}
}
