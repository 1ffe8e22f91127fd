/*
 * Receives zip packets of the 190r exchange format and turns them into stored documents; writing
 * is handed to a per-type format class. readDoc opens the zip, parses packageDescription.xml into
 * a PFRPacketIn, rejects repeated or badly named packets, loads every listed document and
 * signature file, decrypts and unzips contents and reads the description XML. createDocuments then
 * builds Doc objects, attaches files and signatures and chooses mainDoc, which linking, answer
 * creation and error handling all read afterwards. Failed packets are moved to ErrorPackets,
 * reported to the read handler, and in several cases answered with an ERRORDOC document addressed
 * to the sender.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.beans.editors.KeyLockEditor;
import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.ArchPeriod;
import com.priretec.courier.doc.ArchPeriodByDay;
import com.priretec.courier.doc.ArchPeriodByMonth;
import com.priretec.courier.doc.ArchPeriodByWeek;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ESaveFailure;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.PrivateKeyRecovery;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.courier.format.CryptoFormat;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentInfo;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;
import com.priretec.courier.format.legacy.xml.pfr.PFRAnswerErrorSAXDriver;
import com.priretec.courier.format.legacy.xml.pfr.PFRDescriptionReader;
import com.priretec.courier.format.legacy.xml.pfr.PFRMailDescriptionReader;
import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionReader;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.SingleDocFileFormat;
import com.priretec.crypto.jca.ext.FileCipher;
import com.priretec.crypto.jca.ext.SignatureBlock;
import com.priretec.crypto.jca.ext.SignatureBlockItem;
import com.priretec.ui.UITools;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.LittleEndian;
import com.priretec.util.Msg;
import com.priretec.util.StreamPump;
import com.priretec.util.xml.SAXTools;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ru.priretec.pens.PensUtil;

/**
 * Класс формата пакета для существующего формата обмена с ПФР.
 * 
 */
public class PFRFileFormat190R extends SingleDocFileFormat {

    /**
     * Основной документ для которого делается пакет
     */
    private Doc mainDoc;

    /**
     * Тип вложения для неподписанных вложений
     */
    private static final String ATTR_ATTACH_TYPE_PFR_NOT_SIGN = "PFRNotSign" +
        "Описание транспортного контейнера";

    /**
     * Set from the package description by getSendDate and copied by fillSendDateField into each
     * document's SendDateCorrespondent field; while it is empty no date is written.
     */
    private String sendDateCorrespondent = "";

    public static final String ATTR_TYPE_SVED = "сведения";

    /**
     * Имя поля, куда записывается дата отправки от корреспондента
     */
    private static final String SEND_DATE_FIELD = "SendDateCorrespondent";
    
    /**
     * Тип документа "Ошибка"
     */
    protected static final String ATTR_DOC_TYPE_DEFAULT = "ERRORDOC";
    
    //имя файла с ответом
    private static final String ATTR_ANSWER_FILE_NAME = "error.xml";

    //имя файла с описанием пакета
    private static final String ATTR_DESC_FILE_NAME = "packageDescription.xml";

    /**
     * Stored by read because readDoc receives only the source, yet reports failed packets through
     * badDocReaded on this handler.
     */
    private IDocReadHandler readHandler;

    //Авто проверка подписи
    private static final boolean checkSign = ConfigProp.getDefaultConfig()
            .getProperty("AutoCheckSign", false);

    //создавать ошибочный пакет или нет (в случае ошибки разбора файла описания)
    private static final boolean createErrDoc = ConfigProp.getDefaultConfig()
            .getProperty("createErrorDoc", true);

    //разбирать ошибочные документы или нет (uvedom)
    private static final boolean processErrorDoc = ConfigProp.getDefaultConfig()
            .getProperty("processErrorDoc", true);

    /**
     * The handler is stored before the superclass read runs, so that it is in place whenever
     * readDoc reports a bad packet.
     */
    public void read(DocumentSource source, IDocReadHandler readHandler)
                    throws Exception {
      this.readHandler = readHandler;
      super.read(source, readHandler);
    }

