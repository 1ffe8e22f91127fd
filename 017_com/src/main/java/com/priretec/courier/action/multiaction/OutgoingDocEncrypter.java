/*
 * Encrypts outgoing document files from a local organisation to an external one and archives
 * copies of them. The constructor does all key setup once. It takes the cipher algorithm and file
 * cipher from the recipient's exchange agreement, gathers the recipient's public keys and our
 * private key, prompting for a password through PasswordRecovery when needed, and initialises the
 * cipher for encryption. encryptFiles then passes each file to processFile, which writes the
 * result into the exchange route directory and hands both the plain and the encrypted file to
 * separate archivers.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.PrivateKeyRecovery;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.crypto.jca.ext.FileCipher;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;

import java.awt.Component;
import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import ru.priretec.clf.Log;

public class OutgoingDocEncrypter {
    private static final Log LOGGER = Log.getLogger(EncryptTask.class.getName());
    /**
     * Receives the file as sent: the encrypted output, or the original when encryption is off. The
     * two archivers differ only by their constructor argument.
     */
    private LegalFileArchiver encryptedLogger;
    private LegalFileArchiver decryptedLogger;
    /**
     * When false, encryptFiles writes no output and only archives the originals.
     */
    private boolean encryptOutput = true;
    private LocalOrg from;
    private ExternalOrg to;
    private FileCipher fc;
    private CryptoKey ourkey;
    /**
     * The recipient's key entries for the agreement's algorithm. publicKeys holds the keys
     * recovered from them and is passed to every transform call.
     */
    private List theirKeys;
    private PublicKey[] publicKeys;

    public OutgoingDocEncrypter(IProgressIndicator indicator, LocalOrg from, ExternalOrg to, boolean encryptOutput)
                                                                                                            throws Exception {
        this.encryptedLogger = new LegalFileArchiver("");
        this.decryptedLogger = new LegalFileArchiver("Decrypted");
        this.to = to;
        this.from = from;
        this.encryptOutput = encryptOutput;
        CryptoAlgorithm alg = to.getExchangeAgreement().getCryptoAlgorithm();
        theirKeys = to.getCryptoKeyList(alg);
        // The current user's preferred key wins. The organisation's key for the agreement
        // algorithm is used only when no preferred key is set.
        ourkey = User.getCurrentUser().getPreferredCryptoKey();
        if (ourkey == null) {
            logMessage( "Пытаемся получить наш ключ шифрования");
            ourkey = from.getCryptoKey(alg);
            logMessage( "Получили наш ключ шифрования");
        }
        // With no indicator, the password dialog gets a null parent.
        Component parent = indicator != null ? indicator.getParentComponent() : null;
        PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
        PrivateKeyRecovery keyRecovery = new PrivateKeyRecovery(passwordRecovery);
        
        logMessage( "Пытаемся получить ключи шифрования корреспондента");
        publicKeys = keyRecovery.getPublicCryptoKeys(theirKeys);
        logMessage( "Получили ключи шифрования");
        logMessage( "Пытаемся получить наш закрытый ключ шифрования");
        PrivateKey privateKey = keyRecovery.getPrivateCryptoKey(ourkey);
        logMessage( "Получили наш закрытый ключ шифрования");
        logMessage( "Пытаемся инициализировать систему шифрования");
        fc = to.getExchangeAgreement().getCryptoFormat().getFileCipher();
        fc.setCipherAlgorithm(alg.getAlgName());
        // The cipher is initialised once here with our private key and reused for every file until
        // encryptFiles disposes it.
        fc.init(Cipher.ENCRYPT_MODE, privateKey);
        logMessage( "Проинициализировали систему шифрования");
    }

    /**
     * Returns the encrypted files in input order, or an empty list when encryptOutput is false.
     * Because fc is disposed in the finally block, each instance serves a single call.
     */
    List encryptFiles(IProgressIndicator indicator, File[] files) throws Exception {
        List encryptedFiles = new ArrayList();

        File outputDirectory = Session.getRouteDirForExchange(from, to);

        try {
            String msg = new StringBuffer("Шифрование документов от ").append(from).append(" для ").append(to).toString();
            if (indicator != null) {
                indicator.setProcessedInfo(msg);
                indicator.setSize(files.length);
            }
            logMessage(msg);

            for (int i = 0; i < files.length; i++) {
                // Progress runs from 1 to files.length, matching the size set above. For three
                // files it reports 1, 2 and 3, and checkCancelled can abort the loop between
                // files.
                setProgress(indicator, i + 1);

                File file = files[i];
                if (encryptOutput) {
                    File encryptedFile = processFile(file, outputDirectory);
                    encryptedFiles.add(encryptedFile);
                } else {
                    decryptedLogger.logInOutFile(from, to, file);
                    encryptedLogger.logInOutFile(from, to, file);
                }
            }
        } finally {
            // Runs even when a file fails or the user cancels, so the cipher is released on every
            // exit.
            fc.dispose();
        }
        return encryptedFiles;
    }

    private void setProgress( IProgressIndicator indicator, int progress) {
        if (indicator != null) {
            indicator.setProgress(progress);
            indicator.checkCancelled();
        }
    }

    private File processFile(File file, File outputDirectory) throws Exception {
        StringBuffer message = new StringBuffer("  Файл для шифрования= ").append(file);
        message.append(", size= ").append(file.length());
        logMessage( message.toString());
        
        String shortFileName = file.getName();
        // The output keeps the source's short name inside the route directory.
        File encryptedFile = new File(outputDirectory, shortFileName);
        
        // Files the cipher already recognises as encrypted are copied unchanged instead of being
        // encrypted again.
        if(fc.isFileCrypted(file)) {
            CFile.copyFile(file, encryptedFile);
        }
        else {
            logMessage(  "Шифруем...");
            fc.transform( file, encryptedFile, publicKeys);
            logMessage(  "Готово!");
        }
        
        logMessage(  "  Начинаем копирование незашифрованного файла в Юридический архив");
        // The plaintext source goes to the decrypted archive and the output to the encrypted one,
        // whichever branch produced it.
        decryptedLogger.logInOutFile(from, to, file);
        logMessage(  "  Закончили");
        
        logMessage(  "  Начинаем копирование зашифрованного файла в Юридический архив");
        encryptedLogger.logInOutFile(from, to, encryptedFile);
        logMessage(  "  Закончили");
        return encryptedFile;
    }
    
    private void logMessage( String msg) {
        LOGGER.info( msg);
    }
}
