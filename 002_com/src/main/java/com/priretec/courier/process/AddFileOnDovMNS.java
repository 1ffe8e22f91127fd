/*
 * Attaches an ON_DOV XML file to each processed document as a separate linked ON_DOV document. The
 * list-level execute asks once for a single file and stores it in the file field, then hands over
 * to the inherited list processing. The per-document execute refuses documents that already have
 * an ON_DOV link or have no recipients. It then copies the file into a TMP folder under a newly
 * generated name, sets the file ID to match that name, and creates the linked document on the
 * Swing event thread. createDoc reloads the copy into the dover field, and infillDoc copies
 * organisation name, INN and KPP from it into the new document.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.EDBException;
import com.priretec.util.uuid.UUIDFactory;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.Dover;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.SvJurLitso;

/**
 * Добавляет к документу доверенность ON_DOV
 */
public class AddFileOnDovMNS extends AddFileMNS {
	/**
	 * Hides the parent's constant of the same name; getAttachType below returns this one.
	 */
	private static final String attachTypeDefault = "MNSдоверенность";
	/**
	 * These fields carry state between calls. file is set by the list-level execute, nboFileName
	 * by the per-document execute before the name is generated, and dover by createDoc for
	 * infillDoc to read.
	 */
	public Dover dover;
	public String nboFileName;
	public File file;

	public String getFileNameForDover() {
		// Builds a name like ON_DOV_<KNO>_<code from nboFileName>_<INN+KPP>_<today as
		// yyyyMMdd>_<upper-case random UUID>.xml. A segment whose lookup fails or does not match
		// is empty, which leaves two underscores side by side.
		String filePattern = new StringBuffer().append("ON_DOV_").append(getKNO()).append("_")
				.append(getKno2FromNBOFile(nboFileName)).append("_").append(getSystemID()).append("_")
				.append(new SimpleDateFormat("yyyyMMdd").format(new Date())).append("_")
				.append(UUIDFactory.getInstance().newRandomUUID().toString().toUpperCase()).append(".xml").toString();
		Log.debug("filePattern: " + filePattern);
		return filePattern;
	}

	public String getParentDir() {
		// Working directory plus "\TMP"; this method does not create the folder.
		return new StringBuffer(System.getProperty("user.dir")).append("\\TMP").toString();
	}

	public String getKNO() {
		String kodNO;
		try {
			kodNO = ExchangeUtil.getSystemNameNO();
		} catch (EDBException ex) {
			kodNO = "";
		}
		return kodNO;
	}

	public String getSystemID() {
		String idSystem;
		try {
			// INN followed directly by the first KPP of the current organisation; an SQLException
			// gives an empty string.
			idSystem = new StringBuilder().append(MNSUtils.getInnBySystemName(Session.getSession().getCurrentOrg().getSystemName()))
					.append(MNSUtils.getKPPBySystemName(Session.getSession().getCurrentOrg().getSystemName()).get(0)).toString();
		} catch (SQLException ex) {
			idSystem = "";
		}
		return idSystem;
	}

	public String getNboFileName() {
		return nboFileName;
	}

	public void setNboFileName(String nboFileName) {
		this.nboFileName = nboFileName;
	}

	@Override
	public String getDocType() {
		return "ON_DOV";
	}

	@Override
	public String getAttachType() {
		return attachTypeDefault;
	}

	@Override
	public String getErrorMessage() {
		return "Не назначены адресаты у документа с отчетностью\nНазначьте адресатов и повторите попытку.";
	}

	@Override
	public String getFileMask() {
		// Accepts only names that start with ON_DOV_ and end in .xml, in any case.
		return "^ON_DOV_.*?[.][Xx][Mm][Ll]$";
	}

	@Override
	public String getFileType() {
		return "Доверенность";
	}

	@Override
	public boolean isFilesMultiselection() {
		return false;
	}

	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
		File[] fileList = getFileList();
		if (fileList == null) {
			// The chooser is shown once for the whole list, before any document is processed.
			// Cancelling returns an empty result list.
			return new ArrayList<ProcessResult>();
		}

