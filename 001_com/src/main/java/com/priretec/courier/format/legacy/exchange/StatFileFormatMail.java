/*
 * Builds outgoing mail-type packets and reads incoming ones back into document fields. On the way
 * out, addDocs2Packet adds the main document through the parent class. addOpisMailAttach then
 * writes a generated XML description of the mail (createOpisMail), stores it as an attachment on
 * the document, and addAttachToPacket wraps it with its zip and crypt settings. The documentID
 * field is state shared by these calls: removing an old description attachment records its
 * ID_FILE, and the new attachment reuses it. On the way in, setMailDocField copies the text
 * attachment and the parsed description into fields of the main document.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.fomat.StatDocumentOut;
import com.priretec.courier.format.legacy.fomat.StatPacketIn;
import com.priretec.courier.format.legacy.fomat.StatPacketOut;
import com.priretec.courier.format.legacy.xml.stat.jaxb.OpisMail;
import com.priretec.courier.format.legacy.xml.stat.jaxb.TagValue;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.ExchangeUtil;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLPersistence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipOutputStream;

import ru.priretec.core.GUID;

public class StatFileFormatMail extends StatFileFormatMain
{
    /**
     * Holds the ID_FILE of the last description attachment removed by getDocAttachContent or
     * getDocAttaches. While it is null, addOpisMailAttach makes a fresh GUID. Once set, it stays
     * on this instance until another removal overwrites it.
     */
    private String documentID;

    /**
     * The orgTo system name is mapped to a correspondent type. The property is then looked up by
     * that type and the document type's system name.
     */
    @Override
    public StatDocumentProperty getStatDocumentProperty(Doc doc, String orgTo) throws Exception
    {
        return StatDocumentProperty.getInstanceByJEDocTypeAndCorrespondentType(ExchangeUtil.getOrgTypeBySystemName(orgTo), doc.getType().getSystemName());
    }

    /**
     * A linked document gets its content type from its own first attachment, by the same rules as
     * the main document.
     */
    @Override
    protected String getContentByLinkDoc(StatDocumentProperty linkDocStatDocumentProperty, Doc linkDoc)
    {
        return getContentByMainDoc(linkDoc);
    }

    @Override
    protected String getContentByMainDoc(Doc mainDoc)
    {
        // With no attachments, the content type comes from the configured main document property.
        if (mainDoc.getContent().getAttachList().size() == 0)
        {
            return mainDocumentProp.getContentType();
        }
        // Only the first attachment decides. Its FileName parameter must be set, because it is
        // lower-cased without a null check. For example, "Report.DOCX" lower-cases to
        // "report.docx", which does not end with ".doc", so the chain reaches ".docx" and returns
        // "oxml-word".
        DocAttach docAttach = mainDoc.getContent().getAttachList().get(0);
        String fileName = docAttach.getData().getTextParam(AttachParams.FileName);

        // определяем тип контента по расширению файла
        if (fileName.toLowerCase().endsWith(".txt"))
            return "plain1251";
        else if (fileName.toLowerCase().endsWith(".xml"))
            return "xml";
        else if (fileName.toLowerCase().endsWith(".html"))
            return "html";
        else if (fileName.toLowerCase().endsWith(".pdf"))
            return "pdf";
        else if (fileName.toLowerCase().endsWith(".rtf"))
            return "rtf";
        else if (fileName.toLowerCase().endsWith(".tiff"))
            return "tiff";
        else if (fileName.toLowerCase().endsWith(".jpeg") || fileName.toLowerCase().endsWith(".jpg"))
            return "jpeg";
        else if (fileName.toLowerCase().endsWith(".doc"))
            return "ms-word";
        else if (fileName.toLowerCase().endsWith(".xls"))
            return "ms-excel";
        else if (fileName.toLowerCase().endsWith(".odt"))
            return "odf-text";
        else if (fileName.toLowerCase().endsWith(".ods"))
            return "odf-spreadsheet";
        else if (fileName.toLowerCase().endsWith(".docx"))
            return "oxml-word";
        else if (fileName.toLowerCase().endsWith(".xlsx"))
            return "oxml-spreadsheet";
        else return "unknown";
    }

    /**
     * No extra zip entries are written beyond the packet's documents.
     */
    @Override
    protected void writeZipEntryOtherFiles(ZipOutputStream zos, StatPacketOut statPacket) throws Exception
    {

    }

    /**
     * The main document goes into the packet first, then the freshly generated description
     * attachment.
     */
    @Override
    protected void addDocs2Packet(Doc doc, StatPacketOut statPacket) throws Exception
    {
        // добавляем головной документ
        super.addDocs2Packet(doc, statPacket);

        // добавляем файл-описание
        DocAttach desAttach = addOpisMailAttach(doc, statPacket.getCorrespondent().getType());
        addAttachToPacket(doc, desAttach, statPacket);
    }

    @Override
    protected void addAttachToPacket(Doc doc, DocAttach docAttach, StatPacketOut statPacket) throws Exception
    {
        // Every attachment added through this override uses the property of the document type with
        // "_NOT_SIGN_ATTACH" appended, under the main document's exchange type. For example, doc
        // type "X" is looked up as "X_NOT_SIGN_ATTACH".
        StatDocumentProperty statAttachDocumentProperty = StatDocumentProperty.
                getInstanceByJEDocTypeAndExchangeType(mainDocumentProp.getExchangeType(),
                                                      doc.getType().getSystemName() + "_NOT_SIGN_ATTACH");

        StatDocumentOut statOutDoc = new StatDocumentOut(doc, docAttach, statAttachDocumentProperty, statPacket.
                getPacketId());
        // The zip and crypt flags come from that property, and the content is processed with
        // exactly those flags before the document joins the packet.
        statOutDoc.setZipped(statAttachDocumentProperty.isZipped());
        statOutDoc.setCrypted(statAttachDocumentProperty.isCrypted());
        zipAndCryptContentStatDoc(doc, statOutDoc, statOutDoc.isZipped(), statOutDoc.isCrypted());
        statPacket.addDocument(statOutDoc);
    }

    /**
     * The cached instance from DocumentFactory is preferred when it exists, so the new attachment
     * and the save land on the shared in-memory document rather than on the passed copy. The
     * content is reset before it is read.
     */
    protected DocAttach addOpisMailAttach(Doc doc, String orgTo) throws Exception
    {
        Doc docFromDocFactory = DocumentFactory.getInstance().getDocument(doc.getDBID());
        Doc docToChange;
        if (docFromDocFactory != null)
        {
            docToChange = docFromDocFactory;
        }
        else
        {
            docToChange = doc;
        }
        docToChange.getContent().resetContent();

        // получаем настройки для файла-описателя
        StatDocumentProperty prop = StatDocumentProperty.getInstanceByJEDocTypeAndCorrespondentType(orgTo, docToChange
                .getType().getSystemName() + "_NOT_SIGN_ATTACH");
        // создаем временный файл
        File file = File.createTempFile("opispismo.xml", null);
        // The temp file is removed only when the JVM exits, so it must outlive the save and packet
        // building.
        file.deleteOnExit();
        createOpisMail(docToChange, file);

        DocAttach docAttach = StatUtils.getDocAttach(prop.getAttachType());
        docAttach.setDataFile(file);

        DocAttachContent docAttachContent;
        // Any earlier attachment of the description type is removed here, and its ID_FILE is
        // recorded. This has to happen before getDocumentID is read below.
        docAttachContent = getDocAttachContent(docAttach.getAttachType(), docToChange.getContent().getAttaches(),
                                               docToChange);
        // For example, if an earlier description had ID_FILE "abc", the new one gets "abc" again.
        // If nothing was ever removed, a lower-case GUID is used.
        String documentID =
                getDocumentID() != null ? getDocumentID() : GUID.createNew().plainLocase();
        StatUtils.setStatAttachParams(docAttach, "opispismo.xml", docAttach.getAttachType().getName(), documentID, null);
        docAttachContent.addAttach(docAttach);
        // Saving persists both the removal of the old description and the addition of the new one
        // on docToChange.
        docAttachContent.save(docToChange);

        return docAttach;
    }

    /**
     * Builds a new list of the attachments whose type differs from attachType. Matching
     * attachments are deleted from doc, and their ID_FILE is recorded. If several match, the last
     * one sets documentID.
     */
    protected List<DocAttach> getDocAttaches(AttachType attachType, List<DocAttach> docAttachList, Doc doc) throws
            java.io.IOException, java.sql.SQLException
    {
        List<DocAttach> docAttachListNew = new ArrayList<DocAttach>();
        for (DocAttach docAttach : docAttachList)
        {
            if (!docAttach.getAttachType().equals(attachType))
            {
                docAttachListNew.add(docAttach);
            }
            else
            {
                setDocumentID(docAttach.getData().getTextParam("ID_FILE"));
                docAttach.delete(doc);
            }
        }
        return docAttachListNew;
    }

    protected DocAttachContent getDocAttachContent(AttachType attachType, DocAttachContent docAttachContent, Doc doc)
    throws java.io.IOException, java.sql.SQLException
    {
        // Works on the content object in place, removing matching attachments and recording each
        // one's ID_FILE in documentID.
        for (int i = 0; i < docAttachContent.size(); i++)
        {
            DocAttach docAttach = docAttachContent.getAttach(i);
            if (docAttach.getAttachType().equals(attachType))
            {
                setDocumentID(docAttach.getData().getTextParam("ID_FILE"));
                docAttachContent.removeAttach(docAttach);
            }
        }
        return docAttachContent;
    }

    public void setDocumentID(String documentID)
    {
        this.documentID = documentID;
    }

    public String getDocumentID()
    {
        return documentID;
    }


    /**
     * Fills the description from document fields and writes it as Windows-1251 XML to the given
     * file. The fields AnswerID, TEXTSUBJECT and TEXTCATEGORY are read directly, so they must
     * exist. ND and DD are optional and checked with have() first.
     */
    private void createOpisMail(Doc doc, File mailDescription) throws Exception
    {
        OpisMail opisMail = new OpisMail();
        // Only the first OKPO of the session's current organisation is written. The tag is omitted
        // when the list is empty.
        List<String> okpo = ExchangeUtil.getOrgOKPO(Session.getSession().getCurrentOrg());
        String answerMailID = doc.getContent().getField("AnswerID").getValue();
        String mailSubject = doc.getContent().getField("TEXTSUBJECT").getValue() == null ? "" : doc.getContent().
                getField("TEXTSUBJECT").getValue();

        String mailCategory = doc.getContent().getField("TEXTCATEGORY").getValue();
        String nd = null;
        String dd = null;
        if (doc.getContent().getFields().have("ND"))
        {
            nd = doc.getContent().getField("ND").getValue();
        }
        if (doc.getContent().getFields().have("DD"))
        {
            dd = doc.getContent().getField("DD").getValue();
        }

        if (!okpo.isEmpty())
        {
            opisMail.setOkop(new TagValue(okpo.get(0)));
        }
        // The subject is always written, and it becomes an empty string when the field value is
        // null. Category, answer ID, ND and DD are written only when they are non-empty.
        opisMail.setMailSubject(new TagValue(mailSubject));

        if (mailCategory != null && mailCategory.length() > 0)
        {
            opisMail.setMailCategory(new TagValue(mailCategory));
        }

        if (answerMailID != null && answerMailID.length() > 0)
        {
            opisMail.setMailAnswer(new TagValue(answerMailID));
        }

        if (nd != null && !(nd.length() == 0))
            opisMail.setUpgradelNumber(new TagValue(nd));
        if (dd != null && !(dd.length() == 0))
            opisMail.setUpgradelDate(new TagValue(dd));

        XMLPersistence.save(opisMail, mailDescription.getAbsolutePath(), "Windows-1251");
    }

    @Override
    public String getPacketID(StatDocumentOut mainStatDoc)
    {
        // The packet ID is the ID of the main outgoing document.
        return mainStatDoc.getId();
    }

    /**
     * Resolves the sign type from the organisation's key levels. A database failure returns null
     * instead of throwing.
     */
    protected String getSignLevel(Sign sign, Org org){
        List<? extends SignKeyLevel> signKeyLevelList;
        try {
            signKeyLevelList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
          } catch (SQLException ex) {
            return null;
        }
        return ExchangeUtil.getSignType(sign, signKeyLevelList);
    }
    
    protected Sign getSignByDoc(Doc doc){
        // Returns the first sign of the document, cast to Sign, or null when the document has
        // none.
        for(ISignInfo signInfo: doc.getContent().getSigns()){
            return (Sign)signInfo;
        }
        return null;
    }

    /**
     * Left empty, so the main document's state is not changed here.
     */
    @Override
    public void setMainDocState(Doc doc, StatDocumentProperty prop) throws Exception
    {
    }

    @Override
    protected String getDefaultAttachName()
    {
        return "Письмо.txt";
    }

    /**
     * Acts only on documents of the text type. The text attachment fills PRICH, and the
     * description attachment fills the subject, category, ND and DD. Any exception is logged and
     * swallowed, so fields set before the failure keep their new values. If several attachments of
     * one kind exist, the last one wins.
     */
    @Override
    public void setMailDocField(Doc mainDoc, StatPacketIn packet)
    {
        if (mainDoc.getType().getSystemName().equals(ExchangeUtil.DOC_TYPE_TEXT)){
            try {
                for(DocAttach docAttach: mainDoc.getContent().getAttachList()){
                    if(docAttach.getAttachType().getSystemName().equals(ExchangeUtil.DOC_ATTACH_TYPE_TEXT)){
                        mainDoc.getContent().getField("PRICH").setValue(getMailText(StatUtils.getAttachDataFile(docAttach)));
                    }
                    if(docAttach.getAttachType().getSystemName().equals(ExchangeUtil.DOC_ATTACH_TYPE_TEXT_DESC)){
                        // The stream is closed in finally, even if parsing fails.
                        java.io.FileInputStream opisStream = new java.io.FileInputStream(StatUtils.getAttachDataFile(docAttach));
                        OpisMail opisMail;
                        try {
                            opisMail = XMLPersistence.load(OpisMail.class, opisStream);
                        }
                        finally {
                            opisStream.close();
                        }
                        // The subject tag must be present in the description. A missing category
                        // gets a fixed placeholder string, and a missing ND or DD gets an empty
                        // string.
                        mainDoc.getContent().getField("TEXTSUBJECT").setValue(opisMail.getMailSubject().getValue());
                        mainDoc.getContent().getField("TEXTCATEGORY").setValue(opisMail.getMailCategory() != null ? opisMail.getMailCategory().getValue(): "Отсутствует");
                        mainDoc.getContent().getField("ND").setValue(opisMail.getUpgradelNumber() != null ? opisMail.getUpgradelNumber().getValue(): "");
                        mainDoc.getContent().getField("DD").setValue(opisMail.getUpgradelDate() != null ? opisMail.getUpgradelDate().getValue(): "");
                    }
                }
             }
            catch (Exception e){
                Msg.logStackTrace(e);
            }
        }
    }

    /**
     * Reads the file with the platform default charset. Each line is trimmed and the lines are
     * joined with no separator, so "  Hello \n world" becomes "Helloworld". A missing file or a
     * read error is caught: the error text is appended to whatever was read so far and returned
     * instead of thrown.
     */
    private String getMailText(File dataFile) throws java.io.FileNotFoundException {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            try {
                br = new BufferedReader(new java.io.InputStreamReader(new FileInputStream(dataFile)));
                String str;
                while((str = br.readLine())!= null) {
                    sb.append(str.trim());
                }
            }
            finally {
                if (br != null) {
                    br.close();
                }
            }
        }
        catch (java.io.IOException e){
            sb.append("Ошибка чтения содержимого письма:\n").append(e);
            Msg.logStackTrace(e);
        }
        return sb.toString();
    }
}
