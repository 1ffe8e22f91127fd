/*
 * Builds a taxpayer-appeal attachment for the document being edited and saves it. invoke stores
 * the content in the inherited doc field and a fresh docExchId, then walks through these steps:
 * pick a file name, write the body through PrepareObraschNP501, write a small XML description,
 * attach both, and copy the result back into the owning document before saving it. writeFile and
 * setNewExchangeIdForEnclosure read doc, so they depend on invoke having set it first. For
 * organisations where MNSUtils.getISUP returns true, a power-of-attorney document is also created
 * and linked. Linked MNS_ENCLOSURE501 documents then get the new exchange id, and a content-change
 * event is fired.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.event.DocContentChangeEvent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.util.PrepareObraschNP501;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;
import ru.priretec.courier.deploy.util.CreateDover;

public class CreateAttObrNP extends CreateAttION501 {
	private static final String ATTR_DOC_FIELD_EXCHANGE = "TypeExchange";
	private static final String ATTR_DOC_FIELD_TRANSACTION = "TransactionType";
	private static final String ATTR_DOC_FIELD_MNS_DOCTYPE = "MNSDocType";

	private void setFields(Doc newDoc) {
		// заполнение полей типа обмена, типа операции и типа документа
		newDoc.getContent().getFields();
		newDoc.getField(ATTR_DOC_FIELD_EXCHANGE).setValue("ОбращениеНП");
		newDoc.getField(ATTR_DOC_FIELD_TRANSACTION).setValue("ОбращениеНП");
		newDoc.getField(ATTR_DOC_FIELD_MNS_DOCTYPE).setValue("доверенность");
	}

	/**
	 * Runs the whole attach-and-save sequence; failures are logged, not thrown, and each later try
	 * block limits how much a failure skips.
	 */
	@Override
	public void invoke(IEditActionAccess editActionAccess, DocContent docContent, String actionParam) {
		File attach_file = null;
		doc = docContent;
		// A new id is made on every call and is later written into the linked enclosures as
		// PACKET_ID.
		docExchId = MNSUUIDFactory.getID();
		// 0. Получим имя файла вложения
		String fileName = getAttachFileName();
		// With no file name, the method returns before any file is written, and no event is fired.
		if (fileName == null)
			return;
		File attach_descr = null;
		// 1. Сформируем Map с параметрами присоединяемого файла
		Map<String, Object> parametersMap = prepareParametersAsMap();
		try {
			// 2. Создадим файл вложения
			attach_file = createFile(fileName);
			// 3. Запишем содержимое в файл
			writeFile(attach_file, parametersMap);
			// 4. Сформируем файл-описание вложения
			try {
				// A failed description is only logged; attach_descr stays null and the attachment
				// is still created without it.
				attach_descr = createDescrAttach(parametersMap);
			} catch (IOException ioe) {
				Log.error("Ошибка подготовки файла описания", ioe);
			}
			// 5. Прикрепим к файлу описание
			doc = createAttach(attach_file, attachtype, attach_descr, descrtype, docContent, docExchId);
		} catch (Exception e) {
			Log.error("Ошибка создания вложения", e);
			// Any failure while creating, writing or attaching the file stops here, so nothing is
			// saved and no event is fired.
			return;
		}
		try {
			if (attach_file != null) {
				setExtendedDocAttributes(doc, attach_file.getName()); // здесь устанвливаем видимое имя файла
			}
		} catch (Exception e) {
			Log.error("Ошибка при установке ExtendedDocAttributes: ", e);
		}
		try {
			// фиксируется изменение документа, накопленное в doc
			doc.getOwnedDoc().getContent().assign(doc);
			DocumentFactory.getInstance().saveDocument(doc.getOwnedDoc());
			try {
				// Failures in this power-of-attorney block are caught by the inner catch, so
				// setNewExchangeIdForEnclosure still runs after a successful save.
				if (MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName())) {
					clearDoverList();
					Doc doverDoc = null;
					// The property is built from the inn, name, family and patronymic fields of
					// doc; the other two arguments are null.
					ReportFileProperty reportFileProperty = new ReportFileProperty(doc.getField("inn").getValue(), null, 
							doc.getField("name").getValue(), doc.getField("family").getValue(), doc.getField("patronymic").getValue(), null);
					CreateDover createrDover = new CreateDover(editActionAccess.getParentComponent(), reportFileProperty, fileName, attach_file.getName());
					File doverFile = createrDover.execute();
					// A null result from execute means no power-of-attorney file was produced, and
					// that step is skipped.
					if (doverFile != null) {
						try {
							doverDoc = createDoverAsDoc("MNS_DOV", doverFile, createrDover.getDover(), getPackageID(doc));
			                CommonUtils.createLink(doc.getOwnedDoc(), doverDoc);
			                // A second save is needed to store the link just added to the owning
			                // document.
			                DocumentFactory.getInstance().saveDocument(doc.getOwnedDoc());
						} catch (Exception e) {
							// If the power-of-attorney document was created but linking or saving
							// then failed, it is deleted so no unlinked document is left behind.
							if (doverDoc != null)
								DocumentFactory.getInstance().deleteDocument(doverDoc, false);
							Log.error("Ошибка при поиске доверенности: ", e);
						}
					}
				}
			} catch (Exception e) {
				Log.error("Ошибка при поиске доверенности: ", e);
			}
			// This is reached only when the assign and first save succeeded; its exceptions fall
			// to the outer catch.
			setNewExchangeIdForEnclosure(docExchId);
		} catch (Exception e) {
			Log.error("Ошибка при сохранении документа: ", e);
		}
		try {
			// This event fires even if saving the document failed.
			DocumentFactory.getInstance().fireDocContentChanged(new DocContentChangeEvent(doc, 5, true));
		} catch (Exception e) {
			Log.error("Ошибка оповещения слушателя оповещения об изменении связей документа. ", e);
		}
	}

	/**
	 * Passes the parameters, the target file and the file names of linked enclosures to
	 * PrepareObraschNP501, which writes the file.
	 */
	@Override
	public void writeFile(File attach_file, Map<String, Object> write_Map_Parameters) throws IOException {
		List<String> linkedEnclosureNames = new ArrayList<String>(1);
		Iterator<Link> it = doc.getLinks().iterator(); // итерация по всем связям
		// документа
		while (it.hasNext()) {
			Link link = it.next();
			// The type check ignores case; links of any other type add nothing.
			if (link.getLinkDocType().getSystemName().equalsIgnoreCase("MNS_ENCLOSURE501")) {
				try {
					// Only the first attachment of each linked document is read; an empty
					// attachment list throws, which is logged, and that name is skipped.
					if (link.getLinkDoc() != null)
						linkedEnclosureNames.add(link.getLinkDoc().getContent().getAttachList().get(0).getData()
								.getTextParam(AttachParams.FileName));
				} catch (Exception e) {
					Log.error("Ошибка получеия определения типа вложения по связи", e);
				}
			}
		}
		PrepareObraschNP501 application;
		application = new PrepareObraschNP501(write_Map_Parameters, attach_file, linkedEnclosureNames);
		try {
			// Errors are shown, logged and rethrown, so invoke does not go on with whatever the
			// file holds.
			application.prepareFile();
		} catch (Exception ex) {
			String msg = "Ошибка создания файла запроса на информационное обслуживание";
			MsgBox.showErrorMessage(msg, ex);
			Log.error(msg, ex);
			throw new IOException(msg, ex);
		} finally {
			application = null;
		}
	}

	/**
	 * Writes a windows-1251 XML file holding an "описание" root with one "тема" element and
	 * returns that file.
	 */
	@Override
	public File createDescrAttach(Map<String, Object> paramMap) throws IOException, DOMException, ParseException {
		// The path is fixed, under TMP in the working directory, so each call reuses the same
		// file.
		File fXML = new File(System.getProperty("user.dir") + "\\TMP", "TR_PISRAS.xml");
		if (fXML.exists()) {
			// The old file is removed first because the stream below opens in append mode and
			// would otherwise add to the old content.
			fXML.delete();
		}
		// A missing "Тема" parameter gives an empty text element instead of the text "null".
		String ocherednoiSbis = paramMap.get("Тема") == null ? "" : paramMap.get("Тема").toString();
		BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fXML, true), "windows-1251"));
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = null;
			try {
				docBuilder = docFactory.newDocumentBuilder();
			} catch (ParserConfigurationException pce) {
				String msg = "Ошибка файла вложения в части формирования XML";
				MsgBox.showErrorMessage(UITools.getActiveWindow(), msg, pce);
				Log.error(msg, pce);
			}

			// root elements
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("описание");
			doc.appendChild(rootElement);

			Element tema = doc.createElement("тема");
			rootElement.appendChild(tema);
			tema.appendChild(doc.createTextNode(ocherednoiSbis));

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = null;
			try {
				transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
				// This encoding matches the writer's charset, so the XML declaration agrees with
				// the bytes written.
				transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
				doc.normalize();

				DOMSource source = new DOMSource(doc);
				StreamResult result = new StreamResult(w);
				try {
					// A transform failure is reported and rethrown, so the empty or partial file
					// is not returned.
					transformer.transform(source, result);
				} catch (TransformerException tre) {
					String msg = "Ошибка создания XML-файла";
					MsgBox.showErrorMessage(UITools.getActiveWindow(), msg, tre);
					Log.error(msg, tre);
					throw new IOException(msg, tre);
				}

			} catch (TransformerConfigurationException tfe) {
				String msg = "Ошибка создания заголовков XML-файла";
				MsgBox.showErrorMessage(UITools.getActiveWindow(), msg, tfe);
				Log.error(msg, tfe);
			}
		} finally {
			// The writer is closed on every path, including the rethrown transform failure.
			w.close();
		}
		return fXML;
	}

	/**
	 * Writes exchangeID as PACKET_ID on every attachment of every linked MNS_ENCLOSURE501 document
	 * and saves each one; links with no document are skipped, and save errors reach the caller.
	 */
	public void setNewExchangeIdForEnclosure(String exchangeID) throws Exception {
		if (doc.getLinks() == null)
			return;
		for (Link link : doc.getLinks()) {
			if (link.getLinkDocType().getSystemName().equalsIgnoreCase("MNS_ENCLOSURE501")) {
				if (link.getLinkDoc() != null) {
					List<DocAttach> attachList = link.getLinkDoc().getContent().getAttachList();
					for (DocAttach attach : attachList) {
						attach.getData().setTextParam("PACKET_ID", exchangeID);
					}
					DocumentFactory.getInstance().saveDocument(link.getLinkDoc());
				}
			}
		}
	}
}