		file = fileList[0];
		Log.debug(new StringBuilder().append("Выбран файл с доверенностью: ").append(file.getAbsolutePath()).toString());
		return super.execute(pi, docList);
	}

	@Override
	public boolean execute(Doc doc) throws Exception {
		// Any existing link to an ON_DOV document stops this document with a message.
		for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc)) {
			if (link.getLinkDoc() != null && link.getLinkDoc().getType().getSystemName().equals("ON_DOV")) {
				JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), "Для документа уже добавлена доверенность");
				return false;
			}
		}
		nboFileName = "";
		// The loop keeps overwriting, so nboFileName ends up as the last attachment name that does
		// not start with "TR_" in any case. If every name starts with "TR_", it stays empty.
		for (DocAttach da : doc.getContent().getAttachList()) {
			if (!da.getData().getParam(AttachParams.FileName).toString().toUpperCase().startsWith("TR_")) {
				nboFileName = da.getData().getParam(AttachParams.FileName).toString();
			}
		}
		List<DocDestination> mainDocDestList = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
		if (mainDocDestList.size() == 0) {
			JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), getErrorMessage());
			return false;
		}
		MNSDocumentProperty docProp = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
		if (docProp != null) {
			isOldFormat = ExchangeUtil.isOldFormat() && docProp.isOldFormat();
		}
		// isOldFormat is computed and logged here, but the overridden createDoc does not branch on
		// it.
		Log.debug(new StringBuilder().append("isOldFormat:").append(isOldFormat).toString());
		// Each document gets its own copy with a fresh UUID in the name, so one selected file can
		// serve several documents.
		File doverFileName = new File(getParentDir(), getFileNameForDover());
		CFile.copyFile(file, doverFileName);
		Log.debug(new StringBuilder().append("doverFileName: ").append(doverFileName).append(", doverFileName.exists ():")
				.append(doverFileName.exists()).toString());
		dover = XMLPersistence.load(Dover.class, doverFileName.getAbsolutePath());
		// The file ID is the copy's name without ".xml"; for example "ON_DOV_A_B.xml" gives
		// "ON_DOV_A_B". The XML is then written back in Windows-1251.
		dover.setFileId(doverFileName.getName().substring(0, doverFileName.getName().indexOf(".xml")));
		XMLPersistence.save(dover, doverFileName.getAbsolutePath(), "Windows-1251");

		// Creation runs on the event thread and execute waits for it; its error is passed on.
		MYRunnable runnable = new MYRunnable(doverFileName, doc);
		// As in the parent, this invokeAndWait call must not be made from the event thread.
		SwingUtilities.invokeAndWait(runnable);
		if (runnable.getException() != null) {
			throw runnable.getException();
		}
		return true;
	}

	@Override
	public void createDoc(File file, Doc doc) throws Exception {
		Log.debug("createDoc: start");
		try {
			// Reloads the copy so infillDoc, called below before the first save, reads the same
			// data that is attached.
			setDover(XMLPersistence.load(Dover.class, file.getAbsolutePath()));
			DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(getDocType());
			Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
			MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());
			String attachType;
			if (mnsDocumentProperty == null) {
				attachType = getAttachType();
			} else {
				attachType = mnsDocumentProperty.getAttachType();
			}
			newDoc.setName(newDoc.getType().getName());
			addDocAttach(file, file.getName(), attachType, newDoc);

			for (DocAttach da : newDoc.getContent().getAttachList()) {
				da.getData().setTextParam("PACKET_ID", doc.getContent().getAttaches().getAttach(0).getData().getTextParam("PACKET_ID"));
			}
			infillDoc(newDoc);
			// Unlike the parent, this uses MNSUtils.createLink and fires no content-change event
			// after saving.
			MNSUtils.createLink(doc, newDoc);
			DocumentFactory.getInstance().saveDocument(newDoc);
			DocumentFactory.getInstance().saveDocument(doc);

			// регистрация получателя(ей) для созданного Приложения
			List<DocDestination> mainDocDestList = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
			List<DocDestination> newDocDestList = new ArrayList<DocDestination>(1);
			for (DocDestination docDest : mainDocDestList) {
				DocDestination newDocDest = new DocDestination(docDest.getTargetOrg());
				newDocDestList.add(newDocDest);
			}
			Session.getCoreManager().getDocDestinationManager().setDestinations(newDoc, newDocDestList);
		} catch (Exception ex) {
			// The exception is logged and rethrown, so MYRunnable records it and execute rethrows
			// it.
			Log.error("Ошибка создания документа", ex);
			throw ex;
		}
		Log.debug("createDoc: end");
	}

	public void setDover(Dover dover) {
		this.dover = dover;
	}

	public Dover getDover() {
		return dover;
	}

	@Override
	public void infillDoc(Doc newDoc) {
		try {
			// Only the legal-entity block is read; when it is absent, no fields are filled. Any
			// exception, such as a missing nested element, is logged and swallowed, so the
			// document is still saved.
			SvJurLitso jl = dover.getDocument().getSvPredst().getNPJUL();
			if (jl != null) {
				newDoc.getField("NAME").setValue(jl.getNaimOrg());
				newDoc.getField("INN").setValue(jl.getInnjul());
				newDoc.getField("KPP").setValue(jl.getKpp());
			}
		} catch (Exception ex) {
			Log.error("Ошибка заполнения полей", ex);
		}
	}

	public String getKno2FromNBOFile(String file) {
		// Takes the second four-digit group: "UT_ABC_1234_5678_x.xml" yields "5678". A name that
		// does not match, including an empty one, yields "".
		String pattern = "^UT_[A-Za-z0-9]*_\\d{4}_(\\d{4})_.*[.][Xx][Mm][Ll]$";
		String result = "";
		Pattern pat = Pattern.compile(pattern);
		Matcher matcher = pat.matcher(file);
		if (matcher.matches()) {
			result = matcher.group(1);
		}
		return result;
	}
}
