/*
 * Builds and reads PFR 1.9.0 packets that carry an electronic letter. On send, addDocs2Packet lets
 * the parent build the packet, then adds two XML documents: a letter description and transport
 * info. Each is zipped into the packet but signed over its unzipped XML with one key chosen
 * through a dialog. When isCreateTechDocs is set, each is also mirrored as an archived service
 * document linked to the letter. On receipt, createAnswerDocs builds a signed MAILANSWER receipt,
 * setMainDocState fills the letter's fields from its linked TEXTDESC document, and linkDocs pulls
 * the letter number and body out of the plain-text attachment.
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
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.format.legacy.fomat190r.IPFRDocument;
import com.priretec.courier.format.legacy.fomat190r.IPFRPacket;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;
import com.priretec.courier.format.legacy.xml.jaxb.MailDescription;
import com.priretec.courier.format.legacy.xml.pfr.PFRMailAnswerSAXDriver;
import com.priretec.courier.format.legacy.xml.pfr.PFRMailDescriptionSAXDriver;
import com.priretec.courier.format.legacy.xml.pfr.PFRMailTransportInfoSAXDriver;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.util.AddSignToDoc;
import com.priretec.util.CFile;
import com.priretec.util.ConfigFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ru.priretec.core.Files;
import ru.priretec.core.Log;
import ru.priretec.core.xml.Jaxb;
import ru.priretec.core.xml.Sax;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;

/**
 * Overrides the letter-specific hooks of PFRFileFormatMain190R, which drives the packet building
 * and parsing these methods plug into.
 */
public class PFRFileFormatMail190R extends PFRFileFormatMain190R {

    /**
     * имя файла с ответом на Письмо
     */
    private static final String ATTR_MAIL_ANSWER_FILE_NAME = "MailAnswer.xml";

    /**
     * Returned by getDefaultAttachName; because it is a non-final static, assigning it changes the
     * name for every instance at once.
     */
    public static String DEFAULT_ATTACH_NAME = "Письмо.txt";

    /**
     * Надо ли формировать документы с сервисной информаций(и полным описание документа и транспортной информацией)
     */

    private boolean isCreateTechDocs = true;

    public PFRFileFormatMail190R() {
        // Reads the TechDocsForMail setting with default true, so without configuration the
        // service TEXTDESC/TEXTTRANSPORTINFO documents are created.
        isCreateTechDocs = ConfigFactory.getDefaultConfig().getProperty("TechDocsForMail", true);
    }

    @Override
    protected String getContentByMainDoc(Doc mainDoc, PFRDocumentProperty pfrDocumentProperty) {
        // With no attachment there is no file name to inspect, so the property's own content type
        // is used.
        if (mainDoc.getContent().getAttachList().size() == 0) {
            return pfrDocumentProperty.getContentType();
        }

        DocAttach docAttach = (DocAttach) mainDoc.getContent().getAttachList().get(0);

        // The first attachment must carry a FileName parameter; lowercasing makes the suffix test
        // case-insensitive, e.g. "Letter.TXT" gives "plain1251", while "a.htm" falls through to
        // "unknown".
        String fileName = ((String) docAttach.getData().getParam(AttachParam.getParam(AttachParams.FileName))).toLowerCase();
        if (fileName.endsWith(".xml")) {
            return "xml";
        } else if (fileName.endsWith(".txt")) {//формат для кодировки windows-1251
            return "plain1251";
        } else if (fileName.endsWith(".html")) {
            return "html";
        } else {
            return "unknown";
        }
    }

    /**
     * метод для дополнительных данных для пакета
     *
     * @param zos
     * @throws Exception
     */
    @Override
    protected void writeZipEntryOtherFiles(ZipOutputStream zos, PFRPacketOut pfrPacket) throws Exception {
    }

