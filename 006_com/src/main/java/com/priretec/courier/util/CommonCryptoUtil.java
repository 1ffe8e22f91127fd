/*
 * Holds one shared, static FileCipher set up for a sender organisation, a correspondent and a
 * mode, and runs encryption or decryption through it, plus helpers for signature blocks and for
 * loading certificates. initCrypto must run before isFileCrypted or any transform method, since
 * they use the cipher and the recipients' public keys it stores. initCrypto keeps the cipher if it
 * is called again with the same arguments, and disposeCrypto releases it. Encryption is written to
 * the document history for the document given to setDocForEventHistory. The signature helpers
 * build byte layouts of little-endian 4-byte counts and lengths followed by data.
 */
package com.priretec.courier.util;

import com.priretec.courier.action.multiaction.DocSignCheckTask;
import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Messages;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.CryptoFormat;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.process.history.DocHistoryEvent;
import com.priretec.courier.process.history.EventTypes;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.crypto.jca.ext.FileCipher;
import com.priretec.crypto.jca.provider.mscapi.MSCertPublicKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.crypto.util.x509.X509DNReader;
import com.priretec.crypto.util.x509.X509Type;
import com.priretec.ui.UITools;
import com.priretec.util.CFile;
import com.priretec.util.ConfigFactory;
import com.priretec.util.LittleEndian;
import com.priretec.util.Msg;
import com.priretec.util.StreamPump;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.InvalidNameException;

import ru.priretec.core.Files;
import ru.priretec.core.Log;

/**
 * Получение данных предшествующих шифрованию\исходящему заданию
 */
public class CommonCryptoUtil {
    /**
     * Mode value passed to fc.init and kept in oldCryptoInitMode; in this mode initCrypto also
     * needs a correspondent key whose certificate is valid now, and transform logs a history
     * event.
     */
    public final static int ENCRYPT_MODE = 1;
    public final static int DECRYPT_MODE = 2;
    /**
     * Crypto format name looked up when initCrypto or getCryptoFormat is called with the
     * old-crypto flag off.
     */
    private static final String ATTR_DEFAULT_CRYPTO_FORMAT = "MSCAPI_ASN_BER";
    /**
     * Recipient keys from the last initCrypto, passed to every fc.transform; the history text
     * lists all of them when the format supports multicast, otherwise only the first.
     */
    private static PublicKey[] publicKeys;
    /**
     * Null means no cipher has been set up; isFileCrypted and transform dereference it without a
     * check.
     */
    private static FileCipher fc = null;
    /**
     * This field and the three below hold the arguments of the last successful initCrypto, which
     * are compared to decide whether the current cipher can be reused.
     */
    private static LocalOrg oldFromOrg = null;


    private static ExternalOrg oldCorrespondent = null;


    /**
     * Sentinel mode that matches neither ENCRYPT_MODE nor DECRYPT_MODE before the first init.
     */
    private static int oldCryptoInitMode = -1000;
    private static boolean oldCrypto = false;



    /**
     * Loaded once, when the configured name is non-empty, and kept for every later call.
     */
    private static SignAlgorithm oldSignAlg = null;

    /** признак поддержки многоадресности */
    private static boolean isMulticastSupport = false;

    /**
     * Document the next encrypting transforms are logged against; disposeCrypto clears it.
     */
    private static Doc transformDoc = null;


    /**
     * The key is the current module name plus ".OldCryptoAlgName"; the two methods below build
     * their keys the same way.
     */
    private static String getOldCryptoAlgNameProperty() {
        return ConfigFactory.getDefaultConfig().getProperty(OrgLoaderService.getInstance().getModuleName() + ".OldCryptoAlgName");
    }

    private static String getOldCryptoFormatProperty() {
        return ConfigFactory.getDefaultConfig().getProperty(OrgLoaderService.getInstance().getModuleName() + ".OldCryptoFormat");
    }

    private static String getOldSignAlgNameProperty() {
        return ConfigFactory.getDefaultConfig().getProperty(OrgLoaderService.getInstance().getModuleName() + ".OldSignAlg");
    }

    /**
    * Устанавливает документ, для которого в журнале будет зарегистрирована операция шифрования
    */
    public static void setDocForEventHistory(Doc transformDoc) {
        // The document stays set across calls until disposeCrypto, so each encrypting transform
        // until then logs an event for it.
        CommonCryptoUtil.transformDoc = transformDoc;
    }

