/*
 * Adds a signature to, or verifies, a signature block that may hold several signatures, using a
 * hashed-message signer. Either init builds a fresh MSHashedMsgSign, and update feeds it data.
 * engineSign or engineVerify then parses the block into a SignatureList and either appends a new
 * signature or validates the block's signatures against the open certificate stores. Both final
 * calls release the signer, so each round needs a new init.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.crypto.jca.ext.SignatureBlockItem;
import com.priretec.crypto.jca.ext.SignatureBlockSpi;
import com.priretec.crypto.jca.ext.SignatureList;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;

public final class SMsgHashedSignBlockImpl implements SignatureBlockSpi {

  static AlgorithmClassLoader getACL(){
    return (AlgorithmClassLoader)(SMsgHashedSignBlockImpl.class.getClassLoader());
  }

	private MSProvider provider;
	private MSCryptoAlg hashAlg;
	private MSCertificate cert;
	private IMSMsgSign engine;
	
	public SMsgHashedSignBlockImpl(){
		this(getACL().getProvider(), getACL().getHashAlgorithm());
	}
	
	SMsgHashedSignBlockImpl(MSProvider _provider, MSCryptoAlg _hashAlg){
		this.provider = _provider;
		this.hashAlg = _hashAlg;
	}
	
	public void engineInitVerify() {
		// Built from the provider rather than a certificate; the certificate stores are supplied
		// later, at verify time.
		engine = new MSHashedMsgSign(provider, hashAlg);
	}

	public void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		if(!(privateKey instanceof MSCertPrivateKey)){
			throw new InvalidKeyException("Should be MSCertPrivateKey");
		}
		cert = ((MSCertPrivateKey)privateKey).getCertificate();
		// The signer is bound to the certificate here; cert is also kept because sign passes it
		// again.
		engine = new MSHashedMsgSign(cert, hashAlg);
	}

	public void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
		// random is not used.
		engineInitSign(privateKey);
	}

	public void engineUpdate(byte b) throws SignatureException {
		engine.update(b);
	}

	public void engineUpdate(byte[] ba, int off, int len) throws SignatureException {
		engine.update(ba, off, len);
	}

	public byte[] engineSign(byte[] signBlock) throws SignatureException {
		try{
			// The earlier signatures in the incoming block are kept; the new one is appended and
			// the whole list is re-encoded.
			SignatureList signList = new SignatureList(signBlock);
			signList.addSign(engine.sign(hashAlg, cert));
			return signList.getEncoded();
		} catch (ProviderException ex){
			// Provider failures pass through unchanged; any other exception is wrapped with its
			// cause kept.
			throw ex;
		}
		catch (Exception ex){
			throw (SignatureException)(new SignatureException(ex.toString()).initCause(ex));
		} finally {
			engine.release();
		}
	}

	public SignatureBlockItem[] engineVerify(byte[] signBlock) throws SignatureException {
		SignatureBlockItem[] result = null;
		try{
			SignContext signContext;
			try{
				// The context pairs this signer with the currently open certificate store handles.
				signContext = new SignContext(engine, MSCertificateStore.getOpenStoreHandlers());
				// Parsed inside the inner try, so the signer is released even if the block cannot
				// be parsed.
				SignatureList signList = new SignatureList(signBlock);
				result = signList.validateSigns(null, signContext);
			} finally {
				engine.release();
			}
		} catch (ProviderException ex){
			throw ex;
		} catch (Exception ex){
			throw (SignatureException)(new SignatureException(ex.toString()).initCause(ex));
		}
		return result;
	}

}
