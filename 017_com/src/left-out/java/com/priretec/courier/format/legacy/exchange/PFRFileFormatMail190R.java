/*
 * Adds mail-specific documents to outgoing 190R packets and reads incoming letters. On output,
 * addDocs2Packet adds two XML documents to the parent's packet: a letter description and transport
 * info. Each is written to a temp file under TMP, signed with the key of the main doc's first sign
 * and added to the packet. createDoc then stores it as a linked, archived Doc before the temp file
 * is deleted. On input, linkDocs copies the plain-text letter's header lines into fields of the
 * main doc. createAnswerDoc builds a MAILANSWER reply with an XML body that describes the received
 * packet, links it to the letter and addresses it to the sender.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.fomat190r.IPFRDocument;
import com.priretec.courier.format.legacy.fomat190r.IPFRPacket;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;
import com.priretec.courier.format.legacy.xml.pfr.PFRMailAnswerSAXDriver;
import com.priretec.courier.format.legacy.xml.pfr.PFRMailDescriptionSAXDriver;
import com.priretec.courier.format.legacy.xml.pfr.PFRMailTransportInfoSAXDriver;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.util.xml.SAXTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipOutputStream;

import ru.priretec.pens.PensUtil;

public class PFRFileFormatMail190R extends PFRFileFormatMain190R {
	
	/**
	 * System name of the reply's DocType, and the JE doc type used to look up its
	 * PFRDocumentProperty in createAnswerDoc.
	 */
	private static final String ATTR_DOC_TYPE_MAIL_ANSWER = "MAILANSWER";
	/**
	 * Used both as the original-name attach param of the reply and as the temp file name under
	 * TMP.
	 */
	private static final String ATTR_MAIL_ANSWER_FILE_NAME = "MailAnswer.xml";

	/**
	 * Takes the extension of the main doc's first attach, lower-cased, so "Letter.TXT" gives
	 * plain1251. With no attaches it falls back to the property's content type, and an unmatched
	 * extension such as ".pdf" gives "unknown".
	 */
	protected String getContentByMainDoc(Doc mainDoc, PFRDocumentProperty pfrDocumentProperty) {
		if(mainDoc.getContent().getAttachList().size() == 0)
			return pfrDocumentProperty.getContentType();
		
		DocAttach docAttach = (DocAttach)mainDoc.getContent().getAttachList().get(0);
		String fileName =((String)docAttach.getParam(AttachParam.getParam("FileName"))).toLowerCase();

		if (fileName.endsWith(".xml"))
          return "xml";
		if (fileName.endsWith(".txt"))
          return "plain1251";
		if (fileName.endsWith(".html"))
          return "html";	
			
		return "unknown";
	} 

	protected void writeZipEntryOtherFiles(ZipOutputStream zos, PFRPacketOut pfrPacket) throws Exception {
		
	}

	protected void addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception {
		// The parent runs first; the description driver below is handed pfrPacket.getDocuments()
		// as it stands after this call, before either extra document is added.
		super.addDocs2Packet(doc, pfrPacket);
		
		PFRDocumentOut pfrMailDescriptionDoc = new PFRDocumentOut();
		// This one id is the base of the file name (id + ".bin"), the packet document's id and the
		// ID_FILE-style id given to the archived copy in createDoc.
		String uuid = UUIDString.getID();
        pfrMailDescriptionDoc.setContentType("xml");
		pfrMailDescriptionDoc.setFileName(new StringBuffer().append(uuid).append(".bin").toString());
		pfrMailDescriptionDoc.setOriginalFileName(pfrMailDescriptionDoc.getFileName());
		pfrMailDescriptionDoc.setId(uuid);
		pfrMailDescriptionDoc.setType("описаниеПисьма");
		pfrMailDescriptionDoc.setZipped(false);
		pfrMailDescriptionDoc.setCrypted(false);
		
		// The main doc's first sign supplies the signature data embedded in the description, the
		// key that signs both extra documents and, through getSignLevel, their sign type.
		Sign signMainDoc = getSignByDoc(doc);
		// May be null when the key-level list cannot be read.
		String signType = getSignLevel(signMainDoc, doc.getOrgOwned());
		String subj = doc.getContent().getField("TEXTSUBJECT").getValue();
		String category = doc.getContent().getField("TEXTCATEGORY").getValue();
		DocAttach mainDocAttach = doc.getContent().getAttaches().getAttach(0);
		// The main attach's ID_FILE becomes the packet's doc id and is also written into the
		// description as the letter id.
		String idDoc = (String)mainDocAttach.getParam(AttachParam.getParam("ID_FILE"));
		pfrPacket.setDocId(idDoc);
		String idAnswerDoc = doc.getField("AnswerID").getValue();
		
		PFRMailDescriptionSAXDriver pfrMailDescriptionSAXDriver = new PFRMailDescriptionSAXDriver(subj, category, signMainDoc.getData(), signType, pfrPacket.getDocuments(), idDoc, idAnswerDoc);
		
		// Relative path TMP/<id>.bin, resolved against the working directory; SAXTools.save writes
		// it in Windows-1251.
		File mailDescription = new File("TMP", pfrMailDescriptionDoc.getFileName());
		
		SAXTools.save(pfrMailDescriptionSAXDriver, mailDescription, "Windows-1251");
		
		// The bytes read back from the file are both the packet content and what gets signed, so
		// the signature covers exactly what is sent.
		byte[] mailDescriptionContent = PensUtil.getFileContent(mailDescription);
		pfrMailDescriptionDoc.setContent(mailDescriptionContent);
		byte[] signMailDescriptionContent = signContent(mailDescriptionContent, signMainDoc.getSignKey());
		pfrMailDescriptionDoc.addSign(new PFRSign(signMailDescriptionContent, signType));
		pfrPacket.addDocument(pfrMailDescriptionDoc);
		
		// createDoc attaches this temp file itself, so it must run before the delete below.
		createDoc(doc, "TEXTDESC", PensUtil.DOC_ATTACH_TYPE_TEXT_DESC, uuid, mailDescription, "opispismo.xml", pfrMailDescriptionDoc.getSigns());
		mailDescription.delete();
		
		
		PFRDocumentOut pfrMailInfoDescriptionDoc = new PFRDocumentOut();
		uuid = UUIDString.getID();
        pfrMailInfoDescriptionDoc.setContentType("xml");
        pfrMailInfoDescriptionDoc.setFileName(new StringBuffer().append(uuid).append(".bin").toString());
        pfrMailInfoDescriptionDoc.setOriginalFileName(pfrMailInfoDescriptionDoc.getFileName());
        pfrMailInfoDescriptionDoc.setId(uuid);
        pfrMailInfoDescriptionDoc.setType("транспортнаяИнформация");
        pfrMailInfoDescriptionDoc.setZipped(false);
        pfrMailInfoDescriptionDoc.setCrypted(false);
	
        // Transport info is built only from the certificate of the main sign's key; it is signed
        // the same way as the description.
        PFRMailTransportInfoSAXDriver pfrMailInfoTransportSAXDriver = new PFRMailTransportInfoSAXDriver(signMainDoc.getSignKey().getCertificate());
		File mailInfoDescription = new File("TMP", pfrMailInfoDescriptionDoc.getFileName());
		SAXTools.save(pfrMailInfoTransportSAXDriver, mailInfoDescription, "Windows-1251");
		byte[] mailInfoDescriptionContent = PensUtil.getFileContent(mailInfoDescription);
		pfrMailInfoDescriptionDoc.setContent(mailInfoDescriptionContent);
		byte[] signMailInfoDescriptionContent = signContent(mailInfoDescriptionContent, signMainDoc.getSignKey());
		pfrMailInfoDescriptionDoc.addSign(new PFRSign(signMailInfoDescriptionContent, signType));
		pfrPacket.addDocument(pfrMailInfoDescriptionDoc);
		
		createDoc(doc, "TEXTTRANSPORTINFO", PensUtil.DOC_ATTACH_TYPE_TRANSPORT_INFO, uuid, mailInfoDescription, "transportpismo.xml", pfrMailInfoDescriptionDoc.getSigns());
		mailInfoDescription.delete();
	}

	public String getPacketID(PFRDocumentOut mainPFRDoc) {
		return mainPFRDoc.getId();
	}
	
    /**
     * Replaces earlier copies: every linked doc whose type system name equals docTypeTextDesc
     * (case-insensitive) is deleted. A new doc of that type then gets the file attached, is linked
     * to mainDoc and saved, gets the signs and mainDoc's destinations, is set to state id 3 and is
     * moved to the archive of mainDoc's org.
     */
    private void createDoc(Doc mainDoc, String docTypeTextDesc, String docAttachType,
    		String idDoc, File file, String originalFileName, List pfrSign) throws Exception{        
        Iterator iter = mainDoc.getContent().getLinkList().iterator();
        while(iter.hasNext()){
        	Link link = (Link)iter.next();
        	// Null links and links without a target doc are skipped rather than failing.
        	if(link == null)
        		continue;
        	Doc linkDoc = link.getLinkDoc();
        	if(linkDoc == null)
        		continue;
        	if(docTypeTextDesc.equalsIgnoreCase(linkDoc.getType().getSystemName())){
        		linkDoc.delete();
        	}
        }
        
        Doc createDoc = new Doc(DocType.getType(docTypeTextDesc));
        DocAttach docAttach = DocAttach.createDocAttach(docAttachType);
        docAttach.setDataFile(file);
        // Kept false here because the caller deletes the temp file after this method returns.
        docAttach.setRemoveSource(false);
        
        PensUtil.setPFRAttachParams(docAttach, originalFileName, null, idDoc, mainDoc);
        
		DocAttachContent attaches = createDoc.getContent().getAttaches();
        attaches.addAttach(docAttach);

        //Создание связи к mainDoc
        PensUtil.createLink(createDoc, mainDoc);
        createDoc.save();
        
        // The signs are the PFRSign list of the packet document, applied through a fresh
        // PFRFileFormat190R using the exchange agreement of mainDoc's org.
        new PFRFileFormat190R().setSigns2Doc(mainDoc.getOrg().getExchangeAgreement(), pfrSign, createDoc, true);
        
        //Выставляем получателей такими же как и у основного
		createDoc.setDestinations(mainDoc.getDestinations());
		createDoc.setState(DocState.getDocStateByID(3));
		//Помещаем документ в архив
		PensUtil.move2Archive(createDoc, (LocalOrg)mainDoc.getOrg());
	}

    /**
     * Resolves the sign type against the key levels of the given org; an SQLException yields null
     * instead of propagating.
     */
    protected String getSignLevel(Sign sign, Org org){
        try{
        	List signKeyLevelList = SignKeyLevel.getListByOrg(org);
        	return PensUtil.getSignType(sign, signKeyLevelList);
        } catch(SQLException ex){
        	return null;
        }
    }
    
    /**
     * Returns the first entry of the doc's sign list cast to Sign, or null when the list is empty;
     * the loop body returns on its first pass.
     */
    protected Sign getSignByDoc(Doc doc) {
    	Iterator it = doc.getContent().getSigns().iterator();
    	while(it.hasNext()) {
    		ISignInfo signInfo = (ISignInfo)it.next();
    		return (Sign)signInfo;
    	}
    	
    	return null;
    }	

    /**
     * Builds the reply to a received letter packet: a MAILANSWER doc whose one attach is an XML
     * file describing the packet, linked from doc and addressed to the external org named like
     * doc's org.
     */
    public void createAnswerDoc(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop)
		throws Exception {
		
		PFRDocumentProperty propAnswerDoc = PFRDocumentProperty.getInstanceByJEDocType(ATTR_DOC_TYPE_MAIL_ANSWER);
        
		// Fails before anything is created when no property is registered for MAILANSWER.
		if(propAnswerDoc == null){
            throw new EPFRDocumentPropertyUnknown(ATTR_DOC_TYPE_MAIL_ANSWER);
        }

		//создание doc-а
    	DocType docTypeAnswer = DocType.getDocTypeBySystemName(ATTR_DOC_TYPE_MAIL_ANSWER);
		Doc answerDoc = DocumentFactory.getInstance().createDocument(docTypeAnswer);
		
		// The "New" fill group is applied only if one is defined for the reply type.
		if(FillGroup.isFillGroupExist(docTypeAnswer, "New")){
			FillGroup fill = FillGroup.getFillGroup(docTypeAnswer, "New");
			fill.processDoc(answerDoc.getContent());
		}

		//создаем attach, в его параметрах хранится идентификатор пакета
		DocAttach docAttach =  DocAttach.createDocAttach(propAnswerDoc.getAttachType());
		// The attach params carry the packet id rather than a document id.
		PensUtil.setPFRAttachParams(docAttach, ATTR_MAIL_ANSWER_FILE_NAME, null, null, packet.getPacketID());

		//получение основных данных для описания пакета
		DocAttach mainDocAttach = doc.getContent().getAttaches().getAttach(0);
		String subj = (String)mainDocAttach.getParam(AttachParam.getParam("Comment"));
		String idDoc = (String)mainDocAttach.getParam(AttachParam.getParam("ID_FILE"));
		
		//получаем из пакета основной документ(письмо) и достаем оттуда необходимые данные
		IPFRDocument pfrDoc = getMainPFRDocument(packet);
		PFRSign pfrSign = (PFRSign)pfrDoc.getSigns().get(0);
		
		byte[] signData = pfrSign.getContent();
		String signType = pfrSign.getType();

		//получаем список документов пакета
		List pfrDocList = packet.getDocuments();
		
		PFRMailAnswerSAXDriver pfrMailAnswerSAXDriver = new PFRMailAnswerSAXDriver(subj, signData, signType, pfrDocList, idDoc);
		
		//создаем файл
		File mailAnswerFile = new File("TMP", ATTR_MAIL_ANSWER_FILE_NAME);
		SAXTools.save(pfrMailAnswerSAXDriver, mailAnswerFile, "Windows-1251");
		
		//устанавливаем файл в аттач и добвляем его к самому документу
		docAttach.setDataFile(mailAnswerFile);
		// Set to true here and the file is not deleted in this method, unlike the temp files
		// handled by createDoc.
		docAttach.setRemoveSource(true);
		answerDoc.getContent().getAttaches().addAttach(docAttach);

		//сохраняем документ
		answerDoc.save();

		//создаем связь
		PensUtil.createLink(doc, answerDoc);

		//получаем корреспондента
		ExternalOrg correspondent = ExternalOrg.getExternalOrgBySystemName(doc.getOrg().getSystemName());
		List dest = new ArrayList(1); 
		dest.add(new DocDestination(correspondent));
		answerDoc.setDestinations(dest);
		// Registered in the factory cache only after its destinations are set.
		DocumentFactory.getInstance().registerDocumentInCache(answerDoc);
	}
    
    /**
     * Returns the first packet document whose type equals "письмо" ignoring case, or null when
     * there is none.
     */
    protected IPFRDocument getMainPFRDocument(IPFRPacket packet){
		IPFRDocument retValue = null;
		Iterator it = packet.getDocuments().iterator();
		while(it.hasNext()){
			IPFRDocument pfrDoc = (IPFRDocument)it.next();
			if(pfrDoc.getType().equalsIgnoreCase("письмо")){
				retValue = pfrDoc;
				break;
			}
		}
		return retValue;
	}	
	
	public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws Exception {
	}
	
	/**
	 * DocPackage is set even when there is nothing to parse. The first attach that is not a
	 * PFRNotSignAttach is read as Windows-1251.
	 */
	public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception{
		DocAttach docAtt = null;
		mainDoc.getContent().getField("DocPackage").setValue("Письмо");
		Iterator it = mainDoc.getContent().getAttaches().iterator();
		while(it.hasNext()){
			DocAttach attach = (DocAttach)it.next();
			if(attach instanceof PFRNotSignAttach)
				continue;
			
			docAtt = attach;
			break;
		}
		//если подписанного вложения нет, разбирать нечего
		if(docAtt == null){
			return;
		}
		String dateMail = null;
		String numberMail = null;
		String subjectMail = null;
		String categoryMail = null;
		StringBuffer prich = new StringBuffer();
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(docAtt.getDataFile()), "Windows-1251"));
		try{
			//дата письма
			String line = reader.readLine();
			// If the file ends before the four header lines are read, the method returns and no
			// field is set, because all assignments follow the try.
			if(line == null)
				return;
			if(line.startsWith("Дата письма: "))
				dateMail = line.substring("Дата письма: ".length()).trim();
			line = reader.readLine();
			if(line == null)
				return;
			if(line.startsWith("Номер письма: "))
				numberMail = line.substring("Номер письма: ".length()).trim();
			line = reader.readLine();
			if(line == null)
				return;
			if(line.startsWith("Тема письма: "))
				subjectMail = line.substring("Тема письма: ".length()).trim();
			line = reader.readLine();
			if(line == null)
				return;
			if(line.startsWith("Категория письма: "))
				categoryMail = line.substring("Категория письма: ".length()).trim(); 
			// Each remaining line gets "\n" appended, so a body of "a\r\nb" becomes "a\nb\n".
			while((line= reader.readLine()) != null){
				prich.append(line).append("\n");
			}
		} finally {
			reader.close();
		}
		// Header fields are overwritten only when their label was found, while PRICH is always
		// set, to "" when there is no body.
		if(dateMail != null){
			mainDoc.getContent().getField("DD").setValue(dateMail);
		}
		if(numberMail != null){
			mainDoc.getContent().getField("ND").setValue(numberMail);
		}
		if(subjectMail != null){
			mainDoc.getContent().getField("TEXTSUBJECT").setValue(subjectMail);
		}
		if(categoryMail != null){
			mainDoc.getContent().getField("TEXTCATEGORY").setValue(categoryMail);
		}
		mainDoc.getContent().getField("PRICH").setValue(prich.toString());
	}
	
	/**
	 * Maps the original file's extension, lower-cased, to an attach type; anything else, such as
	 * ".pdf", becomes the binary-file type.
	 */
	public String getAttachType(Doc doc, PFRDocumentIn pfrDocument, PFRDocumentProperty prop) throws Exception {		
		String fileName = pfrDocument.getOriginalFileName().toLowerCase();
				
		if(fileName.endsWith(".txt"))
			return "PFRТекстовый файл";
		if(fileName.endsWith(".doc"))
			return "PFRДокумент MSWord";
		if(fileName.endsWith(".xls"))
			return "PFRДокумент MSExcel";
		
		return "PFRДвоичный файл";
	}

	/**
	 * Used as the attach name when no other is given.
	 */
	protected String getDefaultAttachName() {
		return "Письмо.txt";
	}
	
}