    /**
    * Инициализирует шифрование; подлинность ключей (правильность цепочки сертификатов) не проверяется
    */
    public static void initCrypto(LocalOrg from, ExternalOrg correspondent, int cryptoInitMode) throws Exception {
        initCrypto(from, correspondent, cryptoInitMode, false);
    }

    /**
     * A re-init with different arguments first disposes the cipher, and that also clears the
     * history document, so setDocForEventHistory has to be called after initCrypto.
     */
    public static void initCrypto(LocalOrg from, ExternalOrg correspondent, int cryptoInitMode, boolean isOldCrypto) throws Exception {
        if(fc != null) {
            // Reuse needs all four values to match; from.equals is called, so from must not be
            // null.
            if(     from.equals(oldFromOrg) &&
                    correspondent.equals(oldCorrespondent)  &&
                    cryptoInitMode == oldCryptoInitMode &&
                    oldCrypto == isOldCrypto
            ) {
                return; //Все равно, если все в порядке
            }
            disposeCrypto();
        }
        if(oldSignAlg == null && getOldSignAlgNameProperty() != null && getOldSignAlgNameProperty().length() > 0) {
            oldSignAlg = Session.getCoreManager().getSignManager().getSignAlgorithm(getOldSignAlgNameProperty());
        }
        ExchangeAgreement exchangeAgreement = from.getExchangeAgreement();
        CryptoAlgorithm alg = exchangeAgreement.getCryptoAlgorithm();
        List<CryptoKey> theirKeys = Session.getCoreManager().getCryptoManager().getCryptoKeyList(correspondent, alg);
        // The current user's preferred key takes priority; the organisation's key for the agreed
        // algorithm is used only when none is set.
        CryptoKey ourkey = Session.getSession().getCurrentUser().getPreferredCryptoKey();
        if(ourkey == null) {
            ourkey = Session.getCoreManager().getCryptoManager().getCryptoKey(from, alg);
        }
        Component parent = UITools.getActiveWindow();
        PasswordRecovery ph = new PasswordRecovery(parent); //получем управление по восстановлению пин кода
        SessionKeyManager skm = new SessionKeyManager(ph);
        CryptoFormat cryptoFormat = getCryptoFormat(isOldCrypto);
        isMulticastSupport = cryptoFormat.isMulticastSupport();
        publicKeys = skm.getNotCheckedPublicKeys(theirKeys); //Если в публичном ключе нет НИ ОДНОГО будет exception
        boolean isOkKey = false;
        // The loop stops at the first key whose certificate validates at the current date; for
        // example, with an expired first key and a valid second key, isOkKey becomes true on the
        // second.
        for (CryptoKey cryptoKey : theirKeys) {
            try {
                cryptoKey.getInfo().validate(new Date());
                isOkKey = true;
            } catch (CertificateException e) {
                continue;
            }
            break;
        }
        // In decrypt mode a missing valid correspondent key is tolerated, since only our private
        // key is needed.
        if (!isOkKey && cryptoInitMode == ENCRYPT_MODE) {
            String message = Messages.getString("SessionKeyManager.NO_CRYPTO_KEY_FOR_CORRESPONDENT", //$NON-NLS-1$
                    new Object[]{correspondent.getSystemName(), correspondent.getName()});
            throw new CertificateException(message);
        }			
        PrivateKey privateKey = skm.getNotCheckedPrivateKey(ourkey); //Если нет нужного ключа тоже exception
        // Cipher comes from the format's name and provider, then gets the agreement's algorithm
        // name and our private key.
        fc = FileCipher.getInstance(cryptoFormat.getFormatName(), cryptoFormat.getProvider());
        fc.setCipherAlgorithm(alg.getAlgName());
        fc.init(cryptoInitMode, privateKey);
        // The arguments are recorded only after the cipher is initialised.
        oldFromOrg = from;
        oldCorrespondent = correspondent;
        oldCryptoInitMode = cryptoInitMode;
        oldCrypto = isOldCrypto;
    }

    public static void disposeCrypto() throws KeyException {
        // Does nothing when no cipher is set up.
        if(fc == null) return;
        fc.dispose();
        fc = null;
        transformDoc = null;
    }

    public static boolean isFileCrypted(File file) throws IOException {
        return fc.isFileCrypted(file);
    }

