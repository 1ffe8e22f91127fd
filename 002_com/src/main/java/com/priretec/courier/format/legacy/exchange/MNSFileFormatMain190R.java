/*
 * Builds outgoing exchange packets as zip archives and turns received packets into delivery-advice
 * answer documents, with helpers for packet file names and for the states of sent documents. On
 * the sending path, writeDoc creates an MNSPacketOut and adds the main document, whose content
 * getMainMNSDoc has already zipped and encrypted. It then writes the packet parameters into
 * attachments and adds linked and "MNSNotSign" service documents, after which createZip writes
 * every content and signature file as a stored entry, followed by packageDescription.xml. On the
 * receiving side, createAnswerDoc builds a JAXB delivery advice, saves it as a temporary XML
 * attachment of a new document, links that document, and addresses it back to the sender's
 * organization. ExchangeUtil.isMainOrg and an "SOS" name prefix together decide correspondent
 * codes in createZip, getPackageDescriptionContent, getUUIDFileName and createAnswerDoc. Several
 * protected methods with trivial bodies are hooks for subclasses.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.DocumentPropertys;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.SignProperty;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.SubjectType;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.TagFileName;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.deliveryadvice.ObjectFactory;
import com.priretec.courier.format.legacy.format190R.IMNSDocument;
import com.priretec.courier.format.legacy.format190R.MNSCorrespondent;
import com.priretec.courier.format.legacy.format190R.MNSDocumentIn;
import com.priretec.courier.format.legacy.format190R.MNSDocumentOut;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.format.legacy.format190R.MNSPacketOut;
import com.priretec.courier.format.legacy.format190R.MNSSender;
import com.priretec.courier.format.legacy.format190R.MNSSign;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.smtp.MNSJavaMailAccessContext190R;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.util.exceptions.EMNSDocumentPropertyUnknown;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.ui.UITools;
import com.priretec.util.StreamPump;
import com.priretec.util.bin2ascii.BASE64Encoder;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ru.priretec.core.Log;

/**
 * Declares no instance fields: apart from the static constants, every method reads its data from
 * arguments, Session, ExchangeUtil and MNSUtils.
 */
public class MNSFileFormatMain190R implements IMNSFileFormat190R, IProcessListener {
    //Специальные поля которые есть в модели и могут прийти в документе из модели
    public static final String ATTR_DOC_FIELD_EXCHANGE = "TypeExchange";//Тип документооборота
    /**
     * setFields looks up these two names and TypeExchange by name in the document's field content,
     * and skips any name the model of that document does not define.
     */
    public static final String ATTR_DOC_FIELD_TRANSACTION = "TransactionType";//Тип транзакции
    public static final String ATTR_DOC_FIELD_MNS_DOCTYPE = "MNSDocType";//Тип документа MNS

    /**
     * createAnswerDoc compares the incoming packet's transaction type with this value, ignoring
     * case. On a match it takes the main file name from the incoming document's attachments
     * instead of from the packet documents' properties.
     */
    public static final String QUERY_ANSWER_PROCESSING_RESULT = "РезультатОбработкиЗапросНО";

    /**
     * Written as the last entry of every outgoing zip, and also used as the name of the temporary
     * file in getPackageDescriptionContent. createAnswerDoc excludes attachments with this file
     * name by comparing against the same literal text.
     */
    public static final String DESCRIPTION_FILE_NAME = "packageDescription.xml";

    /**
     * Used as the sender type in createZip, as the correspondent type when the packet goes to a
     * special operator, and as the sender-system type for a non-main organization.
     */
    private static final String ATTR_PROVIDER_TYPE = "спецоператор";//organizationType

    public MNSFileFormatMain190R() {
    }

    /**
     * Установить параметры пакета первому вложению документа и сохранить его
     */
    public void setAttachParam(com.priretec.courier.doc.Doc doc, MNSPacketOut packet) throws Exception {
        // Precondition: the document has at least one attachment. get(0) throws
        // IndexOutOfBoundsException on an empty list.
        DocAttach attach = doc.getContent().getAttachList().get(0);
        // Copies the packet's parameters into the attachment's data, passing an empty file name
        // and a null last argument.
        MNSUtils.setMNSAttachParams(attach, packet, "", null);
        List<DocAttach> addAtList = doc.getContent().getAttachList();
        // The third argument is the attachment count plus one; for a document with three
        // attachments it is 4.
        attach.save(doc.getDBMS(), doc, addAtList.size() + 1);
    }

    /**
     * Сформировать пакет согласно формату MNS для выходящих документов из системы. При передаче документа выполняются
     * следующие действия. 1) Формируется главный документ пакета. 2) Анализ связей документа. 3) По связям
     * ищется запись в таблице MNSDocProperty, чтобы проверить передавать ли второй документ в пакете или нет. 4)
     * Заполняется информация о пакете. 5) Заполняется информация о документах. 6) Создается xml. 7) Формируется zip архив.
     */
    @Override
    public void writeDoc(OutputStream os, com.priretec.courier.doc.Doc doc, Org correspondent,
                         MNSDocumentProperty mainDocumentProp) throws Exception {
        // The order matters. The main document enters the packet first, so it stays first in the
        // packet's document list. Its packet id must be set before setAttachParam stores the
        // packet parameters, and createZip runs last because it writes everything already
        // collected.
        try {
            // установить основные свойства пакета
            MNSPacketOut packet =
                    new MNSPacketOut(mainDocumentProp.getCryptoType(),
                    mainDocumentProp.getExchangeType(), mainDocumentProp.getExchangeTypeID(),
                    mainDocumentProp.getTransactionType(), mainDocumentProp.getTransactionTypeID());
            // The content returned here is already zipped and/or encrypted according to
            // mainDocumentProp.
            MNSDocumentOut mainDocument = getMainMNSDoc(doc, mainDocumentProp);
            packet.addDocument(mainDocument);
            // The packet id comes from the overridable getPacketID, so a subclass can give a
            // transactional packet a different id.
            packet.setDocId(getPacketID(mainDocument));
            // Runs after setDocId, so the packet passed to MNSUtils already carries its id.
            this.setAttachParam(doc, packet);
            //для каждого документа необходимо сформировать соответствующий элемент
            // в пакете.
            addDocs2Packet(doc, packet);
            createZip(os, doc, mainDocumentProp, packet);
        } catch (Exception ex) {
            // The error is logged and then rethrown unchanged, so the caller still sees the
            // failure; output written to os before the failure is not undone.
            CommonUtils.logMessage("Ошибка формирования пакета", ex, true);
            throw ex;
        }
    }

    /**
     * Идентификатор пакета берется из главного документа. Переопределение данного метода позволяет формировать
     * транзакционный пакет.
     */
    public String getPacketID(MNSDocumentOut mainDocument) {
        // By default the packet id is the main document's own packet id, with no transformation.
        return mainDocument.getPacketID();
    }

