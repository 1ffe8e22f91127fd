/*
 * Makes user-chosen copies of one selected tax-service document. execute(pi, list) locks the
 * single selected document and hands it to execute(doc), which asks how many copies to make. For
 * each copy it clones the document and rebuilds its attaches: TR_ files are copied as they are,
 * and other files are reloaded as ObrNP501 XML with a new date and file ID. It then copies the
 * send routes. For organizations flagged by MNSUtils.getISUP, each copy also gets a linked
 * power-of-attorney document from CreateDover, or the user decides whether to copy without one.
 * The fields isUP, copyCount and copiedCount are per-run state that execute(doc) resets.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObjectFactory;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObrNP501;
import com.priretec.courier.process.forms.NumberOfCopiesDlg;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Window;
import java.io.File;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;
import ru.priretec.courier.deploy.util.CreateDover;

/**
 * Действие ПСП "Копировать документ" для документов формата МНС
 * 
 */
public class CopyReference extends DocListProcess {
	private static final String DIALOG_TITLE = "Копирование документа";
	/**
	 * Set at the start of execute(doc) from the current organization, and cleared in the loop once
	 * the user agrees to copy without a power of attorney, so later copies in the same run take
	 * the plain branch.
	 */
	private boolean isUP;
	/**
	 * The count returned by the copies dialog; zero is treated as cancellation.
	 */
	private int copyCount;
	/**
	 * Copies kept in the current run, counted in both branches (the plain one through
	 * createRestPartOfDoc); the closing message appears only when it is above zero.
	 */
	private int copiedCount = 0;
	
	/**
	 * Routes come from the source's owned document; if it has none, defaults are applied only for
	 * the main organization, otherwise the copy stays unrouted. The copy is saved either way.
	 */
	private void copyDestinations(Doc doc, Doc newDoc) throws Exception {
		List<DocDestination> dest = MNSUtils.getDestination(doc.getContent().getOwnedDoc());
		//маршруты отправки берем из источника, если их нет - ставим маршруты по умолчанию
		if (dest != null && dest.size() > 0) {
			Session.getCoreManager().getDocDestinationManager().setDestinations(newDoc, dest);
		} else {
			if (ExchangeUtil.isMainOrg()) {
				Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(newDoc);
			}
		}
		DocumentFactory.getInstance().saveDocument(newDoc);
	}