    /**
     * Any failure is rethrown with text naming encryption or decryption according to the last init
     * mode and with the file name; the stream is closed in every case.
     */
    public static byte[] transforFileData(File file) throws Exception {
        FileInputStream fis = new FileInputStream(file);
        try {
            return transformContent(fis);
        }
        catch (Exception ex) {
            throw new Exception("Ошибка " + ((oldCryptoInitMode == ENCRYPT_MODE) ?"шифрования":"расшифровки") + " файла " + file + ": " +ex, ex);
        }
        finally {
            fis.close();
        }
    }

    public static byte[] transformContent(InputStream is) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        transform(is, baos);
        return baos.toByteArray();
    }

    /**
     * The event text starts with the fixed prefix and adds certificate IDs; for keys with IDs A
     * and B in multicast mode it ends "A,B" after the trailing comma is cut.
     */
    public static void transform(InputStream is, OutputStream os) throws Exception {
        fc.transform(is, os, publicKeys);
        if (transformDoc != null && oldCryptoInitMode == ENCRYPT_MODE) {
            String value = "зашифрован для ";
            if (isMulticastSupport) {
                for (PublicKey key: publicKeys){
                    // Keys are cast to MSCertPublicKey to get their certificate ID.
                    value +=((MSCertPublicKey)key).getCertificate().getID() + ",";
                }
                value = value.substring(0, value.length()-1);
            } else{
                value +=((MSCertPublicKey)publicKeys[0]).getCertificate().getID();
            }
            EventsHistory.getInstance().registerEvent(
                    new DocHistoryEvent(EventTypes.EncryptDoc, transformDoc, true, value));
        }
    }

    /**
     * Unlike the stream version, this one retries on errors whose message contains "ASN1": at most
     * five more attempts, six in all.
     */
    public static byte[] transformContent(byte[] content) throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(content);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            transform(bis, baos);
        }
        catch(Exception e) {
            // Partial output is dropped and the input is rewound to its start so a retry begins
            // with clean buffers.
            baos.flush();
            baos.reset();
            bis.reset();
            //Если ошибка похожа на ошибку разбора ASN1, пытаемся еще 5 раз
            if(e.getMessage().indexOf("ASN1") < 0) throw e;
            for(int i = 1; i <= 5; i++)
                try {
                    transform(bis, baos);
                    break;
                }
                catch (Exception ex) {
                    // The fifth retry's failure, or any failure not mentioning ASN1, is rethrown.
                    if(i == 5 || ex.getMessage().indexOf("ASN1") == -1) throw ex;
                    baos.flush();
                    baos.reset();
                    bis.reset();
                }
        }
        return baos.toByteArray();
    }

    public static void checkDocSign(Doc doc) {
        // Checks the one document through the batch signature check with a fresh key manager.
        DocSignCheckTask check = new DocSignCheckTask(null);
        List<Doc> docList = new ArrayList<Doc>();
        docList.add(doc);
        check.checkDocList(new SessionKeyManager(), docList);
    }

    public static CryptoFormat getCryptoFormat(boolean oldCrypto) throws SQLException {
        // Old format name comes from the "<module>.OldCryptoFormat" setting.
        if (oldCrypto) {
            return Session.getCoreManager().getCryptoManager().getCryptoFormat(getOldCryptoFormatProperty());
        }

        return Session.getCoreManager().getCryptoManager().getCryptoFormat(ATTR_DEFAULT_CRYPTO_FORMAT);
    }

    /**
     * Формирует блок данных подписи
     */
    public static void createSignBlockData(SignBlock signBlock, InputStream is) throws Exception {
        // Layout written: a 4-byte little-endian signature count, the rest of any previous block
        // data, a 4-byte document size, then the document bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Добавляем к актуальным данным, данные следующей подписи
            byte buf[] = new byte[4];
            byte[] signBlockData = signBlock.getData();
            if(signBlockData != null && signBlockData.length > 0) {
                // The stored count is incremented, so a block holding 2 becomes 3; the first four
                // bytes of the array from getData are overwritten in place.
                int n = LittleEndian.intFromBytes(signBlockData, 0);
                LittleEndian.intToBytes(buf, 0, ++n);
                System.arraycopy(buf, 0, signBlockData, 0, buf.length);
                baos.write(signBlockData); //Описание для следующей подписи
            }
            else { // Если данных нет
                LittleEndian.intToBytes(buf, 0, 1);
                baos.write(buf); //Описание для следующей подписи
            }

            //Размер данных документа
            LittleEndian.intToBytes(buf, 0, is.available());
            baos.write(buf);

            //Сами данные документа
            try {
                try {
                    StreamPump.pumpStreams(is, baos);
                }
                finally {
                    baos.flush();
                }
            }
            finally {
                // The input stream is closed here even though the caller opened it.
                is.close();
            }
            signBlock.setData(baos.toByteArray());
        }
        finally {
            baos.close();
        }
    }

    /**
     * Returns the level name of the last entry whose key equals the signature's key, or null when
     * no entry matches or the list is empty.
     */
    public static String getSignType(ISignInfo signInfo, List<? extends SignKeyLevel> signKeyLevelList) {
        String result = null;
        for (SignKeyLevel signKeyLevel : signKeyLevelList) {
            if (signKeyLevel.getKey().equals(signInfo.getSignKey())) {
                result = signKeyLevel.getLevel().getName();
            }
        }
        return result;
    }

    /**
    * Получает имя для создания формата используемого для шифрования
    * в старом алгоритме
    */
    public static String getOldCryptoAlgName() {
        return getOldCryptoAlgNameProperty();
    }

    /**
    * Получает имя алгоритма старой подписи
    */
    public static String getOldSignAlgName() {
        return getOldSignAlgNameProperty();
    }

    /**
    * Получает старый алгоритм подписи
    */
    public static SignAlgorithm getOldSignAlg() throws SQLException {
        if(oldSignAlg == null && getOldSignAlgNameProperty() != null && getOldSignAlgNameProperty().length() > 0) {
            oldSignAlg = Session.getCoreManager().getSignManager().getSignAlgorithm(getOldSignAlgNameProperty());
        }
        return oldSignAlg;
    }

    /**
    * Получает старый алгоритм подписи
    */
    public static SignAlgorithm getOldSignAlg(LocalOrg localOrg) throws SQLException {
        String oldSignAlgName = ConfigFactory.getDefaultConfig().getProperty(OrgLoaderService.getInstance().getModuleName(localOrg) + ".OldSignAlg");
        return Session.getCoreManager().getSignManager().getSignAlgorithm(oldSignAlgName);
    }

    /**
    * Возвращаем содержимое подписи, в формате старого алгоритма
    */
    public static byte[] getLegacySignContent(byte[] signContent) throws IOException {
        byte buf[] = new byte[4];

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        LittleEndian.intToBytes(buf, 0, 1);
        baos.write(buf); //Кол-во подписей

        LittleEndian.intToBytes(buf, 0, signContent.length);
        baos.write(buf); //Размер подписи
        baos.write(signContent); //Само содержимое подписи
        return baos.toByteArray();
    }

    /**
    * Получаем CN из имени субъекта сертификата
    */
    public static String getCertIssuer(X509Certificate cert) {
        String subjectDN = cert.getSubjectDN().toString();
        String subjectCN = "";
        try{
            subjectCN = new X509DNReader().getDNValue(subjectDN, X509Type.CN);
        }
        catch (InvalidNameException ex) {
            Msg.logMessage("Не удалось получить имя издателя сертификата: " +ex.toString());
        }
        return subjectCN;
    }

    public static MSCertificate getCertificateByFile(File file){
        // Returns the first certificate in the file, or null when the store cannot be opened or is
        // empty.
        MSCertificateStore msStore = MSCertificateStore.openFileStore(null, file, false, false);
        if(msStore == null || msStore.getCertificateList() == null || msStore.getCertificateList().size() == 0){
            return null;
        }
        return msStore.getCertificateList().get(0);
    }

    /**
     * Writes the bytes to a temporary file so they can be read as a file store; returns null if
     * the file cannot be created or written.
     */
    public static MSCertificate getCertificateByData(byte[] data){
        File file = null;
        try{
            file = CFile.createTempFile("sign","data");
        }
        catch(IOException ex){
            Log.error("Ошибка создания временного файла!", ex);
            return null;
        }
        try{
            Files.write(file,data);
        }
        catch(IOException ex){
            Log.error("Ошибка записи во временный файл!",ex);
            return null;
        }
        MSCertificate cert = getCertificateByFile(file);
        // A failed delete is only logged; the certificate is still returned.
        boolean bRes = file.delete();
        if(!bRes)
            Log.error("Ошибка удаления файла " + file.getPath());
        return cert;
    }
}