    /**
     * Returns mainDoc once the whole packet is processed; returns null for a repeated packet, for
     * an error notification skipped by configuration, or after a failure has been reported;
     * rethrows when the user cancelled or when error documents are turned off.
     */
    public Doc readDoc(DocumentSource source)
                    throws Exception {
        PFRPacketIn packet = null;

        // получаем файл из источника
        File fName = source.getFile();
        File descTmpFile = null;
        ZipEntry zipEntryPackageDescription = null;

        // This suffix marks packet-name errors; the catch block recognises them by checking that
        // the message ends with it.
        String ERROR_PACKET_NAME_SUFFIX = " не соответствует " +
            "Транспортному протоколу Распоряжения Правления ПФР № 190р от 11.10.2007 г.";
        try {
            ZipFile zip = new ZipFile(fName);
            try {
                zipEntryPackageDescription = zip.getEntry(ATTR_DESC_FILE_NAME);

                if (zipEntryPackageDescription == null)
                    throw new Exception("Принятый пакет имеет неправильный формат! Отсутствует файл " + ATTR_DESC_FILE_NAME);

                // A temporary copy of the description is kept so error documents can attach it;
                // the entry is opened a second time below for parsing.
                descTmpFile = getDescFile(zip.getInputStream(zipEntryPackageDescription));
                // The copy is attached to error documents without being removed on save, so its
                // deletion is left to JVM exit.
                descTmpFile.deleteOnExit();

                packet = readPackageDescription(zip.getInputStream(zipEntryPackageDescription));

                // A packet name already recorded in a receive batch for this sender is answered
                // with an error document and moved aside; the zip is closed first so the file is
                // not held open during the move, and closing again in finally does no harm.
                if (!isUniqueName(source.getOriginalFileName(), (ExternalOrg) source.getFileCreator())) {
                    zip.close();

                    movePacket(fName, source);
                    Msg.logMessage("Повторный пакет. Пакет с именем "
                            + source.getOriginalFileName() + " принимался ранее.");
                    createDocErrorPacket(source.getFileCreator(), source.getOriginalFileName(), descTmpFile, "Повторный пакет. Пакет с именем " +
                            source.getOriginalFileName() + " принимался ранее.", packet.getPacketID());
                    return null;
                }

                // The packet is known by its original file name from here on; names that do not
                // match the pattern are rejected with the suffix text so the catch block treats
                // them as name errors.
                packet.setPacketFileName(source.getOriginalFileName());
                if (!source.getOriginalFileName().matches(PensUtil.ATTR_PATTERN_PACKET_FILE_NAME)) {
                    throw new Exception("Имя пакета " + source.getOriginalFileName() + ERROR_PACKET_NAME_SUFFIX);
                }

                //Проходимся по всему пакету и читаем все файлы указанные в нем
                readPacketFiles(zip, packet);

                //если разбираем ошибки и сообщения об ошибке, то прерываем чтение пакета
                if (!processErrorDoc && packet.getTransactionType().equalsIgnoreCase(
                        "уведомлениеОбОшибке"))
                    throw new Exception();

                //расшифровка пакета
                decryptPacket(packet, (ExternalOrg) source.getFileCreator());

                //распаковка пакета
                unZipPacket(packet);

                //читаем описание сведений и структуру сведений
                readDescription(packet.getDocuments());
                // For a протокол packet the same description reader is run over the протокол
                // document, filling document details from it.
                if ("протокол".equalsIgnoreCase(packet.getTransactionType())) {
                    PFRDescriptionReader saxEventHandler = new PFRDescriptionReader(packet.getDocuments());
                    readAttachNames(packet.getDocuments(), "протокол", saxEventHandler);
                }

                //читаем описание письма в случае транспортной операции (письма)
                if ("письмо".equalsIgnoreCase(packet.getTransactionType())) {
                    PFRMailDescriptionReader saxEventHandler = new PFRMailDescriptionReader();
                    readAttachNames(packet.getDocuments(), "описаниеПисьма", saxEventHandler);

                    Iterator itDocPacket = packet.getDocuments().iterator();
                    while (itDocPacket.hasNext()) {
                        PFRDocumentIn pfrDocument = (PFRDocumentIn) itDocPacket.next();
                        Iterator itFileInfoList = saxEventHandler.getFileInfoList().iterator();
                        while (itFileInfoList.hasNext()) {
                            PFRDocumentInfo pfrDocumentInfo = (PFRDocumentInfo) itFileInfoList.next();
                            if (!pfrDocument.getId().equalsIgnoreCase(pfrDocumentInfo.getPfrId())) {
                                continue;
                            }
                            pfrDocument.setOriginalFileName(pfrDocumentInfo.getFileName());
                        }

                        if (pfrDocument.getType().equalsIgnoreCase("письмо")) {
                            pfrDocument.setOriginalFileName(PFRFileFormatMail190R.DEFAULT_ATTACH_NAME);
                        }
                    }
                }
                // createDocuments sets mainDoc as a side effect, so it must run before linkDocs
                // and before the property lookup that reads mainDoc's type.
                List jeDocuments = createDocuments(source.getFileCreator(), descTmpFile, packet);
                linkDocs(mainDoc, jeDocuments, source.getFileCreator(), packet.getPacketFileName());

                // The handler for the answer is chosen by mainDoc's document type; an unknown type
                // ends processing through the catch block.
                PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(mainDoc.getType().getSystemName());
                if (prop == null) {
                    throw new EPFRDocumentPropertyUnknown(mainDoc.getType().getName());
                }
                // The class named in the property is created by reflection with its no-argument
                // constructor and then builds the answer document, sets mainDoc's state, links
                // documents and sets the default attachment name, in that order.
                IPFRFileFormat190R format = (IPFRFileFormat190R) Class.forName(prop.getClassName()).newInstance();
                format.createAnswerDoc(mainDoc, jeDocuments, packet, prop);
                format.setMainDocState(mainDoc, prop);
                format.linkDocs(mainDoc, prop);
                format.setDefaultAttachName(mainDoc);
            } finally {
                zip.close();
            }
        }
        catch (Exception ex) {
            Msg.logStackTrace(ex);
            // When createErrorDoc is off, any failure other than a packet-name error is rethrown
            // as a generic decryption error and no error document is made; String.valueOf turns a
            // null message into text so the check does not fail.
            if (!createErrDoc && !String.valueOf(ex.getMessage()).endsWith(" не соответствует " +
                "Транспортному протоколу Распоряжения Правления ПФР № 190р от 11.10.2007 г."))
                throw new Exception("При приеме документов возникла ошибка расшифрования пакета");

            // An error notification skipped by configuration is only moved aside, without a
            // report.
            if (packet != null && packet.getTransactionType() != null &&
                !processErrorDoc && packet.getTransactionType().equalsIgnoreCase(
                    "уведомлениеОбОшибке")) {
                movePacket(fName, source);
                return null;
            }

            // A packet whose original name parses with Integer.decode, such as 123 or 0x1F, is
            // treated as the old format.
            boolean isOldPacket = true;
            try {
                Integer.decode(source.getOriginalFileName());
            } catch (Exception ignored) {
                isOldPacket = false;
            }

            StringBuffer msg = new StringBuffer("\nПоступил ошибочный пакет от корреспондента: "
                    + source.getFileCreator().getSystemName());
            // A throwaway document of type TMP, read-only, carries the error report to the
            // handler.
            DocType type = new DocType();
            type.setSystemName("TMP");
            type.setName("Ошибка выполнения операции");

            Doc doc = new Doc(type);
            doc.setReadOnly(true);
            // If the default folder cannot be read, the report document simply has no folder and
            // handling continues.
            try {
                doc.setFolder(Session.getDefaultFolder());
            } catch (SQLException e) {
            }

            List error = new ArrayList();
            // Old-format packets are moved and reported, but no error document is sent back.
            if (isOldPacket) {
                msg.append(" в старом формате.");
                msg.append("\nИмя пакета: " + source.getOriginalFileName());
                msg.append("\nПакет перенесен в каталог ошибочных пакетов: "
                        + "ErrorPackets");
                msg.append("\n----------------------------------------------");

                movePacket(fName, source);

                error.add(new Exception(msg.toString()));
                readHandler.badDocReaded(doc, error);
            } else {
                // Without a description entry there is no description copy to attach, so the
                // packet is only moved and reported.
                if (zipEntryPackageDescription == null) {
                    msg = new StringBuffer("\nПоступил ошибочный пакет от корреспондента: "
                            + source.getFileCreator().getSystemName());
                    msg.append("\nИмя пакета: " + source.getOriginalFileName());
                    msg.append("\nПакет имеет неправильный формат!");
                    msg.append("\nПакет перенесен в каталог ошибочных пакетов: "
                            + "ErrorPackets");
                    msg.append("\n----------------------------------------------");

                    movePacket(fName, source);

                    error.add(new Exception(msg.toString()));
                    readHandler.badDocReaded(doc, error);
                } else {
                    //если пакет был отменен пользователем
                    if (ex.getMessage() != null && ex.getMessage().toLowerCase().
                        indexOf("действие было отменено пользователем") != -1) {
                      msg = new StringBuffer("\nДействие было отменено пользователем");
                      msg.append("\n----------------------------------------------");
                      throw new Exception(msg.toString());
                    } else if (ex.getMessage() != null && ex.getMessage().endsWith(
                        ERROR_PACKET_NAME_SUFFIX)) {
                        msg = new StringBuffer("\nПоступил ошибочный пакет от корреспондента: "
                                + source.getFileCreator().getSystemName());
                        msg.append("\n" + ex.getMessage());

                        // The configuration is read again here, so this branch follows the current
                        // createErrorDoc value rather than the one read once at class load.
                        if (ConfigProp.getDefaultConfig().getProperty("createErrorDoc", true)) {
                            msg.append("\nСформирован документ \"описаниеОшибки\"!");
                            createDocErrorPacket(source.getFileCreator(), source.getOriginalFileName(), descTmpFile, ex.getMessage(), packet.getPacketID());
                        }

                        movePacket(fName, source);
                        msg.append("\nПакет перенесен в каталог ошибочных пакетов: "
                                + "ErrorPackets");
                        msg.append("\n----------------------------------------------");

                        error.add(new Exception(msg.toString()));
                        readHandler.badDocReaded(doc, error);
                    } else {
                        //получить текст ошибки
                        createDocErrorPacket(source.getFileCreator(), source.getOriginalFileName(), descTmpFile,
                                getException(ex), packet != null ? packet.getPacketID() : null);
                        movePacket(fName, source);

                        msg = new StringBuffer("\nПоступил ошибочный пакет от корреспондента: "
                                + source.getFileCreator().getSystemName());
                        msg.append("\nИмя пакета: " + source.getOriginalFileName());
                        msg.append("\nСформирован документ \"описаниеОшибки\"!");
                        msg.append("\nПакет перенесен в каталог ошибочных пакетов: "
                            + "ErrorPackets");
                        msg.append("\n----------------------------------------------");

                        error.add(new Exception(msg.toString()));
                        readHandler.badDocReaded(doc, error);
                    }
                }
            }
            Msg.logMessage(msg.toString());
            Msg.logStackTrace(ex);
            // mainDoc is cleared so the method returns null after a handled failure.
            mainDoc = null;
        }
        return mainDoc;
    }

    /**
     * Copies the stream into a temporary file whose name starts with packageDescription.xml and
     * ends with .tmp; both streams are closed even when copying fails.
     */
    private File getDescFile(InputStream inputStream)
                    throws IOException {
        File descFile = File.createTempFile(ATTR_DESC_FILE_NAME, null);
        FileOutputStream fos = new FileOutputStream(descFile);
        try {
            StreamPump.pumpStreams(inputStream, fos);
        } finally {
            inputStream.close();
            fos.close();
        }
        return descFile;
    }

    /**
     * Перемещает файл в каталог ошибочных пакетов
     * @param fName File - файл пакета
     * @param source DocumentSource
     */
    private void movePacket(File fName, DocumentSource source)
            throws Exception {
        // The packet goes to ErrorPackets/sender/receiver/original name, for example
        // ErrorPackets/A/B/p.zip for sender A and own organisation B.
        String sysNameFrom = source.getFileCreator().getSystemName();
        String sysNameTo = LocalOrg.getCurrentOrg().getSystemName();
        File patternDir = new File(sysNameFrom, sysNameTo);

        File toDir = new File("ErrorPackets", patternDir.getPath());

        // Missing parent directories are created before the move.
        if (!toDir.exists()) {
            toDir.mkdirs();
        }

        File toFile = new File(toDir, source.getOriginalFileName());

        CFile.moveFile(fName, toFile);

        // The same relative path under RouteDir, Route by default, is deleted too; the result of
        // delete is not checked, so a missing file there is not an error.
        File deleteFile = new File(ConfigProp.getDefaultConfig().
            getProperty("RouteDir", "Route"),
            patternDir.getPath() + "/" + source.getOriginalFileName());
        deleteFile.delete();
    }

