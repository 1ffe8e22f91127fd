/*
 * Extends the 190R base format for mail documents. On sending, addDocs2Packet lets the base class
 * fill the packet first, then builds two extra XML documents (a mail description and transport
 * information), signs both with one key chosen through a dialog, and adds each to the packet and,
 * as a linked local document, to the send batch. On receiving, linkDocs copies the leading header
 * lines of the first signed text attachment into the main document's fields. createAnswerDoc
 * builds a MAILANSWER reply that is linked to the incoming document and addressed back to its
 * organisation. Temporary XML files are written under a relative "TMP" directory and deleted once
 * their bytes have been read.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.SendBatch;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipOutputStream;

import ru.priretec.pens.PensUtil;

public class PFRFileFormatMail190R extends PFRFileFormatMain190R {
    /**
     * Used both as the JE document type key for the PFRDocumentProperty lookup and as the DocType
     * system name of the reply document.
     */
    private final static String ATTR_DOC_TYPE_MAIL_ANSWER="MAILANSWER";
    /**
     * Serves both as the temporary file name under TMP and as the original file name set on the
     * reply attachment.
     */
    private final static String ATTR_MAIL_ANSWER_FILE_NAME="MailAnswer.xml";

    public static String DEFAULT_ATTACH_NAME="Письмо.txt";

    /**
     * Picks the content type from the extension of the first attachment's FileName parameter,
     * ignoring case: "Note.TXT" gives "plain1251", while ".htm" gives "unknown" because only
     * ".html" matches; with no attachments the configured property type is used.
     */
    protected String getContentByMainDoc(Doc mainDoc,PFRDocumentProperty pfrDocumentProperty) {
          if (mainDoc.getContent().getAttachList().size()==0){ //Если вложений нет, то тип по умолчанию
              return pfrDocumentProperty.getContentType();
          }
          DocAttach docAttach=mainDoc.getContent().getAttachList().get(0); //Берем по 1-му вложению
          // The FileName parameter must be a non-null String; lowering the case is what makes the
          // extension test case-insensitive.
          String fileName=((String)docAttach.getParam(AttachParam.getParam("FileName"))).toLowerCase();
          if (fileName.endsWith(".xml"))                 
                  return "xml";
          if (fileName.endsWith(".txt"))
                  return "plain1251";                 
          if (fileName.endsWith(".html"))                 
                  return "html";
          return "unknown";
    }

    /**
     * Left empty, so this format writes no extra zip entries through this hook.
     */
    protected void writeZipEntryOtherFiles(ZipOutputStream zos, PFRPacketOut pfrPacket) throws Exception {
    }

    /**
     * Order matters: super fills the packet first, so pfrPacket.getDocuments() passed to the
     * description driver already holds the base documents. The description is built and signed
     * before the transport info, and the single signKey chosen here signs both and supplies the
     * certificate written into the transport info.
     */
    protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception {

        SendBatch sb=super.addDocs2Packet(doc, pfrPacket);

        PFRDocumentOut pfrMailDescriptionDoc=new PFRDocumentOut();
        // A fresh UUID is both the id and the "<uuid>.bin" file name, so the two temporary files
        // created in this method never share a path.
        String uuid=UUIDString.getID();
        pfrMailDescriptionDoc.setContentType("xml");
        pfrMailDescriptionDoc.setFileName(uuid+".bin");
        pfrMailDescriptionDoc.setOriginalFileName(pfrMailDescriptionDoc.getFileName());
        pfrMailDescriptionDoc.setId(uuid);
        pfrMailDescriptionDoc.setType("описаниеПисьма");
        // The extra documents go into the packet as plain bytes, neither zipped nor encrypted;
        // only a signature is added to each.
        pfrMailDescriptionDoc.setZipped(false);
        pfrMailDescriptionDoc.setCrypted(false);

        List mailDescrSigns;
        // getSignByDoc returns null when the document has no signatures, so an empty list is
        // substituted and the driver always receives a list.
        if (getSignByDoc(doc)!=null)
            mailDescrSigns=getSignByDoc(doc);
        else
            mailDescrSigns=new ArrayList();

        String subj=doc.getContent().getField("TEXTSUBJECT").getValue();
        String category=doc.getContent().getField("TEXTCATEGORY").getValue();


        // The first attachment's ID_FILE becomes the packet's doc id and is written into the
        // description together with the AnswerID field value.
        DocAttach  mainDocAttach=doc.getContent().getAttaches().getAttach(0);
        String idDoc=(String)mainDocAttach.getParam(AttachParam.getParam("ID_FILE"));
        pfrPacket.setDocId(idDoc);
        String idAnswerDoc=doc.getField("AnswerID").getValue();

        PFRMailDescriptionSAXDriver pfrMailDescriptionSAXDriver=new PFRMailDescriptionSAXDriver(subj, category,mailDescrSigns, doc.getOrgOwned(), pfrPacket.getDocuments(),idDoc,idAnswerDoc);
        File mailDescription=new File("TMP",pfrMailDescriptionDoc.getFileName());
        // The file is written in Windows-1251 and then read back, so the signed bytes are exactly
        // the bytes later attached to the local document.
        SAXTools.save(pfrMailDescriptionSAXDriver,mailDescription,"Windows-1251");
        byte [] mailDescriptionContent=PensUtil.getFileContent(mailDescription);
        pfrMailDescriptionDoc.setContent(mailDescriptionContent);

        SignKey signKey=null;

        // If key selection fails, the temporary file is removed and the cause is wrapped in a new
        // Exception; a signing failure below removes the file and rethrows the original exception.
        try {
            signKey=PensUtil.getChooseKeyDialogResult(doc.getOrgOwned(),getSignLevel(),"Описание письма");
        } catch(Exception e) {
            mailDescription.delete();
            throw new Exception(e);        
        }

        String signType=getSignLevel();
        byte[] signMailDescriptionContent;
        try {
            signMailDescriptionContent=signContent(mailDescriptionContent, signKey);
        } catch(Exception e) {
            mailDescription.delete();
            throw e;
        }
        pfrMailDescriptionDoc.addSign(new PFRSign(signMailDescriptionContent, signType));

        pfrPacket.addDocument(pfrMailDescriptionDoc);
        // The temp file is deleted only after createDoc returns, because createDoc attaches it
        // with setRemoveSource(false).
        createDoc(doc, sb, "TEXTDESC", PensUtil.DOC_ATTACH_TYPE_TEXT_DESC, uuid, mailDescription, "opispismo.xml", pfrMailDescriptionDoc.getSigns());
        mailDescription.delete();


        // The transport-info document follows the same steps as the description, but its XML is
        // built from the chosen key's certificate instead of the mail fields.
        PFRDocumentOut pfrMailInfoDescriptionDoc = new PFRDocumentOut();
        uuid=UUIDString.getID();
        pfrMailInfoDescriptionDoc.setContentType("xml");
        pfrMailInfoDescriptionDoc.setFileName(uuid+".bin");
        pfrMailInfoDescriptionDoc.setOriginalFileName(pfrMailInfoDescriptionDoc.getFileName());
        pfrMailInfoDescriptionDoc.setId(uuid);
        pfrMailInfoDescriptionDoc.setType("транспортнаяИнформация");
        pfrMailInfoDescriptionDoc.setZipped(false);
        pfrMailInfoDescriptionDoc.setCrypted(false);

        PFRMailTransportInfoSAXDriver pfrMailInfoTransportSAXDriver=new PFRMailTransportInfoSAXDriver(signKey.getCertificate());
        File mailInfoDescription=new File("TMP", pfrMailInfoDescriptionDoc.getFileName());
        SAXTools.save(pfrMailInfoTransportSAXDriver,mailInfoDescription,"Windows-1251");
        byte [] mailInfoDescriptionContent=PensUtil.getFileContent(mailInfoDescription);
        pfrMailInfoDescriptionDoc.setContent(mailInfoDescriptionContent);

        byte[] signMailInfoDescriptionContent=signContent(mailInfoDescriptionContent, signKey);
        pfrMailInfoDescriptionDoc.addSign(new PFRSign(signMailInfoDescriptionContent, signType));

        pfrPacket.addDocument(pfrMailInfoDescriptionDoc);
        createDoc(doc, sb, "TEXTTRANSPORTINFO", PensUtil.DOC_ATTACH_TYPE_TRANSPORT_INFO, uuid, mailInfoDescription, "transportpismo.xml",  pfrMailInfoDescriptionDoc.getSigns());
        mailInfoDescription.delete();

        return sb;
    }


    /**
     * The packet ID is simply the id of the main outgoing document.
     */
    public String getPacketID(PFRDocumentOut mainPFRDoc) {
        return mainPFRDoc.getId();
    }


    /**
     * Before creating the new document, any linked document whose type system name equals
     * docTypeTextDesc (ignoring case, e.g. "TEXTDESC") is deleted, so a resend replaces the
     * earlier description or transport document instead of adding another. Null links and links
     * without a document are skipped.
     */
    private void createDoc(Doc mainDoc, SendBatch sb, String docTypeTextDesc, String docAttachType, String idDoc, File file, String originalFileName, List pfrSign) throws Exception {
        // Если документ с таким типом уже есть в списке связанных, то удалим его.
        Iterator iter = mainDoc.getContent().getLinkList().iterator();
        while (iter.hasNext()) {
            Link link = (Link) iter.next();
            if (link == null) {
                continue;
            }
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null) {
                continue;
            }
            if (!docTypeTextDesc.equalsIgnoreCase(linkDoc.getType().getSystemName())) {
                continue;
            }
            linkDoc.delete();
        }

        // The new document is saved before signatures and destinations are set. It is then added
        // to the batch and moved to the archive of the main document's organisation.
        Doc createDoc=new Doc(DocType.getType(docTypeTextDesc));
        DocAttach docAttach=DocAttach.createDocAttach(docAttachType);
        docAttach.setDataFile(file);
        // Keeping the source file leaves its deletion to addDocs2Packet.
        docAttach.setRemoveSource(false);
        PensUtil.setPFRAttachParams(docAttach, originalFileName, null, idDoc, mainDoc);
        DocAttachContent attaches=createDoc.getContent().getAttaches();
        attaches.addAttach(docAttach);
        PensUtil.createLink(createDoc, mainDoc);
        createDoc.save();
        // The packet document's signatures are stored on the new document through a separate
        // PFRFileFormat190R instance, using the exchange agreement of the main document's
        // organisation.
        new PFRFileFormat190R().setSigns2Doc(mainDoc.getOrg().getExchangeAgreement(), pfrSign, createDoc, true);
        createDoc.setDestinations(mainDoc.getDestinations());
        sb.addDocument(createDoc);
        // The main document's organisation must be a LocalOrg, otherwise the cast throws
        // ClassCastException.
        PensUtil.move2Archive(createDoc,(LocalOrg)mainDoc.getOrg());
    }

    /**
     * Returns null rather than an empty list when the document has no signatures, so callers must
     * check for null as addDocs2Packet does.
     */
    protected List getSignByDoc(Doc doc) {
        // Список, в который будут помещаться подписи пакета документов
        ArrayList result = new ArrayList();
        // Каждую подпись документа поместить в результирующий список
        Iterator it = doc.getContent().getSigns().iterator();
        while (it.hasNext()) {
            ISignInfo signInfo = (ISignInfo) it.next();
            ISignInfo psi = signInfo;
            result.add(psi);
        }
        // Если в списке ничего нет, вернуть нулл
        if (result.size()==0) {
            return null;
        }
        // Вернуть результат
        return result;
    }


    /**
     * Throws EPFRDocumentPropertyUnknown when no MAILANSWER property is configured, and applies
     * the "New" fill group only if one exists. The reply XML is built from the incoming first
     * attachment's Comment and ID_FILE, the signatures of the packet's "письмо" document and all
     * packet documents.
     */
    public void createAnswerDoc(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop) throws Exception {
        PFRDocumentProperty propAnswerDoc=PFRDocumentProperty.getInstanceByJEDocType(ATTR_DOC_TYPE_MAIL_ANSWER);
        if (propAnswerDoc==null){
            throw new EPFRDocumentPropertyUnknown(ATTR_DOC_TYPE_MAIL_ANSWER);
        }

        DocType docTypeAnswer = DocType.getDocTypeBySystemName(ATTR_DOC_TYPE_MAIL_ANSWER);
        Doc answerDoc = DocumentFactory.getInstance().createDocument(docTypeAnswer);
        if (FillGroup.isFillGroupExist(docTypeAnswer, "New")) {
            FillGroup fill = FillGroup.getFillGroup(docTypeAnswer, "New");
            fill.processDoc(answerDoc.getContent());
        }
        DocAttach docAttach=DocAttach.createDocAttach(propAnswerDoc.getAttachType());
        PensUtil.setPFRAttachParams(docAttach,ATTR_MAIL_ANSWER_FILE_NAME,null,null,packet.getPacketID());
        DocAttach mainDocAttach=doc.getContent().getAttaches().getAttach(0);
        String subj = (String)mainDocAttach.getParam(AttachParam.getParam("Comment"));
        String idDoc=(String)mainDocAttach.getParam(AttachParam.getParam("ID_FILE"));
        // The packet must contain a document of type "письмо"; otherwise pfrDoc is null here.
        IPFRDocument pfrDoc=getMainPFRDocument(packet);
        List pfrDocList = packet.getDocuments();
        PFRMailAnswerSAXDriver pfrMailAnswerSAXDriver = new PFRMailAnswerSAXDriver(subj, pfrDoc.getSigns(), doc.getOrgOwned(), pfrDocList,idDoc);
        File mailAnswerFile=new File("TMP",ATTR_MAIL_ANSWER_FILE_NAME);
        SAXTools.save(pfrMailAnswerSAXDriver,mailAnswerFile,"Windows-1251");
        docAttach.setDataFile(mailAnswerFile);
        // The attachment takes over the temporary file (removeSource true), so no explicit delete
        // follows.
        docAttach.setRemoveSource(true);
        answerDoc.getContent().getAttaches().addAttach(docAttach);
        answerDoc.save();
        PensUtil.createLink(doc,answerDoc);
        // The reply is addressed to the external organisation whose system name equals that of the
        // incoming document's organisation.
        ExternalOrg correspondent = ExternalOrg.getExternalOrgBySystemName(doc.getOrg().getSystemName());
        List dest = new ArrayList(1);
        dest.add(new DocDestination(correspondent));
        answerDoc.setDestinations(dest);
        DocumentFactory.getInstance().registerDocumentInCache(answerDoc);
    }

    /**
     * Returns the first packet document whose type equals "письмо" ignoring case, or null when
     * there is none.
     */
    protected IPFRDocument getMainPFRDocument(IPFRPacket packet) {
        IPFRDocument retValue=null;
        Iterator it=packet.getDocuments().iterator();
        while(it.hasNext()){
            IPFRDocument pfrDoc=(IPFRDocument)it.next();
            if (pfrDoc.getType().equalsIgnoreCase("письмо")){
                retValue=pfrDoc;
                break;
            }
        }
        return retValue;
    }

    public void setMainDocState(Doc doc,PFRDocumentProperty prop) throws Exception {
        // Состояние основного документа не меняется.
    }

    public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception {

        DocAttach  docAtt = null;
        mainDoc.getContent().getField("DocPackage").setValue("Письмо");
        Iterator it = mainDoc.getContent().getAttaches().iterator();
        while (it.hasNext()) {
            DocAttach docAtt_=(DocAttach)it.next();
            if (!(docAtt_ instanceof PFRNotSignAttach)) {
                docAtt = docAtt_;
                break;
            }
        }
        // With no signed attachment, only DocPackage is set.
        if (docAtt == null) {
            return;
        }
        String dateMail = null;
        String numberMail = null;
        String subjectMail = null;
        String categoryMail = null;
        StringBuffer prich = new StringBuffer();
        BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(docAtt.getDataFile()), "Windows-1251"));
        try {
            String line=reader.readLine();
            // If the file has fewer than four lines, the method returns before any field is set,
            // even for headers that were already parsed, because every setValue runs after the try
            // block.
            if (line == null) {
                return;
            }
            if(line.startsWith("Дата письма: ")){
                dateMail = line.substring("Дата письма: ".length()).trim();
            }

            line=reader.readLine();
            if (line == null) {
                return;
            }
            if(line.startsWith("Номер письма: ")){
                numberMail = line.substring("Номер письма: ".length()).trim();
            }

            line=reader.readLine();
            if (line == null) {
                return;
            }
            if(line.startsWith("Тема письма: ")){
                subjectMail = line.substring("Тема письма: ".length()).trim();
            }

            line=reader.readLine();
            if (line == null) {
                return;
            }
            if(line.startsWith("Категория письма: ")){
                categoryMail = line.substring("Категория письма: ".length()).trim();
            }
            // Each remaining line, empty ones included, is appended with "\n", so PRICH ends in a
            // newline when there is a body and is empty when there is none.
            while ((line=reader.readLine()) != null) {
                prich.append(line).append("\n");
            }
        } finally {
            // The finally block also closes the reader on the early returns above.
            reader.close();
        }
        if (dateMail != null)
            mainDoc.getContent().getField("DD").setValue(dateMail);
        if (numberMail != null)
            mainDoc.getContent().getField("ND").setValue(numberMail);
        if (subjectMail != null)
            mainDoc.getContent().getField("TEXTSUBJECT").setValue(subjectMail);
        if (categoryMail != null)
            mainDoc.getContent().getField("TEXTCATEGORY").setValue(categoryMail);
        mainDoc.getContent().getField("PRICH").setValue(prich.toString());
    }

    /**
     * Chooses the attachment type from the original file name extension, ignoring case: "Act.DOC"
     * gives "PFRДокумент MSWord", and any extension other than .txt, .doc or .xls gives the binary
     * type.
     */
    public String getAttachType(Doc doc, PFRDocumentIn pfrDocument, PFRDocumentProperty prop) throws Exception {
        String fileName=pfrDocument.getOriginalFileName().toLowerCase();
        if (fileName.endsWith(".txt"))
            return "PFRТекстовый файл";
        if (fileName.endsWith(".doc"))
            return "PFRДокумент MSWord";
        if (fileName.endsWith(".xls"))
            return "PFRДокумент MSExcel";
        return "PFRДвоичный файл";

    }

    protected String getDefaultAttachName() {
        return DEFAULT_ATTACH_NAME;
    }

}