    /**
     * Добавление документов для формирования пакета PFRPacketOut
     *
     * @param doc
     * @param pfrPacket
     * @throws Exception
     */
    @Override
    protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception {
        // The parent runs first so pfrPacket already holds the main documents; the description
        // driver below receives pfrPacket.getDocuments() and so sees them.
        SendBatch sb = super.addDocs2Packet(doc, pfrPacket);

        //формируем описание письма
        PFRDocumentOut pfrMailDescriptionDoc = new PFRDocumentOut();
        // One UUID serves as this document's packet file name, its id, and the idDoc of its
        // service copy, tying the three together.
        String uuid = UUIDString.getID();

        //Для Электрочного письма указываем расширение xml
        pfrMailDescriptionDoc.setContentType("xml");

        pfrMailDescriptionDoc.setFileName(uuid + ".bin");
        pfrMailDescriptionDoc.setOriginalFileName(pfrMailDescriptionDoc.getFileName());
        pfrMailDescriptionDoc.setId(uuid);

        pfrMailDescriptionDoc.setType("описаниеПисьма");
        pfrMailDescriptionDoc.setZipped(true);
        pfrMailDescriptionDoc.setCrypted(false);

        List signMainDoc;
        // getSignByDoc returns null rather than an empty list when the letter has no signatures,
        // so null is replaced by an empty list before reaching the driver.
        if (getSignByDoc(doc) != null)
            signMainDoc = getSignByDoc(doc);
        else
            signMainDoc = new ArrayList();

        // Both TEXTSUBJECT and TEXTCATEGORY fields must exist on the letter, since their getField
        // results are dereferenced directly.
        String subj = doc.getContent().getField("TEXTSUBJECT").getValue();
        String category = doc.getContent().getField("TEXTCATEGORY").getValue();

        //получение ID пакета
        DocAttach mainDocAttach = doc.getContent().getAttaches().getAttach(0);

        String packetID = (String) mainDocAttach.getData().getParam(AttachParam.getParam("PACKET_ID"));
        if (packetID == null || packetID.length() == 0)
            packetID = UUIDString.getID();
        // The packet's own document id is the packet ID passed to the description driver.
        packetID = pfrPacket.getDocId();

        String idAnswerDoc = doc.getField("AnswerID").getValue();

        PFRMailDescriptionSAXDriver pfrMailDescriptionSAXDriver = new PFRMailDescriptionSAXDriver(subj, category, signMainDoc, doc.getOrgOwned(), pfrPacket.getDocuments(), packetID, idAnswerDoc);

        ByteArrayOutputStream outputStreamDesc = new ByteArrayOutputStream();
        try {
            // The description XML is written into memory once and reused for zipping, signing and
            // the optional service file.
            Sax.write(pfrMailDescriptionSAXDriver, outputStreamDesc);
        } finally {
            outputStreamDesc.close();
        }

        // The packet stores a zip holding one entry named opispismo.xml, but the signature at the
        // next steps is computed over the raw XML, not the zip.
        pfrMailDescriptionDoc.setContent(zipByte(outputStreamDesc.toByteArray(), "opispismo.xml"));

        //запрашиваем диалог для выбора сертификата
        SignKey signKey = null;
        try {
            // The key is chosen once here and reused for both packet documents and for the
            // certificate in the transport info; any failure is wrapped in a plain Exception.
            signKey = PensUtil.getChooseKeyDialogResult(doc.getOrgOwned(), getSignLevel(), "Описание письма");
        } catch (Exception e) {
            throw new Exception(e);
        }
        String signType = getSignLevel();

        // Signs the uncompressed XML bytes with the chosen key at the current sign level.
        byte[] signMailDescriptionContent = signContent(outputStreamDesc.toByteArray(), signKey);

        //Для электр. письма 1 подпись
        pfrMailDescriptionDoc.addSign(new PFRSign(signMailDescriptionContent, signType));
        // Appended after the documents the parent added, so the description follows them in the
        // packet.
        pfrPacket.addDocument(pfrMailDescriptionDoc);

        //для служебного документа подписываем нашим сертификатом для проверки подлинности xml
        if (isCreateTechDocs) {
            File mailDescription = getFileByByte(outputStreamDesc.toByteArray());
            createDoc(doc, sb, "TEXTDESC", PensUtil.DOC_ATTACH_TYPE_TEXT_DESC, uuid, mailDescription, "opispismo.xml", pfrMailDescriptionDoc.getSigns());
            // The temporary file is removed once createDoc returns, which is why createDoc marks
            // the attachment not to remove its source.
            mailDescription.delete();
        }

        //формируем Транспортное письмо
        PFRDocumentOut pfrMailInfoDescriptionDoc = new PFRDocumentOut();
        // A fresh UUID gives the transport document an id and file name distinct from the
        // description's.
        uuid = UUIDString.getID();

        pfrMailInfoDescriptionDoc.setContentType("xml");

        pfrMailInfoDescriptionDoc.setFileName(uuid + ".bin");
        pfrMailInfoDescriptionDoc.setOriginalFileName(pfrMailInfoDescriptionDoc.getFileName());
        pfrMailInfoDescriptionDoc.setId(uuid);

        pfrMailInfoDescriptionDoc.setType("транспортнаяИнформация");
        pfrMailInfoDescriptionDoc.setZipped(true);

        pfrMailInfoDescriptionDoc.setCrypted(false);

        // The transport info carries the certificate of the same key used to sign both documents.
        PFRMailTransportInfoSAXDriver pfrMailInfoTransportSAXDriver = new PFRMailTransportInfoSAXDriver(signKey.getCertificate());

        ByteArrayOutputStream outputStreamInfo = new ByteArrayOutputStream();
        Sax.write(pfrMailInfoTransportSAXDriver, outputStreamInfo);

        pfrMailInfoDescriptionDoc.setContent(zipByte(outputStreamInfo.toByteArray(), "transportpismo.xml"));

        // As with the description, the signature covers the XML itself rather than its zipped
        // form.
        byte[] signMailInfoDescriptionContent = signContent(outputStreamInfo.toByteArray(), signKey);

        pfrMailInfoDescriptionDoc.addSign(new PFRSign(signMailInfoDescriptionContent, signType));

        pfrPacket.addDocument(pfrMailInfoDescriptionDoc);

        //для служебного документа подписываем нашим сертификатом для проверки подлинности xml
        if (isCreateTechDocs) {
            File mailInfoDescription = getFileByByte(outputStreamInfo.toByteArray());
            createDoc(doc, sb, "TEXTTRANSPORTINFO", PensUtil.DOC_ATTACH_TYPE_TRANSPORT_INFO, uuid, mailInfoDescription, "transportpismo.xml", pfrMailInfoDescriptionDoc.getSigns());
            mailInfoDescription.delete();
        }
        // The batch is the parent's, now also holding any service documents createDoc added to it.
        return sb;
    }