    /**
     * Parses the first document whose type equals the given type, ignoring case, with the caller's
     * handler; when there is no such document or it has no content, nothing is parsed. XML syntax
     * errors are rethrown with line and URI, other exceptions pass through unchanged.
     */
    protected void readAttachNames(List documents, String type, ContentHandler saxEventHandler)
                    throws Exception {

        //если файл описания сведений с именами вложений не найден, то выходим
        PFRDocumentIn inDoc = null;
        Iterator it = documents.iterator();
        while (it.hasNext()) {
            PFRDocumentIn pfrDocument = (PFRDocumentIn) it.next();
            if (pfrDocument.getType().equalsIgnoreCase(type)) {
                inDoc = pfrDocument;
                break;
            }
        }
        if (inDoc == null)
            return;

        if (inDoc.getContent() == null)
            return;

        InputStream inputStream = new ByteArrayInputStream(inDoc.getContent());
        try
        {
            XMLReader xmlReader = SAXTools.createReader(false, "");
            xmlReader.setContentHandler(saxEventHandler);
            try
            {
                SAXTools.parse(xmlReader, inputStream);
            }finally
            {
                inputStream.close();
            }
        }
        catch (SAXParseException ex)
        {
            throw new Exception("** Parsing error" + ", line " + ex.getLineNumber() + ", uri " + ex.getSystemId()
                    + "   " + ex.getMessage(), ex);
        }
    }

    protected void setDocType(Doc doc, String docType) {
      // A null type leaves the DocPackage field as it is.
      if (docType != null) {
        doc.getContent().getField("DocPackage").setValue(docType);
      }
    }

    protected void fillSendDateField(Doc doc) {
        // Only documents that have the field are filled; a string such as 2005-05-13T13:16:26
        // becomes 13.05.2005 13:16:26, while an empty or malformed string is logged and the field
        // is left unfilled.
        if (doc.getContent().getField(SEND_DATE_FIELD) != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date;
            try {
                //Преобразуемую строку приводим к следующему виду:
                //2005-05-13T13:16:26
                date = sdf.parse(sendDateCorrespondent.replace('T', ' '));
            }
            catch (ParseException e) {
                Msg.logMessage("\nНе удалось получить дату из строки " +
                               sendDateCorrespondent +
                               ". " + "Поле дата отправки от корреспондента " +
                               "не будет заполнена.");
                return;
            }

            // The same formatter is reused for output by switching its pattern after parsing.
            sdf.applyPattern("dd.MM.yyyy HH:mm:ss");
            doc.getContent().getField(SEND_DATE_FIELD).
                setValue(sdf.format(date));
        }
    }

    protected void unZipPacket(PFRPacketIn packet)
                    throws IOException {
        List documents = packet.getDocuments();
        Iterator it = documents.iterator();
        while (it.hasNext()) {
            PFRDocumentIn doc = (PFRDocumentIn) it.next();
            // Only documents flagged as zipped and carrying content are unpacked.
            if (!doc.isZipped() || doc.getContent() == null)
                continue;

            unZipContent(doc);
        }
    }

    /**
     * Replaces the content with the first zip entry only and clears the zipped flag; when the
     * archive has no entry, content and flag stay as they were.
     */
    protected void unZipContent(PFRDocumentIn pfrDocument)
           throws IOException {
        ByteArrayInputStream is = new ByteArrayInputStream(pfrDocument.getContent());
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ZipInputStream zis = new ZipInputStream(is);
        try {
            if (zis.getNextEntry() != null) {
                StreamPump.pumpStreams(zis, os);
                zis.closeEntry();
                pfrDocument.setContent(os.toByteArray());
                pfrDocument.setZipped(false);
            }
        } finally {
            is.close();
            zis.close();
            os.close();
        }
    }

    protected void decryptPacket(PFRPacketIn packet, ExternalOrg from)
            throws Exception {
        // The key lookup here uses the own organisation's exchange agreement for the algorithm,
        // and the cipher comes from PFRCryptoFormat.
        LocalOrg to = LocalOrg.getCurrentOrg();
        Component parent = UITools.getActiveWindow();

        // The active window is the parent for any password prompt needed to recover the private
        // key.
        PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
        PrivateKeyRecovery keyRecovery = new PrivateKeyRecovery(
                passwordRecovery);

        CryptoFormat cryptoFormat = PFRCryptoFormat.getCryptoFormat();
        CryptoAlgorithm alg = to.getExchangeAgreement().getCryptoAlgorithm();

        FileCipher fc = cryptoFormat.getFileCipher();
        try {

            fc.setCipherAlgorithm(alg.getAlgName());

            List theirKeys = from.getCryptoKeyList(alg);

            // Мы хотим получить код нашего текущего ключа, который
            // собирается корреспондент.
            // Фильтр не подходит, поскольку коды наших ключей могут не совпадать
            // с кодами
            // ключей, на которые мы получили файл от корреспондента
            // (наши ключи могли меняться).
            // Фильтр мы используем для ключей корреспондента,
            // а для получения кода нашего ключа будем использовать
            // настройку пользователя (или ключ по умолчанию).
            CryptoKey ourkey = User.getCurrentUser().getPreferredCryptoKey();
            if (ourkey == null)
                ourkey = to.getCryptoKey(alg);

            // The private key is recovered once and used for every encrypted document of the
            // packet.
            PrivateKey privateKey = keyRecovery.getPrivateCryptoKey(ourkey);

            fc.init(javax.crypto.Cipher.DECRYPT_MODE, privateKey);
            // The sender's public keys for the same algorithm are passed to every transform.
            PublicKey[] publicKeys = keyRecovery.getPublicCryptoKeys(theirKeys);

            List documents = packet.getDocuments();
            Iterator it = documents.iterator();
            while (it.hasNext()) {
                PFRDocumentIn pfrDocument = (PFRDocumentIn) it.next();
                // Documents that are not encrypted or have no content keep their bytes as they
                // are.
                if (!pfrDocument.isCrypted() || pfrDocument.getContent() == null)
                    continue;

                File file = descryptFileByContent(fc, publicKeys, pfrDocument);

                pfrDocument.setContent(PensUtil.getFileContent(file));
                pfrDocument.setCrypted(false);
                // With Debug.SaveDecryptFile on, a copy of each decrypted file is kept under
                // INPackets\DecryptFiles\ plus the packet file name before the temporary file is
                // deleted.
                if (ConfigProp.getDefaultConfig().getProperty("Debug.SaveDecryptFile", false)) {
                    copyFile(file, pfrDocument.getOriginalFileName(), "INPackets\\DecryptFiles\\" + packet.getPacketFileName());
                }

                file.delete();
            }
        } finally {
            // The cipher is disposed even when a document fails, which leaves that failure to
            // propagate to readDoc.
            fc.dispose();
        }
    }

    private void copyFile(File file, String fileName, String copyPath) {
        // Creates the target directory when missing and exports under the base file name; an
        // IOException is only logged, so debugging copies never stop processing.
        File copyPatch = new File(copyPath);
        if (!copyPatch.exists())
            copyPatch.mkdirs();

        try {
            PensUtil.exportFile(file, copyPatch, baseFileName(fileName));
        } catch (IOException e) {
            Msg.logStackTrace(e);
        }
    }

    private static String baseFileName(String fileName) {
        if (fileName == null)
            return null;
        // Cuts after the last / or \, so a/b\c.xml gives c.xml; with no separator the position is
        // -1 and the whole name is kept.
        int pos = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return fileName.substring(pos + 1);
    }

    protected File descryptFileByContent(FileCipher fc, PublicKey[] publicKeys, PFRDocumentIn doc)
            throws Exception {
        // Content is written to a cryp temporary file and decrypted into a dec file; on failure
        // both are removed and the error is rethrown with the source file name, otherwise the
        // caller owns and deletes the returned file.
        File from = File.createTempFile("cryp", null); //NOI18N
        File to = File.createTempFile("dec", null); //NOI18N

        FileOutputStream os = new FileOutputStream(from);
        try {
            os.write(doc.getContent());
        }
        finally {
            os.close();
        }
        try {
            fc.transform(from, to, publicKeys);
        }
        catch (Exception ex) {
            from.delete();
            to.delete();
            throw new Exception("Ошибка расшифровки файла " + from + ": " + ex, ex);
        }

        from.delete();

        return to;
    }

