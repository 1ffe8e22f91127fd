/*
 * Decrypts incoming files sent by an external org to a local org, using the reader, cipher and
 * algorithm from the external org's exchange agreement. Each file is archived in encrypted form,
 * decrypted into a temp file, archived again in decrypted form, and read into a
 * DecrypterDocReadHandler inside its own database transaction. A failed file is copied to the
 * error archive and its message is added to the error list. Callers construct the object, call
 * processFiles, then call getErrors, which merges the handler's errors with the per-file failures.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.PrivateKeyRecovery;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.crypto.jca.ext.FileCipher;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.awt.Component;
import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

public class IncomeDocDecrypter
{
  private ExternalOrg from;
  private LocalOrg to;
  private FileCipher fc;
  private CryptoKey ourkey;
  private List theirKeys;
  private IFileReader reader;
  /**
   * Three archivers, each reading its own config keys, keep the encrypted input, the decrypted
   * output and the failed files.
   */
  private LegalFileArchiver encryptedLogger, decryptedLogger, errorLogger;
  /**
   * Stays null until the first error is added.
   */
  private List failedResults;
  private IDecryptProcessListener listener;
  private DecrypterDocReadHandler decryptDocReadHandler;


  public IncomeDocDecrypter(ExternalOrg from, LocalOrg to, IDecryptProcessListener listener) throws Exception
  {
    this.from = from;
    this.to = to;
    this.listener = listener;

    encryptedLogger = new LegalFileArchiver(LegalFileArchiver.ENCRYPTED);
    decryptedLogger = new LegalFileArchiver(LegalFileArchiver.DECRYPTED);
    errorLogger = new LegalFileArchiver(LegalFileArchiver.ERROR);

    decryptDocReadHandler = new DecrypterDocReadHandler(from, to, listener);
    // The reader and, below, the file cipher both come from the exchange agreement, and the reader
    // gets the sender as its file creator.
    reader = from.getExchangeAgreement().getFileFormat().getExchangeFormat().getReader();
    reader.setFileCreator(from);
    fc = from.getExchangeAgreement().getCryptoFormat().getFileCipher();

    CryptoAlgorithm alg = from.getExchangeAgreement().getCryptoAlgorithm();

    fc.setCipherAlgorithm(alg.getAlgName());

    theirKeys = from.getCryptoKeyList(alg);
    // The current user's preferred key is used first; the local org's key for the agreement's
    // algorithm is only the fallback.
    ourkey = User.getCurrentUser().getPreferredCryptoKey();

    if (ourkey == null)
      ourkey = to.getCryptoKey(alg);
  }


  /**
   * Each call adds the handler's current error list to failedResults; the result is null when
   * neither source has any errors.
   */
  public List getErrors()
  {
    List errors = decryptDocReadHandler.getErrors();

    if (errors != null) {
      if (failedResults == null)
        failedResults = new ArrayList();

      failedResults.addAll(errors);
    }

    return failedResults;
  }


  public void processFiles(IProgressIndicator indicator, File[] list) throws Exception
  {
    // With no indicator, the password prompt gets no parent component.
    Component parent = null;

    if (indicator != null)
      parent = indicator.getParentComponent();

    PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
    PrivateKeyRecovery keyRecovery = new PrivateKeyRecovery(passwordRecovery);
    // The private key is recovered once for the whole batch, with any password request going
    // through PasswordRecovery.
    PrivateKey privateKey = keyRecovery.getPrivateCryptoKey(ourkey);

    // mode 2: decryption
    fc.init(2, privateKey);

    try {
      for (int i = 0; i < list.length; i++) {
        if (indicator != null) {
          // Progress is set to the file's index before it is processed, so the first file shows 0,
          // and cancellation is checked before each file.
          indicator.setProgress(i);
          indicator.checkCancelled();
        }

        processFile(list[i], keyRecovery);
      }
    }
    finally {
      // Runs even if the loop stops early, so the cipher is disposed and the folder change is
      // fired for whatever was processed.
      fc.dispose();
      decryptDocReadHandler.fireFolderContentChanged();
    }
  }


  private void processFile(File file, PrivateKeyRecovery keyRecovery) throws Exception
  {
    // The sender's public keys are recovered again for each file.
    PublicKey[] publicKeys = keyRecovery.getPublicCryptoKeys(theirKeys);

    // The encrypted file is archived before any processing, so it is kept even when decryption
    // later fails.
    encryptedLogger.logInOutFile(from, to, file);

    try {
      listener.fileProcessStarted(from, to, file);

      DBMS db = DBMS.getSystemDBMS();

      // Each file gets its own transaction: it is committed only when decryptFile returns, and
      // closeTransaction runs either way.
      db.openTransaction();

      try {
        decryptFile(file, publicKeys);
        db.commitTransaction();
      }
      finally {
        db.closeTransaction();
      }

      listener.fileProcessFinished(from, to, file);
      // The source file is deleted only after it was fully decrypted, read and committed.
      file.delete();
    }
    catch (EDecryptFailed ex) {
      // Only failures inside the cipher transform reach here, wrapped by decryptFile as
      // EDecryptFailed.
      listener.fileDecryptError(from, to, file, ex);
      addError(ex.getMessage());
      Msg.logStackTrace(ex);

      // The file is deleted only if it still exists and the error archive copied it; with error
      // archiving off, logInOutFile returns false and the file stays in place.
      if (file.exists() && errorLogger.logInOutFile(from, to, file))
        file.delete();
    }
    catch (Exception ex) {
      listener.fileProcessError(from, to, file, ex);
      // Covers reader, database and listener failures; the message reads "Ошибка обработки файла
      // <path>: <exception>".
      addError(new StringBuffer("Ошибка обработки файла ").append(file).append(": ").append(ex).toString());
      Msg.logStackTrace(ex);

      if (file.exists() && errorLogger.logInOutFile(from, to, file))
        file.delete();
    }
  }


  private void addError(String msg)
  {
    if (failedResults == null)
      failedResults = new ArrayList();

    failedResults.add(msg);
  }


  private void decryptFile(File file, PublicKey[] publicKeys) throws Exception
  {
    // The temp file gets the prefix "dec" and the default suffix, and the finally block always
    // removes it.
    File tmpFile = File.createTempFile("dec", null);

    try {
      try {
        // Only transform failures are wrapped as EDecryptFailed, which lets processFile report
        // them apart from read errors.
        fc.transform(file, tmpFile, publicKeys);
      }
      catch (Exception ex) {
        throw new EDecryptFailed(file, ex);
      }

      // The decrypted copy is archived under the original file name, not the temp file's name.
      decryptedLogger.logInOutFile(from, to, tmpFile, file.getName());
      // The handler is told the current file before reading, so the documents it receives can be
      // tied to that file.
      decryptDocReadHandler.setCurrentFile(file);
      reader.readFile(tmpFile, file.getName(), decryptDocReadHandler);
    }
    finally {
      tmpFile.delete();
    }
  }
}
