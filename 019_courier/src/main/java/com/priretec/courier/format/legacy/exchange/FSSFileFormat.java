/*
 * Turns incoming exchange files into documents and writes outgoing ones. A name containing .P7E is
 * decrypted with the local org's key and its PKCS content is unpacked as a zip, giving a ticket
 * document that keeps the packet as its sign; any other file becomes a protocol document. Either
 * way, ProtocolReader derives a state from the protocol text. The sent document, found by the file
 * ID taken from the name, may have that state applied and is linked to the new document. Writing
 * checks attachment files, then emits the first sign's data.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.CryptoFormat;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.SingleDocFileFormat;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.FSSFileID;
import com.priretec.courier.util.FSSUtils;
import com.priretec.crypto.jca.ext.FileCipher;
import com.priretec.crypto.jca.ext.PKCSUtil;
import com.priretec.ui.UITools;
import com.priretec.util.MoveDocUtils;
import com.priretec.util.Msg;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ru.priretec.core.Files;
import ru.priretec.core.Log;

/**
 * Формат обмена с ФСС: входящие файлы .p7e расшифровываются и
 * оформляются как квитанции, остальные - как протоколы обработки;
 * исходящий документ записывается как данные его подписи.
 */
public class FSSFileFormat extends SingleDocFileFormat {
    private FileCipher fc;
    private PublicKey[] publicKeys;
    private String DOC_TYPE_PROTOCOL = "FSS_PROTOCOL";
    /**
     * Both this type and the ticket type begin with FSSNotSign, the marker that FSSSignFormat and
     * writeDoc skip.
     */
    private String ATTACH_TYPE_PROTOCOL = "FSSNotSignПротокол обработки";
    private static String DOC_TYPE_TICKET = "FSS_TICKET";
    /**
     * The zip package type lacks that marker, so its data is included in signed content and
     * writeDoc requires its file to be readable.
     */
    private static String ATTACH_TYPE_TICKET_ZIP = "FSSПакет документов";
    private static String ATTACH_TYPE_TICKET = "FSSNotSignКвитанция";
    /**
     * Holds the state from the last protocol read, set either in readDoc or in createTicketDoc. It
     * stays null when there was no protocol or no decisive outcome.
     */
    private DocState state;

    @Override
    public Doc readDoc(DocumentSource documentSource) throws Exception {
        Doc retDoc;
        // Cleared first so that a state left by an earlier file is not applied to this file's sent
        // document.
        this.state = null;
        // The file ID is the name up to its first dot, so "ABC123.p7e" gives "ABC123"; it keys the
        // sent-document lookup below.
        String fileID = documentSource.getOriginalFileName().substring(0,documentSource.getOriginalFileName().indexOf("."));


        try {
            // A match at any position past the first character counts. "A.p7e" (index 1) is read
            // as a ticket packet, while a name that starts with ".p7e" is read as a protocol.
            if (documentSource.getOriginalFileName().toUpperCase().lastIndexOf(".P7E") > 0) {
                ExternalOrg org = (ExternalOrg) documentSource.getFileCreator();
                byte[] decryptArray = FSSFileFormat.decryptPacket(documentSource, org);
                if (FSSUtils.isDebug){
                    File file = Files.createDebugFile(documentSource.getOriginalFileName()+".zip");
                    Files.write(file, decryptArray);
                }
                retDoc = this.createTicketDoc(decryptArray, org, documentSource.getOriginalFileName()+".zip");
            } else {
                // Plain protocol files are read as UTF-8, whereas protocols taken from ticket zips
                // are read as Windows-1251.
                ProtocolReader protocolReader = new ProtocolReader(documentSource.getFile(), "UTF-8");
                this.state = protocolReader.getState();
                retDoc = this.createProtocolDoc(documentSource);
            }
        } catch (Exception ex) {
            Msg.logStackTrace(ex);
            throw new Exception(ex);
        }
        // Every read must answer a known sent document. Without one, the read fails even though
        // the new document was already built.
        Doc sendDoc = FSSFileID.getDocByFileID(fileID);
        if (sendDoc != null) {
            // A null state leaves the sent document's state as it was, but the link is still made.
            if (this.state != null) {
                FSSFileFormat.setState(sendDoc, this.state);
            }
            CommonUtils.createLink(retDoc, sendDoc);
        } else {
            throw new Exception("Не определен отправляемый документ для идентификатора файла: " + fileID);
        }
        return retDoc;
    }

    private static void setState(Doc doc, DocState docState) throws SQLException {
        DocState currentState = doc.getState();
        // States only move forward by DBID. With a current DBID of 5, a new state with 7 is
        // applied and one with 3 is ignored.
        if (currentState.getDBID() < docState.getDBID()) {
            doc.setState(docState);
        }
    }