    /**
     * Finds the first описаниеСведений document, ignoring case, and parses it with a
     * PFRDescriptionReader built over the whole document list; a missing document or missing
     * content leaves the list as it is.
     */
    protected void readDescription(List documents)
                    throws Exception {

        //если файл описания сведений не найден, то выходим
        PFRDocumentIn inDoc = null;
        Iterator it = documents.iterator();
        while (it.hasNext()) {
            PFRDocumentIn pfrDocument = (PFRDocumentIn) it.next();
            if (pfrDocument.getType().equalsIgnoreCase("описаниеСведений")) {
                inDoc = pfrDocument;
                break;
            }
        }
        if (inDoc == null)
            return;

        if (inDoc.getContent() == null)
            return;

        InputStream inputStream = new ByteArrayInputStream(inDoc.getContent());

        PFRDescriptionReader saxEventHandler = new PFRDescriptionReader(documents);
        try
        {
            XMLReader xmlReader = SAXTools.createReader(false, "");
            xmlReader.setContentHandler(saxEventHandler);
            try
            {
                SAXTools.parse(xmlReader, inputStream);
            }finally
            {
                inputStream.close();
            }
        }
        catch (SAXParseException ex)
        {
            throw new Exception("** Parsing error" + ", line " + ex.getLineNumber() + ", uri " + ex.getSystemId()
                    + "   " + ex.getMessage(), ex);
        }
    }

    private void getSendDate(PFRPackageDescriptionReader saxEventHandler) {
        // A null handler leaves the previous send date in place.
        if (saxEventHandler == null)
            return;

        sendDateCorrespondent = saxEventHandler.getDateTime();
    }

    /**
     * Builds one Doc per packet document, except service descriptions and signature entries;
     * attaches contents and signatures, picks mainDoc, saves the other documents, starts the
     * signature check task and, with AutoCheckSign on, verifies signatures. Returns the non-main
     * documents in packet order.
     */
    protected List createDocuments(Org fileCreator, File descTmpFile, PFRPacketIn packet)
                    throws Exception {
        ExchangeAgreement agreement = fileCreator.getExchangeAgreement();
        List documents = packet.getDocuments();

        List jeDocuments = new ArrayList();
        Iterator it = documents.iterator();
        while (it.hasNext()) {
            PFRDocumentIn pfrDocument = (PFRDocumentIn) it.next();
            String type = pfrDocument.getType();
            String transactionType = packet.getTransactionType();

            // Evaluates as (A and B) or (C and D): описаниеСведений is skipped unless the packet
            // is сведения or протокол, and описаниеПисьма or транспортнаяИнформация is skipped
            // unless the packet is письмо.
            if (type.equalsIgnoreCase("описаниеСведений") &&
                    (!"сведения".equalsIgnoreCase(transactionType) &&
                    !"протокол".equalsIgnoreCase(transactionType)) ||
                    (!"письмо".equalsIgnoreCase(transactionType) &&
                    (type.equalsIgnoreCase("описаниеПисьма") ||
                    type.equalsIgnoreCase("транспортнаяИнформация")))) {
                //для служебных описаний отдельный документ не создаем
                continue;
            }

            // The property is looked up by the packet's exchange type together with the document's
            // type.
            PFRDocumentProperty pfrDocumentProperty = PFRDocumentProperty.getInstanceByPfrDocType(packet.getTypeExchange(),
                    pfrDocument.getType());

            if (pfrDocumentProperty == null) {
                // An unknown type is accepted only for описаниеОшибочногоПакета while mainDoc is
                // already an ERRORDOC document; that content is copied to a file and attached to
                // mainDoc, and any other unknown type aborts the packet.
                if (mainDoc != null && mainDoc.getType().getSystemName().equalsIgnoreCase(ATTR_DOC_TYPE_DEFAULT) &&
                    pfrDocument.getType().equalsIgnoreCase("описаниеОшибочногоПакета")) {
                    File attachFile = CFile.createTempFileName("pfr_", ATTR_DESC_FILE_NAME);
                    FileOutputStream fos = new FileOutputStream(attachFile);
                    ByteArrayInputStream is = new ByteArrayInputStream(pfrDocument.getContent());
                    try {
                      StreamPump.pumpStreams(is, fos);
                    } finally {
                      fos.close();
                    }
                    DocAttach docAttach = createDocAttach(attachFile, String.valueOf("packageErrorDescription.xml"),
                            "PFRNotSignописаниеОшибочногоПакета", pfrDocument.getId(),
                            packet.getPacketID());
                    DocAttachContent attaches = mainDoc.getContent().getAttaches();
                    attaches.addAttach(docAttach);
                    continue;
                } else {
                    throw new Exception("Принят документ неизвестного типа!!! <" + pfrDocument.getType() + ">");
                }
            }

            //Если подпись, то добавляем подпись в блок подписи
            if (pfrDocument.isSign()) {
                List listIdDoc = PensUtil.getDocIdByPFRId(pfrDocument.getId());
                Iterator itIdList = listIdDoc.iterator();
                while (itIdList.hasNext()) {
                    Integer id = (Integer) itIdList.next();
                    Doc signedDoc = PensUtil.getDoc(id);

                    SignBlock signBlock = SignBlock.getSignBlock(signedDoc);

                    if (signedDoc.getType().getSystemName().equalsIgnoreCase("PROTOCOL")) {
                        mainDoc = getNewDoc("PROTOCOLANSWER", fileCreator);
                    }

                    //если блока подписи не существует, то формируем новый по алгоритму подписи организации
                    if (signBlock == null) {
                        setSigns2Doc(agreement, pfrDocument.getSigns(), signedDoc, true);
                    } else {
                        createSignBlockData(signBlock, pfrDocument.getSigns());
                        signBlock.save(signedDoc);
                        signBlock.checkSign(signedDoc);
                    }
                }
            } else {
                Doc doc = getNewDoc(pfrDocumentProperty.getJEDocType(), fileCreator);

                // Documents that are not the main file are placed in the Income subfolder of the
                // own organisation's root folder.
                if (!pfrDocumentProperty.isMainFile())
                    doc.setFolder(LocalOrg.getCurrentOrg().getRootFolder().
                            getSubFolder(FolderType.getFolderTypeBySystemName("Income")));

                // A PROTOCOLANSWER document gets no attachment from the packet.
                if (!doc.getType().getSystemName().equalsIgnoreCase("PROTOCOLANSWER"))
                    addDocAttach(doc, pfrDocument, pfrDocumentProperty, packet.getPacketID());

                // Записываем подпись корреспондента в документ
                List signsList = pfrDocument.getSigns();
                // Signatures are only set on the document here, not saved, because the document
                // itself is saved later.
                if (!signsList.isEmpty())
                    setSigns2Doc(agreement, signsList, doc);
                // Main-file documents and PROTOCOLANSWER documents become mainDoc, so the last of
                // them in packet order wins; all others are collected for the result.
                if (!pfrDocumentProperty.isMainFile() && !doc.getType().getSystemName().equalsIgnoreCase("PROTOCOLANSWER"))
                    jeDocuments.add(doc);
                else
                    mainDoc = doc;
            }
        }

        // The raw package description is attached to mainDoc unless mainDoc is an ERRORDOC
        // document.
        if (!mainDoc.getType().getSystemName().equalsIgnoreCase(ATTR_DOC_TYPE_DEFAULT))
            addPacketDescriptionToMainDoc(packet);
        saveDocs(jeDocuments);

        PensUtil.executeDocSignCheckTask(jeDocuments);

        // mainDoc gets state 12 and the Income folder only after the other documents have been
        // saved.
        mainDoc.setState(DocState.getDocStateByID(12));
        PensUtil.move2Folder(mainDoc, "Income");

        // With AutoCheckSign on, every packet document is checked first, and then one error
        // document is built if any check failed.
        if (checkSign) {
            Iterator itPacketDoc = packet.getDocuments().iterator();
            while (itPacketDoc.hasNext()) {
                PFRDocumentIn pfrDocumentIn = (PFRDocumentIn) itPacketDoc.next();
                checkSignsPFRDoc(packet.getTypeExchange(), pfrDocumentIn, fileCreator);
            }

            createErrorDocBySignAndMove2Arhive(fileCreator, descTmpFile, packet, jeDocuments);
        }
        return jeDocuments;
    }

    /**
     * Saves in list order; the first failing save stops the loop and propagates ESaveFailure.
     */
    protected void saveDocs(List jeDocuments) throws ESaveFailure {
        Iterator it = jeDocuments.iterator();
        while (it.hasNext()) {
            Doc doc = (Doc) it.next();

            doc.save();
        }
    }

