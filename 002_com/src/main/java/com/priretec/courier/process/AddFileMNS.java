/*
 * Attaches files the user picks to an MNS letter document, one file per call of createDoc. execute
 * refuses a letter with no recipients and decides from the document type and the exchange setting
 * whether the old format applies. It then asks for files through getFileList and runs createDoc
 * for each one on the Swing event thread, waiting for it and rethrowing any failure. In the old
 * format the file becomes an attachment of the letter itself, with a linked description document.
 * Otherwise each file becomes a new enclosure document of type getDocType, linked to the letter
 * and given the letter's recipients. Subclasses change this behaviour through the overridable
 * getters and infillDoc.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.event.DocContentChangeEvent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.format.legacy.exchange.oldformat.OldFormatUtils;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.SelectFiles;

/**
 * Добавляет выбранный файл к документу МНС
 */
public class AddFileMNS extends DocListProcess {
	/**
	 * Attachment type used as the fallback when the enclosure type has no MNS property, and for
	 * new attachments in the old-format branch.
	 */
	private static final String attachTypeDefault = "MNSприложениеПисьма";
	/**
	 * Default file-chooser mask, which matches any name.
	 */
	private static final String fileMask = "^.*?$";
	private static final String filetype = "Все файлы";
	/**
	 * Shared by execute and createDoc. execute sets it only when the document type has an MNS
	 * property; otherwise it keeps its value from the previous call, which is false at first.
	 */
	protected boolean isOldFormat = false;

	public String getAttachType() {
		return attachTypeDefault;
	}

	public String getErrorMessage() {
		return "Не назначены адресаты у Письма.\nНазначьте адресатов и повторите попытку.";
	}

