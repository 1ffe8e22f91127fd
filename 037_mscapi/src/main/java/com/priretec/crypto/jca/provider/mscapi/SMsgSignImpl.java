/*
 * Adapts a detached-message signer to the JCA Signature engine. Init accepts only MSCertPublicKey
 * or MSCertPrivateKey and keeps its certificate. Update bytes go directly to the signer. Sign or
 * verify passes the stored hash algorithm and certificate, then ends the session through clear, so
 * each round starts with an init. The no-argument constructor draws the provider and hash
 * algorithm from this class's defining AlgorithmClassLoader.
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

/**
 * SignatureSpi over a simplified (detached) signer. Sign or verify releases the signer and nulls
 * it, and a later init creates a new one.
 */
public final class SMsgSignImpl extends SignatureSpi {

  static AlgorithmClassLoader getACL(){
    return (AlgorithmClassLoader)(SMsgSignImpl.class.getClassLoader());
  }

	private MSCryptoAlg hashAlg;
	private MSCertificate cert;
	private IMSMsgSign msgSign;
	private MSProvider provider;
	
	public SMsgSignImpl(){
		this(getACL().getProvider(), getACL().getHashAlgorithm());
	}
	
	SMsgSignImpl(MSProvider provider, MSCryptoAlg hashAlg) {
		this.hashAlg = hashAlg;
		this.provider = provider;
		// Created here so the first init finds a signer; later inits create one only after clear
		// has nulled it.
		this.msgSign = new MSSimplifiedMsgSign(provider);
	}

	/**
	 * After this, any update, sign or verify on the instance throws NullPointerException until
	 * the next init.
	 */
	private void clear(){
		msgSign.release();
		msgSign = null;
		cert = null;
	}

	protected void engineInitVerify(PublicKey publicKey)
			throws InvalidKeyException {
		if(!(publicKey instanceof MSCertPublicKey)){
			throw new InvalidKeyException(Messages.getMessage("ShouldBeMSCertPublicKey"));
		}
		cert = ((MSCertPublicKey)publicKey).getCertificate();
		// An existing signer is kept; only the certificate changes.
		if(msgSign == null){
			msgSign = new MSSimplifiedMsgSign(provider);
		}
	}

	protected void engineInitSign(PrivateKey privateKey)
			throws InvalidKeyException {
		if(!(privateKey instanceof MSCertPrivateKey)){
			throw new InvalidKeyException(Messages.getMessage("ShouldBeMSCertPrivateKey"));
		}
		cert = ((MSCertPrivateKey)privateKey).getCertificate();
		if(msgSign == null){
			msgSign = new MSSimplifiedMsgSign(provider);
		}
	}

	protected void engineUpdate(byte b) throws SignatureException {
		msgSign.update(b);
	}

	protected void engineUpdate(byte[] ba, int off, int len)
			throws SignatureException {
		msgSign.update(ba, off, len);
	}

	protected byte[] engineSign() throws SignatureException {
		byte[] sign;
		try {
			sign = msgSign.sign(hashAlg, cert);
		} finally {
			// Runs even if signing throws, so a failed sign also ends the session.
			clear();
		}
		return sign;
	}

	protected int engineSign(byte[] outbuf, int offset, int len)
			throws SignatureException {
		// Signing and release happen before the size checks, so a rejected buffer still ends the
		// session. Example: a 64-byte signature with len 32 fails the partial check.
		byte[] sig = engineSign();
		if (sig == null) {
			throw new SignatureException(Messages.getMessage("SignaturesNotReturned"));
		}
		if (len < sig.length) {
			throw new SignatureException(Messages.getMessage("PartialSignaturesNotReturned"));
		}
		if ((outbuf.length - offset) < sig.length) {
			throw new SignatureException(Messages.getMessage("InsufficientSpaceToStoreSignature"));
		}
		System.arraycopy(sig, 0, outbuf, offset, sig.length);
		return sig.length;
	}

	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		boolean res;
		try {
			res = msgSign.verify(sigBytes, cert);
		} finally {
			clear();
		}
		return res;
	}

	/**
	 * Accepts and ignores every name and value.
	 */
	@Deprecated
	protected void engineSetParameter(String param, Object value)
			throws InvalidParameterException {
	}

	protected void engineSetParameter(AlgorithmParameterSpec params)
			throws InvalidAlgorithmParameterException {
		// Throws an unchecked exception, not the declared one.
		throw new UnsupportedOperationException();
	}

	@Deprecated
	protected Object engineGetParameter(String param)
			throws InvalidParameterException {
		// Returns a new plain Object for any name.
		return new Object();
	}

}
