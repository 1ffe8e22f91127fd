package com.priretec.courier.exchange;

import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.CryptoFormat;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.legacy.exchange.FSSFormat;
import com.priretec.crypto.jca.ext.FileCipher;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Component;
import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.List;

import javax.crypto.Cipher;
import javax.swing.SwingUtilities;

import ru.priretec.core.Files;

/**
 * Reuses the parent's file chooser, but writes a signed, encrypted temporary file for each
 * selected file instead of creating documents.
 */
public class CreateProtokolFile extends ImportFSSReport {
    private FileCipher fc;
    private PublicKey[] publicKeys;

   /**
     * @see com.priretec.courier.exchange.ImportFSSReport#importDoc(com.priretec.ui.waitpls.IProgressIndicator)
     */
    @Override
    public int importDoc(IProgressIndicator pi) throws Exception {
        //Инициализируем крипто движок
        initCrypto(Session.getSession().getCurrentOrg(),
                Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("FSS"));

        // Takes the first sign key of the current user and organisation; an empty list throws
        // here, before any file is chosen.
        SignKey signKey = Session.getCoreManager().getSignManager()
                .getSignKeysByUserAndOrg(Session.getSession().getCurrentUser(),
                Session.getSession().getCurrentOrg()).get(0);

        ip = pi;

        int impDoc = 0;
        File dir = new File(importPath);

        if (!dir.isDirectory()) {
            return 0;
        }

        //Получаем входящие файлы
        Worker worker = new Worker();
        // Running the worker through invokeLater makes doInBackground run on the event dispatch
        // thread, so the chooser is built there; get() blocks this thread until the dialog closes.
        SwingUtilities.invokeLater(worker);
        File[] listFiles = worker.get();

        if (listFiles == null) {
            return 0;
        }
        // Unlike the parent import, no directory, size or duplicate checks are made here, so every
        // selected file is counted.
        int countFiles = listFiles.length;

        ip.setProcessedInfo("Импорт данных");
        ip.setSize(countFiles);
        for (int i = 0; i < countFiles; i++) {
            File file = listFiles[i];

            //Подписываем
            byte[] signContent = signContent(Files.read(file), signKey);   

            //Записываем подпись
            File signFile = Files.createTempFile(file.getName());
            // This temporary file is removed only when the JVM exits, not after the file is
            // processed.
            signFile.deleteOnExit();

            Files.write(signFile, signContent);

            //Криптуем подписанный отчет
            File cryptoFile = Files.createTempFile(file.getName().replaceAll("(z|Z)(i|I)(p|P)", "p7b"));

            // Every occurrence of "zip" in any letter case is replaced, so "zipdata.Zip" becomes
            // "p7bdata.p7b".
            impDoc++;
            Files.write(cryptoFile, cryptFile(signFile));
        }
        return impDoc;
    }

    /**
     * Метод шифрации файла
     * @param file	файл
     * @return массив байт закриптованного файла
     * @throws Exception
     */
    protected byte[] cryptFile(File file) throws Exception {
        // createTempFile makes an empty file, so it is deleted to leave only a free name for
        // transform to write to.
        File encryptedFile = File.createTempFile("crypt", null);
        if (encryptedFile.exists()) {
            encryptedFile.delete();
        }

        fc.transform(file, encryptedFile, publicKeys);
        // The finally block deletes the encrypted copy even if reading it fails.
        try {
            return Files.read(encryptedFile);
        } finally {
            encryptedFile.delete();
        }
    }


    /**
     * Подписываем данные
     * @param content	подписываемые данные
     * @param signKey	ключ подписи
     * @return подпись
     * @throws Exception
     */
    protected static byte[] signContent(byte[] content, SignKey signKey)
        throws Exception {

        // Получаем алгоритм подписи
        SignAlgorithm signAlgorithm = (SignAlgorithm) (Object) signKey.getAlgorithm();

        // Получаем движок подписи
        Signature signature = signAlgorithm.getSignature();

        // Узнаём, куда нам отправлять окно ввода пароля
        Component parent = UITools.getActiveWindow();

        // Получаем ключ
        PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
        SessionKeyManager sessionKeyManager = new SessionKeyManager(
                passwordRecovery);

        // Восстанавливаем приватный ключ
        PrivateKey privateKey = sessionKeyManager.getNotCheckedPrivateKey(signKey);

        signature.initSign(privateKey);
        signature.update(content);

        // Returns the signature alone, not the content with the signature attached.
        return signature.sign();
    }

    /**
     * Метод инициализации FileCipher-a
     * @param from		отправитель
     * @param correspondent		получатель
     * @throws Exception
     */
    protected void initCrypto(LocalOrg from, ExternalOrg correspondent)
        throws Exception {

        // В первую очередь, получаем соглашение об обмене, чтобы вытащить из него все необходимое.
        ExchangeAgreement exchangeAgreement = from.getExchangeAgreement();

        // Получаем алгоритм шифрования.
        CryptoAlgorithm alg = exchangeAgreement.getCryptoAlgorithm();
        // Получаем список ключей организации, которым будем шифровать наш файл
        List theirKeys = Session.getCoreManager().getCryptoManager()
            .getCryptoKeyList(correspondent, alg);

        //Получаем предпочитаемый ключ пользователя, если его нет - ключ организации по алгоритму.
        CryptoKey ourkey = Session.getSession().getCurrentUser().getPreferredCryptoKey();

        // Falls back to the organisation key for the agreement's algorithm when the user has no
        // preferred key.
        if (ourkey == null) {
            ourkey = Session.getCoreManager().getCryptoManager().getCryptoKey(
                    from, alg);
        }

        Component parent = UITools.getActiveWindow();

        // Получаем ключи
        PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
        SessionKeyManager sessionKeyManager = new SessionKeyManager(
                passwordRecovery);

        // Формат шифрования данного документа.
        CryptoFormat cryptoFormat = FSSFormat.getCryptoFormat();

        // Восстанавливаем открытые ключи организации, которой будем шифровать
        this.publicKeys = sessionKeyManager.getNotCheckedPublicKeys(theirKeys);

        // Восстанавливаем приватный ключ.
        PrivateKey privateKey = sessionKeyManager.getNotCheckedPrivateKey(ourkey);

        // Инициализируем шлюз.
        this.fc = FileCipher.getInstance(cryptoFormat.getFormatName(),
                cryptoFormat.getProvider());
        // Must run before cryptFile: it sets fc and publicKeys. The sender's private key
        // initialises the cipher, and the correspondent's public keys are passed to each
        // transform.
        fc.setCipherAlgorithm(alg.getAlgName());
        fc.init(Cipher.ENCRYPT_MODE, privateKey);
    }

}
