/*
 * Deletes an enclosure document and updates its linked application so that the application's XML
 * no longer lists the removed file. The list-level execute locks the documents, asks for
 * confirmation and runs the per-document execute, releasing the lock on every path. Per document,
 * the linked MNS_OBRNP application's first non-TR attachment is exported to a temporary folder,
 * its XML attachment list and count are rewritten and stored back into that attachment, and the
 * enclosure is deleted. Change events are then fired.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObjectFactory;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObrNP501;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.List;

import javax.swing.JOptionPane;

public class RemoveEnclosureFromApplication extends DocListProcess {

	/**
	 * Set by getFileFromObrNP and then written by setAttachFromFile, so the two must run in that
	 * order on the same instance.
	 */
	public DocAttach currentDocAttach = null;
	/**
	 * Base of the temporary folder that holds the exported and rewritten XML.
	 */
	public final static String PATH = System.getProperty("user.dir");
	/**
	 * Application of the enclosure being processed; null when the enclosure has no MNS_OBRNP link.
	 */
	public Doc applicationDoc = null;

	private static File resolveInDir(String dir, String name) throws IOException {
		File baseDir = new File(dir).getCanonicalFile();
		File target = new File(baseDir, name).getCanonicalFile();
		if (target.equals(baseDir) || !target.toPath().startsWith(baseDir.toPath())) {
			throw new IOException("Недопустимое имя файла вложения: " + name);
		}
		return target;
	}

	/**
	 * Исполнение процесса
	 * 
	 * @param pi
	 *            Индикатор процесса
	 * @param docList
	 *            Список "принятых" документов
	 * @throws Exception
	 *             ошибка возникшая при исполнении
	 */
	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
		// The lock is taken before the dialog, so both the refusal path and the finally block
		// release it.
		putSMLLock(docList);
		Object[] options = { "Да", "Нет" };
		if (JOptionPane.showOptionDialog(getRule().getActionAccess().getParentComponent(),
				"Удалить документ из системы?", "Удаление документов", JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]) != JOptionPane.YES_OPTION) {
			removeSMLLock(docList);
			return getProcessResult();
		}

		try {
			return execute(pi, new UtilDocIterator(docList.iterator(), docList.size()));
		} finally {
			removeSMLLock(docList);
		}
	}

	public boolean execute(Doc doc) throws Exception {

		applicationDoc = getDocApplication(doc); // Получаем документ заявления
		File fileObrNP = getFileFromObrNP(applicationDoc); // Извлекаем xml файл

		if (fileObrNP != null){
			ObrNP501 obrNP501 = XMLPersistence.load(ObrNP501.class, fileObrNP.getAbsolutePath()); // Загружаем xml файл
			String fileName = fileObrNP.getName(); // получаем имя файла
			// The exported file is deleted right after loading. The updated XML is then written to
			// a new file with the same name in the same temporary folder.
			fileObrNP.delete(); // удаляем его на жестком диске

			File newFileObrNP = new File(new StringBuffer(PATH).append("\\TMP").toString(), fileName);

			ObrNP501.Document.ObraschInf.Pril pril = obrNP501.getDocument().getObraschInf().getPril();
			if (pril != null) {
				// KolFail is parsed from its decimal string and reduced by one for the removed
				// enclosure; e.g. 3 listed files become a count of 2.
				int counter = Integer.parseInt(pril.getKolFail().toString());
				List<String> fileNameList = pril.getNaimPril();
				fileNameList = getFileNameListAfterDeletion(getFileNameFromEnclosure(doc), fileNameList);
				counter--;

				obrNP501.getDocument().getObraschInf().setPril(null);
				ObjectFactory of = new ObjectFactory();
				ObrNP501.Document.ObraschInf.Pril newPril = of.createObrNP501DocumentObraschInfPril();
				
				// A new Pril is always set, but the count and names are filled in only when
				// something remains. With a count of 0 and no names, the element stays empty.
				if(counter != 0 || !fileNameList.isEmpty()){
					newPril.setKolFail(BigInteger.valueOf(counter));
					newPril.setNaimPril(fileNameList);
				}
				
				obrNP501.getDocument().getObraschInf().setPril(newPril);
				
				// Сохраняем обновлённый xml
				XMLPersistence.save(obrNP501, newFileObrNP.getAbsolutePath(), "windows-1251");

				setAttachFromFile(applicationDoc, newFileObrNP); // Перезаписываем вложение
			}
		}
		// Удаляем документ
		DocumentFactory.getInstance().deleteDocument(doc, false);
		
		// Links whose target document no longer resolves, such as the link to the enclosure just
		// deleted, are marked for deletion, and the link set is saved.
		if (applicationDoc != null) {
			for(Link link: applicationDoc.getContent().getLinkList())
				if(link.getLinkDoc() == null)
					link.setDelete(true);
			
			applicationDoc.getContent().getLinks().fireLinksChanged();
			applicationDoc.getContent().getLinks().save();
		}
		
		// Folder listeners are told of the deletion first; then, if there is an application, it is
		// reported as changed.
		Folder folder = doc.getFolder();
		Session.getCoreManager().getFolderManager()
				.fireFolderContentChanged(new FolderChangeEvent(folder, FolderChangeEvent.DOC_DELETED, doc, true, true));
		if (applicationDoc != null)
			DocumentFactory.getInstance().fireDocChanged(new DocChangeEvent(applicationDoc));
		
		return true;
	}

	/**
	 * Получение Дока заявления
	 * 
	 * @param doc
	 * @return заявление (обр НП)
	 * @throws Exception
	 */
	public Doc getDocApplication(Doc doc) throws Exception {
		Doc result = null;
		for (Link link : doc.getContent().getLinks()) {
			// If several links point to MNS_OBRNP documents, the last one wins.
			if (link.getLinkDocType().getSystemName().equalsIgnoreCase("MNS_OBRNP")) {
				result = link.getLinkDoc();
			}
		}
		return result;
	}

	/**
	 * Получение XML файла
	 * 
	 * @param applicationDoc
	 *            Заявление (обр НП)
	 * @return файл содержащий информацию для обновления Атача ЗЯВ
	 * @throws Exception
	 */
	public File getFileFromObrNP(Doc applicationDoc) throws Exception {

		if (applicationDoc == null)
			return null;

		for (Object attachItem : applicationDoc.getContent().getAttachList()) {
			DocAttach da = (DocAttach) attachItem;
			// The first attachment whose file name does not start with TR, in any case, is
			// exported and remembered; later ones are ignored.
			if (!da.getData().getParam(AttachParams.FileName).toString().toUpperCase().startsWith("TR")) {

				StringBuffer tmpPath = new StringBuffer(PATH).append("\\TMP");
				File result = resolveInDir(tmpPath.toString(), da.getData().getParam(AttachParams.FileName).toString());

				da.getData().exportToFile(result);
				currentDocAttach = da;

				return result;
			}
		}

		return null;
	}

	/**
	 * Записываем xml во вложение заявления
	 * 
	 * @param applicationDoc
	 *            ЗЯВ
	 * @param file
	 *            xml файл
	 * @throws Exception
	 */
	public void setAttachFromFile(Doc applicationDoc, File file) throws Exception {
		// The attachment data is replaced from the file, and the attachment is flagged with
		// setRemoveSource(true) before the attachments and then the document are saved.
		FileInputStream in = new FileInputStream(file);
		try {
			currentDocAttach.getData().writeData(in, file.length());
		} finally {
			in.close();
		}
		currentDocAttach.setRemoveSource(true);
		applicationDoc.getContent().getAttaches().save();
		DocumentFactory.getInstance().saveDocument(applicationDoc);
	}

	/**
	 * Получение имени файла
	 * 
	 * @param doc
	 *            Удаляемый документ из системы (принятие)
	 * @return имя удаляемого файла
	 */
	public String getFileNameFromEnclosure(Doc doc) {

		String result = "";
		for (DocAttach da : doc.getContent().getAttaches()) {
			// The type check is made on doc itself. For an MNS_ENCLOSURE501 document this returns
			// the last attachment's file name; for any other type it returns an empty string.
			if (doc.getContent().getType().getSystemName().equalsIgnoreCase("MNS_ENCLOSURE501")) {
				result = da.getData().getTextParam(AttachParams.FileName);
			}
		}
		return result;
	}

	/**
	 * Возвращает Список имен файлов из XML, для записи в элемент NAIM_PRIL
	 * 
	 * @param fileNameToDelete
	 *            имя удаляемого файла
	 * @param fileNameList
	 *            Лист, в который записываются из XML файл
	 * @return листа имен файлов
	 */
	public List<String> getFileNameListAfterDeletion(String fileNameToDelete, List<String> fileNameList) {

		// Matching entries are removed in place, so the same list read from the loaded XML is
		// changed and returned.
		for (int i = 0; i < fileNameList.size(); i++) {
			if (fileNameList.get(i).equals(fileNameToDelete)) {
				fileNameList.remove(i);
			}
		}
		return fileNameList;
	}

}
