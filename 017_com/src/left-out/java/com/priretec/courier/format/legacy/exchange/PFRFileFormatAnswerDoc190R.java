/*
 * Handles answer documents in the 190R exchange. On the outgoing side it adds linked CARDRECORD
 * documents to a packet. On receipt, setMainDocState parses each signed attachment as answer XML
 * and maps the file IDs it lists to local document IDs. It then gives those documents the state
 * configured on the main document's property and collects them, plus one OPISSVED document linked
 * from the first of them, in the instance list docs. linkDocs then links everything collected to
 * the answer, so it must run after setMainDocState on the same instance.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.pfr.PFRAnswerDocReader;
import com.priretec.util.xml.SAXTools;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ru.priretec.pens.PensUtil;

public class PFRFileFormatAnswerDoc190R extends PFRFileFormatMain190R {
	/**
	 * Filled by setStates and setStateToOpissved and never cleared here, so reusing one instance
	 * carries documents over between answers.
	 */
	protected final List docs = new ArrayList();
	
	/**
	 * Packs only links that are receivable, marked inPacket and of type CARDRECORD
	 * (case-insensitive). Each match also copies CARDRECORD's exchange and transaction types onto
	 * the packet.
	 */
	protected void addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception {
		List links = Link.getLinkList( doc );
		for(Iterator iterator = links.iterator(); iterator.hasNext(); ){
			Link link = (Link) iterator.next();
			if ( link == null ) continue;
			Doc linkDoc = link.getLinkDoc();
			if ( linkDoc == null ) continue;
			DocType linkDocType = linkDoc.getType();
			PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType( linkDoc.getType().getSystemName() );
			if ( linkDocType.canBeReceived() && prop != null && prop.inPacket() && linkDocType.getSystemName().equalsIgnoreCase( "CARDRECORD" ) ) {
				PFRDocumentOut linkOutDoc = PensUtil.getPfrLinkDocOutSign( linkDoc, prop );
				pfrPacket.addDocument( linkOutDoc );
				PFRDocumentProperty docCardRecord = PFRDocumentProperty.getInstanceByJEDocType("CARDRECORD");
				if(docCardRecord != null) {
					pfrPacket.setTypeExchange( docCardRecord.getTypeExchange() );
					pfrPacket.setTransactionType( docCardRecord.getTransactionType() );
				}
			}	
		}
	}
	@Override
	protected String getDefaultAttachName() {
		return "answerDoc.xml";
	}

	public void createAnswerDoc(Doc mainDoc, List linkDocuments, PFRPacketIn inPacket, PFRDocumentProperty docProp) throws Exception {
	}

	/**
	 * A null MainDocState leaves all documents unchanged. Otherwise each non-PFRNotSignAttach
	 * attachment is parsed, and its file IDs go to setStates.
	 */
	public void setMainDocState(Doc doc, PFRDocumentProperty mainDocProperty) throws Exception {
		//получаем код состояния присваиваемый всем документам разобранным в пакете. Код берем из настроек исходящего документа, который прислал данный ответ.
		Integer stateCode = mainDocProperty.getMainDocState();
		if ( stateCode == null) return;;

		DocState state = DocState.getDocStateByID( stateCode );

		//разбираем ответы 
		List<DocAttach> attaches = doc.getContent().getAttachList();

		for(DocAttach attach : attaches)
		{
			if (attach instanceof PFRNotSignAttach) continue;

			PFRAnswerDocReader pfrAnswerDocReader = new PFRAnswerDocReader();

			FileInputStream in = new FileInputStream(attach.getDataFile());
			try{			
				XMLReader xmlReader = SAXTools.createReader(false, "");
				xmlReader.setContentHandler(pfrAnswerDocReader);
				try {
					SAXTools.parse(xmlReader, in);
				}
				finally{
					// Closing here in finally releases the file even when parsing throws.
					in.close();
				}
			}
			catch(SAXParseException e){
			    // Only SAX parse errors are rewrapped, adding line number and system id. Other
			    // exceptions from parsing propagate unchanged.
			    throw new Exception ("** Parsing error" + ", line "   + e.getLineNumber() + ", uri "    + e.getSystemId() + "   " + e.getMessage(), e );
			}
			//получаем ответы из сработанного ответа xml парсером	
			List filesId = pfrAnswerDocReader.getIdFiles();
			//присваивание состояний для документов
			setStates(state,filesId);
		}
	}

	/**
	 * One file ID can map to several document IDs. A missing document throws and stops processing.
	 * Receivable types are skipped and not collected. Every other matched document is added to
	 * docs, even when its state is kept.
	 */
	protected void setStates(DocState state, List filesId)throws Exception {
		for(Iterator it = filesId.iterator(); it.hasNext();){
			String docId = (String)it.next();
			List id = PensUtil.getDocIdByPFRId(docId);
			for(Iterator itt = id.iterator(); itt.hasNext(); ){		
				Integer docID = (Integer)itt.next();
				Doc linkDoc = PensUtil.getDoc(docID);
				if(linkDoc == null) // исключение если нет документа с таким ID
					throw new Exception ("Принят ответ, на не отправляемый документ. Документ с ID "+docID+" не найдент !");		
				if(linkDoc.getType().canBeReceived()) continue;

				int stateID = linkDoc.getState().getDBID();
				// Example: with target state 5, a document in state 6 keeps its state but is still
				// collected. With target state 3, the state is set whatever the current one is.
				if (state.getDBID() == 5) {
					switch (stateID) {
						case 4 :
						case 6 :
						case 9 :
							break;
						default:
							linkDoc.setState(state);
							break;
					}
				} else {
					linkDoc.setState(state);
				}
				docs.add(linkDoc);
			}	
		}
		setStateToOpissved( state );
	}

	/**
	 * Looks only at the first collected document and its first OPISSVED link (case-insensitive).
	 * The state is applied unless the current one is 9, 4 or 6. The OPISSVED document is collected
	 * either way, and the search stops there.
	 */
	protected void setStateToOpissved(DocState state) throws Exception {
		if(docs.size() != 0 && docs.get(0) != null){
			Doc mainDoc   = (Doc) docs.get(0);
			List links = Link.getLinkList( mainDoc );
			for(Iterator it = links.iterator(); it.hasNext(); ){
				Link link = (Link)it.next();
				if(link != null ){
					Doc doc = link.getLinkDoc();
					if(doc != null && "OPISSVED".equalsIgnoreCase(doc.getType().getSystemName())) {
						int linkDocState = doc.getState().getDBID();
						if (linkDocState != 9 && linkDocState != 4 && linkDocState != 6)
							doc.setState(state);
						docs.add(doc);
						return;
					}
				}
			}
		}		
	}

	/**
	 * Creates a link from mainDoc to each collected document and saves that document's link set.
	 * It does nothing when docs is empty.
	 */
	public void linkDocs(Doc mainDoc, PFRDocumentProperty docProp) throws Exception {
		if(docs.size() == 0) return;
		for(Iterator it = docs.iterator(); it.hasNext(); ){
			Doc doc = (Doc)it.next();					
			PensUtil.createLink(mainDoc,doc);
			doc.getContent().getLinks().save();
		}
	}

}
