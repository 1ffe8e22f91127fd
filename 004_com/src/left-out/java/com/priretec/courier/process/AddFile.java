/*
 * Lets the user pick several files and turns each non-empty one into a new enclosure document
 * linked to the current letter. execute checks the letter's recipients, gets the files from
 * getFileList and calls createDoc for each file. createDoc builds the document, attaches the file
 * with addAttach2Doc, saves and links it, copies the letter's recipients to it and calls the
 * afterSave hook. Subclasses override getDocType, getAttachType and afterSave.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.format.legacy.exchange.UUIDString;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import ru.priretec.core.Log;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;

/**
 * Множественное добавление файлов.
 */

public class AddFile extends DocListProcess {
	private static final String attachType = "PFRписьмоПриложение";

	public boolean execute(Doc doc) throws Exception {
		
		List<DocDestination> destinations = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);		
		// Recipients are required only when the RegionModel.AuthorizedRepresentative setting is
		// false, which is its default; with it true, files are added even to a letter that has no
		// recipients.
		if (!ConfigFactory.getDefaultConfig().getProperty("RegionModel.AuthorizedRepresentative", false) && destinations.isEmpty()) {
			JOptionPane.showMessageDialog(UITools.getComponentOwner(getRule().getActionAccess().getParentComponent()), "Не назначены адресаты у Письма.\nНазначьте адресатов и повторите попытку.");
			return false;
		}
		
		File[] flist = getFileList();
		
		// A null list means the chooser was not approved, and this still returns true, so
		// cancelling is not treated as a failure.
		if (flist == null)
			return true;
		
		for (File file : flist) {
			// Each file is handled on its own. A failure is logged and shown, and the remaining files
			// are still added.
			try {
				createDoc(file, doc, destinations);
			} catch (Exception ex) {
				Log.error("Произошла ошибка при добавлении файла", ex);
				JOptionPane.showMessageDialog(UITools.getComponentOwner(getRule().getActionAccess().getParentComponent()),
						"Произошла ошибка при добавлении файла\n" + file.getName(), null, JOptionPane.ERROR_MESSAGE);
			}
		}
		
		return true;
	}

	private void createDoc(File file, Doc doc, List<DocDestination> destinations) throws Exception {
		// An empty file is reported and skipped without throwing, so execute moves on to the next
		// file.
		if (file.length() == 0) {

			String msg = new StringBuffer("Документ не создан!\n")
					.append("Размер добавляемого файла равен нулю.\n")
					.append(" Файл: ").append(file.getAbsolutePath()).toString();
			JOptionPane.showMessageDialog(getRule().getActionAccess()
					.getParentComponent(), msg);
			return;
		}
		
		DocType docType = PfrDocType.fromSystemName(getDocType());
		DocumentFactory documentFactory = DocumentFactory.getInstance();
		
		Doc newDoc = documentFactory.createDocument(docType);
		addAttach2Doc(file, newDoc, false, getAttachType());
		
		documentFactory.saveDocument(newDoc);
		
		// The new document is saved before it is linked, and the letter's links are then saved as
		// a whole.
		CommonUtils.createLink(doc, newDoc);
		Session.getCoreManager().getLinkManager().saveLinks(doc.getContent().getLinks().iterator());
		
		// Each recipient is rebuilt from its target organisation, so the new document gets its own
		// destination objects rather than the letter's.
		List<DocDestination> newDocDestination = new ArrayList<DocDestination>();
		for (DocDestination docDestination : destinations) {
			newDocDestination.add(new DocDestination(docDestination.getTargetOrg()));
		}
		Session.getCoreManager().getDocDestinationManager().setDestinations(newDoc, newDocDestination);
		
		afterSave(doc);
	}

	/**
	 * Reuses the document's attachment list when it has one and creates a one-element list
	 * otherwise; the list is set back on the content in both cases. The attachment gets the file's
	 * name as its file name, the attachment type's name as its comment, and a fresh ID as ID_FILE.
	 */
	protected DocAttach addAttach2Doc(File file, Doc newDoc, boolean removeSourceFile, String attachTypeName) throws Exception {
		DocAttach docAttach = PensUtil.createDocAttach(attachTypeName);
		docAttach.setRemoveSource(removeSourceFile);
		docAttach.setDataFile(file);
		docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
		docAttach.getData().setTextParam(AttachParams.Comment, docAttach.getAttachType().getName());
		docAttach.getData().setTextParam("ID_FILE", UUIDString.getID());
		List<DocAttach> docAttachList = newDoc.getContent().getAttachList();
		if (docAttachList == null) {
			docAttachList = new ArrayList<DocAttach>(1);
		}
		docAttachList.add(docAttach);
		newDoc.getContent().setAttachList(docAttachList);
		return docAttach;
	}

	protected void afterSave(Doc doc) throws Exception {
	}

	/**
	 * Выбор файлов пользователем; последний выбранный каталог запоминается
	 * в настройках для текущей организации.
	 */
	public File[] getFileList() throws Exception {

		String keyPref = new StringBuilder("AddFile.getFileList.")
				.append(
						Session.getSession().getCurrentOrg()
								.getSystemName()).toString();
		Preferences pref = Preferences.userRoot();

		// If the remembered directory no longer exists, the chooser opens in the working directory
		// instead.
		String currenDir = pref.get(keyPref, null);
		if (currenDir == null || !(new File(currenDir).exists()))
			currenDir = System.getProperty("user.dir");

		AdvancedFileChooser chooser = new AdvancedFileChooser(currenDir);
		chooser.setMultiSelectionEnabled(true); // выбирать много файлов
		chooser.setAcceptAllFileFilterUsed(false);

		File[] flist = (File[]) null;
		if (chooser.showOpenDialog(getRule().getActionAccess()
				.getParentComponent()) == JFileChooser.APPROVE_OPTION)
			flist = chooser.getSelectedFiles();

		// Only the parent directory of the first selected file is stored; a cancelled chooser
		// leaves the preference unchanged.
		if (flist != null && flist.length != 0)
			pref.put(keyPref, flist[0].getParent());

		return flist;
	}

	public String getDocType() {
		return "TEXTENCLOSURE";
	}

	public String getAttachType() {
		return attachType;
	}

}
