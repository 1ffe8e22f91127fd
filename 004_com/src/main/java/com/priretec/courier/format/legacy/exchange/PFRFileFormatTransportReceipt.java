/*
 * Handles incoming transport receipts in the 190R format: they produce no answer documents, and
 * instead their XML attachment is parsed to link the receipt to each document it lists. linkDocs
 * reads the receipt data, and linkDocByPFRID looks up the documents by PFR document ID, links them
 * and moves those in state 2 to state 3002. setMainDocState then labels the receipt and moves it
 * to the Archive folder.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.xml.jaxb.TransportReceipt;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import ru.priretec.core.xml.Jaxb;
import ru.priretec.pens.PensUtil;

public class PFRFileFormatTransportReceipt extends PFRFileFormatMain190R {
	
	@Override
	public List<Doc> createAnswerDocs(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop, ZipFile zip) throws Exception {
		return new ArrayList<Doc>(0);
	}
	
	@Override
	public void setMainDocState(Doc doc, final PFRDocumentProperty prop) throws Exception {
		// Sets the Document field to the receipt type name before moving the receipt to Archive.
		doc.getContent().getField("Document").setValue("транспортнаяКвитанция");
		PensUtil.move2Folder(doc, "Archive");
	}
	
	/**
	 * связать основной документ с присоединенным документом по ИД присоединенного документа
	 * @param mainDoc основной документ
	 * @param prop
	 * @throws Exception
	 */
	@Override
	public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception {
		TransportReceipt transportReceipt = null;
		
		//найти документ с данными транспортнойКвитанции
		for (DocAttach docAttach : mainDoc.getContent().getAttachList()) {
			// Attachments of base type PFRNotSign are skipped; every other one is parsed as a
			// receipt, and when there are several, the last parsed one is used.
			if (docAttach.getAttachType().getBaseSystemName().equals("PFRNotSign")) {
				continue;
			}
			transportReceipt = Jaxb.read(TransportReceipt.class, CommonUtils.getAttachDataFile(docAttach));
		}
		
		//присоединение
		if (transportReceipt == null) {
			// Reached when every attachment was PFRNotSign or none yielded receipt data.
			throw new Exception("отсутствуют данные документа транспортнаяКвитанция");
		}
		TransportReceipt.Package packet = transportReceipt.getPackage();
		if (packet == null) {
			throw new Exception("отсутствует тег Пакет в документе транспортнаяКвитанция");
		}
		// Each Doc entry of the package is linked separately by its document ID.
		for (TransportReceipt.Package.Doc doc : packet.getDoc()) {
			linkDocByPFRID(mainDoc, doc.getDocId());
		}
	}
	
	protected void linkDocByPFRID(Doc mainDoc, String docID) throws Exception {
		// Found documents are collected so that state changes happen only after every link has
		// been created.
		List<Doc> docsForSetState = new ArrayList<Doc>();
		DocIterator pfrDocIt = PensUtil.getDocsByPFRDocId(docID);
		while (pfrDocIt.hasNext()) {
			Doc findDoc = pfrDocIt.next();
			// A null from the iterator aborts with an exception; links made to earlier documents
			// in this loop stay in place.
			if (findDoc == null) {
				throw new Exception("Принят ответ на не отправленный документ. Документ не найдент !");
			}
			docsForSetState.add(findDoc);
			CommonUtils.createLink(mainDoc, findDoc);
			//освобождение памяти
			findDoc.getContent().resetContent();
		}
		for (Doc docForSetState : docsForSetState) {
			// Only documents in state 2 are moved to state 3002; documents in other states keep
			// theirs.
			if (docForSetState.getStateID() == 2) {
				docForSetState.setState(Session.getCoreManager().getStateManager().getDocStateByID(3002));
			}
		}
	}
	
	@Override
	protected String getDefaultAttachName() {
		return "транспортнаяКвитанция.xml";
	}
}