    /**
     * Writes the bytes to a new temporary .xml file; the caller owns the file and must delete it.
     */
    protected File getFileByByte(byte[] content) throws IOException {
        File tempFile = CFile.createTempFileName("byteFile", ".xml");
        Files.write(tempFile, content);
        return tempFile;
    }

    /**
     * Формирование сервисного документа для ТекстИПисьма(в случае если формат исходящего пакета 1.9.0)
     *
     * @param mainDoc         - Письмо\техническое письмо
     * @param sb              - исходящий пакет
     * @param docTypeTextDesc - тип создаваемого документа
     * @param idDoc           - идентификатор документа
     * @param file            - файл вложение
     * @param pfrSign         - список подписей пфр
     * @throws Exception
     */
    private void createDoc(Doc mainDoc, SendBatch sb, String docTypeTextDesc, String docAttachType, String idDoc, File file, String originalFileName, List<PFRSign> pfrSign) throws Exception {
        //если служ. документ такого типа уже существует, удаляем его
        for (Link link : mainDoc.getContent().getLinkList()) {
            // Null entries in the link list are skipped.
            if (link == null)
                continue;
            Doc linkDoc = link.getLinkDoc();
            // A linked document whose type system name matches, ignoring case, is deleted, so the
            // letter ends up linked to only the newly created service document of that type.
            if (linkDoc != null && docTypeTextDesc.equalsIgnoreCase(linkDoc.getType().getSystemName())) {
                DocumentFactory.getInstance().deleteDocument(linkDoc, true);
            }
        }
        // The service document type comes from the same system name, e.g. TEXTDESC or
        // TEXTTRANSPORTINFO.
        Doc createDoc = new Doc(PfrDocType.fromSystemName(docTypeTextDesc));

        DocAttach docAttach = PensUtil.createDocAttach(docAttachType);
        docAttach.setDataFile(file);
        // The source file is kept because the caller deletes the temporary file itself after this
        // method returns.
        docAttach.setRemoveSource(false);

        PensUtil.setPFRAttachParams(docAttach, originalFileName, null, idDoc, mainDoc);
        DocAttachContent attaches = createDoc.getContent().getAttaches();

        attaches.addAttach(docAttach);

        CommonUtils.createLink(createDoc, mainDoc);
        // Saving comes before setSigns2Doc because storing the sign block needs the document's
        // database id.
        DocumentFactory.getInstance().saveDocument(createDoc);

        // The signature format and algorithm come from the exchange agreement of the letter's
        // organisation.
        setSigns2Doc(mainDoc.getOrg().getExchangeAgreement(), pfrSign, createDoc, true);

        //Назначаются получатели Данного служебного документа
        List<DocDestination> dests = Session.getCoreManager().getDocDestinationManager().getDestinations(mainDoc);
        // Each destination of the letter is rebuilt from its target organisation alone, so the
        // service document goes to the same recipients.
        List<DocDestination> extOrgs = new ArrayList<DocDestination>(dests.size());
        for (DocDestination dest : dests) {
            extOrgs.add(new DocDestination(dest.getTargetOrg()));
        }
        Session.getCoreManager().getDocDestinationManager().setDestinations(createDoc, extOrgs);
        // Adding to sb makes the service document travel in the same send batch as the letter.
        Session.getCoreManager().getSendBatchManager().addDocument(sb, createDoc);
        //Служебный документ перекладывается в папку Архив
        PensUtil.move2Archive(createDoc, (LocalOrg) mainDoc.getOrg());
    }

