package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.PrivateKeyRecovery;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.crypto.jca.ext.FileCipher;
import com.priretec.crypto.jca.ext.IPasswordRecovery;

import java.io.File;
import java.util.List;

/**
 * Расшифровка входящих файлов ЕГРЮЛ от одного контрагента для своей организации по одному файлу:
 * расшифрованный файл читает вызывающий (DecryptTaskEGRUL) со своим обработчиком документов.
 */
public class IncomeDocDecrypterEGRUL
{
  private ExternalOrg from;
  private LocalOrg to;
  private IDecryptProcessListener listener;
  private FileCipher fc;
  private List theirKeys;
  private PrivateKeyRecovery keyRecovery;
  private DecrypterDocReadHandler decryptDocReadHandler;

  /**
   * Cipher, algorithm and the sender's keys come from the sender's exchange agreement; the private
   * key is recovered once here, for all files of this sender.
   */
  public IncomeDocDecrypterEGRUL(IPasswordRecovery passwordRecovery, IDecryptProcessListener listener,
      ExternalOrg from, LocalOrg to) throws Exception
  {
    this.from = from;
    this.to = to;
    this.listener = listener;

    decryptDocReadHandler = new DecrypterDocReadHandler(from, to, listener);
    fc = from.getExchangeAgreement().getCryptoFormat().getFileCipher();
    CryptoAlgorithm alg = from.getExchangeAgreement().getCryptoAlgorithm();
    fc.setCipherAlgorithm(alg.getAlgName());
    theirKeys = from.getCryptoKeyList(alg);

    CryptoKey ourkey = User.getCurrentUser().getPreferredCryptoKey();
    if (ourkey == null)
      ourkey = to.getCryptoKey(alg);

    keyRecovery = new PrivateKeyRecovery(passwordRecovery);
    // mode 2: decryption
    fc.init(2, keyRecovery.getPrivateCryptoKey(ourkey));
  }

  /**
   * Returns the decrypted copy of the file, to be read and then deleted by the caller; null when
   * the file cannot be decrypted, which the listener is told and the file stays where it is.
   */
  public File processFile(File file) throws Exception
  {
    listener.fileProcessStarted(from, to, file);
    File tmpFile = File.createTempFile("dec", null);
    try {
      fc.transform(file, tmpFile, keyRecovery.getPublicCryptoKeys(theirKeys));
    }
    catch (Exception ex) {
      tmpFile.delete();
      listener.fileDecryptError(from, to, file, new EDecryptFailed(file, ex));
      return null;
    }
    decryptDocReadHandler.setCurrentFile(file);
    listener.fileProcessFinished(from, to, file);
    return tmpFile;
  }

  public IDocReadHandler getDecryptDocReadHandler()
  {
    return decryptDocReadHandler;
  }

  public void dispose() throws Exception
  {
    fc.dispose();
    decryptDocReadHandler.fireFolderContentChanged();
  }
}