    protected void createErrorDocBySignAndMove2Arhive(Org fileCreator, File descTmpFile, PFRPacketIn packet,
                                                             List jeDocuments) throws Exception {
        // Collects type, file names and error text of every document flagged by checkSignsPFRDoc;
        // if none is flagged, nothing changes.
        StringBuffer sbError = new StringBuffer();
        Iterator it = packet.getDocuments().iterator();
        while (it.hasNext()) {
            PFRDocumentIn pfrDocument = (PFRDocumentIn) it.next();
            if (pfrDocument.isErrorDoc()) {
                sbError.append("\nДокумент: ").append(pfrDocument.getType()).
                    append("\nимя файла в пакете: ").append(pfrDocument.getFileName()).
                    append("\nисходное имя файл: ").append(pfrDocument.getOriginalFileName()).
                    append("\nОшибка:").append(pfrDocument.getError()).
                    append("\n");
            }
        }
        if (sbError.length() <= 0)
            return;

        // The error document is linked to the packet's documents and to mainDoc, then all of them
        // get state 4 with the same reason and the documents go to the archive.
        Doc errorDoc = createDocErrorPFRDoc(fileCreator, packet.getPacketFileName(), descTmpFile, sbError.toString(), packet.getDocId());
        linkDocs(errorDoc, jeDocuments, fileCreator, packet.getPacketFileName());
        errorDoc.save();
        PensUtil.createLink(mainDoc, errorDoc);

        DocState docState = DocState.getDocStateByID(4);
        String docStateReason  = "Ошибка при проверке подписей! Смотрите документ ОписаниеОшибки";
        mainDoc.setState(docState, docStateReason);
        it = jeDocuments.iterator();

        while (it.hasNext()) {
            Doc doc = (Doc) it.next();
            doc.setState(docState, docStateReason);

            PensUtil.move2Archive(doc, LocalOrg.getCurrentOrg());
        }

        FolderType archiveFolderType = FolderType.
                getFolderTypeBySystemName("Archive");
        Folder folder = LocalOrg.getCurrentOrg().getRootFolder().getSubFolder(archiveFolderType);
        // mainDoc is moved to the Archive folder with the current time as its archive date, and
        // archive periods for that date are created where missing.
        mainDoc.setFolder(folder);

        java.util.Date archDate = new java.util.Date();
        mainDoc.setArchDate(archDate);

        updateArchPeriod(archDate);

        PensUtil.linkDocs(mainDoc, errorDoc, false);

        // The error document is queued in ToSend and registered in the document cache.
        PensUtil.move2Folder(errorDoc, "ToSend");

        DocumentFactory.getInstance().registerDocumentInCache(errorDoc);
    }

    /**
     * For each of four period kinds, general, month, week and day, a lookup that throws
     * EDBException is taken as the period not existing yet, and that period is added.
     */
    protected void updateArchPeriod(java.util.Date date) throws Exception {
        try {
            ArchPeriod.getArchPeriodByDate(date);
        } catch (EDBException ignore) {
            ArchPeriod period = new ArchPeriod(date);
            period.add();
        }

        try {
            ArchPeriodByMonth.getArchPeriodByMonth(date);
        } catch (EDBException ignore) {
            ArchPeriod period = new ArchPeriodByMonth(date);
            period.add();
        }

        try {
            ArchPeriodByWeek.getArchPeriodByWeek(date);
        } catch (EDBException ignore) {
            ArchPeriod period = new ArchPeriodByWeek(date);
            period.add();
        }

        try {
            ArchPeriodByDay.getArchPeriodByDay(date);
        } catch (EDBException ignore) {
            ArchPeriod period = new ArchPeriodByDay(date);
            period.add();
        }
    }

    protected void checkSignsPFRDoc(String typeExchange, PFRDocumentIn pfrDoc, Org fileCreator) throws KeyException, NoSuchProviderException, NoSuchAlgorithmException, SQLException, IOException {
        // Documents without content or with a type unknown to the exchange are skipped.
        if (pfrDoc == null)
            return;

        if (pfrDoc.getContent() == null)
            return;

        PFRDocumentProperty pfrDocumentProperty = PFRDocumentProperty.
                getInstanceByPfrDocType(typeExchange, pfrDoc.getType());

        if (pfrDocumentProperty == null)
            return;

        DocType docType = DocType.getDocTypeBySystemName(pfrDocumentProperty.getJEDocType());
        List docTypeSignVariant =  docType.getSignVariants();

        // Each signature is verified separately; failures flag the document and append their text
        // to any earlier error, and the collected text is logged even when the check passes.
        Iterator it = pfrDoc.getSigns().iterator();
        while (it.hasNext()) {
            PFRSign pfrSign = (PFRSign) it.next();
            byte[] signContent = pfrSign.getContent();
            StringBuffer sbError = new StringBuffer();
            if (!checkSignContent(docTypeSignVariant, fileCreator, pfrDoc.getContent(), signContent, sbError)) {
                pfrDoc.setErrorDoc(true);

                if (pfrDoc.getError() != null) {
                    pfrDoc.setError(pfrDoc.getError() + sbError.toString());
                } else {
                    pfrDoc.setError(sbError.toString());
                }
            }
            Msg.logMessage("\n" + sbError.toString());
        }

        // A document with no signatures fails when its type requires signatures, but an existing
        // error text is kept in place of the shortage message.
        if (pfrDoc.getSigns().size() == 0 && docTypeSignVariant.size() > 0) {
            pfrDoc.setErrorDoc(true);
            pfrDoc.setError(pfrDoc.getError() != null ? pfrDoc.getError() : "\nНедостаточно подписей под документом!");
        }
    }

    /**
     *
     * @param docTypeSignVariant List
     * @param fileCreator Org
     * @param content byte[]
     * @param signContent byte[]
     * @param sbError StringBuffer
     * @return boolean
     * @throws SQLException
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     * @throws KeyException
     */
    protected boolean checkSignContent(List docTypeSignVariant, Org fileCreator, byte[] content, byte[] signContent, StringBuffer sbError) throws SQLException, NoSuchProviderException, NoSuchAlgorithmException, KeyException, IOException {
        // Проверка подписей
        boolean retValue = true;

        // Verifies content against one signature wrapped into the legacy layout, reports each
        // signature item's validity, certificate lookup, key validation and dates into sbError,
        // then checks that the signing keys' levels fit one of the type's sign variants. Returns
        // false on any problem.
        try {
          SignAlgorithm signAlgorithm = fileCreator.getExchangeAgreement().getSignAlgorithm();
          List signKeyLevelList = fileCreator.getSignKeyLevelList();

          SignatureBlock engine = signAlgorithm.getSignatureBlock();
          engine.initVerify();
          engine.update(content);

          byte buf[] = getLegacySignContent(signContent);

          // One item is returned per signature found in the block.
          SignatureBlockItem[] signs = engine.verify(buf);

          List signKeyInfoList = new ArrayList(1);
          for (int i = 0; i < signs.length; i++) {
              StringBuffer info = new StringBuffer();
              StringBuffer signInfo = new StringBuffer();

              boolean valid = true;
              SignatureBlockItem sign = signs[i];
              if (sign.isValid() == false) {
                  // Newlines and dots are stripped from the engine's check text so it fits one
                  // error line.
                  info.append(sign.getCheckResult()
                          .replaceAll("\n", "").replaceAll("\\.", ""));
                  valid = false;
              }

              SignKey signKey = null;
              try {
                  // An SQLException during lookup is handled like a key that is not found.
                  signKey = getSignKey(sign.getPublicKeyAlias(), signAlgorithm);
              } catch (SQLException ex) {
                  signKey = null;
              }

              if (signKey == null) {
                  info.append("\nСертификат для подписи ("
                      + sign.getPublicKeyAlias() + ") не найден");
                  valid = false;
              } else {
                  try {
                      signKey.validateKeyAndCertificate();
                  } catch (Exception ex) {
                      // Angle brackets are replaced with round ones in the exception text.
                      String error = ex.toString().replaceAll("<", "(")
                                        .replaceAll(">", ")");
                      info.append("\n" + error);
                      valid = false;
                  }

                  signInfo.append("сертификат: " + signKey.getName() + ", "
                              + signKey.getPublicKeyRef());

                  CryptoKeyInfo cryptoKeyInfo = signKey.getInfo();
                  // Each found key is recorded with its valid flag false; only checkSignKeyLevel
                  // can set it true.
                  signKeyInfoList.add((new KeyInfo(signKey)));
                  if (cryptoKeyInfo != null) {
                      try {
                          // If the certificate cannot be read as X509, the key info's begin and
                          // end dates are added to the error text instead.
                          X509Certificate certX509 = (X509Certificate)signKey.getCertificate();
                          signInfo.append(", действителен с " + PensUtil.ATTR_DATE_TIME.format(certX509.getNotBefore()) +
                                  " по " + PensUtil.ATTR_DATE_TIME.format(certX509.getNotAfter()));
                      } catch (Exception e) {
                          info.append(", действителен с "
                              + PensUtil.ATTR_DATE_TIME.format(cryptoKeyInfo.getBeginDate())
                              + " по " + PensUtil.ATTR_DATE_TIME.format(cryptoKeyInfo.getEndDate()));
                      }
                      if (cryptoKeyInfo.isLocked()) {
                          info.append(", Код блокировки "
                              + cryptoKeyInfo.getLockedCode() + " ("
                              + KeyLockEditor.getLockedDescription(
                                  cryptoKeyInfo.getLockedCode()) + ")");
                          info.append(", Дата блокировки "
                              + "\"" + PensUtil.ATTR_DATE_TIME
                              .format(cryptoKeyInfo.getLockedDate()) + "\"");
                      }
                  } else {
                      info.append(". Информации о датах ключа НЕТ!");
                  }
              }
              // Invalid items append their details and the certificate data to sbError and make
              // the whole result false.
              if (!valid) {
                  info.append(", Подпись: ");
                  sbError.append(info).append("НЕ ВЕРНА!").
                      append(" (" + signInfo + ")");

                  retValue = false;
              }
          }

          if (!checkSignKeyLevel(signKeyLevelList, docTypeSignVariant, signKeyInfoList, sbError)) {
              retValue = false;
          }
        } catch (OutOfMemoryError ex) {
            retValue = false;
            sbError.append(", Ошибка - ").append("Подпись имеет неверный формат!");
        } catch (SignatureException ex) {
            retValue = false;
            sbError.append(", Ошибка - ").append(ex.getMessage());
        }

        return retValue;
    }

