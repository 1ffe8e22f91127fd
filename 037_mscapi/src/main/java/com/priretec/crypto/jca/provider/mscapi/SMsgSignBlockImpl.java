/*
 * Adds a signature to, or verifies, a multi-signature block with a simplified signer. Every init
 * creates a new MSSimplifiedMsgSign from the provider, and only sign init records a certificate.
 * engineSign parses the existing block, appends the new signature and re-encodes it. engineVerify
 * validates the block's signatures against the open certificate stores, and both calls release the
 * signer afterwards.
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

public final class SMsgSignBlockImpl implements SignatureBlockSpi {

  static AlgorithmClassLoader getACL(){
    return (AlgorithmClassLoader)(SMsgSignBlockImpl.class.getClassLoader());
  }

	/**
	 * Thin shortcuts over getACL(); the no-argument constructor uses the provider and hash ones.
	 */
	static MSProvider getACLProvider(){
		return getACL().getProvider();
	}

	static MSCryptoAlg getACLAlg(){
		return getACL().getAlgorithm();
	}

	static MSCryptoAlg getACLHash(){
		return getACL().getHashAlgorithm();
	}

	private MSProvider provider;
	private MSCryptoAlg hashAlg;
	private MSCertificate cert;
	private MSSimplifiedMsgSign msgSign;
	
	public SMsgSignBlockImpl(){
		this(getACLProvider(), getACLHash());
	}
	
	SMsgSignBlockImpl(MSProvider _provider, MSCryptoAlg _hashAlg){
		this.provider = _provider;
		this.hashAlg = _hashAlg;
	}
	
	public void engineInitVerify() {
		// Verification needs no certificate; SignContext supplies the open store handles.
		msgSign = new MSSimplifiedMsgSign(provider);
	}

	public void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		if(!(privateKey instanceof MSCertPrivateKey)){
			throw new InvalidKeyException(Messages.getMessage("ShouldBeMSCertPrivateKey"));
		}
		// A new signer on each init, so the session starts with no data.
		msgSign = new MSSimplifiedMsgSign(provider);
		cert = ((MSCertPrivateKey)privateKey).getCertificate();
	}

	public void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
		// random is not used.
		engineInitSign(privateKey);
	}

	public void engineUpdate(byte b) throws SignatureException {
		msgSign.update(b);
	}

	public void engineUpdate(byte[] b, int off, int len) throws SignatureException {
		msgSign.update(b, off, len);
	}

	public byte[] engineSign(byte[] signBlock) throws SignatureException {
		try{
			SignatureList signList = new SignatureList(signBlock);
			// The earlier signatures in the block are kept; the new one is appended and the list
			// is re-encoded.
			signList.addSign(msgSign.sign(hashAlg, cert));
			return signList.getEncoded();
		} catch (ProviderException ex){
			throw ex;
		}
		catch (Exception ex){
			// Wrapped with only the message text; no cause is attached, unlike in engineVerify.
			throw new SignatureException(ex.toString());
		} finally {
			msgSign.release();
		}
	}

	public SignatureBlockItem[] engineVerify(byte[] signBlock) throws SignatureException {
		SignatureBlockItem[] result = null;
		try{
			// Parsed before the inner try, so the release in its finally covers only context
			// building and validation.
			SignatureList signList = new SignatureList(signBlock);
			try{
				SignContext signContext = new SignContext(msgSign, MSCertificateStore.getOpenStoreHandlers());
				result = signList.validateSigns(null, signContext);
			} finally {
				msgSign.release();
			}
		} catch (ProviderException ex){
			throw ex;
		} catch (Exception ex){
			throw (SignatureException)(new SignatureException(ex.toString()).initCause(ex));
		}
		return result;
	}

}