    /**
     * Добавление оставшихся документов
     */
    protected void addDocs2Packet(com.priretec.courier.doc.Doc doc, MNSPacketOut packet) throws Exception {
        // Связанные документы добавляются в пакет только при типе транзакции 1
        if (packet.getTransactionTypeID() == 1) {
            // A null link, a link without a document, a document type that cannot be sent, or a
            // document with no destinations each skip only that link.
            for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc)) {
                if (link == null) {
                    continue;
                }

                com.priretec.courier.doc.Doc linkDoc = link.getLinkDoc(); // Документ связи
                if (linkDoc == null) {
                    continue;
                }

                if (!linkDoc.getType().canBeSended()) {
                    continue; // Не поставлен на передачу
                }

                // A linked document with a null or empty destination list is not put into the
                // packet.
                List<DocDestination> listDocDestinations =
                    Session.getCoreManager().getDocDestinationManager().getDestinations(linkDoc);
                if (listDocDestinations == null || listDocDestinations.size() == 0) {
                    continue;
                }

                // The property is looked up by the linked document's type system name together
                // with the packet's exchange-type string. Only documents registered this way can
                // travel in the packet.
                MNSDocumentProperty linkDocProperty =
                    MNSDocumentProperty.getInstanceByJEDocTypeAndExchangeType(linkDoc.getType().getSystemName(),
                                                                              packet.getExchangeType());
                if (linkDocProperty == null) {
                    //передаем только указанные в таблице MNSDocProperty, если документа нет, то выводим в лог
                 Log.info("Свойство документа типа " + linkDoc.getType().getSystemName() + ", с типом документооборота " +
                                     packet.getExchangeType());
                    continue;
                }
                // The property must allow the document in a packet, and the main document's type
                // must be sendable; the second test gives the same answer on every pass of the
                // loop.
                if (linkDocProperty.inPacket() && doc.getType().canBeSended()) {
                    // The content type comes from the getContentByLinkDoc hook, which by default
                    // returns the property's content type.
                    MNSDocumentOut linkOutDoc =
                        new MNSDocumentOut(linkDoc, getContentByLinkDoc(linkDocProperty, linkDoc));
                    //важным моментом является то, что мы выставляем параметр для связанного документа
                    setAttachParam(linkDoc, packet);
                    //сжатие и шифрование зависят от параметров связанного документа

                    boolean zipped = linkDocProperty.isZipped();
                    boolean crypted = linkDocProperty.isCrypted();
                    linkOutDoc.setZipped(zipped);
                    linkOutDoc.setCrypted(crypted);
                    // The flags are set on linkOutDoc before zipAndCryptContentMNSDoc runs, which
                    // returns at once if linkOutDoc is a signature document.
                    zipAndCryptContentMNSDoc(linkDoc, linkOutDoc, zipped, crypted);
                    packet.addDocument(linkOutDoc);
                }
            }
        }
        //Добавим служебные документы
        for (DocAttach docAttach : doc.getContent().getAttachList()) {
            if (docAttach.getAttachType().getBaseSystemName().equals("MNSNotSign")) {
                MNSDocumentOut mnsDocumentOut = new MNSDocumentOut();
                // ID_FILE and PACKET_ID are read from the attachment's parameters. A null or empty
                // ID_FILE is replaced by a fresh id from MNSUUIDFactory, while PACKET_ID is passed
                // on even when it is null.
                String id = (String)docAttach.getData().getParam(AttachParam.getParam("ID_FILE"));
                String packetID = (String)docAttach.getData().getParam(AttachParam.getParam("PACKET_ID"));

                if ((id == null) || (id.length() == 0)) {
                    id = MNSUUIDFactory.getID();
                }

                mnsDocumentOut.setId(id);
                mnsDocumentOut.setPacketID(packetID);
                // The zip entry name is the id plus ".bin"; for id "abc" the entry is "abc.bin".
                mnsDocumentOut.setFileName(mnsDocumentOut.getId() + ".bin");
                String originalFileName =
                    docAttach.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
                mnsDocumentOut.setOriginalFileName(originalFileName);

                mnsDocumentOut.setAttachFileName(MNSUtils.getAttachDataFile(docAttach));
                // The original file name is used as the document-type key. When no property
                // matches, the type, type id and zip and encryption flags keep whatever defaults
                // MNSDocumentOut has.
                MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(originalFileName);
                if (mnsDocumentProperty != null) {
                    mnsDocumentOut.setType(mnsDocumentProperty.getMNSDocType());
                    mnsDocumentOut.setDocumentTypeID(mnsDocumentProperty.getDocumentTypeID());
                    mnsDocumentOut.setCrypted(mnsDocumentProperty.isCrypted());
                    mnsDocumentOut.setZipped(mnsDocumentProperty.isZipped());
                }
                // Service documents are always described with content type "xml".
                mnsDocumentOut.setContentType("xml");
                File file = mnsDocumentOut.getAttachFileName();
                try {
                    // zipAndCryptContentMNSDoc reads the same attachment file again and replaces
                    // the content set here. Passing a null document means no document is marked
                    // sealed.
                    mnsDocumentOut.setContent(FileUtil.getFileContent(file));
                    zipAndCryptContentMNSDoc(null, mnsDocumentOut, mnsDocumentOut.isZipped(),
                                             mnsDocumentOut.isCrypted());
                } finally {
                    // The attachment's data file is deleted in the finally block, whether or not
                    // reading and transforming it succeeded.
                    file.delete();
                }
                packet.addDocument(mnsDocumentOut);
            }
        }
    }

    /**
     * Создать zip пакета
     *
     * @throws Exception
     */
    protected void createZip(OutputStream os, Doc doc, MNSDocumentProperty mainDocumentProp, MNSPacketOut packet) throws Exception {
        // The sender is built from the organization id, the communication statement from settings,
        // the property's organization type and the special-operator type.
        MNSSender mnsSender =
            new MNSSender(MNSUtils.getOrgID(), ExchangeUtil.getCommunicationStatement(),
                          mainDocumentProp.getOrgType(),
                          ATTR_PROVIDER_TYPE);
        // The first destination is read with get(0), so the document must have at least one
        // destination.
        List<DocDestination> listDocDestinations =
            Session.getCoreManager().getDocDestinationManager().getDestinations(doc);

        // корреспондент - налоговый орган, кроме случая, когда не головная организация
        // отправляет документ спецоператору (SOS)
        String corSystemName = listDocDestinations.get(0).getTargetOrg().getSystemName();
        String corrType = ATTR_PROVIDER_TYPE;
        // The result is a tax authority unless this organization is not the main one and the
        // target starts with "SOS". A main organization sending to "SOS123" gets a tax authority,
        // a non-main one sending to "SOS123" gets a special operator, and a non-main one sending
        // to "7701" gets a tax authority.
        if(ExchangeUtil.isMainOrg()||(!ExchangeUtil.isMainOrg() && !corSystemName.startsWith("SOS")))
        corrType = "налоговыйОрган";
       
        MNSCorrespondent mnsCorrespondent =
            new MNSCorrespondent(corSystemName, corrType);

        packet.setSender(mnsSender);
        packet.setCorrespondent(mnsCorrespondent);
        // Closing a ZipOutputStream also closes the wrapped stream, so the caller's os is closed
        // when this method returns or fails.
        ZipOutputStream zos = new ZipOutputStream(os);
        try {
            List<IMNSDocument> documents = packet.getDocuments();
            for (IMNSDocument document : documents) {
                // Every document in an outgoing packet must be an MNSDocumentOut; any other
                // IMNSDocument causes a ClassCastException.
                MNSDocumentOut mnsDocumentOut = (MNSDocumentOut)document;
                // writeZipEntry writes nothing for null or empty content, so a document without
                // content adds no entry of its own, while its signature files are still written.
                writeZipEntry(zos, mnsDocumentOut.getFileName(), mnsDocumentOut.getContent());
                //Добавим в файл пакета файлы ЭЦП документа
                List<MNSSign> signs = mnsDocumentOut.getSigns();
                for (MNSSign mnsSign : signs) {
                    writeZipEntry(zos, mnsSign.getFileName(), mnsSign.getContent());
                }
            }
            //Дополнительные файлы пакета
            writeZipEntryOtherFiles(zos, packet);
            // The description is built only after the documents are final, because it lists each
            // document's file and signatures.
            byte[] packageContent = getPackageDescriptionContent(packet);
            writeZipEntry(zos, MNSFileFormatMain190R.DESCRIPTION_FILE_NAME, packageContent);
        } finally {
            zos.finish();
            zos.close();
        }
    }

    /**
     * Здесь добавляются кроме документов MNS другие файлы пакета, например опись свед.пос.
     */
    protected void writeZipEntryOtherFiles(ZipOutputStream zos, MNSPacketOut packet) throws Exception {

    }

    protected String getContentByMainDoc(final Doc mainDoc,
                                         MNSDocumentProperty mnsDocumentProperty) throws EMNSDocumentPropertyUnknown {
        // With no attachments at all, the property's content type is used without any further
        // check.
        if (mainDoc.getContent().getAttachList().size() == 0) {
            return mnsDocumentProperty.getContentType();
        }
        DocAttach docAttach = null;
        // Picks the first attachment that is not a "MNSNotSign" service attachment.
        for (DocAttach docAtt : mainDoc.getContent().getAttachList()) {
            if (!docAtt.getAttachType().getBaseSystemName().equals("MNSNotSign")) {
                docAttach = docAtt;
                break;
            }
        }

        // If every attachment is a service attachment, no content file exists, so the method
        // throws with the document type's system name.
        if (docAttach == null) {
            throw new EMNSDocumentPropertyUnknown(mainDoc.getType().getSystemName());
        }

        //текстовые файлы, имя которых начинается на "O", передаются как plain866
        String fileName =
        ((String)docAttach.getData().getParam(AttachParam.getParam(AttachParams.FileName))).toLowerCase();
        if (fileName.substring(0, 1).equalsIgnoreCase("O") &&
            fileName.toLowerCase().endsWith(".txt")) {
            return "plain866";
        } else {
            return mnsDocumentProperty.getContentType();
        }
    }

    protected String getContentByLinkDoc(MNSDocumentProperty mnsDocumentProperty,
                                         Doc linkDoc) throws EMNSDocumentPropertyUnknown {
        // This is a hook for subclasses; the default ignores the linked document.
        return mnsDocumentProperty.getContentType();
    }

    /**
     * Сформировать главный документ пакета
     */
    protected MNSDocumentOut getMainMNSDoc(Doc doc, MNSDocumentProperty mnsDocumentProperty) throws Exception {
        // The content type is decided before the content is transformed, and the zip and
        // encryption flags are copied from the property so the package description can report
        // them.
        MNSDocumentOut mainOutDoucument =
            new MNSDocumentOut(doc, getContentByMainDoc(doc, mnsDocumentProperty));
        mainOutDoucument.setZipped(mnsDocumentProperty.isZipped());
        mainOutDoucument.setCrypted(mnsDocumentProperty.isCrypted());
        zipAndCryptContentMNSDoc(doc, mainOutDoucument, mnsDocumentProperty.isZipped(),
                                 mnsDocumentProperty.isCrypted());
        return mainOutDoucument;
    }

    protected void zipAndCryptContentMNSDoc(Doc doc, MNSDocumentOut mnsDocumentOut, boolean zipped,
                                            boolean crypted) throws Exception {
        // Signature documents are left as they are: no zipping, no encryption, and no change to
        // their content.
        if(mnsDocumentOut.isSign())return;
        File file = mnsDocumentOut.getAttachFileName();

        // Zipping comes first. The file is wrapped in a temporary zip that holds one stored entry
        // named "file", and that temporary zip is removed when the JVM exits.
        if (zipped) {
            file = zipFile(file, "file");
            file.deleteOnExit();
        }
        // Encryption works on the possibly zipped file. The document is registered for event
        // history first (it may be null for service documents), and a non-null document is then
        // marked sealed.
        if (crypted) {
                CommonCryptoUtil.setDocForEventHistory(doc);
                mnsDocumentOut.setContent(CommonCryptoUtil.transforFileData(file));
                if (doc != null) {
                    doc.setSealed(true);
                }
        } else {
            // Without encryption, the content is the raw bytes of the file, or of the temporary
            // zip when zipped is true.
            mnsDocumentOut.setContent(FileUtil.getFileContent(file));
        }
    }

    /**
     * Сформировать полное содержимое файла пакета он же packageDescription.xml
     *
     * @param packet
     */
    protected byte[] getPackageDescriptionContent(MNSPacketOut packet) throws Exception {
        // The "00" pattern pads numbers to at least two digits: 1 becomes "01", 12 stays "12", 123
        // stays "123", and -1 becomes "-01".
        DecimalFormat df = new DecimalFormat("00");
        OpisPacket opisPacket = new OpisPacket();
        opisPacket.setFormatVersion(packet.getVersion());
        opisPacket.setExchangeType(packet.getExchangeType());
        opisPacket.setExchangeTypeID(df.format(packet.getExchangeTypeID()));

        opisPacket.setTransactionType(packet.getTransactionType());
        opisPacket.setTransactionTypeID(df.format(packet.getTransactionTypeID()));
        opisPacket.setVersionProg("Sample Post Systems");
        opisPacket.setDocumentsID(packet.getDocId());

        opisPacket.setSender(new SubjectType(packet.getSender().getSystemName() ,
                                             packet.getSender().getType()));
        String correspondent;
        // A name with the "SOS" prefix means a special operator. A main organization uses the rest
        // of the name, so "SOS123" gives "123"; any other organization uses the communication
        // statement from settings. Names without the prefix are used as they are.
        if(packet.getCorrespondent().getSystemName().startsWith("SOS")){
            //Если мы головные, тогда берем получателя из имени корреспондента без префикса SOS
            if(ExchangeUtil.isMainOrg())
            correspondent = packet.getCorrespondent().getSystemName().substring("SOS".length());
            else//иначе получатель - код из настроек связи
            correspondent = ExchangeUtil.getCommunicationStatement();
        }else
       correspondent = packet.getCorrespondent().getSystemName();
        opisPacket.setRecipient(new SubjectType(correspondent,
                                                packet.getCorrespondent().getType()));
        // Only a non-main organization adds a sender-system element, carrying its communication
        // statement and the special-operator type.
        if (!ExchangeUtil.isMainOrg()) {
            opisPacket.setSenderSystem(new SubjectType(ExchangeUtil.getCommunicationStatement(),
                                                       ATTR_PROVIDER_TYPE));
        }
        for (Object itDocument : packet.getDocuments()) {
            MNSDocumentOut document = (MNSDocumentOut)itDocument;
            // A document with neither content nor signatures is left out of the description. A
            // document that has signatures but no content stays in, with signature entries and no
            // content entry.
            if ((document.getContent() == null || document.getContent().length == 0) && (document.getSigns().size() == 0)) {
                //отбросим документы совсем без содержимого, так как такие не надо передавать в MNS
                continue;
            }
            DocumentPropertys documentProperty = new DocumentPropertys();

            documentProperty.setCrypted(document.isCrypted());
            documentProperty.setZipped(document.isZipped());
            documentProperty.setDocumentID(document.getId());
            documentProperty.setDocumentType(document.getType());
            documentProperty.setContentsType(document.getContentType());
            documentProperty.setFileNeme(document.getOriginalFileName());
            // Type ids are padded like the exchange ids; 7 becomes "07".
            documentProperty.setCodeDocument(df.format(document.getDocumentTypeID()));

            // The content reference is added only when content is non-empty, which matches
            // writeZipEntry skipping empty content. The description therefore never names an entry
            // that the zip lacks.
            if ((document.getContent() != null) && (document.getContent().length > 0)) {
                documentProperty.setContentProperty(new TagFileName(document.getFileName()));
            }
            if ((document.getSigns() != null) && !document.getSigns().isEmpty()) {
                //Есть ЭЦП к документу, тогда заполняем поле подписантов
                for (MNSSign mnsSign : document.getSigns()) {
                    // Each signature file is listed under its zip entry name with a fixed
                    // signer-role text.
                    documentProperty.addSignProperty(new SignProperty(mnsSign.getFileName(),
                                                                      "абонент"));
                }
            }
            opisPacket.addDocument(documentProperty);
        }
        //сохраняем описание пакета во временный файл, а затем читаем содержимое обратно
        File packageDescription = new File("TMP", DESCRIPTION_FILE_NAME);

        // The XML is saved in Windows-1251 and read back as raw bytes, so the zip entry keeps that
        // encoding. The temporary file is deleted even when reading fails.
        XMLPersistence.save(opisPacket, packageDescription.getAbsolutePath(), "Windows-1251");
        try {
            return FileUtil.getFileContent(packageDescription);
        } finally {
            packageDescription.delete();
        }
    }

    protected File zipFile(File file, String fileName) throws Exception {
        // The whole source file is loaded into memory. The result is a new temporary file (prefix
        // "zip", default ".tmp" suffix) with one stored entry named fileName, and the caller is
        // responsible for removing it.
        byte[] content = FileUtil.getFileContent(file);
        File zipFile = File.createTempFile("zip", null);
        FileOutputStream os = new FileOutputStream(zipFile);
        ZipOutputStream zos = new ZipOutputStream(os);
        try {
            // An empty source file produces a zip archive with no entries, because writeZipEntry
            // skips empty content.
            writeZipEntry(zos, fileName, content);
        } finally {
            zos.finish();
            zos.close();
            os.close();
        }
        return zipFile;
    }

    protected byte[] signContent(byte[] content, SignKey signKey) throws Exception {
        // The key's algorithm must be a SignAlgorithm; the cast fails for any other type.
        SignAlgorithm signAlgorithm = (SignAlgorithm)signKey.getAlgorithm();
        Signature signature;
        signature = signAlgorithm.getSignature();

        Component parent = UITools.getActiveWindow();
        // The private key is obtained through a SessionKeyManager built on a PasswordRecovery
        // whose parent is the currently active window.
        PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
        SessionKeyManager sessionKeyManager = new SessionKeyManager(passwordRecovery);
        PrivateKey privateKey = sessionKeyManager.getNotCheckedPrivateKey(signKey);
        signature.initSign(privateKey);
        // The whole array is signed in a single update call, and the raw signature bytes are
        // returned.
        signature.update(content);
        return signature.sign();
    }

    protected void writeZipEntry(ZipOutputStream zos, String fileName, byte[] content) throws IOException {
        // Null or empty content creates no entry, and callers rely on this to skip documents that
        // have no content.
        if ((content == null) || (content.length == 0)) {
            return;
        }
        ZipEntry zipEntry = new ZipEntry(fileName);
        // A STORED entry must have its CRC and size set before putNextEntry, otherwise
        // ZipOutputStream throws a ZipException. That is why both are computed from the full
        // content first.
        zipEntry.setMethod(ZipEntry.STORED);
        CRC32 crc = new CRC32();
        crc.reset();
        crc.update(content);
        zipEntry.setCrc(crc.getValue());
        zipEntry.setSize(content.length);
        try {
            zos.putNextEntry(zipEntry);
            ByteArrayInputStream is = new ByteArrayInputStream(content);
            try {
                StreamPump.pumpStreams(is, zos);
            } finally {
                is.close();
            }
        } finally {
            // closeEntry runs in finally, so a failed copy still closes the entry before the
            // caller finishes the stream.
            zos.closeEntry();
        }
    }

    /**
     * Название файла зависит от протокола передачи, независимо от того что находится внутри. Нам нужно сформировать
     * правильное имя zip файла
     *
     * @param dir -- тут уже содержится каталог, куда будет сохранен файл
     */
    @Override
    public File createFileName(File dir, Doc doc,
                               MNSDocumentProperty prop) throws Exception {
        // The name depends only on the directory and the document; prop is not used.
        return new File(dir, getUUIDFileName(dir, doc));
    }

    /**
     * Сформировать имя файла пакета
     *
     * @param doc исходящий документ тот который надо отправить
     * @return имя файла пакета
     */
    @Override
    public String getUUIDFileName(File dir, Doc doc) throws Exception {
        String delim = "_";
        // A fresh id is generated on every call, so two calls for the same document give different
        // names.
        String uuid = MNSUUIDFactory.getID();

        //FNS_отправитель_получатель_GUID_idExchangeType_idTransactionType_idDocType.zip

        String fromOrg = MNSUtils.getOrgID();
        String toOrg;
        //Имя каталога - код корреспондента; префикс SOS обозначает спецоператора.
        //Головная организация отправляет по коду из имени каталога,
        //не головная спецоператору - по коду из настроек связи

        if(ExchangeUtil.isMainOrg()){
            // For a main organization, "SOS7" becomes "7" and "7701" stays "7701". For any other
            // organization, an "SOS" directory is replaced by the communication statement, and
            // other directory names are used as they are.
            if(dir.getName().startsWith("SOS"))
            toOrg = dir.getName().substring("SOS".length());
            else
            toOrg = dir.getName();
        }
        else{
            if(dir.getName().startsWith("SOS"))
            toOrg = ExchangeUtil.getCommunicationStatement();
            else
            toOrg = dir.getName();
        }

        
        // The property may be null. The three ids then become -1, which the "00" format prints as
        // "-01".
        MNSDocumentProperty docProp = getMNSDocumentPropertyForgetUUIDFileName(doc);

        DecimalFormat df = new DecimalFormat("00");
        // For organization "A", target "7" and ids 1, 2 and 3, the result is
        // "FNS_A_7_<uuid>_01_02_03.zip".
        return "FNS_" + fromOrg + "_" + toOrg + "_" + uuid + "_" +
        //Тип документооборота
               df.format(getExchangeTypeID(docProp)) + "_" +
        //Тип информационного сообщения
               df.format(getTransactionTypeID(docProp)) + "_" +
        //Тип документа
               df.format(getDocumentTypeID(docProp)) + ".zip";
    }

    /**
     * Получить свойства документа
     */
    public MNSDocumentProperty getMNSDocumentPropertyForgetUUIDFileName(Doc doc) throws Exception {
        // If the document's content carries exchange fields, they select the property; otherwise
        // the document type's system name does. Either lookup may return null.
        MNSUtils.FieldExchange fieldExchange = MNSUtils.getFieldsForExchange(doc.getContent());
        MNSDocumentProperty prop;
        if (fieldExchange == null) {
            prop = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
        } else {
            prop = MNSDocumentProperty.getInstanceByFieldExchange(fieldExchange);
        }
        return prop;
    }


    public int getExchangeTypeID(MNSDocumentProperty docProp) throws Exception {
    // A missing property gives -1. getTransactionTypeID and getDocumentTypeID below follow the
    // same rule.
    return docProp==null?-1:docProp.getExchangeTypeID();
    }


    protected int getTransactionTypeID(MNSDocumentProperty docProp) {
        return docProp==null?-1:docProp.getTransactionTypeID();
    }


    protected int getDocumentTypeID(MNSDocumentProperty docProp) {
        return docProp==null?-1:docProp.getDocumentTypeID();
    }

    public String getDocTypeDeliveryAdvice() {
        // createAnswerDoc resolves the answer's document type from this system name; a subclass
        // can return another type.
        return "MNS_DELIVERYADVICE";
    }

    protected String getEMailFromOrg(Org org) throws Exception {
        //Для локальной организации берем адрес из почтового транспортного соединения
        if (org instanceof LocalOrg) {
            List<NetworkAccess> listNetwork =
                Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(org);
            for (NetworkAccess networkAccess : listNetwork) {
                AccessContext accessContext = networkAccess.getContext();
                if (accessContext instanceof MNSJavaMailAccessContext190R) {
                    return ((MNSJavaMailAccessContext190R)accessContext).getAddress();
                }
            }
        }
        List<NetworkAddress> networkAddr =
            Session.getCoreManager().getNetworkManager().getNetworkAddressListByOrg(org);
        if (networkAddr == null || networkAddr.size() == 0) {
            return null;
        } else {
            return networkAddr.get(0).getAddress();
        }
    }


    /**
     * Установить необходимые поля документу
     *
     * @param exchangeType
     * @param transactionType
     * @param mnsDocType
     */
    public void setFields(Doc doc, String exchangeType, String transactionType, String mnsDocType) {
        // Each value is written only if the document's model defines that field, so a model
        // without these fields accepts the call and changes nothing.
        DocFieldContent dfc = doc.getContent().getFields();
        if (dfc.have(ATTR_DOC_FIELD_EXCHANGE)) {
            dfc.getField(ATTR_DOC_FIELD_EXCHANGE).setValue(exchangeType);
        }
        if (dfc.have(ATTR_DOC_FIELD_TRANSACTION)) {
            dfc.getField(ATTR_DOC_FIELD_TRANSACTION).setValue(transactionType);
        }
        if (dfc.have(ATTR_DOC_FIELD_MNS_DOCTYPE)) {
            dfc.getField(ATTR_DOC_FIELD_MNS_DOCTYPE).setValue(mnsDocType);
        }
    }

    public String getExchangeTypeForAnswerDoc() {
        // These three values name the answer document, fill its exchange fields, and through those
        // fields select its MNSDocumentProperty in createAnswerDoc.
        return "Декларация";
    }

    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеПодтверждениеНП";
    }

    public String getMNSDocTypeForAnswerDoc() {
        return "извещениеОПолучении";
    }

    /**
     * Сформировать документ-извещение о получении пакета
     */
    @Override
    public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, final Doc doc,
                                List<Doc> jeDocuments, MNSPacketIn packet, MNSDocumentProperty prop) throws Exception {

        DocType docType =
            Session.getCoreManager().getDocTypeManager().getType(getDocTypeDeliveryAdvice());
        // The answer document is created empty from the delivery-advice type; its name, fields,
        // owner and default fill are set in the steps that follow.
        Doc answerDoc = DocumentFactory.getInstance().createDocument(docType);

        // With the defaults, the name is "Декларация->ИзвещениеПодтверждениеНП".
        answerDoc.setName(getExchangeTypeForAnswerDoc() + "->" +
                          getTransactionTypeForAnswerDoc());
        //Укажем типы документов
        setFields(answerDoc, getExchangeTypeForAnswerDoc(),
                  getTransactionTypeForAnswerDoc(),
                  getMNSDocTypeForAnswerDoc());
        // The answer is owned by the same user as the incoming document.
        CommonUtils.changeOnwerByUser(answerDoc, doc.getOwner());

        // The "New" fill group of the answer type is applied only when one is configured.
        if (FillGroupManager.getInstance().isFillGroupExist(docType, "New")) {
            FillGroup fill = FillGroupManager.getInstance().getFillGroup(docType, "New");
            fill.processDoc(answerDoc.getContent());
        }
        // Сформировать документ подтверждения <File>
        ObjectFactory obj = new ObjectFactory();
        com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.deliveryadvice.File deliveryAdvice = obj.createFile();

        // Последовательность   Файл.Документ
        deliveryAdvice.setDocument(obj.createFileDocument());
        deliveryAdvice.getDocument().setKnd("1166008");

        //<Файл.Документ.Подтв.Док.ЭлПочта>***</Файл.Документ.Подтв.Док.ЭлПочта
        deliveryAdvice.getDocument().setPodtvDoc(obj.createSvedUchObm());
        // The confirming party's e-mail address comes from the organization that owns the incoming
        // document.
        deliveryAdvice.getDocument().getPodtvDoc().setEMail(getEMailFromOrg(doc.getOrgOwned()));

        //<Файл.Документ.Подтв.Док.Организация OrgName OrgINN OrgKPP/>
        deliveryAdvice.getDocument().getPodtvDoc().setOrganization(obj.createSvedUchObmOrganization());

        deliveryAdvice.getDocument().getPodtvDoc().getOrganization().setOrgName(doc.getOrgOwned().getName());
        // INN and KPP come from the session's current organization; get(0) requires a non-empty
        // KPP list.
        deliveryAdvice.getDocument().getPodtvDoc().getOrganization().setOrgINN(MNSUtils.getInnBySystemName(Session.getSession().getCurrentOrg().
            getSystemName()));
        deliveryAdvice.getDocument().getPodtvDoc().getOrganization().setOrgKPP(MNSUtils.getKPPBySystemName(Session.getSession().getCurrentOrg().
            getSystemName()).get(0));
        deliveryAdvice.getDocument().setSvIzveshP(obj.createFileDocumentSvIzveshP());
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH.mm.ss");

        // One Date instance feeds both the date and the time, so the two fields describe the same
        // moment.
        Date currDate = new Date();
        deliveryAdvice.getDocument().getSvIzveshP().setDatePoluch(sdfDate.format(currDate));
        deliveryAdvice.getDocument().getSvIzveshP().setTimePoluch(sdfTime.format(currDate));
        String mainFileName = null;
        //<Файл.Документ.СвИзвещП.СведПолучФайл> для каждого документа пакета
        for (IMNSDocument mnsDoc : packet.getDocuments()) {

            com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.deliveryadvice.File.Document.SvIzveshP.SvedPoluchFile svedPoluchFile = obj.createFileDocumentSvIzveshPSvedPoluchFile();

            // имя поступившего файла без расширения
            svedPoluchFile.setNamePostupFile(MNSUtils.getFileNameWithoutExtention(mnsDoc.
                getOriginalFileName()));

            // Precondition: every packet document's file name must exist in the zip, because
            // ZipFile.getInputStream throws NullPointerException for a null entry.
            ZipEntry entry = zip.getEntry(mnsDoc.getFileName());
            InputStream stream = zip.getInputStream(entry);
            try {
                svedPoluchFile.getEcpPoluchFile().add(CommonUtils.encodeBase64(stream));
            } finally {
                stream.close();
            }
            // The property is matched by the packet's exchange type and the document's MNS type;
            // it may be null.
            MNSDocumentProperty docProp =
                MNSDocumentProperty.getInstanceByMNSDocType(packet.getExchangeType(), mnsDoc.getType ());

            deliveryAdvice.getDocument().getSvIzveshP().getSvedPoluchFile().add(svedPoluchFile);
            // For a query-answer transaction, the main file name is fixed on the first pass, as
            // the last attachment whose name is not the package description. For other
            // transactions, each main-file document with a usable property overwrites
            // mainFileName, so the last one in the packet wins.
            if (packet.getTransactionType().equalsIgnoreCase(QUERY_ANSWER_PROCESSING_RESULT)) {
                if (mainFileName == null) {
                    for (DocAttach da : doc.getContent().getAttachList()) {
                        if (!da.getData().getTextParam(AttachParams.FileName).
                            equalsIgnoreCase(
                                "packageDescription.xml")) {
                            mainFileName =
                                    da.getData().getTextParam(AttachParams.FileName);
                        }
                    }
                }
            } else if (docProp != null &&
                       !docProp.getJEDocType().equalsIgnoreCase("MNS_REESTR_2NDFL") &&
                       !docProp.getJEDocType().equalsIgnoreCase("MNS_TEXTENCLOSURE") &&
                       !docProp.getJEDocType().equalsIgnoreCase("MNS_MAILINGENCLOSURE")) {
                if (docProp.isMainFile()) {
                    mainFileName = getMainFileName(mnsDoc);
                }
            }
        }

        //Файл.Документ.ОтпрДок
        deliveryAdvice.getDocument().setOtprDoc(obj.createSvedUchObm());
        // The sender block's e-mail address comes from the incoming document's organization, not
        // from the owning organization.
        deliveryAdvice.getDocument().getOtprDoc().setEMail(getEMailFromOrg(doc.getOrg()));
        // A main organization uses the tax authority code from settings. Otherwise a four-digit
        // organization name such as "7701" becomes the tax authority code, and any other name,
        // such as an "SOS"-prefixed one, fills the special-operator block from the communication
        // settings.
        if(ExchangeUtil.isMainOrg()){
            deliveryAdvice.getDocument().getOtprDoc().setCodeNO(ExchangeUtil.getSystemNameNO());
        }else{
          String orgDoc = doc.getOrg().getSystemName();
          //Тут мы получаем код ИФНС или код спецоператора
          //Если в свойствах код спецоператора не установлен,
          //тогда в doc.getOrg().getSystemName() в этом месте будет
          //название организации, поэтому код налогового органа проверяется по формату
          if(orgDoc.matches("\\d{4}"))
          deliveryAdvice.getDocument().getOtprDoc().setCodeNO(orgDoc);
          //иначе отправитель - спецоператор
            else{
                deliveryAdvice.getDocument().getOtprDoc().setSpecOperator(obj.createSvedUchObmSpecOperator());
                deliveryAdvice.getDocument().getOtprDoc().getSpecOperator().setCodeSOS(ExchangeUtil.getCommunicationStatement());
                deliveryAdvice.getDocument().getOtprDoc().getSpecOperator().setNameOrg(ExchangeUtil.getCommunicationName());
            }
        }
        //<Файл.Документ.ПолучДок.ЭлПочта>
        deliveryAdvice.getDocument().setPoluchDoc(obj.createSvedUchObm());

        // The recipient block repeats the confirming party's e-mail address and reuses the same
        // Organization object, not a copy.
        deliveryAdvice.getDocument().getPoluchDoc().setEMail(deliveryAdvice.getDocument().getPodtvDoc().getEMail());
        //<Файл.Документ.ПолучДок.Организация>
        deliveryAdvice.getDocument().getPoluchDoc().setOrganization(deliveryAdvice.getDocument().
            getPodtvDoc().getOrganization());
        deliveryAdvice.setVersionFormat("5.03");
        deliveryAdvice.setVersionProg("Sample Post Systems");
        //Идентификатор файла строится по имени основного файла переданного документа или пакета
        deliveryAdvice.setIdFile(getAttachFileName(ExchangeUtil.getSystemNameNO(), mainFileName,
                                                   doc.getType().getSystemName()));

        //Нам нужны свойства документа
        MNSDocumentProperty mnsDocumentProperty =
            MNSDocumentProperty.getInstanceByFieldExchange(MNSUtils.getFieldsForExchange(answerDoc.
                                                                                         getContent()));
        if (mnsDocumentProperty == null) {
            //Это суровая ошибка сообщаем об этом пользователю
            throw new EMNSDocumentPropertyUnknown("Ошибка настройки модели! Нет необходимой записи в таблице MNSDocProperty ",
                                                  packet.getTransactionType(), answerDoc.getType().getSystemName());
        }

        // If saving fails, the temporary file is deleted and the error is rethrown. On success,
        // the attachment takes the file with setRemoveSource(true).
        File answerFile = File.createTempFile("xml", null);
        try {
            XMLPersistence.save(deliveryAdvice, answerFile.getAbsolutePath(), "Windows-1251");
        } catch (Exception e) {
            answerFile.delete();
            throw e;
        }

        DocAttach docAttach = MNSUtils.getDocAttach(mnsDocumentProperty.getAttachType(), true);
        docAttach.setDataFile(answerFile);
        docAttach.setRemoveSource(true);
        //новый идентификатор пакета для ответа
        docAttach.getData().setTextParam("PACKET_ID", MNSUUIDFactory.getID());
        MNSUtils.setMNSAttachParams(docAttach, packet, deliveryAdvice.getIdFile() + ".xml", null);
        answerDoc.getContent().getAttaches().addAttach(docAttach);

        // The createLinks hook runs first; by default it links the answer to the incoming
        // document.
        createLinks(doc, jeDocuments, answerDoc);

        //Связываем ответ с документом транзакции, имеющим наименьший DBID
        Doc superMainDoc = null;
        // Among the documents whose transaction id equals the packet id, the one with the smallest
        // DBID is linked; for DBIDs 42, 17 and 30 that is 17. If there are none, no extra link is
        // made.
        for (Doc transDoc : MNSUtils.getDocsByTransactionID(packet.getPacketID())) {
            if (superMainDoc == null || transDoc.getDBID() < superMainDoc.getDBID()) {
                superMainDoc = transDoc;
            }
        }
        if (superMainDoc != null) {
            CommonUtils.createLink(answerDoc, superMainDoc);
        }
        // The answer document is saved before its destination is set.
        DocumentFactory.getInstance().saveDocument(answerDoc);

        // The single destination is the external organization whose system name equals the
        // incoming document's organization name.
        ExternalOrg correspondent =
            Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(doc.getOrg().
                getSystemName());
        List<DocDestination> dest = new ArrayList<DocDestination > (1);
        dest.add(new DocDestination(correspondent));
        Session.getCoreManager().getDocDestinationManager().setDestinations(answerDoc,
                                                                            dest);

    }

    public String getMainFileName(IMNSDocument mnsDoc) {
        // The default main file name is the document's original file name; subclasses can override
        // this.
        return mnsDoc.getOriginalFileName();
    }

    protected String getAttachFileName(String codeNO, String mainFileName,
                                       String docType) throws SQLException {
        String attachName = "IP_";
        // A null main file name leaves just "IP_". The first two branches need a "." in the name,
        // and the last branch needs a second underscore after the first.
        if (mainFileName != null) {
            int index = mainFileName.indexOf("_");

            // Names without an underscore, and every MNS_TEXT name, keep everything up to the last
            // dot: "report.xml" gives "IP_report" and "a_b.txt" gives "IP_a_b".
            if ((index < 0) || docType.equalsIgnoreCase("MNS_TEXT")) {
                attachName += mainFileName;
                attachName = attachName.substring(0, attachName.lastIndexOf("."));
            } else if(docType.equalsIgnoreCase("MNS_MESSAGE")||docType.equalsIgnoreCase("MNS_MESSAGE501")){
            	 // Message types drop all underscores before the extension is cut off:
            	 // "NO_ABC_1.xml" gives "IP_NOABC1".
            	 attachName += mainFileName.replace("_", "");
                attachName =
                        attachName.substring(0, attachName.lastIndexOf("."));      
            } else if(docType.equalsIgnoreCase("MNS_PROTOCOL_INPUT_2NDFL")){
                attachName += this.prepareAnswerFileNameFor2NDFLProtocol(mainFileName);
            }
            else {
                // The default joins the first two underscore-separated parts without a separator:
                // "NO_NDS_7701.xml" gives "IP_NONDS".
                attachName += mainFileName.substring(0, index);

                attachName +=
                        mainFileName.substring(index +
                                               1,
                                               mainFileName.indexOf("_",
                                                                    index +
                                                                    1));
            }
        }
        return generateTheRestOfFileName(attachName,codeNO);
    }

    /**
     * Сформировать часть имени файла ответа для протокола приема 2-НДФЛ
     */
    public String prepareAnswerFileNameFor2NDFLProtocol(String mainFileName){
        String buff = mainFileName;
        // Underscores are removed before the marker position is searched, while the marker test
        // itself runs on the original name.
        buff = buff.replaceAll("_", "");
        if(mainFileName.toUpperCase().indexOf("ДОХОД") != -1){
            int lastNamePos =  buff.toUpperCase().indexOf("2НДФЛ");
            // The cut keeps everything up to and including the five-character marker;
            // "NO_NDFL2_7701_X.xml" becomes "NONDFL27701X.xml" and then "NONDFL2". A name without
            // either marker is returned whole, extension included, without underscores.
            buff = buff.substring(0, lastNamePos+5);
        }else if(mainFileName.toUpperCase().indexOf("NO_NDFL2") != -1){
            int lastNamePos =  buff.toUpperCase().indexOf("NDFL2");
            buff = buff.substring(0, lastNamePos+5);
        }
        return buff;
    }

    /**
     * Appends five underscore-led parts to the prefix: the tax authority code twice, the
     * organization's INN followed by the first KPP, the current date as yyyyMMdd, and a new unique
     * id.
     */
    public String generateTheRestOfFileName(String attachName,String codeNO) throws SQLException{
        // 1)Индекс документа				                              ID_FILE[1-6]	   1-6
        attachName += "_";
        //2)Уникальный код налоговой отправителя	                      ID_FILE[7-10]	   7-10
        attachName += codeNO;
        attachName += "_";
        //3)Код налоговой получателя                                           ID_FILE[12-15]          12-15
        attachName += codeNO;
        attachName += "_";
        //4)ИНН/КПП организации                                               ID_FILE[17-35]          17-35
        String idOrg =
        MNSUtils.getInnBySystemName(Session.getSession().getCurrentOrg().getSystemName()) +
        MNSUtils.getKPPBySystemName(Session.getSession().getCurrentOrg().getSystemName()).get(0);
        attachName += idOrg;
        attachName += "_";
        //5)Дата                                                                                 ID_FILE[37-48]	    37-44
        Date nameDate = new Date();
        // All three parts format the same Date instance, so the year, month and day come from one
        // moment.
        attachName += new SimpleDateFormat("yyyy").format(nameDate);
        attachName += new SimpleDateFormat("MM").format(nameDate);
        attachName += new SimpleDateFormat("dd").format(nameDate);
        attachName += "_";
        //6)Уникальный идентификатор файла                                     ID_FILE[50-85]     50-85
        attachName += MNSUUIDFactory.getID();
        return attachName;
    }

    /**
     * Сформировать строку в Base64 объект подписи
     */
    public String getSignContent(String fileName, ZipFile zip) throws Exception {

        // Precondition: an entry with this name exists in the zip. The whole entry is read into
        // memory, Base64-encoded, and the stream is closed in finally.
        InputStream is = zip.getInputStream(zip.getEntry(fileName));
        BASE64Encoder encoder = new BASE64Encoder();
        try {
            return encoder.encode(FileUtil.getFileContent(is));
        } finally {
            is.close();
        }

    }

    /**
     * Сформировать основной статус документа из файла
     *
     * @param doc
     * @param prop
     * @param docList
     */
    @Override
    public void setMainDocState(Doc doc, MNSDocumentProperty prop,
                                List<Doc> docList) throws Exception {
        // A missing or zero main state in the property means no state changes at all.
        if (prop.getMainDocState() == null || prop.getMainDocState().intValue() == 0) {
            //Дополнительной обработки не требуется для документов без таких настроек
            return;
        }
        LinkContent linkContent = doc.getContent().getLinks();
        // Nothing happens when the document has no links, even though the loop below walks docList
        // and not the links.
        if (linkContent.size() == 0) {
            return;
        }
        Org currentOrg = Session.getSession().getCurrentOrg();
        // меняем статус отправляемых документов текущей организации из списка
        for (Doc linkDoc : docList) {
            // The document itself, detected by an equal DBID, is skipped.
            if (isSameDocument(doc, linkDoc)) {
                // идентичные документы пропускаются
                continue;
            }
            // Only documents that can be sent and that belong to the session's current
            // organization are updated.
            if (!linkDoc.getType().canBeSended() ||
                !currentOrg.equals(linkDoc.getOrg())) {
                continue;
            }
            // Only twelve type names, split over the two conditions and compared ignoring case,
            // reach setCheckedStateForMainDoc; any other type is skipped.
            DocType linkDocType = linkDoc.getType();
            // статус меняется только у документов перечисленных типов
            if (!linkDocType.getSystemName().equalsIgnoreCase("MNS_DOV") &&
                !linkDocType.getSystemName().equalsIgnoreCase("MNS_2NDFL") &&
                !linkDocType.getSystemName().equalsIgnoreCase("MNS_DECLARATION") &&
                !linkDocType.getSystemName().equalsIgnoreCase("MNS_ZAPR") &&
                !linkDocType.getSystemName().equalsIgnoreCase("MNS_OBRNP") &&
                !linkDocType.getSystemName().equalsIgnoreCase("MNS_ENCLOSURE501"))
                {
                  if( !linkDocType.getSystemName().equalsIgnoreCase("MNS_BANK_NOTICE") &&
                          !linkDocType.getSystemName().equalsIgnoreCase("MNS_PRESENTATION") &&
                         !linkDocType.getSystemName().equalsIgnoreCase("MNS_PRESENCLOSURE")&&
                          !linkDocType.getSystemName().equalsIgnoreCase
                          ("ON_DOV")&&
                          !linkDocType.getSystemName().equalsIgnoreCase("DECLENCLOSURE")&&
                          !linkDocType.getSystemName().equalsIgnoreCase("MNS_ZVLRPOK")

                )
                continue;
            }
            // теперь меняем статус
            setCheckedStateForMainDoc(linkDoc, prop);
        }
    }

    /**
     * True - если это один и тот же документ (по DBID).
     */
    public boolean isSameDocument(Doc doc, Doc linkDoc) {
        // Compares the two getDBID values with ==; document contents are not compared.
        if (doc.getDBID() == linkDoc.getDBID()) {
            return true;
        }
        return false;
    }

    /**
     * Окончательное определение статуса документа с учётом ранее проставленного
     */
    public void setCheckedStateForMainDoc(Doc linkDoc, MNSDocumentProperty prop) throws
        SQLException {
        // MNSUtils.chooseState combines the document's current state id, the configured main
        // state, the type name and the exchange type into the new state id, which is then
        // converted through MNSDocState.fromId.
        int docStateID =
            MNSUtils.chooseState(linkDoc.getState().getDBID(),
                                 prop.getMainDocState().intValue(),
                                 linkDoc.getType().getSystemName(),
                                 prop.getExchangeType());
        linkDoc.setState(MNSDocState.fromId(docStateID));
    }

    /**
     * Связывание документов, по умолчанию ничего не делает
     */
    @Override
    public void linkDocs(Doc mainDoc, MNSDocumentProperty prop) throws Exception {
    }

    /**
     * Получить тип attach'а в зависимости от параметров сообщения/документа
     */
    @Override
    public String getAttachType(Doc doc, MNSDocumentIn mnsDocument,
                                MNSDocumentProperty prop) throws Exception {
        // The attachment type depends only on the property; doc and mnsDocument are ignored by
        // default.
        return prop.getAttachType();
    }

    /**
     * Подставить простое название файла представления типа документа, по умолчанию это аттач уведомления для локальной
     * директории
     *
     * @param doc
     */
    @Override
    public void setDefaultAttachName(Doc doc) throws Exception {
        // By default the name is "opissved.xml", from getDefaultAttachName.
        setAttachName(doc, getDefaultAttachName());
    }

    /**
     * Заменить имя первого вложения с расширением .bin на заданное
     *
     * @param doc
     */
    public void setAttachName(Doc doc, String attachName) throws Exception {
        List<DocAttach> attaches = doc.getContent().getAttachList();
        for (DocAttach attach : attaches) {
            // Only the first attachment whose FileName parameter ends with ".bin" is renamed, so
            // "abc.bin" becomes the given name. Every attachment checked before that one must have
            // a FileName parameter, or toString fails on null.
            if (attach.getData().getParam(AttachParam.getParam(AttachParams.FileName)).
                toString().
                endsWith(".bin")) {
                attach.getData().setTextParam(AttachParams.FileName, attachName);
                break;
            }
        }
    }


    protected String getDefaultAttachName() {
        return "opissved.xml";
    }

    /**
     * Зарегистрировать ошибку, возникшую при выполнении задачи
     */
    public void registerTaskError(String message, Exception ex) {
        // Only logs the error; it is not rethrown.
        Log.error(message, ex);
    }

    /**
     * Зарегистрировать ошибку, возникшую при выполнении задачи
     *
     * @param result
     */
    public void registerTaskError(DocProcessResult result) {
        // The failure cause is wrapped in a new Exception, so the logged stack trace points here
        // and not to where the failure happened.
        registerTaskError(result.getResume(), new Exception(result.getFailCause()));
    }

    /**
     * Настройка связи с ответом
     */
    public void createLinks(Doc mainDoc, List<Doc> jeDocuments,
                            Doc answerDoc) throws Exception {
        //связываем документ ответа с основным документом
        CommonUtils.createLink(answerDoc, mainDoc);
    }

}