  /**
   * Преобразует подпись в формат, совместимый с ранее используемой
   * подписью:
   *
   *  Offs    Size    Content
   *
   *    0     4       Количество подписей (всегда 1)
   *    4     4       Размер подписи
   *    8     N       Содержимое подписи.
   *
   * @param signContent содержимое подписи
   *
   * @return byte[] содержимое подписи в устаревшем формате
   *
   * @throws IOException
   */
  protected byte[] getLegacySignContent(byte[] signContent) throws IOException {
      // For a 3-byte signature the result is the count 1 and the length 3, each as a four-byte
      // little-endian integer, then the 3 signature bytes, 11 bytes in all.
      byte buf[] = new byte[4];

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // Количество подписей
      LittleEndian.intToBytes(buf, 0, 1);
      baos.write(buf);
      // Длина данных подписи
      LittleEndian.intToBytes(buf, 0, signContent.length);
      baos.write(buf);
      // Данные подписи
      baos.write(signContent);
      return baos.toByteArray();
  }

  protected void setSignKeySignLevel(List signInfoList, SignKeyLevel signKeyLevel) {
      Iterator it = signInfoList.iterator();
      while (it.hasNext()) {
          KeyInfo keyInfo = (KeyInfo) it.next();
          if (keyInfo == null)
              continue;

          // Keys that belong to this level get the level and are reset to invalid, so only a later
          // match against a required level can make them valid.
          if (keyInfo.getSignKey().equals(signKeyLevel.getKey())) {
              keyInfo.setSignKeyLevel(signKeyLevel);
              keyInfo.setValid(false);
          }
      }
  }

    /**
     *
     * @param signKeyLevelList List
     * @param docTypeSignVariant List
     * @param keyInfoList List
     * @param sbError StringBuffer
     * @return boolean
     * @throws EDBException
     */
    protected boolean checkSignKeyLevel(List signKeyLevelList, List docTypeSignVariant, List keyInfoList, StringBuffer sbError) throws EDBException {
        // Levels are first assigned to the found keys; then every level of every sign variant must
        // be held by at least one key, and every key must have matched some required level. For
        // example, with keys at levels X and Y and a variant requiring only X, the Y key stays
        // invalid and the set is rejected.
        boolean isValid = true;

        Iterator it = signKeyLevelList.iterator();
        while (it.hasNext()) {
            SignKeyLevel signKeyLevel = (SignKeyLevel) it.next();
            if (signKeyLevel == null)
                continue;

            setSignKeySignLevel(keyInfoList, signKeyLevel);
        }

        Iterator it1 = docTypeSignVariant.iterator();
        while (it1.hasNext()) {
            SignVariant signVariant = (SignVariant) it1.next();
            if (signVariant == null)
                continue;

            // A variant that accepts any signature returns true at once, skipping the remaining
            // variants, the all-signed check and the error text.
            if (signVariant.isAnySign()) {
                return true;
            }
            List signLevelList = SignLevel.getSignLevelsBySignVariant(signVariant);
            Iterator itSignLevel = signLevelList.iterator();
            while (itSignLevel.hasNext()) {
                SignLevel signLevel = (SignLevel) itSignLevel.next();
                if (signLevel == null)
                    continue;

                // The first missing level ends the check of that variant's levels, but later
                // variants are still checked.
                if (!checkSignKeyLevelFromKeyInfoList(keyInfoList, signLevel.getName(), sbError)) {
                    isValid = false;
                  break;
                }
            }
        }

        if (!isAllSigned(keyInfoList))
            isValid = false;

        if (!isValid)
            sbError.append("\nНеверный набор подписей под документом!");

        return isValid;
    }

    /**
     * Null entries are skipped, and an empty list counts as all signed.
     */
    protected boolean isAllSigned(List keyInfoList) {
        Iterator it = keyInfoList.iterator();
        while (it.hasNext()) {
            KeyInfo keyInfo = (KeyInfo) it.next();
            if (keyInfo == null)
                continue;

            if (!keyInfo.isValid())
                return false;
        }
        return true;
    }

    /**
     * Проверяем подписи в блоке подписи на совпадение с наборами, которые
     * описаны в уровнях подписи подписывающих ключей с такимже типом(levelName)
     * уровня подписи
     *
     * @param keyInfoList
     * @param levelName
     * @param sbError
     * @return найден ли ключ с указанным уровнем подписи
     */
    protected boolean checkSignKeyLevelFromKeyInfoList(List keyInfoList, String levelName, StringBuffer sbError)
    {
        // A key without a level fails at once with its name and reference in the error; otherwise
        // the result is true when at least one key's level name matches, ignoring case, and each
        // matching key is marked valid.
        boolean retValue = false;

        Iterator it = keyInfoList.iterator();
        while (it.hasNext()) {
            KeyInfo keyInfo = (KeyInfo) it.next();
            if (keyInfo == null)
                continue;

            if (keyInfo.getSignKeyLevel() == null ||
                keyInfo.getSignKeyLevel().getLevel() == null) {
                sbError.append("\nКлюч: ").append(keyInfo.getSignKey().getName()).
                    append(", ").append(keyInfo.getSignKey().getPublicKeyRef());
                sbError.append(", не принадлежит организации");
                return false;
            }

            if (keyInfo.getSignKeyLevel().getLevel().getName().equalsIgnoreCase(levelName)) {
                keyInfo.setValid(true);
                retValue = true;
            }
        }

        return retValue;
    }

  protected SignKey getSignKey(String publicKeyAlias, SignAlgorithm signAlgorithm) throws SQLException {
    // The key is looked up by public-key alias together with the algorithm's name and provider.
    return SignKey.getSignKeyByPublicKey(
            publicKeyAlias, signAlgorithm.getAlgName(), signAlgorithm
            .getProvider());
  }

  /**
   * Добавляем файл описания пакета как вложение в основной документ
   *
   * @param packet PFRPacketIn
   * @throws Exception
   */
    protected void addPacketDescriptionToMainDoc(PFRPacketIn packet)
            throws Exception {
        // The raw description bytes are written to TMP/packageDescription.xml, and the attachment
        // removes that file when it is stored.
        File attachFile = new File("TMP", ATTR_DESC_FILE_NAME);
        OutputStream os = new FileOutputStream(attachFile);
        ByteArrayInputStream bis = new ByteArrayInputStream(packet.getPacketDescriptionData());
        try {
            StreamPump.pumpStreams(bis, os);
        } finally {
            os.close();
            bis.close();
        }

        DocAttach docAttach = createDocAttach(attachFile, "packageDescription.xml",
                ATTR_ATTACH_TYPE_PFR_NOT_SIGN, "", packet.getPacketID());

        DocAttachContent attaches = mainDoc.getContent().getAttaches();
        attaches.addAttach(docAttach);
    }

