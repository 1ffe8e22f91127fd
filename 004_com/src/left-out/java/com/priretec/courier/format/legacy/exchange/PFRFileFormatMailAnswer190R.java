/*
 * Handles an incoming mail-answer receipt. It creates no answer documents and leaves the main
 * document's state unchanged. linkDocs reads the MailAnswer XML from the attachment and links the
 * incoming document to every sent document whose PFR document id matches the mail id, the mail
 * content id or any listed attachment id. Only the lookup by mail id also updates states. Those
 * updates cover the matched documents plus the packet's documents that are not yet received. The
 * two target states are loaded once in the constructor.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.jaxb.MailAnswer;
import com.priretec.courier.format.legacy.xml.jaxb.MailAttachListType;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.model.CommonUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import ru.priretec.core.xml.Jaxb;
import ru.priretec.pens.PensUtil;

public class PFRFileFormatMailAnswer190R extends PFRFileFormatMain190R{
	/**
	 * Assigned to the updated documents when PensUtil.isServer is true; accepted is used
	 * otherwise.
	 */
	final DocState recived;
	final DocState accepted;
	

	public PFRFileFormatMailAnswer190R(){
		super();
		try{
			// A SQLException is wrapped in a RuntimeException, so a failed state lookup aborts
			// construction of the format.
			recived = Session.getCoreManager().getStateManager().getDocStateByID(12);
			accepted = Session.getCoreManager().getStateManager().getDocStateByID(5);
		}catch (SQLException e){
			throw new RuntimeException(e);
		}
	}
	
	@Override
	protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) 
			throws Exception {
		// The packet argument is not used; the batch is built from the document alone.
		return createSendBatch(doc);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Doc> createAnswerDocs(Doc doc, List jeDocuments,
			PFRPacketIn packet, PFRDocumentProperty prop, ZipFile zip)
			throws Exception {
		return new ArrayList<Doc>(0);
	}

	@Override
	public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws Exception {
	}
	
	//Связываем пришедший документ с ранее отправленным ответом
	@Override
	public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception{
		MailAnswer answerError = null;
		// Every attachment whose base type is not PFRNotSign is parsed in turn, so when several
		// qualify the last one parsed wins.
		for(DocAttach docAttach: mainDoc.getContent().getAttachList()){
			if(docAttach.getAttachType().getBaseSystemName().equals("PFRNotSign"))
				continue;
			answerError = (MailAnswer) Jaxb.read(MailAnswer.class, CommonUtils.getAttachDataFile(docAttach));
		}
		String mailID = answerError.getMailId();
		if(mailID == null || mailID.length() == 0)
			throw new Exception("отсутствует тег идентификаторПисьма в документе письмоКвитанция");
		// Only this call passes true. Linking by content id and attachment ids never changes
		// states.
		linkDocByPFRID(mainDoc, mailID, true); // нужно обходить только отвечаемый документ
		linkDocByPFRID(mainDoc, answerError.getMailContent().getIdDoc(), false);
		for(MailAttachListType.Attach document : answerError.getMailAttachList().getAttach()){
			linkDocByPFRID(mainDoc, document.getIdDoc(), false);
		}
	}
	
	
	/**
	 * Links mainDoc to each document found by the PFR id and resets that document's content. A
	 * null from the iterator aborts with an exception. With isSetState, the PACKET_ID of mainDoc's
	 * first attachment selects further packet documents before states are set.
	 */
	protected void linkDocByPFRID(Doc mainDoc, String mailID, boolean isSetState) throws Exception{
		List<Doc> docsForSetState = new ArrayList<Doc>();
		DocIterator pfrDocIt = PensUtil.getDocsByPFRDocId(mailID);
		while(pfrDocIt.hasNext()){
			Doc findDoc = pfrDocIt.next();
			if(findDoc == null)
				throw new Exception("Принят ответ, на не отправляемый документ. Документ не найдент !");
			docsForSetState.add(findDoc);
			CommonUtils.createLink(mainDoc, findDoc);
			findDoc.getContent().resetContent();
		}
		if(isSetState){
			String packetId = mainDoc.getContent().getAttaches().getAttach(0).getData().getTextParam("PACKET_ID");
			DocIterator pfrDocIt1 = PensUtil.getDocsByPFRPacketId(packetId);
			while(pfrDocIt1.hasNext()){
				Doc findDoc = pfrDocIt1.next();
				// A packet document is added only if it is not already collected and not received,
				// so it is never set twice.
				if(!(docsForSetState.contains(findDoc) || PensUtil.isDocReceived(findDoc)))
					docsForSetState.add(findDoc);
			}
			for(Doc docForSetState:docsForSetState){
				// Documents in state 4 or 3000 keep their state.
				if(docForSetState.getState().getDBID() == 4 || docForSetState.getState().getDBID() == 3000)
					continue;
				if(PensUtil.isServer)
					docForSetState.setState(recived);
				else
					docForSetState.setState(accepted);
			}
		}
	}

	@Override
	protected String getDefaultAttachName() {
		return "MailAnswer.xml";
	}

}