	@Override
	public boolean execute(Doc doc) throws Exception {
		List<DocDestination> mainDocDestList = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
		// A letter with no recipients is refused here, because createDoc copies these recipients
		// onto each new enclosure.
		if (mainDocDestList.size() == 0) {
			JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), getErrorMessage());
			return false;
		}
		MNSDocumentProperty docProp = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
		if (docProp != null) {
			isOldFormat = ExchangeUtil.isOldFormat() && docProp.isOldFormat();
		}
		File[] flist = getFileList();
		// null means the chooser was cancelled or nothing was picked. Returning true treats that
		// as a normal finish, not a failure.
		if (flist == null) {
			return true;
		} else if (isOldFormat && flist.length > 1) {
			JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(),
					"В предыдущей версии приказа, нельзя отправить в одном документе, больше 1 файла!");
			return true;
		}
		// createDoc runs on the event thread and execute waits for it. Its exceptions are
		// logged and passed on to the caller.
		for (final File file : flist) {
			MYRunnable runnable = new MYRunnable(file, doc);
			// invokeAndWait throws an Error when called from the event thread itself, so execute
			// must run on another thread.
			SwingUtilities.invokeAndWait(runnable);
			if (runnable.getException() != null) {
				throw runnable.getException();
			}
		}

		List<File> filesToAddList = new ArrayList<File>(flist.length);
		filesToAddList.addAll(Arrays.asList(flist));

		// This check runs after the creation is already done. It only registers an error on the
		// document and does not stop the attachment.
		if (MNSUtils.isMaxSizeAttachesToSend(doc, filesToAddList)) {
			registerError(doc, Session.getSession().getConfig().getProperty("smtp.maxsize.attaches.message",
					"Превышен максимальный размер вложений для отправки сообщения"));
		}
		return true;
	}

	// Удаляет первое вложение, не относящееся к MNSNotSign, и возвращает
	// его тип, имя файла и ID_FILE
	protected String[] deleteSignAttach(Doc doc) {
		// The method returns on the first match, and the finally block removes that attachment
		// after its values are read, so at most one attachment is removed per call. When nothing
		// matches, the array holds three nulls, which createDoc reads as a request to build a new
		// name.
		DocContent content = doc.getContent();
		for (DocAttach docAttach : content.getAttachList()) {
			if (docAttach != null && !docAttach.getAttachType().getBaseSystemName().equals("MNSNotSign")) {
				try {
					String[] param = new String[3];
					param[0] = docAttach.getAttachType().getSystemName();
					param[1] = docAttach.getData().getTextParam(AttachParams.FileName);
					param[2] = docAttach.getData().getTextParam("ID_FILE");
					return param;
				} finally {
					content.getAttaches().removeAttach(docAttach);
				}
			}
		}
		return new String[3];
	}

	// Заменяет первый символ имени файла у вложений .INFO на prefix
	protected void changeInfoFileName(Doc doc, String prefix) {
		DocContent content = doc.getContent();
		for (DocAttach docAttach : content.getAttachList()) {
			if (docAttach == null) {
				continue;
			}

			String attachFileName = docAttach.getData().getTextParam(AttachParams.FileName);
			// The extension check ignores case. For example, with prefix "T" the name "D0001.info"
			// becomes "T0001.info"; other attachments are left alone.
			if (attachFileName.toUpperCase().endsWith(".INFO")) {
				docAttach.getData().setTextParam(AttachParams.FileName, prefix + attachFileName.substring(1));
			}
		}
	}

	/**
	 * MYRunnable calls this on the event thread. The old-format branch edits the letter itself and
	 * returns early; the other branch builds a separate enclosure document.
	 */
	public void createDoc(File file, Doc doc) throws Exception {
		if (isOldFormat) {
			// The first letter of the attachment name follows the chosen file: "T" for a .txt file
			// in any case, "D" for anything else. For example, report.TXT gives "T" and scan.pdf
			// gives "D".
			String prefix = "D";
			if (file.getName().toUpperCase().endsWith(".TXT")) {
				prefix = "T";
			}

			String[] attachParam = deleteSignAttach(doc);
			// A null type means deleteSignAttach found nothing to replace, so a new name is built
			// from the prefix and a fresh ID is drawn. Otherwise the removed attachment's name is
			// kept, with its first character swapped for the prefix.
			if (attachParam[0] == null) {
				attachParam[0] = attachTypeDefault;
				attachParam[1] = OldFormatUtils.getFileNameForFreeFormatDoc(prefix, doc);
				attachParam[2] = MNSUUIDFactory.getID();
			} else {
				attachParam[1] = prefix + attachParam[1].substring(1);
			}

			addDocAttach(file, attachParam[1], attachParam[0], doc);
			// .INFO attachments get the same first letter as the new attachment name.
			changeInfoFileName(doc, prefix);

			// удаляем существующий док с описанием
			deleteExistLinkDoc(doc.getContent(), "DESCRIPTION_DOC");
			// создаем и сохраняем док с описанием
			Doc docDesc = OldFormatUtils.createDescDoc(file.getName(), attachParam[1]);
			DocumentFactory.getInstance().saveDocument(docDesc);
			// привязывам к письму
			CommonUtils.createLink(doc, docDesc);
			DocumentFactory.getInstance().saveDocument(doc);
			OldFormatUtils.setExtendedDocAttributes(doc.getContent(), attachParam[1]);
			DocumentFactory.getInstance().fireDocContentChanged(new DocContentChangeEvent(doc.getContent(),
					5, true));
			return;
		}

		// The enclosure type comes from getDocType, so subclasses choose what kind of document is
		// created.
		DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(getDocType());
		Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
		MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty
				.getInstanceByJEDocType(docTypePril.getSystemName());
		String attachType;
		// When the type has an MNS property, that property sets the attachment type; getAttachType
		// is only the fallback.
		if (mnsDocumentProperty == null) {
			attachType = getAttachType();
		} else {
			attachType = mnsDocumentProperty.getAttachType();
		}
		newDoc.setName(newDoc.getType().getName());
		addDocAttach(file, file.getName(), attachType, newDoc);

		// Every attachment of the new document gets the PACKET_ID of the letter's first
		// attachment, so the letter must have at least one attachment at this point.
		for (DocAttach da : newDoc.getContent().getAttachList()) {
			da.getData().setTextParam("PACKET_ID",
					doc.getContent().getAttaches().getAttach(0).getData().getTextParam("PACKET_ID"));
		}
		// Runs before the first save, so any fields a subclass fills here are stored with the
		// document.
		infillDoc(newDoc);
		// привязка к письму
		CommonUtils.createLink(doc, newDoc);

		DocumentFactory.getInstance().saveDocument(newDoc);
		DocumentFactory.getInstance().saveDocument(doc);

		// регистрация получателя(ей) для созданного Приложения
		List<DocDestination> mainDocDestList = Session.getCoreManager().getDocDestinationManager()
				.getDestinations(doc);
		List<DocDestination> newDocDestList = new ArrayList<DocDestination>(1);
		// Each recipient is copied by target organisation into a new DocDestination; the capacity
		// 1 is only an initial size.
		for (DocDestination docDest : mainDocDestList) {
			DocDestination newDocDest = new DocDestination(docDest.getTargetOrg());
			newDocDestList.add(newDocDest);
		}
		Session.getCoreManager().getDocDestinationManager().setDestinations(newDoc, newDocDestList);
		DocumentFactory.getInstance().fireDocContentChanged(
				new DocContentChangeEvent(doc.getContent(), 5, true));
	}

	/**
	 * Builds an attachment of the given type backed by the file but named attachFileName, which in
	 * the old format differs from the file's own name.
	 */
	protected void addDocAttach(File file, String attachFileName, String attachType, Doc newDoc)
			throws EUnknownAttachType {
		DocAttach docAttach = MNSUtils.getDocAttach(attachType, true);
		docAttach.setRemoveSource(false);
		docAttach.setDataFile(file);
		docAttach.getData().setTextParam(AttachParams.FileName, attachFileName);
		newDoc.getContent().getAttaches().addAttach(docAttach);
	}

	/**
	 * Only the first linked document whose type system name equals docType is deleted. Null links
	 * and links with no present linked document are skipped.
	 */
	protected void deleteExistLinkDoc(DocContent docContent, String docType) throws Exception {
		Doc delDoc = null;
		for (Link link : docContent.getLinkList()) {
			if (link != null && link.isPresentLinkDoc() && link.getLinkDoc().getType().getSystemName().equals(docType)) {
				delDoc = link.getLinkDoc();
				break;
			}
		}// for docContent
		if (delDoc != null) {
			DocumentFactory.getInstance().deleteDocument(delDoc, true);
		}
	}

	/**
	 * Empty hook that createDoc calls before saving the new document; subclasses override it to
	 * fill fields.
	 */
	public void infillDoc(Doc newDoc) {
	}

	public String getDocType() {
		return "MNS_TEXTENCLOSURE";
	}

	public boolean isFilesMultiselection() {
		return true;
	}

	public File[] getFileList() throws Exception {
		// The last folder is remembered per class and organisation in user preferences, under a
		// key like "AddFileMNS.getFileList.<org system name>". A subclass therefore keeps its own
		// folder.
		String keyPref = new StringBuffer(getClass().getSimpleName()).append(".getFileList.")
				.append(Session.getSession().getCurrentOrg().getSystemName()).toString();
		Preferences pref = Preferences.userRoot();
		String currenDir = pref.get(keyPref, null);

		// A folder that was never stored, or no longer exists, falls back to the working
		// directory.
		if (currenDir == null || !new File(currenDir).exists()) {
			currenDir = System.getProperty("user.dir");
		}

		SelectFiles selectfiles = new SelectFiles(getRule().getActionAccess().getParentComponent());
		selectfiles.init(currenDir, getFileMask(), getFileType());
		selectfiles.isMultiselection = isFilesMultiselection();
		// The chooser runs on the event thread, so this method must also be called from another
		// thread.
		SwingUtilities.invokeAndWait(selectfiles);
		File[] flist = selectfiles.flist;
		// A cancelled or empty selection returns null, and the stored folder is left unchanged.
		if (flist == null || flist.length == 0) {
			return null;
		}
		// The stored folder is the parent of the first selected file.
		pref.put(keyPref, flist[0].getParent());
		return flist;
	}

	public String getFileMask() {
		return fileMask;
	}

	public String getFileType() {
		return filetype;
	}

	/**
	 * Carries createDoc onto the event thread. Runnable.run cannot throw checked exceptions, so a
	 * failure is kept in a field for the waiting caller to rethrow.
	 */
	class MYRunnable implements Runnable {
		private File file = null;
		private Doc doc;
		private boolean finished = false;
		private Exception e = null;

		MYRunnable(File file, Doc doc) {
			this.file = file;
			this.doc = doc;
		}

		@Override
		public void run() {
			try {
				createDoc(file, doc);
			} catch (Exception ex) {
				this.e = ex;
				Log.error("Произошла ошибка при добавлении файла", ex);
			}
			// finished is set after a failure too, so createFinished reports completion, not
			// success.
			finished = true;
		}

		public boolean createFinished() {
			return finished;
		}

		public Exception getException() {
			return e;
		}
	}
}