    protected void linkDocs(Doc mainDoc, List jeDocuments, Org from, String fileName)
                    throws Exception {
        // Keeps the package type for mainDoc: PACHIS gives СЗВ, which a later PACHADV does not
        // replace; any other match overwrites, so PACHIS then PACHADV yields СЗВ while PACHADV
        // then TEXT yields Письмо.
        String docType = null;
        Iterator it = jeDocuments.iterator();
        while (it.hasNext()) {
            Doc doc = (Doc) it.next();

            fillSendDateField(doc);

            String docTypeSystemName = doc.getType().getSystemName();
            if (docTypeSystemName.equalsIgnoreCase("PACHADV") &&
                (docType == null || !docType.equals("СЗВ")))
                docType = "АДВ";

            if (docTypeSystemName.equalsIgnoreCase("PACHIS"))
                docType = "СЗВ";

            if (docTypeSystemName.equalsIgnoreCase("REESTRDSV"))
                docType = "ДСВ-3";

            if (docTypeSystemName.equalsIgnoreCase("ZUplDSV"))
                docType = "ДСВ-1";

            if (docTypeSystemName.equalsIgnoreCase("TEXT"))
                docType = "Письмо";

            // Fields are saved for every document, and a document without a state or with state 1
            // is given state 12.
            doc.getContent().getFields().save(doc, false);
            if (doc.getState() == null || doc.getState().getDBID() == 1)
                doc.setState(DocState.getDocStateByID(12));

            // Every document is recorded in the batch for this sender, own organisation and packet
            // file name, which isUniqueName later consults.
            addDocumentToReceiveBatch(doc, from, LocalOrg.getCurrentOrg(), fileName);

            PensUtil.createLink(mainDoc, doc);
        }

        // mainDoc gets the send date and package type only after all documents have been
        // processed.
        fillSendDateField(mainDoc);
        setDocType(mainDoc, docType);
    }

    protected void addDocumentToReceiveBatch(Doc doc, Org from, Org to, String fileName)
                    throws SQLException {
        // Reuses the batch for the sender, receiver and file name, or creates and saves one when
        // the lookup reports it missing.
        ReceiveBatch currentBatch;
        try {
            currentBatch = ReceiveBatch.getReceiveBatchByFile(from, to, fileName);
        }
        catch (EDBObjectNotFound ex) {
            currentBatch = new ReceiveBatch(from, to, fileName);
            currentBatch.save();
        }

        currentBatch.addDocument(doc);
    }

    protected void setSigns2Doc(ExchangeAgreement agreement, List signsList, Doc doc,
                                       boolean save) throws Exception {

        // The legacy flag is set only around the SignBlock constructor and cleared again straight
        // after, so the shared sign format keeps its previous setting once construction succeeds.
        SignFormat signFormat = agreement.getSignFormat();

        // Блок подписи создается с включенной поддержкой устаревшего формата
        setLegacySupportSignFormat(signFormat, true);
        SignBlock signBlock = new SignBlock(agreement.getSignAlgorithm(),
                                            signFormat);
        setLegacySupportSignFormat(signFormat, false);

        // Signature bytes are appended, then the block is set as the document's legacy signs; it
        // is saved and checked only when save is true.
        createSignBlockData(signBlock, signsList);

        doc.getContent().getSigns().setLegacySigns(signBlock);

        if (save) {
            signBlock.save(doc);
            signBlock.checkSign(doc);
        }
    }

  protected void setSigns2Doc(ExchangeAgreement agreement, List signsList, Doc doc)
      throws Exception {
    setSigns2Doc(agreement, signsList, doc, false);
  }

    /**
     * Appends one signature to the block's data, which holds a four-byte signature count followed
     * by length-prefixed signatures. Data with count 1 has its count raised to 2 in place, and the
     * new length and bytes are added after the existing entries; empty data starts with count 1.
     */
    protected void createSignBlockData(SignBlock signBlock, InputStream is)
                    throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte buf[] = new byte[4];

            byte signBlockData[] = signBlock.getData();
            if (signBlockData != null && signBlockData.length > 0) {
                int n = LittleEndian.intFromBytes(signBlockData, 0);
                LittleEndian.intToBytes(buf, 0, ++n);
                System.arraycopy(buf, 0, signBlockData, 0, buf.length);
                baos.write(signBlockData);
            }
            else {
                // Номер подписи
                LittleEndian.intToBytes(buf, 0, 1);
                baos.write(buf);
            }

            // Длина данных подписи
            LittleEndian.intToBytes(buf, 0, is.available());
            baos.write(buf);