	/**
	 * Rebuilds each source attach on the copy, and all of them share one PACKET_ID generated once
	 * per call. When the source has no content or no attaches, nothing is added and nothing is
	 * saved.
	 */
	private void copyObrNP501Attach(Doc doc, Doc newDoc) throws Exception {
		if (null != doc.getContent() && null != doc.getContent().getAttaches() && 0 != doc.getContent().getAttaches().size()) {
			String newUID = MNSUUIDFactory.getID();
			for (DocAttach da : doc.getContent().getAttaches()) {
				if (da == null) {
					//на всякий пожарный
					continue;
				}
				String fileName = da.getData().getTextParam(AttachParams.FileName);
				// The prefix check ignores case. A TR_ attach is exported under its own name into
				// the JVM working directory (user.dir), scheduled for deletion at JVM exit, and
				// attached with its original name and the new PACKET_ID.
				if (fileName.toUpperCase().startsWith("TR_")) {
					//это tr случай
					File trFile = new File(System.getProperty("user.dir"), fileName);
					da.getData().exportToFile(trFile);
					trFile.deleteOnExit();
					DocAttach docAttach = MNSUtils.getDocAttach(da.getAttachType().getSystemName(), true);
					docAttach.setRemoveSource(true);
					docAttach.getData().setTextParam(AttachParams.FileName, da.getData().getTextParam(AttachParams.FileName));
					docAttach.getData().setTextParam("PACKET_ID", newUID);
					docAttach.setDataFile(trFile);
					newDoc.getContent().addAttach(docAttach);
				} else {
					boolean attached = false;
					try {
						// The exported temporary file is both the XML source and the target for
						// the rewritten XML.
						String tempFileName = da.getData().exportToFile().getAbsolutePath();

						ObrNP501 obrNP501 = XMLPersistence.load(ObrNP501.class, tempFileName);

						SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
						SimpleDateFormat stringDateFormat = new SimpleDateFormat("yyyyMMdd");
						Date nowDate = new Date();

						// DataDok gets the current date in dd.MM.yyyy form, while the file ID
						// below uses the compact yyyyMMdd form.
						obrNP501.getDocument().setDataDok(dateFormat.format(nowDate));

						// The new file ID is the first 39 characters of the old name, then today's
						// yyyyMMdd, "_", and a fresh ID. A name shorter than 39 characters throws
						// here, and the catch below logs it and passes it on to the caller.
						String idFile = da.getData().getTextParam(AttachParams.FileName).substring(0, 39) + stringDateFormat.format(nowDate) + "_" + MNSUUIDFactory.getID(true, true);
						obrNP501.setIdFile(idFile);

						ObjectFactory of = new ObjectFactory();
						// A new Pril block with KolFail set to zero replaces the old one, so the
						// rewritten request declares no appended files.
						ObrNP501.Document.ObraschInf.Pril pril = of.createObrNP501DocumentObraschInfPril();
						pril.setKolFail(BigInteger.ZERO);
						obrNP501.getDocument().getObraschInf().setPril(pril);

						// The XML is written back over the temporary file in windows-1251 and
						// attached under idFile plus ".xml".
						XMLPersistence.save(obrNP501, tempFileName, "windows-1251");
						DocAttach docAttach = MNSUtils.getDocAttach(da.getAttachType().getSystemName(), true);
						File newAttachFile = new File(tempFileName);
						docAttach.setDataFile(newAttachFile);
						docAttach.setRemoveSource(true);
						docAttach.getData().setTextParam(AttachParams.FileName, idFile + ".xml");
						docAttach.getData().setTextParam("PACKET_ID", newUID);
						newDoc.getContent().addAttach(docAttach);
						// The flag is set before the FILENAME attribute is written, so the catch
						// can tell whether the copy already holds this attach.
						attached = true;
						
						setExtendedDocAttributes(newDoc.getContent(), idFile + ".xml");
					} catch (Exception e) {
						Log.error("Не удалось обновить аттач ObrNP501", e);
						// Only a copy left without its attach fails; a FILENAME attribute that
						// cannot be written is only logged.
						if (!attached)
							throw e;
					}
				}
			}
			DocumentFactory.getInstance().saveDocument(newDoc);
		}
	}
	
	/**
	 * Saves the owned document before its DBID is used, then stores the single FILENAME parameter
	 * under that ID; any failure is rewrapped in a plain Exception.
	 */
	public void setExtendedDocAttributes(DocContent doc, String filename) throws Exception
	{
		try
		{
			Doc ownedDoc=doc.getOwnedDoc();
			DocumentFactory.getInstance().saveDocument(ownedDoc);
			Map<String,Object> params=new HashMap<>(1);
			params.put("FILENAME", filename);
			DocAttributesManager.getInstance().setParameters(ownedDoc.getDBID(), params);
		} catch (Exception e) 
		{
			throw new Exception(e);
		}
	}

	/**
	 * Creates a document of the given type that carries the power-of-attorney file, fills it from
	 * the parsed Dover through AddFileDoverMNS, saves it, then routes it like refDoc. The attach
	 * type comes from MNSDocumentProperty for that type, or falls back to MNSдоверенность when
	 * none is registered.
	 */
	private Doc createDoverAsDoc(String docType, File dover, Dover doverProperty, String packetID, Doc refDoc) throws Exception {
		Doc doverDoc = null;
		String attachType = "MNSдоверенность";
		
		DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(docType);
		doverDoc = DocumentFactory.getInstance().createDocument(docTypePril);
		
		MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());
		if (mnsDocumentProperty == null) {
			//на всякий пожарный 
			attachType = "MNSдоверенность";
		} else {
			attachType = mnsDocumentProperty.getAttachType();
		}

		doverDoc.setName(doverDoc.getType().getName());

		DocAttach docAttach = MNSUtils.getDocAttach(attachType, true);
		// Unlike the copied attaches, this one keeps its source file, and it gets its own fresh
		// ID_FILE alongside the caller's PACKET_ID.
		docAttach.setRemoveSource(false);

