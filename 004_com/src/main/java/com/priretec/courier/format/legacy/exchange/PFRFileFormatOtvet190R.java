/*
 * Processes an incoming answer to a payment-clarification request. createAnswerDocs builds an
 * answer-receipt document whose XML carries the main document's ID_FILE and the current time. It
 * saves, links, addresses and signs that document, then queues it in ToSend when its signature is
 * added. setMainDocState reads the RequestAnswer XML and remembers the first help file name in
 * helpDocFileName. It then sets the request documents of the packet's earliest sent batch to
 * executed or rejected. linkDocs links the answer to the request and help documents of the same
 * packet and stamps the help document's attachment with helpDocFileName. That name is only filled
 * by setMainDocState, so linkDocs sees it only when setMainDocState ran first on the same
 * instance.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.xml.jaxb.ZaprosAnswer;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.util.AddSignToDoc;
import com.priretec.util.CFile;
import com.priretec.util.ConfigFactory;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import javax.xml.datatype.DatatypeFactory;

import ru.priretec.core.Log;
import ru.priretec.core.xml.Jaxb;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;
import ru.priretec.pfr.jaxb.requestAnswer.RequestAnswer;

public class PFRFileFormatOtvet190R extends PFRFileFormatMain190R {
	/**
	 * Used both as the receipt attachment's FileName parameter and as the name passed to
	 * setPFRAttachParams.
	 */
	private static final String ATTACH_OTVET_KV_NAME = "ответКвитанция.xml";
	
	@Override
	protected String getDefaultAttachName(){
		return "ответ.xml";
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Doc> createAnswerDocs(Doc doc, List jeDocuments,
			PFRPacketIn packet, PFRDocumentProperty prop, ZipFile zip)
	throws Exception {
		//Установка параметров ответа
		PFRDocumentProperty propAnswerDoc = PFRDocumentProperty.getInstanceByJEDocType("PFR_ZAPROS_ANSWEROTVET");
		// Without a registered property for PFR_ZAPROS_ANSWEROTVET no receipt can be built, so
		// processing stops here.
		if(propAnswerDoc == null)
			throw new EPFRDocumentPropertyUnknown("PFR_ZAPROS_ANSWEROTVET");

		//Создание документа ответ
		DocType docTypeAnswer = PfrDocType.fromSystemName("PFR_ZAPROS_ANSWEROTVET");
		Doc answerDoc = DocumentFactory.getInstance().createDocument(docTypeAnswer);
			
		//Вызов процесса заполнения ответа на основе данных из основного документа (если нужно)
		if(FillGroupManager.getInstance().isFillGroupExist(docTypeAnswer, "New")){
			FillGroup fill = FillGroupManager.getInstance().getFillGroup(docTypeAnswer, "New");
			fill.processDoc(answerDoc.getContent());
		}

		DocAttach mainDocAttach = doc.getContent().getAttaches().getAttach(0);
			
		// The main document's first attachment supplies ID_FILE, which becomes the receipt's
		// document id.
		String idDoc = (String)mainDocAttach.getData().getParam(AttachParam.getParam("ID_FILE"));
		DocAttach docAttach = PensUtil.createDocAttach(propAnswerDoc.getAttachType());
		File answerFile = CFile.createTempFileName("ответ", "Квитанция.xml");
		ZaprosAnswer otvetAnswer = new ZaprosAnswer();
		Date date = new Date();
		// The date is formatted with ATTR_DATE_TIME_XML and parsed back. newXMLGregorianCalendar
		// throws IllegalArgumentException unless that pattern produces a lexical XML Schema
		// date-time.
		String dateString = PensUtil.ATTR_DATE_TIME_XML.format(date);
		otvetAnswer.setDateTimeIn(DatatypeFactory.newInstance().newXMLGregorianCalendar(dateString));
		otvetAnswer.setDocId(idDoc);
		Jaxb.write(otvetAnswer, answerFile);
		docAttach.setDataFile(answerFile);
		docAttach.setRemoveSource(true);
		
		//Установка атрибутов вложения
		PensUtil.setPFRAttachParams(docAttach, answerFile.getName(), ATTACH_OTVET_KV_NAME, UUIDString.getID(), doc);
		docAttach.getData().setTextParam(AttachParams.FileName, ATTACH_OTVET_KV_NAME);
		
		answerDoc.getContent().getAttaches().addAttach(docAttach);
		
		//Сохранение документа ответ
		DocumentFactory.getInstance().saveDocument(answerDoc);
		
		//Подпись для документов
		SignKey signKey;
		if("true".equalsIgnoreCase(ConfigFactory.getDefaultConfig().getProperty("Send.ShowSignChooseWindow","false"))){
			signKey = PensUtil.getChooseKeyDialogResult(Session.getSession().getCurrentOrg(), 
					getSignLevel(),
					"ответКвитанция");
		}else{
			signKey = PensUtil.getChooseKeyDialogResult(Session.getSession().getCurrentOrg(), 
					getSignLevel(), 
					"ответКвитанция");
		}
		
		//Связываем полученный документ c документом с квитанцией и ФЛ
		for(Object jeDocument:jeDocuments){
			Doc jeDoc = (Doc)jeDocument;
			CommonUtils.createLink(jeDoc, answerDoc);
			jeDoc.getContent().getLinks().save();
			AddSignToDoc.addSignToDoc(jeDoc, signKey, null, false, false);
		}
			
		//Связываем полученный документ c основным документом
		CommonUtils.createLink(doc, answerDoc);
		
		//Получение получателя
		ExternalOrg corr = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(doc.getOrg().getSystemName());
		//Добавить назначение получателям
		Session.getCoreManager().getDocDestinationManager().setDestinations(answerDoc, Arrays.asList(new DocDestination(corr)));
		
		// Подпись основного документа
		try {
			// A failure to sign the main document does not stop the receipt. Database errors are
			// dropped silently and other errors are only logged.
			AddSignToDoc.addSignToDoc(doc, signKey, null, false, false);  			
		} catch (SQLException ex) {
			// ошибки БД при подписи основного документа игнорируются
		} catch (Exception ex) {
			Log.error("Не удалось подписать документ", ex);
		}

		// The receipt is moved to ToSend only when addSignToDoc returns true.
		if (AddSignToDoc.addSignToDoc(answerDoc, signKey, null, false, false))
			PensUtil.move2Folder(answerDoc, "ToSend");
		
		//Регистрация документа ответ в кеше документов (это для того, чтоб список пришедших документов обновился)
		DocumentFactory.getInstance().registerDocumentInCache(answerDoc);
		
		//Готово
		return Arrays.asList(answerDoc);
	}

	//Установка статуса документа
	@Override
	public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws Exception {
		DocAttach mainDocAttach = null;
		// The last attachment with the matching type name wins. If none matches, mainDocAttach
		// stays null.
		for(DocAttach docAttach:doc.getContent().getAttaches()){
			if(docAttach.getAttachType().getSystemName().equals("PFRОтвет на запрос об уточнении платежей"))
				mainDocAttach = docAttach;
		}
		
		File file = CommonUtils.getAttachDataFile(mainDocAttach);
		RequestAnswer requestAnswer = Jaxb.read(RequestAnswer.class, file);
		
		boolean isIsSuccessful = requestAnswer.isIsSuccessful() == true?true:false;

		this.helpDocFileName = "";
		// Only the first listed attachment's file name is kept; with no attachments the name stays
		// empty.
		if(requestAnswer.getAttaches().getAttach() != null && !requestAnswer.getAttaches().getAttach().isEmpty()){
			this.helpDocFileName = (requestAnswer.getAttaches().getAttach().get(0)).getFileName();
		}
		
		// Находим самую раннюю отправку документов пакета
		SendBatch firstSendBatch = null;
		DocIterator docIterPacket = PensUtil.getDocsByPFRPacketId(mainDocAttach.getData().getTextParam("PACKET_ID"));
		while(docIterPacket.hasNext()){
			Doc packetDoc = docIterPacket.next();
			List<SendBatch> listSendBatchByPacketDoc = Session.getCoreManager().getSendBatchManager().getSendBatchListByDoc(packetDoc);
			if(!listSendBatchByPacketDoc.isEmpty() && listSendBatchByPacketDoc.get(0).isSended()){
				SendBatch foundedSendBatch = listSendBatchByPacketDoc.get(0);
				if(firstSendBatch == null){
					firstSendBatch = foundedSendBatch;
				}else if(firstSendBatch.getDBID() != foundedSendBatch.getDBID() 
						&& foundedSendBatch.getSendedTime().before(firstSendBatch.getSendedTime())){
					firstSendBatch = foundedSendBatch;
				}else{
					continue;
				}
			}
		}

		if(firstSendBatch != null){
			// For every document of that batch, only the first PFR_ZAPROS document found is
			// considered. Its state is left alone in states 3001, 4 and 3000. Otherwise it becomes
			// EXECUTED when the answer reports success, or REJECTED_OUTER when it does not.
			for(Integer idDoc : Session.getCoreManager().getSendBatchManager().getDocsID(firstSendBatch)){
				
		        DefaultSelectCriteria select = new DefaultSelectCriteria();
		        select.addSelectCondition(new DocIdSelectCondition(idDoc));
		        for (Doc docToSet : (List<Doc>) select.getDocList()){
		        	if(docToSet.getType().getSystemName().equalsIgnoreCase("PFR_ZAPROS")){
		        		if((docToSet.getStateID() != 3001 && docToSet.getStateID() != 4 && docToSet.getStateID() != 3000))
		        			docToSet.setState(DocState.getDocStateByID(isIsSuccessful ? DocState.EXECUTED : DocState.REJECTED_OUTER));
	        			// The search stops at the first request document even when its state was
	        			// left unchanged.
	        			break;
		        	}
		        }
			}
		}
	}


	@Override
	public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception {
		// The circulation id is used as the packet id for the lookup; an empty id aborts linking.
		String docId = CommonUtils.getDocumentCirculationID(mainDoc);
		if(docId.length() == 0)
			throw new Exception("отсутствует PFRDocID");
		linkDocByPFRID(mainDoc, docId);
	}

	protected void linkDocByPFRID(Doc mainDoc, String packetId) throws Exception{
		// Linking applies only to PFR_ZAPROS_OTVET documents; other types return without links.
		if (!mainDoc.getType().getSystemName().equals("PFR_ZAPROS_OTVET"))
			return;

		Doc helpDoc = null;
		Doc zaprosDoc = null;
		Doc otvetKvDoc = null;

		// For each document type the last match wins. Only PFR_ZAPROS and PFR_ZAPROS_SPRAVKA
		// documents are linked to mainDoc. The answer receipt is remembered but not linked to
		// mainDoc.
		DocIterator pfrDocIt = PensUtil.getDocsByPFRPacketId(packetId);
		while(pfrDocIt.hasNext()){
			Doc findDoc = pfrDocIt.next();
			if(findDoc == null)
				throw new Exception("Принят ответ, на не отправляемый документ. Документ не найдент !");
			if (findDoc.getType().getSystemName().equals("PFR_ZAPROS_ANSWEROTVET")){
				otvetKvDoc = findDoc;
			}
			if ((!findDoc.getType().getSystemName().equals("PFR_ZAPROS")) && (!findDoc.getType().getSystemName().equals("PFR_ZAPROS_SPRAVKA"))){
				continue;
			}
			if (findDoc.getType().getSystemName().equals("PFR_ZAPROS_SPRAVKA"))
				helpDoc = findDoc;
			if (findDoc.getType().getSystemName().equals("PFR_ZAPROS"))
				zaprosDoc = findDoc;
			CommonUtils.createLink(mainDoc, findDoc);
		}
		// The request is linked to the receipt, the help document is linked to the request, and
		// each side's links are saved. The help document's first attachment then receives the file
		// name recorded by setMainDocState and the packet id.
		if ((otvetKvDoc != null) && (zaprosDoc != null)) {
			PensUtil.createLink(zaprosDoc, otvetKvDoc);
			zaprosDoc.getContent().getLinks().save();
		}
		if ((helpDoc != null) && (zaprosDoc != null)) {
			CommonUtils.createLink(helpDoc, zaprosDoc);
			helpDoc.getContent().getLinks().save();
			if (helpDoc.getContent().getAttaches().size() > 0)
				PensUtil.setPFRAttachParams(helpDoc.getContent().getAttaches().getAttach(0), this.helpDocFileName, null, null, packetId);
		}
	}
	
	/**
	 * Set by setMainDocState and read by linkDocByPFRID. It is null until setMainDocState runs.
	 */
	private String helpDocFileName;
}