            try {
                try {
                    StreamPump.pumpStreams(is, baos);
                } finally {
                    baos.flush();
                }
            } finally {
                is.close();
            }
            signBlock.setData(baos.toByteArray());
        } finally {
            baos.close();
        }
    }

    /**
     * Each signature's content is appended in list order through the stream variant.
     */
    protected void createSignBlockData(SignBlock signBlock, List signsList)
                    throws Exception {
        // Объекты обработанной подписи переносим в
        // блок подписи.

        Iterator it = signsList.iterator();
        while (it.hasNext()) {
            PFRSign sign = (PFRSign) it.next();
            byte signContent[] = sign.getContent();

            ByteArrayInputStream bis = new ByteArrayInputStream(signContent);
            try {
                createSignBlockData(signBlock, bis);
            } finally {
                bis.close();
            }
        }
    }

  private void setLegacySupportSignFormat(SignFormat signFormat, boolean value) throws IllegalAccessException {
    // Only fields declared on the runtime class itself are searched, and the name is matched
    // ignoring case; when no such field exists, nothing is changed.
    Field[] fields = signFormat.getClass().getDeclaredFields();
    for (int i = 0 ; i < fields.length; i++) {
      Field field = fields[i];
      if (field.getName().equalsIgnoreCase("legacySupport")) {
        field.setAccessible(true);
        field.set(signFormat, value);
        break;
      }
    }
  }

  protected void addDocAttach(Doc doc, PFRDocumentIn pfrDocument,
                              PFRDocumentProperty pfrDocumentProperty, String packetID) throws Exception {

        // The attachment keeps the document's original file name, except description files, which
        // get fixed names.
        String fileName = pfrDocument.getOriginalFileName();
        String type = pfrDocument.getType();

        if (type.equalsIgnoreCase("описаниеПисьма")) {
            fileName = "opispismo.xml";
        }

        if (type.equalsIgnoreCase("транспортнаяИнформация")) {
            fileName = "transportpismo.xml";
        }

        // Only the base name of the file name is used for the temporary file that holds the
        // content.
        File attachFile = CFile.createTempFileName("pfr_", baseFileName(fileName));
        FileOutputStream fos = new FileOutputStream(attachFile);
        ByteArrayInputStream is = new ByteArrayInputStream(pfrDocument.getContent());
        try {
            StreamPump.pumpStreams(is, fos);
        } finally {
            fos.close();
        }
        // The attachment type comes from the per-type format class named in the property.
        IPFRFileFormat190R format = (IPFRFileFormat190R) Class.
                forName(pfrDocumentProperty.getClassName()).newInstance();
        String attachType = format.getAttachType(doc, pfrDocument, pfrDocumentProperty);
        DocAttach docAttach = createDocAttach(attachFile, fileName, attachType, pfrDocument.getId(), packetID);

        DocAttachContent attaches = doc.getContent().getAttaches();
        attaches.addAttach(docAttach);
    }

    protected DocAttach createDocAttach(File dataFile, String fileName, String docAttachType, String id, String packetID)
            throws Exception {

        DocAttach docAttach = DocAttach.createDocAttach(docAttachType);

        // Задаем файл данных
        docAttach.setDataFile(dataFile);

        // Удаляем файл при записи его в БД
        docAttach.setRemoveSource(true);

        // Attachment parameters record the file name, the attachment type's name, the document id
        // and the packet id.
        PensUtil.setPFRAttachParams(docAttach, fileName, docAttach.getAttachType().getName(), id, packetID);

        return docAttach;
    }

    protected Doc getNewDoc(String docType, Org correspondent)
                    throws Exception {
        // The new document is created through DocumentFactory for the type with this system name
        // and is assigned to the correspondent.
        Doc result = DocumentFactory.getInstance().createDocument(DocType.getDocTypeBySystemName(docType), false);
        result.setOrg(correspondent);
        return result;
    }

  protected void readPacketFiles(ZipFile zip, PFRPacketIn packet)
                    throws Exception {
        List documentsList = packet.getDocuments();

        Iterator it = documentsList.iterator();
        while (it.hasNext()) {
            PFRDocumentIn document = (PFRDocumentIn) it.next();

            // Documents listed without a file name get no content; a listed document or signature
            // file missing from the zip aborts the packet.
            if (document.getFileName() != null && document.getFileName().length() > 0) {
                ZipEntry zipEntryDocument = zip.getEntry(document.getFileName());
                if (zipEntryDocument == null)
                    throw new Exception("В описании пакета указан файл документа которого нет в самом пакете! Имя файла " + document.getFileName());

                document.setContent(PensUtil.getFileContent(zip.getInputStream(zipEntryDocument)));
            }

            List signsList = document.getSigns();
            // Подписи

            Iterator itSigns = signsList.iterator();
            while (itSigns.hasNext()) {
                PFRSign sign = (PFRSign) itSigns.next();
                ZipEntry zipEntrySign = zip.getEntry(sign.getFileName());
                if (zipEntrySign == null)
                    throw new Exception("В описании пакета указан файл подписи которого нет в самом пакете! Имя файла " + sign.getFileName());

                sign.setContent(PensUtil.getFileContent(zip.getInputStream(zipEntrySign)));
            }
        }
    }

    protected PFRPacketIn readPackageDescription(InputStream inputStream)
                    throws Exception {
        // The whole description is buffered so the same bytes can be parsed and also stored as
        // packet data.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            StreamPump.pumpStreams(inputStream, bos);
        } finally {
            inputStream.close();
            bos.close();
        }

        // Parsing reads the stream returned by PensUtil.getInputStream, while the packet stores
        // the bytes exactly as they were read from the zip.
        ByteArrayInputStream bis = PensUtil.getInputStream(
                new ByteArrayInputStream(bos.toByteArray()));

        PFRPackageDescriptionReader saxEventHandler = new PFRPackageDescriptionReader();
        try {
            XMLReader xmlReader = SAXTools.createReader(false, "");
            xmlReader.setContentHandler(saxEventHandler);
            try {
                SAXTools.parse(xmlReader, bis);
            } finally {
                bis.close();
            }
        } catch (SAXParseException ex) {
            throw new Exception("** Parsing error" +
                                ", line " + ex.getLineNumber() +
                                ", uri " + ex.getSystemId() +
                                "   " + ex.getMessage(), ex);
        }

        PFRPacketIn packet = saxEventHandler.getPacket();
        packet.setPacketData(bos.toByteArray());

        // The send date and packet id are taken from the reader after parsing.
        getSendDate(saxEventHandler);
        packet.setPacketID(saxEventHandler.getPacketId());

        return packet;
    }

  /**
   * Записывает документ в указанный поток с помощью формата,
   * соответствующего типу документа.
   *
   * @param os поток вывода
   * @param doc Doc
   * @param correspondent Org
   * @throws Exception
   */
  public void writeDoc(OutputStream os, Doc doc, Org correspondent) throws Exception {
    // Writing is delegated to the format class named for the document's type; an unknown type
    // throws.
    PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());

    if (prop == null) {
      throw new Exception(
          "Не найдено описание обработки типа документа <"
          + doc.getType().getSystemName() + "> "
          + doc.getType().getName());
    }

    IPFRFileFormat190R format = (IPFRFileFormat190R) Class.forName(prop.getClassName()).newInstance();
    format.writeDoc(os, doc, correspondent, prop);
  }

    protected void createDocErrorPacket(Org fileCreator, String packetFileName, File descFile, String error, String packetID) throws Exception {
        // Builds the error text and document like createDocErrorPFRDoc, then also queues it in
        // ToSend and registers it in the cache.
        StringBuffer msg = new StringBuffer();
        msg.append("\nОшибка обработки пакета: "+ packetFileName);
        msg.append("\nот: " + fileCreator.getName() + " (" + fileCreator.getSystemName() + ")");
        msg.append("\nОшибки: \n" + error);

        Doc errorDoc = createDocError(fileCreator, descFile, msg.toString(), packetID);

        PensUtil.move2Folder(errorDoc, "ToSend");

        DocumentFactory.getInstance().registerDocumentInCache(errorDoc);
    }

  protected Doc createDocErrorPFRDoc(Org fileCreator, String packetFileName,
      File descFile, String error, String packetID) throws Exception {
    StringBuffer msg = new StringBuffer();
    msg.append("\nОшибка обработки пакета: "+ packetFileName);
    msg.append("\nот: " + fileCreator.getName() + " (" + fileCreator.getSystemName() + ")");
    msg.append("\nОшибки: \n" + error);
    return createDocError(fileCreator, descFile, msg.toString(), packetID);
  }

    protected Doc createDocError(Org fileCreator, File descFile, String error, String packetID)
            throws Exception {
        Doc outDoc;
        try {
            // Builds an ERRORDOC document with the error XML and the description attached, saves
            // it and then sets the sender as its single destination; fileCreator must be an
            // ExternalOrg. Any failure is logged and rethrown wrapped.
            Msg.logMessage("\nСоздание документа с причиной ошибки ...");
            //Формирование документа описания ошибки
            DocType docType = DocType.getType(ATTR_DOC_TYPE_DEFAULT);
            outDoc = new Doc(docType);

            Msg.logMessage("\nДобавление вложения ...");
            addAttach(outDoc, error, packetID);
            addDescriptionAttach(outDoc, descFile, packetID);

            // Сохраняем подготовленный документ
            outDoc.save();

            List destList = new ArrayList();
            DocDestination dest = new DocDestination((ExternalOrg) fileCreator);
            destList.add(dest);

            outDoc.setDestinations(destList);
        } catch (Exception ex) {
            Msg.logStackTrace(ex);
            throw new Exception(ex);
        }
        return outDoc;
    }

    protected String getException(Exception exception) throws IOException {
        // Returns the full stack trace as text, encoded and decoded with the platform default
        // charset.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            PrintStream ps = new PrintStream(bos);
            exception.printStackTrace(ps);
        } finally {
            bos.close();
        }
        return bos.toString();
    }

    protected void addAttach(Doc doc, String str, String packetID) throws Exception {
        // The error text is written as TMP/error.xml in Windows-1251 and attached with the
        // attachment type of the ERRORDOC property; the file is removed when stored.
        PFRAnswerErrorSAXDriver pfrAnswerErrorSAXDriver = new PFRAnswerErrorSAXDriver(str);

        File answerFile = new File("TMP", ATTR_ANSWER_FILE_NAME);

        SAXTools.save(pfrAnswerErrorSAXDriver, answerFile, "Windows-1251");

        PFRDocumentProperty propAnswerDoc = PFRDocumentProperty.getInstanceByJEDocType(ATTR_DOC_TYPE_DEFAULT);
        if (propAnswerDoc == null)
            throw new EPFRDocumentPropertyUnknown(doc.getType().getSystemName());

        DocAttach docAttach = DocAttach.createDocAttach(propAnswerDoc.getAttachType());

        // Удаляем файл при записи его в БД
        docAttach.setRemoveSource(true);
        // Задаем файл данных
        docAttach.setDataFile(answerFile);

        PensUtil.setPFRAttachParams(docAttach, ATTR_ANSWER_FILE_NAME, docAttach.getAttachType().getName(), null, packetID);

        // The attachment is appended to the existing list, or to a new one when the document has
        // none.
        List list = doc.getContent().getAttachList();
        if (list == null) {
          list = new ArrayList();
        }
        list.add(docAttach);
        doc.getContent().setAttachList(list);
    }

    protected void addDescriptionAttach(Doc doc, File descFile, String packetID) throws
            Exception {
        DocAttach docAttach = DocAttach.createDocAttach(ATTR_ATTACH_TYPE_PFR_NOT_SIGN);

        // Файл описания не удаляем при записи его в БД
        docAttach.setRemoveSource(false);

        // Задаем файл данных
        docAttach.setDataFile(descFile);

        PensUtil.setPFRAttachParams(docAttach, ATTR_DESC_FILE_NAME, docAttach.getAttachType().getName(), null, packetID);

        List list = doc.getContent().getAttachList();
        if (list == null) {
          list = new ArrayList();
        }
        list.add(docAttach);
        doc.getContent().setAttachList(list);
    }

    /**
     * Pairs a found signing key with the level assigned to it and a valid flag, which starts false
     * until a required level matches.
     */
    class KeyInfo {
        public KeyInfo(SignKey signKey) {
            this.signKey = signKey;
        }

        public SignKey getSignKey() {
            return signKey;
        }

        public void setSignKey(SignKey signKey) {
            this.signKey = signKey;
        }

        public SignKeyLevel getSignKeyLevel() {
            return signLevel;
        }

        public void setSignKeyLevel(SignKeyLevel signLevel) {
            this.signLevel = signLevel;
        }

        public boolean isValid() {
            return isValid;
        }

        public void setValid(boolean isValid) {
            this.isValid = isValid;
        }

        private SignKey signKey;
        private SignKeyLevel signLevel;
        private boolean isValid;
    }

    /**
     * Проверяет не было ли раннее принятого пакета с таким же именем или нет
     * @param name имя файла принемаемого пакета
     * @param orgCreator
     * @return пакет с таким именем был принят (false)
     * @throws Exception
     */
    public boolean isUniqueName(String name, ExternalOrg orgCreator) throws Exception {
        // A batch found for this sender, own organisation and name means the packet was received
        // before, giving false; only EDBObjectNotFound gives true.
        try {
            ReceiveBatch.getReceiveBatchByFile(orgCreator, LocalOrg.getCurrentOrg(), name);
        } catch (EDBObjectNotFound ex) {
            return true;
        }
        return false;
    }
}
