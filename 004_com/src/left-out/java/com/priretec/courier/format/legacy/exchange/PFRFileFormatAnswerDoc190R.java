package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.pfr.PFRAnswerDocReader;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.model.CommonUtils;

import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.xml.sax.SAXParseException;

import ru.priretec.core.xml.Sax;
import ru.priretec.pens.PensUtil;

public class PFRFileFormatAnswerDoc190R extends PFRFileFormatMain190R {
	/**
	 * Filled by setStates and setStateToOpissved and read by linkDocs. It is never cleared, so
	 * documents carry over between calls on the same instance, and setMainDocState has to run
	 * before linkDocs.
	 */
	protected final List<Doc> docs=new ArrayList<Doc>();
	/** Index in docs of the first document collected by the latest setStates call. */
	private int firstIndex;
    @Override
    protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception {
        SendBatch sb = createSendBatch(doc);
        for (Link link : PensUtil.getLinksDoc(doc)) {
            if (link == null) continue;
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null) continue;
            DocType linkDocType = linkDoc.getType();
            PFRDocumentProperty pfrDocumentProperty = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
            // Only linked CARDRECORD documents that can be received and are marked as in-packet
            // are added to the batch.
            if (linkDocType.canBeReceived() && pfrDocumentProperty != null && pfrDocumentProperty.inPacket()) {
                if (linkDocType.getSystemName().equalsIgnoreCase("CARDRECORD")) {
                    addLinkDocToSendBatch(sb, linkDoc, correspondent);
                }
            }
        }
        return sb;
	}
    @Override
    public List<Doc> createAnswerDocs(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop, ZipFile zip)
		throws Exception {
		// This format creates no answer documents.
		return new ArrayList<Doc>(0);
	}

	@Override
	public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws Exception{ 
		Integer state = prop.getMainDocState();
		// A property with no main state leaves every state unchanged.
		if (state == null)	return;
		
		for (DocAttach docAttach : doc.getContent().getAttachList()) {
			if(docAttach.getAttachType().getBaseSystemName().equals("PFRNotSign"))
				//не реагируем на Описание транспортного конейнера
				continue;
			
			
			PFRAnswerDocReader answerDocReader= new PFRAnswerDocReader();
			FileInputStream inputStream =new FileInputStream(CommonUtils.getAttachDataFile(docAttach));
			try {
				Sax.read(inputStream,  answerDocReader);
			} catch (SAXParseException ex) {
				throw new Exception("** Parsing error" + ", line " + ex.getLineNumber() + ", uri " + ex.getSystemId() + "   " + ex.getMessage(),ex);
			}
			finally{
				inputStream.close();
			}
				
			List<String> filesId = answerDocReader.getIdFiles();
			boolean isReportPredst = answerDocReader.isReportPredst();
			String prichOtkaz=answerDocReader.getPrichOtkaz();
			DocState docState ;
			if (!isReportPredst) {
				//если в ответе пришла отбивака, то надо присвоить новый спецстатус 
				docState = Session.getCoreManager().getStateManager().getDocStateByID(3000);
			}
			else docState =  Session.getCoreManager().getStateManager().getDocStateByID(state);						

			// Runs once per attachment, so each answer file sets states for its own file ids.
			setStates(doc,docState,filesId,prichOtkaz);
		}
	}
	/**
	 * Visits every document found for each id and skips those of other orgs. State 5 is never set
	 * over 4, 3000 or 3001. Other states skip those too unless the answer is PROTOCOL.
	 */
	protected void setStates(Doc doc,DocState docState,List<String> filesId,String prichOtkaz) throws Exception{	
		firstIndex=docs.size();
		for(String pfrId:filesId){
			//ищем ВСЕ документы, для того чтобы для всех назанечить статусы по оталичных от первого
			DocIterator pfrIt=PensUtil.getDocsByPFRDocId(pfrId);
			while(pfrIt.hasNext()){
				Doc findDoc=pfrIt.next();
				// A null from the iterator aborts the whole answer with an exception.
				if(findDoc==null) 
					throw new Exception("Принят ответ, на не отправляемый документ. Документ не найдент !");
				//а такое быть может, что в одном пакете пришли одинаковые id разных организаций. Нащли документ одной организации, а со второй можно и не отвечать
				if(!findDoc.getOrg().getSystemName().equals(Session.getSession().getCurrentOrg().getSystemName()))
					continue;
					
				int findDocStateId=findDoc.getState().getDBID();
				
				if (docState.getDBID() ==5){
					switch (findDocStateId){
						case 4:
						case 3000:
						case 3001:
							break;
						default:
							setState(findDoc, docState, prichOtkaz);
							break;
					}
				}
				else {
					//если пришел отказ по опсанию. В стутсе "Отказ от приема в обработку" лежит только опись
					//если будет пакет с двмя опсиями и для одной придет отрицательный, то у второй не меняем статус
					// или пришлют на два типа документов ОПИССВЕД - по PERSONCHANGE ну и для второго не менять стутс
					//Не меняем статус, если отпраляется две описи, так как в опись на поиск не должно попадать неколько документов
					if( (findDocStateId==3001 || findDocStateId==4 || findDocStateId==3000) && !doc.getType().getSystemName().equalsIgnoreCase("PROTOCOL"))
						;
					else{
						setState(findDoc, docState, prichOtkaz);
					}
				}
				// Every match from the current org is collected for linking, whether or not its
				// state was changed.
				docs.add(findDoc);
			}		
		}		
		setStateToOpissved(docState, doc.getType().getSystemName().equalsIgnoreCase("PROTOCOL"), prichOtkaz);
	}
	
	/**
	 * Searches from the first document collected by the latest setStates call only. Just the first OPISSVED link found is
	 * updated and collected.
	 */
	protected void setStateToOpissved(DocState docState,boolean isProtocol,String prichOtkaz) throws Exception{
		if(docs.size()<=firstIndex || docs.get(firstIndex)==null) return;
		Doc doc=docs.get(firstIndex);
		//ищем опись
		for(Link link:PensUtil.getLinksDoc(doc)){
			if(link==null) continue;
    		Doc linkDoc=link.getLinkDoc();
    		if(linkDoc==null) continue;
    		//проверяем точно по наименованию, так как есть вспомогательный документ Вспомогательные материалы к НП (Перечень иностранных периодов работы ПФР378020)
    		if("OPISSVED".equalsIgnoreCase(linkDoc.getType().getSystemName())){
            	int linkDocState=linkDoc.getState().getDBID();
            	
				// && binds before ||, so PROTOCOL always sets the state; otherwise the state is
				// set only when it is none of 3001, 4 or 3000.
				if(linkDocState!=3001 && linkDocState!=4 && linkDocState!=3000 || isProtocol){
					setState(linkDoc, docState, prichOtkaz);
				}
				docs.add(linkDoc);

				break;
        	}
		}		
	}
	protected void setState(Doc findDoc,DocState docState,String prichOtkaz) throws SQLException{
		if(prichOtkaz!=null)
			findDoc.setState(docState,prichOtkaz);
		else
			findDoc.setState(docState);
	}
	@Override
	public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception {
		List<Doc> prilProtocol = new ArrayList<Doc>();
		Doc	opisSved = null;
		for(Link link : mainDoc.getContent().getLinkList()) {
			if(link == null)
				continue;
			Doc linkDoc = link.getLinkDoc();
			if(linkDoc == null)
				continue;
			if(linkDoc.getType().getSystemName().equalsIgnoreCase("ANSWERDOC_PRIL")) {
				prilProtocol.add(linkDoc);
			}
		}
    	
    	mainDoc.getContent().getLinks();
    	// Each collected document is linked to mainDoc and to every ANSWERDOC_PRIL link, and those
    	// links are saved for each document.
    	for(Doc doc : docs) {
    		CommonUtils.createLink(mainDoc, doc);
    		
    		if(!prilProtocol.isEmpty())
    			for(Doc svedProtocol : prilProtocol) {
    				CommonUtils.createLink(svedProtocol, doc);
    				svedProtocol.getContent().getLinks().save();
    			}
    		
    		if(doc.getType().getSystemName().equalsIgnoreCase("OPISSVED"))
    			opisSved = doc; 
    	}
	}

	@Override
	protected String getDefaultAttachName() {
		return "answerDoc.xml";
	}
}