    /**
     * The ticket gets the extracted .htm protocol when one exists, plus the whole unpacked zip
     * named after the original file with .zip added. The still-signed packet becomes its single
     * sign.
     */
    protected Doc createTicketDoc(byte[] bArray, ExternalOrg org, String string) throws Exception {
        Doc ticket = FSSFileFormat.getDoc(DOC_TYPE_TICKET, org);
        // bArray is decrypted but still signed; getData strips the PKCS wrapper to obtain the zip
        // bytes.
        byte[] bArray2 = FSSFileFormat.getData(bArray, org);
        File file = FSSUtils.getFileByByte(bArray2);
        File file2 = FSSFileFormat.getProtocolFile(file);
        // A null file2 is accepted here, because ProtocolReader then counts nothing and the state
        // stays null.
        ProtocolReader protocolReader = new ProtocolReader(file2, "Windows-1251");
        this.state = protocolReader.getState();
        if (file2 != null) {
            FSSUtils.addAttach(ticket, file2, true, "", file2.getName(), ATTACH_TYPE_TICKET);
        }
        FSSUtils.addAttach(ticket, file, true, "", string, ATTACH_TYPE_TICKET_ZIP);
        FSSFileFormat.addSign2Doc(ticket, bArray, org);
        return ticket;
    }

    private Doc createProtocolDoc(DocumentSource fileSource) throws Exception {
        // Protocol documents carry only the received file, attached under its original name, and
        // get no sign.
        Doc protocol = FSSFileFormat.getDoc(this.DOC_TYPE_PROTOCOL, fileSource.getFileCreator());
        FSSUtils.addAttach(protocol, fileSource.getFile(), false, "", fileSource.getOriginalFileName(), ATTACH_TYPE_PROTOCOL);
        return protocol;
    }

    /**
     * Creates a document of the given system type for the org and files it in the FSS incoming
     * folder.
     */
    private static Doc getDoc(String docType, Org org) throws Exception {
        Doc doc = DocumentFactory.getInstance().createDocument(
                Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName(docType), false);
        doc.setOrg(org);
        doc.setFolder(FSSUtils.getIncomFolder());
        return doc;
    }

    /**
     * Returns the first zip entry whose upper-cased name contains .HTM, which matches both .htm
     * and .html, extracted to a temp file. It returns null when no entry matches, and the zip is
     * closed either way.
     */
    private static File getProtocolFile(File file) throws Exception {
        try (ZipFile zipFile = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> iterator = zipFile.entries();
            ZipEntry zipEntry;
            do {
                if (!iterator.hasMoreElements()) {
                    return null;
                }
                zipEntry = iterator.nextElement();
            } while (zipEntry.getName().toUpperCase().indexOf(".HTM") == -1);

            try (InputStream inputStream = zipFile.getInputStream(zipEntry)) {
                return FSSFileFormat.getUNZipFile(new BufferedInputStream(inputStream), zipEntry.getName());
            }
        }
    }

    private static File getUNZipFile(InputStream inputStream, String string) throws IOException {
        // The temp directory is relative to the working directory and separate for each current
        // user, keyed by system name.
        File dir = new File("TMP\\" + Session.getSession().getCurrentUser().getSystemName());
        File file2 = FSSFileFormat.getTMPFile(dir, string);
        // Entry names that resolve outside the temp directory, such as "../x.htm", are rejected
        // before anything is written.
        if (!file2.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Недопустимое имя файла в архиве: " + string);
        }
        Files.write(file2, inputStream.readAllBytes());
        return file2;
    }

    /**
     * Creates the directory if needed and deletes any old file of the same name, so the extracted
     * copy replaces it.
     */
    private static File getTMPFile(File file, String string) {
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(file, string);
        if (file2.exists()) {
            file2.delete();
        }
        return file2;
    }

    private static void addSign2Doc(Doc doc, byte[] bArray, ExternalOrg org) throws Exception {
        ExchangeAgreement eAgreement = org.getExchangeAgreement();
        FSSFileFormat.setSigns2Doc(eAgreement, bArray, doc, org);
    }

    /**
     * Replaces any existing signs with a single Sign over the raw bytes. It uses the sign format
     * from the org's agreement and the sign key found from the org's first crypto key.
     */
    protected static void setSigns2Doc(ExchangeAgreement eAgreement, byte[] bArray, Doc doc, ExternalOrg org) throws Exception {
        SignFormat eSignFormat = eAgreement.getSignFormat();
        Sign sign = new Sign(bArray, FSSFileFormat.getSignKey(org), eSignFormat);
        ArrayList<Sign> arrayList = new ArrayList<Sign>(1);
        arrayList.add(sign);
        doc.getContent().getSigns().setSigns(arrayList);
    }

    /**
     * Takes the first crypto key listed for the org and looks up the sign key that has the same
     * public key; an org with no crypto keys makes get(0) throw.
     */
    public static SignKey getSignKey(ExternalOrg org) throws Exception {
        List orgCryptoKeyList = Session.getCoreManager().getCryptoManager().getCryptoKeyList(org);
        CryptoKey cryKey = (CryptoKey) orgCryptoKeyList.get(0);
        SignKey signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(cryKey.getPublicKeyRef());

        return signKey;
    }

