package com.priretec.courier.doc;

import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.crypto.jca.ext.BadKeyStorePasswordException;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.crypto.jca.spec.EBadKeyPassword;
import com.priretec.crypto.jca.spec.EBadKeyStorePassword;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.priretec.clf.Log;

/**
 * Класс для взаимодействия с пользователем по поводу получения паролей к
 * ключам.
 */
public class PrivateKeyRecovery
{

  private static final Log LOGGER = Log.getLogger(PrivateKeyRecovery.class.getName());

  private IPasswordRecovery passwordRecovery;

  public PrivateKeyRecovery(IPasswordRecovery passwordRecovery)
  {
    this.passwordRecovery = passwordRecovery;
  }

  /**
   * Возвращает открытые ключи шифрования из переданного списка.
   *
   * @param cryptoKeys -
   *          список ключей, открытые части которых нужно получить.
   * @return - массив открытых частей ключей в порядке списка.
   * @throws Exception -
   *           в случае возникновения нештатной ситуации, требующей
   *           прекращения попыток.
   */
  public PublicKey[] getPublicCryptoKeys(List cryptoKeys) throws Exception
  {
    // Result order matches the order of cryptoKeys.
    List keyList = new ArrayList();

    LOGGER.info("Ключей: " + cryptoKeys.size()); //$NON-NLS-1$

    for (Iterator it = cryptoKeys.iterator(); it.hasNext();)
    {
      PublicKey key = this.getPublicKeyCryptoKey((CryptoKey) it.next());
      keyList.add(key);
    }

    PublicKey[] keys = new PublicKey[keyList.size()];
    keyList.toArray(keys);
    return keys;
  }

  /**
   * Loops until the store password is accepted, asking passwordRecovery for a new one after each
   * rejection. It exits only on success or when an exception other than EBadKeyStorePassword is
   * thrown.
   */
  public PublicKey getPublicKeyCryptoKey(CryptoKey cryptoKey) throws Exception
  {
    LOGGER.info("Обработка ключа: " + cryptoKey); //$NON-NLS-1$
    PublicKey pkey = null;
    char[] storePass = passwordRecovery.getInitialPassword();

    boolean passwordNotCorrect = true;
    while (passwordNotCorrect)
    {
      try
      {
        LOGGER.info("Пытаемся получить открытый ключ из хранилища"); //$NON-NLS-1$
        pkey = cryptoKey.getPublicKey(storePass);
        LOGGER.info("Получили открытый ключ из хранилища!"); //$NON-NLS-1$
        passwordNotCorrect = false;
      }
      catch (EBadKeyStorePassword ex)
      {
        storePass = passwordRecovery.getPassword(" к хранилищу"); //$NON-NLS-1$
        passwordNotCorrect = true;
      }
    }
    LOGGER.info("Закончили обработку ключа: " + cryptoKey); //$NON-NLS-1$
    return pkey;
  }

  /**
   * Возвращает закрытый ключ шифрования из переданного ключа.
   *
   * @param cryptoKey -
   *          ключ, закрытую часть которого нужно получить.
   * @return - закрытый ключ или null, если ключ не передан.
   * @throws Exception -
   *           в случае возникновения нештатной ситуации, требующей
   *           прекращения попыток.
   */
  public PrivateKey getPrivateCryptoKey(CryptoKey cryptoKey) throws Exception
  {
    // A null key returns null without asking for any password.
    PrivateKey pkey = null;

    if (cryptoKey != null)
    {
      // Both passwords start from the same initial value. Afterwards each is re-requested on its
      // own, only when reported wrong.
      char[] storePass = passwordRecovery.getInitialPassword();
      char[] keyPass = passwordRecovery.getInitialPassword();

      boolean passwordNotCorrect = true;
      while (passwordNotCorrect)
      {
        try
        {
          pkey = cryptoKey.getPrivateKey(storePass, keyPass);
          passwordNotCorrect = false;
        }
        catch (BadKeyStorePasswordException ex)
        {
          // Both store-password exception types are handled alike: only the store password is
          // asked for again.
          storePass = passwordRecovery.getPassword(" к хранилищу"); //$NON-NLS-1$
          passwordNotCorrect = true;
        }
        catch (EBadKeyStorePassword ex)
        {
          storePass = passwordRecovery.getPassword(" к хранилищу"); //$NON-NLS-1$
          passwordNotCorrect = true;
        }
        catch (EBadKeyPassword ex)
        {
          keyPass = passwordRecovery.getPassword(" к ключу"); //$NON-NLS-1$
          passwordNotCorrect = true;
        }
      }
    }
    return pkey;
  }

	/**
	 * Возвращает закрытый ключ подписи из переданного {@link SignKey}.
	 * <p>
	 * Для взаимодействия с пользователем используется {@link IPasswordRecovery}.
	 *
	 * @param signKey ключ подписи
	 * @return закрытый ключ
	 * @throws Exception если получить пароль не удалось
	 */
  public PrivateKey getPrivateSignKey(SignKey signKey) throws Exception
  {
    PrivateKey pkey = null;
    // Same retry scheme as getPrivateCryptoKey. The loop ends only on success or an exception
    // other than the three password errors.
    char[] storePass = passwordRecovery.getInitialPassword();
    char[] keyPass = passwordRecovery.getInitialPassword();

    boolean passwordNotCorrect = true;
    while (passwordNotCorrect)
    {
      try
      {
        pkey = signKey.getPrivateKey(storePass, keyPass);
        passwordNotCorrect = false;
      }
      catch (BadKeyStorePasswordException ex)
      {
        storePass = passwordRecovery.getPassword(" к хранилищу"); //$NON-NLS-1$
        passwordNotCorrect = true;
      }
      catch (EBadKeyStorePassword ex)
      {
        storePass = passwordRecovery.getPassword(" к хранилищу"); //$NON-NLS-1$
        passwordNotCorrect = true;
      }
      catch (EBadKeyPassword ex)
      {
        keyPass = passwordRecovery.getPassword(" к ключу"); //$NON-NLS-1$
        passwordNotCorrect = true;
      }
    }
    return pkey;
  }

}
