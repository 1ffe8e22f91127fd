/*
 * Base for processors that encrypt or decrypt documents exchanged with one external organisation.
 * The constructor reads the exchange agreement. When the agreement is crypted and its algorithm
 * needs keys, it gathers the correspondent's public keys through the subclass hook registerKey,
 * picks our crypto key and unlocks its private key. In every case it then initialises a FileCipher
 * with the format, algorithm name, mode and that private key. Problems with single correspondent
 * keys are reported to the process listener, not thrown. A missing private key of our own aborts
 * construction. dispose releases the cipher.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.Messages;
import com.priretec.courier.format.CryptoFormat;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.crypto.jca.ext.ENotKeyInStore;
import com.priretec.crypto.jca.ext.FileCipher;
import com.priretec.crypto.jca.ext.IPasswordRecovery;

import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.priretec.clf.Log;

public abstract class AbstractDocTransformProcessor
{
	private LocalOrg localOrg;
	/**
	 * Both archivers are static, so all processors of every subclass share the same two instances.
	 */
	protected final static LegalFileArchiver ENCRYPTED_LOGGER = new LegalFileArchiver("");

	protected final static LegalFileArchiver DECRYPTED_LOGGER = new LegalFileArchiver("Decrypted");

	private ExternalOrg externalOrg;

	private FileCipher fileCipher;

	/**
	 * The empty default keeps getPublicKeys() from returning null when no keys are fetched.
	 */
	private PublicKey[] publicKeys = new PublicKey[0];

	protected SessionKeyManager keyManager; 
	
	private final IProcessListener processListener;
	
	protected CryptoKey ourCryptoKey;
	
	/**
	 * Set to true only when the agreement is crypted and the algorithm needs keys; otherwise it
	 * stays false.
	 */
	protected boolean keysNeeded;

	protected AbstractDocTransformProcessor( IPasswordRecovery passwordRecovery,
			IProcessListener processListener,
			LocalOrg localOrg, 
			ExternalOrg externalOrg, 
			CryptoFormat cryptoFormat,
			int encryptMode) throws Exception 
	{
		this.processListener = processListener;
		this.localOrg = localOrg;
		this.externalOrg = externalOrg;
		this.keyManager = new SessionKeyManager(passwordRecovery);
		ExchangeAgreement exchangeAgreement = externalOrg.getExchangeAgreement();
		CryptoAlgorithm cryptoAlgorithm = exchangeAgreement.getCryptoAlgorithm();
		// Stays null unless keys are needed, and in that case the cipher is initialised with a
		// null key.
		PrivateKey privateKey = null;
		if (exchangeAgreement.isCrypted())
		{
			if (cryptoAlgorithm.isKeysNeeded())
			{
				keysNeeded = true;
				Log.getLogger(AbstractDocTransformProcessor.class)
						.info("Пытаемся получить ключи шифрования корреспондента...");
				publicKeys = getPublicKeys(cryptoAlgorithm);
				Log.getLogger(AbstractDocTransformProcessor.class)
						.info("Получили ключи шифрования {0}", new Object[]{publicKeys.length});
				Log.getLogger(AbstractDocTransformProcessor.class)
						.info("Пытаемся получить наш ключ шифрования...");
				// The current user's preferred key wins; the crypto manager's key for the local
				// organisation is only a fallback.
				ourCryptoKey = Session.getSession().getCurrentUser().getPreferredCryptoKey();
				if (ourCryptoKey == null)
				{
					ourCryptoKey = Session.getCoreManager().getCryptoManager().getCryptoKey(
							localOrg, cryptoAlgorithm);
				}
				Log.getLogger(AbstractDocTransformProcessor.class)
						.info("Получили наш ключ шифрования");
				try
				{
					Log.getLogger(AbstractDocTransformProcessor.class)
						.info("Пытаемся получить наш закрытый ключ шифрования {0}...", new Object[]{ourCryptoKey});
					privateKey = this.keyManager.getNotCheckedPrivateKey(ourCryptoKey);
					Log.getLogger(AbstractDocTransformProcessor.class)
							.info("Получили наш закрытый ключ шифрования {0}", new Object[]{ourCryptoKey});
				}
				catch (Exception e)
				{
					// Any failure unlocking the private key becomes a CertificateException naming
					// the local organisation, and the original cause is dropped.
					String message = Messages.getString(
							"SessionKeyManager.NO_CRYPTO_KEY_FOR_ORG", 
							localOrg.getSystemName(), localOrg.getName());
					throw new CertificateException(message);
				}
			}
		}
		Log.getLogger(AbstractDocTransformProcessor.class)
				.info("Пытаемся инициализировать систему шифрования...");
		// Runs for uncrypted agreements too, so a FileCipher always exists after construction.
		initFileCipher(cryptoFormat, cryptoAlgorithm, encryptMode, privateKey);
		Log.getLogger(AbstractDocTransformProcessor.class)
				.info("Инициализация системы шифрования закончена успешно");
	}

	private void initFileCipher(CryptoFormat cryptoFormat,
			CryptoAlgorithm cryptoAlgorithm, int encryptMode, 
			PrivateKey privateKey) 
			throws NoSuchAlgorithmException, NoSuchProviderException,
			KeyException 
	{
		// The format name and provider choose the cipher implementation; an unknown one throws
		// NoSuchAlgorithmException or NoSuchProviderException out of the constructor.
		this.fileCipher = FileCipher.getInstance(
				cryptoFormat.getFormatName(), cryptoFormat.getProvider());
		fileCipher.setCipherAlgorithm(cryptoAlgorithm.getAlgName());
		fileCipher.init(encryptMode, privateKey);
	}

	protected PublicKey[] getPublicKeys(CryptoAlgorithm cryptoAlgorithm) throws Exception
	{
		List<CryptoKey> theirCryptoKeys = Session.getCoreManager().getCryptoManager().getCryptoKeyList(externalOrg, cryptoAlgorithm);
		List<PublicKey> publicKeysList = new ArrayList<PublicKey>(theirCryptoKeys.size());
		// The date is taken once, so every correspondent key is checked against the same moment.
		Date checkDate = new Date();
		for (CryptoKey cryptoKey : theirCryptoKeys)
		{
			try
			{
				// The subclass adds acceptable keys to the list. A CertificateException skips the
				// key silently, ECheckFailed and ENotKeyInStore are reported and the loop goes on,
				// and any other exception ends the whole lookup.
				this.registerKey( cryptoKey, checkDate, publicKeysList);
			}
			catch (CertificateException ignore)
			{
				// проигнорировать этот сертификат
			}
			catch (ECheckFailed e)
			{
				this.registerTaskError( e.getMessage(), e);
			}
			catch (ENotKeyInStore e)
			{
				String message = Messages.getString(
						"SessionKeyManager.NO_CRYPTO_KEY_FOR_CORRESPONDENT", 					
							getExternalOrg().getSystemName(), 
							getExternalOrg().getName(), 
							cryptoKey.getName(), 
							cryptoKey.getPublicKeyRef()); 
				this.registerTaskError( message);
			}
		}
		// The array may be shorter than the key list; for example, three keys with one rejected by
		// a CertificateException give two public keys, and none accepted gives an empty array.
		PublicKey[] result = new PublicKey[publicKeysList.size()];
		publicKeysList.toArray(result);
		return result;
	}

	protected abstract void registerKey( CryptoKey cryptoKey, Date checkDate,
			List<PublicKey> publicKeysList) throws Exception; 
	
	protected ExternalOrg getExternalOrg()
	{
		return this.externalOrg;
	}

	protected FileCipher getFileCipher()
	{
		return this.fileCipher;
	}

	protected LocalOrg getLocalOrg()
	{
		return this.localOrg;
	}

	protected PublicKey[] getPublicKeys()
	{
		return this.publicKeys;
	}

	protected void registerTaskError( String message)
	{
		// Errors that have only a message are wrapped in a DocProcessResult with a null first
		// argument before reaching the listener.
		this.registerTaskError(new DocProcessResult(null, message));
	}

	protected void registerTaskError(String message, Exception ex)
	{
		this.processListener.registerTaskError( message, ex);
	}

	protected void registerTaskError(DocProcessResult result)
	{
		this.processListener.registerTaskError( result);
	}

	protected boolean isOurCryptoKeyValid()
	{
		// Without our crypto key (keys not needed) the result is true; it becomes false only when
		// isValidForDate throws for the current date.
		boolean result = true;
		if (this.ourCryptoKey != null)
		{
			try
			{
				this.keyManager.isValidForDate( this.ourCryptoKey, new Date());
			}
			catch(Exception e)
			{
				result = false;
			}
		}
		return result;
	}
	
	public void dispose() throws KeyException
	{
		this.getFileCipher().dispose();
	}

}
