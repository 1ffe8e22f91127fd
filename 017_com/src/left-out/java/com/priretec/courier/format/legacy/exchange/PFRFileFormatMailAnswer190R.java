/*
 * Handles mail-answer packets in 190R. It adds nothing to outgoing packets and creates no answer
 * for incoming ones. linkDocs parses each signed XML attach of a received answer with a
 * PFRMailAnswerReader to get the referenced letter id. It then links every local document found
 * for that id and moves it to state id 5, unless it is in state 4 or 6.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.pfr.PFRMailAnswerReader;
import com.priretec.util.xml.SAXTools;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ru.priretec.pens.PensUtil;

public class PFRFileFormatMailAnswer190R extends PFRFileFormatMain190R {

	protected void addDocs2Packet(Doc doc, PFRPacketOut pfrPacket)
			throws Exception {

	}

	protected String getDefaultAttachName() {
		return "MailAnswer.xml";
	}

	public void createAnswerDoc(Doc doc, List jeDocuments, PFRPacketIn packet,
			PFRDocumentProperty prop) throws Exception {

	}
	
	public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws Exception {
	}

	public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception{
		// One reader handles every attach that is not a PFRNotSignAttach in turn; getMailID is
		// read once, after all of them are parsed.
		PFRMailAnswerReader mailAnswerReader = new PFRMailAnswerReader();
		Iterator it = mainDoc.getContent().getAttachList().iterator();
		while(it.hasNext()){
			DocAttach docAttach = (DocAttach)it.next();
			if(docAttach instanceof PFRNotSignAttach)
				continue;
			
			FileInputStream inputStream = new FileInputStream(docAttach.getDataFile());
			try {
				XMLReader xmlReader = SAXTools.createReader(false, "");
				xmlReader.setContentHandler(mailAnswerReader);
				try {
					SAXTools.parse(xmlReader, inputStream);
				}
				finally{
					inputStream.close();
				}
			}
			catch (SAXParseException ex) {
				throw new Exception(
						"** Parsing error" + ", line "
								+ ex.getLineNumber() + ", uri "
								+ ex.getSystemId() + "   "
								+ ex.getMessage(), ex);
			}
		}
		String mailID = mailAnswerReader.getMailID();
		if (mailID.length() == 0)
		{
			throw new Exception("отсутствует тег идентификаторПисьма в документе письмоКвитанция");
		}
		
		//связываем найденные документы с документом письмоКвитанция
		
		List docId = PensUtil.getDocIdByPFRId(mailID);
		Iterator docIdIterator = docId.iterator();
		while(docIdIterator.hasNext()){
			Integer pfrDocId = (Integer)docIdIterator.next();
			Doc findDoc = PensUtil.getDoc(pfrDocId);
			if(findDoc == null){
				throw new Exception("Принят ответ, на не отправляемый документ. Документ с ID " + pfrDocId + " не найдент !");
			} else {
				PensUtil.createLink(mainDoc, findDoc);
				// The new link is persisted through the found doc's link list.
				findDoc.getContent().getLinks().save();
				//состояние меняется только у документов не в состояниях 4 и 6
				if(findDoc.getState().getDBID() != 4
						&& findDoc.getState().getDBID() != 6){
					findDoc.setState(DocState.getDocStateByID(5));
				}
			}
		}
	}

}