		docAttach.setDataFile(dover);
		docAttach.getData().setTextParam(AttachParams.FileName, dover.getName());
		docAttach.getData().setTextParam("PACKET_ID", packetID);
		docAttach.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());
		doverDoc.getContent().getAttaches().addAttach(docAttach);

		AddFileDoverMNS addFileDoverMNS = new AddFileDoverMNS();
		addFileDoverMNS.setDover(doverProperty);
		addFileDoverMNS.infillDoc(doverDoc);
		
		DocumentFactory.getInstance().saveDocument(doverDoc);
		
		// The route lookup also receives the dover file, and the same main-organization fallback
		// as copyDestinations applies.
		List<DocDestination> dest = MNSUtils.getDestination(refDoc.getContent().getOwnedDoc(), dover);
		//маршруты отправки берем из исходного документа, если их нет - ставим маршруты по умолчанию
		if (dest != null && dest.size() > 0) {
			Session.getCoreManager().getDocDestinationManager().setDestinations(doverDoc, dest);
		} else {
			if (ExchangeUtil.isMainOrg()) {
				Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(doverDoc);
			}
		}
		DocumentFactory.getInstance().saveDocument(doverDoc);
		return doverDoc;
	}

	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> list) throws Exception {
		// Only a one-document selection is processed, and the lock is removed in finally even if
		// copying throws. Any other count, including zero, shows an information dialog and returns
		// the base result list unchanged.
		List<ProcessResult> result = getProcessResult();
		if (list.size() == 1) {
			putSMLLock(list);
			try {
				result = execute(pi, new UtilDocIterator(list.iterator(), list.size()));
			} finally {
				removeSMLLock(list);
			}
		} else {
			JOptionPane.showMessageDialog(UITools.getActiveWindow(),
				"Выбрано более одного документа.\n" +
				"Создание копии возможно только при выборе одного документа ",
				"Выбор документа",
				JOptionPane.INFORMATION_MESSAGE, null);
		}
		return result;
	}

	/**
	 * Returns false for a null document, a cancelled count, or a NO to the missing-dover prompt;
	 * otherwise it returns true, even when no copy was kept.
	 */
	public boolean execute(Doc doc) throws Exception {
		if (doc == null) {
			return false;
		}
		isUP = MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName());
		copyCount = getCopyCount();
		copiedCount = 0;
		if (copyCount == 0) {
			JOptionPane.showMessageDialog(UITools.getActiveWindow(), "Действие отменено пользователем.",
					DIALOG_TITLE, JOptionPane.PLAIN_MESSAGE);
			return false;
		}
		for (int i = 0; i < copyCount; i++) {
			Doc newDoc = null;
			if (isUP == true) {
				//1.Случай УПом, надо искать довернность и создать для нового документа
				newDoc = DocumentFactory.getInstance().copyDocument(doc, false);
				newDoc.setName(doc.getName());
				// copyObrNP501Attach has already saved the copy at this point, which is why a
				// refused copy must be deleted further down.
				copyObrNP501Attach(doc, newDoc);
				// ищем информацию о том, к кому вообще относится наш док
				ReportFileProperty reportFileProperty = new ReportFileProperty(
						newDoc.getField("inn").getValue(),
						newDoc.getField("kpp").getValue(),
						newDoc.getField("name").getValue(),
						newDoc.getField("family").getValue(),
						newDoc.getField("patronymic").getValue(),
						newDoc.getField("kno2").getValue());
				// создаем довер и кладем его в новый док
				CreateDover createrDover = new CreateDover(getRule().getActionAccess().getParentComponent(), reportFileProperty, getDoverAttachFileName(newDoc), getDoverAttachFileName(newDoc));
				// A null file means no power of attorney was produced for the person described by
				// the copy's fields.
				File doverFile = createrDover.execute();
				
				if (doverFile != null) {
					//если довер найден то это нормаьлный случай
					Doc doverDoc = createDoverAsDoc("MNS_DOV", doverFile, createrDover.getDover(), getPacketID(newDoc.getContent()), newDoc);
					// The copy's owned document is linked to the dover, and only then is the copy
					// saved and routed.
					MNSUtils.createLink(newDoc.getContent().getOwnedDoc(), doverDoc);
					DocumentFactory.getInstance().saveDocument(newDoc);
					copyDestinations(doc, newDoc);
					copiedCount++;
				} else {
					//если довер мы не нашли то надо спросить вообще копировать этот док или нет?
					String dialogMessage = new StringBuilder().append("Не найдено доверенностей для:").append("\n")
									.append("ФИО:").append(doc.getField("family").getValue()).append(" ")
									.append(doc.getField("name").getValue()).append(" ")
									.append(doc.getField("patronymic").getValue()).append("\n")
									.append("ИНН: ").append(doc.getField("inn").getValue()).append("\n")
									.append("Копировать документ без доверенности?").toString();
					int answer = JOptionPane.showConfirmDialog(null, dialogMessage, "Не найдены доверенности", JOptionPane.YES_NO_OPTION);
					
					// Closing the prompt without answering drops only this copy and moves on to
					// the next one.
					if (answer == JOptionPane.YES_OPTION) {
						// From here on the loop treats the organization as non-UP, so remaining
						// copies skip the dover search.
						isUP = false;
						DocumentFactory.getInstance().saveDocument(newDoc);
						copyDestinations(doc, newDoc);
						copiedCount++;
					} else {
						// The copy that copyObrNP501Attach saved is not kept.
						if (newDoc.isInfoCreated())
							DocumentFactory.getInstance().deleteDocument(newDoc, false);
						//копировать без доверенности отказались - отменяем операцию
						if (answer == JOptionPane.NO_OPTION)
							return false;
					}
				}
			} else {
				newDoc = DocumentFactory.getInstance().copyDocument(doc, false);
				newDoc.setName(doc.getName());
				copyObrNP501Attach(doc, newDoc);
				createRestPartOfDoc(doc, newDoc); 
			}
		}
		if (copiedCount > 0) {
			String finalMessage = new StringBuilder().append("В папке \"Редактируемые\" создано ").append(copiedCount).append(" копия(ий) неформализованного документа без приложений!").toString();
			JOptionPane.showMessageDialog(UITools.getActiveWindow(), finalMessage, DIALOG_TITLE, JOptionPane.INFORMATION_MESSAGE);
		}
		return true;
	}

	@Deprecated
	private Doc findDov(Doc doc) {
		Doc dovDoc = null;
		for (Link link : doc.getContent().getOwnedDoc().getContent().getLinks().getLinks()) {
			try {
				if (link == null || !link.getLinkDoc().getType().getSystemName().equals("MNS_DOV")) {
					continue;
				}
				dovDoc = link.getDoc();
				break;
			} catch (Exception e) {
				Log.error("Не удалось найти прилинкованный документ", e);
			}
		}
		return dovDoc;
	}

	/**
	 * Shows a modal NumberOfCopiesDlg owned by the active window, treating any owner that is not a
	 * JFrame as a JDialog, and returns its count after disposing it.
	 */
	private int getCopyCount() {
		Window parent = UITools.getActiveWindow();
		NumberOfCopiesDlg dialog;
		if (parent instanceof JFrame) {
			dialog = new NumberOfCopiesDlg((JFrame) parent, true);
		} else {
			dialog = new NumberOfCopiesDlg((JDialog) parent, true);
		}
		dialog.setVisible(true);
		int result = dialog.getNumOfCopies();
		dialog.dispose();
		return result;
	}

	/**
	 * Returns the name of the first attach whose name does not start with TR_, with case checked,
	 * or null if there is none.
	 */
	private String getDoverAttachFileName(Doc doc) {
		for (DocAttach attach : doc.getContent().getAttaches()) {
			if (!attach.getData().getTextParam(AttachParams.FileName).startsWith("TR_")) {
				return attach.getData().getTextParam(AttachParams.FileName);
			}
		}
		return null;
	}
	
	/**
	 * Unlike getDoverAttachFileName, this keeps the PACKET_ID of the last attach whose upper-cased
	 * name does not start with TR, and returns the empty string when no attach matches.
	 */
	public String getPacketID(DocContent dc) {
		String result = "";
		for (DocAttach da : dc.getAttaches())
		{
			if (!da.getData().getTextParam(AttachParams.FileName).toUpperCase().startsWith("TR")) result=da.getData().getTextParam("PACKET_ID");
		}
		
		return result;
	}
	
	/**
	 * Finishes a copy in the plain branch: counts it, saves it and copies its routes.
	 */
	public void createRestPartOfDoc(Doc srcDoc, Doc dstDoc) throws Exception {
		copiedCount++;
		DocumentFactory.getInstance().saveDocument(dstDoc);
		copyDestinations(srcDoc, dstDoc);
	}
}