    /**
     * Unwraps the PKCS signed data using the sign algorithm named in the org's exchange agreement
     * and returns the enclosed content.
     */
    public static byte[] getData(byte[] decPacket, ExternalOrg org) throws Exception {
        ExchangeAgreement exchange = org.getExchangeAgreement();
        PKCSUtil pkcsUtil = PKCSUtil.getInstance(exchange.getSignAlgorithm().getAlgName());

        return pkcsUtil.getContent(decPacket);
    }

    /**
     * Uses the crypto algorithm from the local org's agreement. The private key comes from the
     * current user's preferred crypto key, or else the org key for that algorithm, and the public
     * keys come from the sender's keys for the same algorithm. Password recovery is bound to the
     * active window.
     */
    protected static byte[] decryptPacket(DocumentSource documentSource, ExternalOrg org) throws Exception {
        LocalOrg localOrg = Session.getSession().getCurrentOrg();
        Component activeWindow = UITools.getActiveWindow();
        PasswordRecovery pwdRecovery = new PasswordRecovery(activeWindow);
        SessionKeyManager sessionKeyManager = new SessionKeyManager(pwdRecovery);
        CryptoFormat cryptoFormat = FSSFormat.getCryptoFormat();
        CryptoAlgorithm cryptoAlgorithm = localOrg.getExchangeAgreement().getCryptoAlgorithm();
        FileCipher fileCipher = FileCipher.getInstance(cryptoFormat.getFormatName(), cryptoFormat.getProvider());
        try {
            fileCipher.setCipherAlgorithm(cryptoAlgorithm.getAlgName());
            List publicCryptoKeys = Session.getCoreManager().getCryptoManager().getCryptoKeyList(org, cryptoAlgorithm);
            CryptoKey ourkey = Session.getSession().getCurrentUser().getPreferredCryptoKey();

            if (ourkey == null) {
                ourkey = Session.getCoreManager().getCryptoManager().getCryptoKey(localOrg, cryptoAlgorithm);
            }

            PrivateKey privateKey = sessionKeyManager.getNotCheckedPrivateKey(ourkey);
            fileCipher.init(2, privateKey);
            PublicKey[] publicKeyArray = sessionKeyManager.getNotCheckedPublicKeys(publicCryptoKeys);
            return FSSFileFormat.descryptFileByContent(fileCipher, publicKeyArray, Files.read(documentSource.getFile()));
        } finally {
            // Disposed even when key lookup or decryption throws.
            fileCipher.dispose();
        }
    }

    protected static byte[] descryptFileByContent(FileCipher fileCipher, PublicKey[] publicKeyArray, byte[] bArray) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(bArray.length);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bArray);
        try {
            fileCipher.transform(byteArrayInputStream, byteArrayOutputStream, publicKeyArray);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception ex) {
            // A cipher error is rethrown with a fixed message plus the cause's text, and the cause
            // itself is kept.
            throw new Exception("Ошибка расшифровки файла" + ex, ex);
        } finally {
            byteArrayOutputStream.close();
        }
    }

    @Override
    public void writeDoc(OutputStream outputStream, Doc doc, Org org) throws Exception {
        Iterator iterator = doc.getContent().getAttachList().iterator();
        DocAttach docAttach;
        do {
            if (!iterator.hasNext()) {
                CommonCryptoUtil.initCrypto(doc.getOrgOwned(), (ExternalOrg) org, 1);
                CommonCryptoUtil.setDocForEventHistory(doc);
                List<Sign> signList = doc.getContent().getSigns().getSigns();
                // An empty sign list and a null first sign both end in the same error.
                if (signList.isEmpty()) {
                    throw new Exception("Документ не содержит подписи");
                }
                Sign firstSign = signList.get(0);
                if (firstSign != null) {
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(firstSign.getData());
                    CommonCryptoUtil.transform(inputStream, outputStream);
                    return;
                }
                throw new Exception("Документ не содержит подписи");
            }
            docAttach = (DocAttach) iterator.next();
        } while (docAttach.getData().getType().getBaseSystemName().equalsIgnoreCase("FSSNotSign") || (docAttach.getData().exportToFile() != null && docAttach.getData().exportToFile().canRead()));
        MoveDocUtils.move2Folder(doc, "Draft");
        Log.error("Отсутствует файл вложения " + docAttach.getData().getTextParam(AttachParams.FileName));
        throw new Exception("Отсутствует файл вложения " + docAttach.getData().getTextParam(AttachParams.FileName));
    }

    /**
     * Builds a path inside the given directory from the first attachment's FileName parameter,
     * without the renaming that FSSAttachFileName applies.
     */
    public static File getFileName(String dir, Doc doc) {
        Object paramValue = doc.getContent().getAttaches().getAttach(0).getData().getParam(AttachParams.FileName);
        String valueString = (String) paramValue;
        return new File(dir, valueString);
    }
}