    /**
     * Packs content into a single-entry zip named fileName at best compression, using a temporary
     * file, and returns the zip bytes.
     */
    private byte[] zipByte(byte[] content, String fileName) throws Exception {
        File zipFile = CFile.createTempFileName("zip", null);
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(zipFile));
        ZipOutputStream zos = new ZipOutputStream(os);
        try {
            zos.setMethod(ZipOutputStream.DEFLATED);
            zos.setLevel(Deflater.BEST_COMPRESSION);
            PensUtil.writeToZip(zos, fileName, content);
        } finally {
            // Finishing and closing before the read ensures the zip's central directory is on disk
            // when the bytes are read back.
            zos.finish();
            zos.close();
            os.close();
        }
        try {
            return Files.read(zipFile);
        } finally {
            // The temporary zip is deleted even when reading it back fails.
            zipFile.delete();
        }
    }

    /**
     * получение идентификатора пакета
     *
     * @param mainPFRDoc
     * @return
     */
    @Override
    public String getPacketID(PFRDocumentOut mainPFRDoc) {
        // The packet id is taken directly from the main outgoing document.
        return mainPFRDoc.getPacketID();
    }

    /**
     * Привязываем вложение к пакету
     */
    @Override
    protected void addLinkDocToSendBatch(SendBatch sb, Doc linkDoc, Org correspondent) throws Exception {
        // The linked document joins the batch and is sealed if not already sealed; the
        // correspondent argument plays no part.
        Session.getCoreManager().getSendBatchManager().addDocument(sb, linkDoc);
        if (!linkDoc.isSealed())
            linkDoc.setSealed(true);
    }

    /**
     * Установка подписей для служебного документа
     *
     * @param agreement - соглашение корреспондента
     * @param doc       - служебный документ, для которого ставятся создаются подписи
     * @param save      - флаг сохранения подписи в бд
     */
    protected void setSigns2Doc(ExchangeAgreement agreement, List<PFRSign> signsList, Doc doc, boolean save) throws Exception {
        // Builds a legacy sign block from raw PFR signatures and attaches it to doc; with save
        // true it also persists the block.
        SignFormat signFormat = agreement.getSignFormat();
        //включаем поддержку устаревшего формата подписи на время создания блока подписей
        new PFRFileFormat190R().setLegacySupportSignFormat(signFormat, true);

        SignBlock signBlock = new SignBlock(agreement.getSignAlgorithm(), signFormat);

        //отключаем поддержку устаревшего формата подписи
        new PFRFileFormat190R().setLegacySupportSignFormat(signFormat, false);

        // Fills the block from every signature in signsList.
        createSignBlockData(signBlock, signsList);

        doc.getContent().getSigns().setLegacySigns(signBlock);

        if (save) {
            // The block is tied to the document's database id, so doc must already be saved when
            // save is true.
            signBlock.setDocDBID(doc.getDBID());
            Session.getCoreManager().save(signBlock);
            PensUtil.checkDocSign(doc);
        }
    }

    /**
     * Feeds each signature's bytes through a stream into the block; an empty list leaves the block
     * without data.
     */
    protected void createSignBlockData(SignBlock signBlock, List<PFRSign> signsList) throws Exception {
        for (PFRSign pfrSign : signsList) {
            byte[] signContent = pfrSign.getContent();
            ByteArrayInputStream bis = new ByteArrayInputStream(signContent);
            try {
                PensUtil.createSignBlockData(signBlock, bis);
            } finally {
                bis.close();
            }
        }
    }

    /**
     * Copies every signature of the document into a list, returning null instead of an empty list
     * when there are none.
     */
    protected List getSignByDoc(Doc doc) {
        List<ISignInfo> result = new ArrayList<ISignInfo>(1);
        for (ISignInfo signInfo : doc.getContent().getSigns()) {
            result.add(signInfo);
        }
        if (!result.isEmpty())
            return result;
        else
            return null;
    }

    /**
     * Создание документа "Квитанция" для пакета в формате 1.9.0
     *
     * @return - созданный документ
     * @throws Exception ошибка при создании документа, сборе данных, транспорт, подписи
     */
    @Override
    public List<Doc> createAnswerDocs(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop, ZipFile zip) throws Exception {
        // Exactly one answer document is built and returned.
        List<Doc> answerDocs = new ArrayList<Doc>(1);

        PFRDocumentProperty propAnswerDoc = PFRDocumentProperty.getInstanceByJEDocType("MAILANSWER");
        // A missing document property for MAILANSWER stops the whole answer with an exception.
        if (propAnswerDoc == null)
            throw new EPFRDocumentPropertyUnknown("MAILANSWER");

        //создаем документ ответа на письмо
        DocType docTypeAnswer = PfrDocType.fromSystemName("MAILANSWER");
        Doc answerDoc = DocumentFactory.getInstance().createDocument(docTypeAnswer);

        //применяем стандартную группу заполнения
        if (FillGroupManager.getInstance().isFillGroupExist(docTypeAnswer, "New")) {
            FillGroup fill = FillGroupManager.getInstance().getFillGroup(docTypeAnswer, "New");
            fill.processDoc(answerDoc.getContent());
        }

        //устанавливаем присоединенный файл(имя файла должно быть MailAnswer.xml - для импорта ответ на письмо)
        DocAttach docAttach = PensUtil.createDocAttach(propAnswerDoc.getAttachType());
        // The attachment is named MailAnswer.xml and tagged with the incoming packet's ID.
        PensUtil.setPFRAttachParams(docAttach, ATTR_MAIL_ANSWER_FILE_NAME, null, null, packet.getPacketID());

        DocAttach mainDocAttach = doc.getContent().getAttaches().getAttach(0);

        // The subject comes from the first attachment's Comment parameter and the file id from its
        // ID_FILE parameter.
        final String subj = (String) mainDocAttach.getData().getParam(AttachParam.getParam(AttachParams.Comment));
        final String idDoc = (String) mainDocAttach.getData().getParam(AttachParam.getParam("ID_FILE"));

        // The packet must contain a document of type письмо, because its signatures are read right
        // below and null would fail.
        IPFRDocument pfrDoc = getMainPFRDocument(packet);

        List pfrDocList = packet.getDocuments();
        PFRMailAnswerSAXDriver pfrMailAnswerSAXDriver = new PFRMailAnswerSAXDriver(subj, pfrDoc.getSigns(), doc.getOrgOwned(), pfrDocList, idDoc, zip);

        File mailAnswerFile = Files.createTempFile(ATTR_MAIL_ANSWER_FILE_NAME);
        Sax.write(pfrMailAnswerSAXDriver, mailAnswerFile);
        
        docAttach.setDataFile(mailAnswerFile);
        // Unlike the service documents, the answer's attachment owns its temporary file and may
        // remove it.
        docAttach.setRemoveSource(true);
        answerDoc.getContent().getAttaches().addAttach(docAttach);
        // The answer is saved before linking, so the links below refer to a stored document.
        DocumentFactory.getInstance().saveDocument(answerDoc);

        //Привязываем служ. документ
        for (Link link : doc.getContent().getLinkList()) {
            if (link == null)
                continue;
            Doc lDoc = link.getLinkDoc();
            // Every linked TEXTENCLOSURE document of the letter is also linked to the answer, and
            // that document's links are saved right away.
            if (lDoc != null && lDoc.getType().getSystemName().equals("TEXTENCLOSURE")) {
                CommonUtils.createLink(lDoc, answerDoc);
                lDoc.getContent().getLinks().save();
            }
        }

        CommonUtils.createLink(doc, answerDoc);

        answerDoc.getContent().resetContent();

        //получаем объект Корреспондент для основного документа(чтобы назначить получателем данного документа)
        ExternalOrg correspondent = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(doc.getOrg().getSystemName());
        List<DocDestination> dest = new ArrayList<DocDestination>(1);
        dest.add(new DocDestination(correspondent));
        Session.getCoreManager().getDocDestinationManager().setDestinations(answerDoc, dest);

        //автоматически подписываем ответ
        if (!ConfigFactory.getDefaultConfig().getProperty("Send.ShowSignChooseWindow", false) || !doc.isSigned()) {
            SignKey signKey = PensUtil.getChooseKeyDialogResult(Session.getSession().getCurrentOrg(), getSignLevel(), "письмоКвитанция");
            try {
                // The answer moves to ToSend only when signing succeeds; signing errors are logged
                // and not propagated, while a failing key choice above does propagate.
                if (AddSignToDoc.addSignToDoc(answerDoc, signKey, null, false, false))
                    PensUtil.move2Folder(answerDoc, "ToSend");
            } catch (Exception ex) {
                Log.error("", ex);
            }
        }

        // The answer is registered in the document cache before being returned.
        DocumentFactory.getInstance().registerDocumentInCache(answerDoc);
        answerDocs.add(answerDoc);

        return answerDocs;
    }

    /**
     * получение главного документа для пакета
     *
     * @param packet
     * @return
     */
    protected IPFRDocument getMainPFRDocument(IPFRPacket packet) {
        // Returns the first packet document whose type equals письмо, ignoring case, or null if
        // none matches.
        IPFRDocument retValue = null;
        for (IPFRDocument pfrDoc : packet.getDocuments()) {
            if (pfrDoc.getType().equalsIgnoreCase("письмо")) {
                retValue = pfrDoc;
                break;
            }
        }
        return retValue;
    }

    /**
     * Установка состояния(статуса) для корреспонденции
     *
     * @param doc  - корреспонденция
     * @param prop - настройки формата пакета
     */
    @Override
    public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws Exception {
        // The letter's state is copied to each TEXTDESC link processed below.
        DocState state = doc.getState();

        for (Link link : doc.getContent().getLinks().getLinks()) {
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc != null && linkDoc.getType().getSystemName().equals("TEXTDESC")) {
                linkDoc.setState(state);
                DocAttach docAttach = linkDoc.getContent().getAttaches().getAttach(0);
               
                // The TEXTDESC document's first attachment is read as a MailDescription XML
                // through JAXB.
                MailDescription mailDescReader = (MailDescription) Jaxb.read(MailDescription.class, CommonUtils.getAttachDataFile(docAttach));
                if (mailDescReader.getDateTimeSend() != null)//получаем дату и время письма из сервисного документа
                {
                    try {
                        // The send time is parsed in the XML date-time pattern and rewritten in
                        // the JE pattern; a parse failure leaves DD unchanged.
                        Date date = PensUtil.ATTR_DATE_TIME_XML.parse(mailDescReader.getDateTimeSend().toString());
                        doc.getContent().getField("DD").setValue(date != null ? PensUtil.JE_DATE_TIME.format(date) : "");
                    } catch (ParseException e) {
                    }
                }

                // Missing subject or category become empty strings rather than null.
                doc.getContent().getField("TEXTSUBJECT").setValue(mailDescReader.getMailSubject() != null ? mailDescReader.getMailSubject() : "");
                doc.getContent().getField("TEXTCATEGORY").setValue(mailDescReader.getMailCategory() != null ? mailDescReader.getMailCategory() : "");
                String answerMailID = mailDescReader.getMailAnswer();

                // Without an answered-letter id the loop continues, so a later TEXTDESC link can
                // still be processed.
                if (answerMailID == null || answerMailID.length() == 0)
                    continue;

                //привязываем ответ на письмо к Письму
                DocIterator pfrDocIt = PensUtil.getDocsByPFRPacketId(answerMailID);

                while (pfrDocIt.hasNext()) {
                    Doc findDoc = pfrDocIt.next();
                    if (findDoc != null && findDoc.getType().getSystemName().equals("TEXT")) {
                        CommonUtils.createLink(doc, findDoc);
                    }

                }
                // The loop stops after the first TEXTDESC that names an answered letter.
                break;
            }
        }
    }

    @Override
    public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception {
        //ищем вложение с текстом письма
        DocAttach docAtt = null;
        // The letter text is the first attachment whose base type is not PFRNotSign; with none,
        // nothing changes.
        for (DocAttach docAttach : mainDoc.getContent().getAttaches()) {
            if (!docAttach.getAttachType().getBaseSystemName().equals("PFRNotSign")) {
                docAtt = docAttach;
                break;
            }
        }

        if (docAtt == null)
            return;
            
        String numberMail = null;

        StringBuffer prich = new StringBuffer();
        // The text is decoded as windows-1251, matching the plain1251 content type chosen for .txt
        // files on send.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(CommonUtils.getAttachDataFile(docAtt)), "windows-1251"));

        try {
            String line;
            line = reader.readLine();
            if (line == null) {
                return;
            }
            line = reader.readLine();
            if (line == null)
                return;

            String sNumberMail = "Номер письма: ";
            if (line.startsWith(sNumberMail)) {
                numberMail = line.substring(sNumberMail.length()).trim();
            }

            line = reader.readLine();
            if (line == null)
                return;
            line = reader.readLine();
            if (line == null)
                return;

            // Each body line gets a trailing newline, so a single line "abc" becomes "abc\n".
            while ((line = reader.readLine()) != null)
                prich.append(line).append("\n");

        } finally {
            reader.close();
        }

        if (numberMail != null) {
            mainDoc.getContent().getField("ND").setValue(numberMail);
        }
        // PRICH is set even when the body is empty, while ND is set only if a number was found.
        mainDoc.getContent().getField("PRICH").setValue(prich.toString());
    }

    @Override
    public String getAttachType(Doc doc, PFRDocumentIn pfrDocument, PFRDocumentProperty prop) throws Exception {
        // The original file name is lowercased so suffixes match regardless of case; e.g.
        // "Report.XLS" gives the Excel type, while ".docx" does not end with ".doc" and falls back
        // to the binary type.
        String fileName = pfrDocument.getOriginalFileName().toLowerCase();
        if (fileName.endsWith(".txt")) {
            return "PFRТекстовый файл";
        } else if (fileName.endsWith(".doc")) {
            return "PFRДокумент MSWord";
        } else if (fileName.endsWith(".xls")) {
            return "PFRДокумент MSExcel";
        } else
            return "PFRДвоичный файл";
    }

    @Override
    protected String getDefaultAttachName() {
        // The name comes from the static DEFAULT_ATTACH_NAME, so it reflects any assignment to it.
        return DEFAULT_ATTACH_NAME;
    }
}
