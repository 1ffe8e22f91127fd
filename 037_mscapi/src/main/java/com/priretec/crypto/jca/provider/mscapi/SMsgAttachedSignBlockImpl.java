/*
 * Implements SignatureBlockSpi for attached signatures by wrapping an MSAttachedMsgSign. An init
 * call creates a fresh MSAttachedMsgSign, update calls feed it data, and engineSign or
 * engineVerify uses it and releases it in a finally block. The public constructor takes its
 * provider and hash algorithm from the AlgorithmClassLoader that loaded this class. Signing
 * appends one new signature to the list decoded from the given block and returns the re-encoded
 * list.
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

public final class SMsgAttachedSignBlockImpl implements SignatureBlockSpi {

    private MSProvider provider;
    private MSCryptoAlg hashAlg;
    private MSCertificate cert;

    private MSAttachedMsgSign msgSign;

    /**
     * The cast throws ClassCastException unless this class was loaded by an AlgorithmClassLoader,
     * as ProviderClassLoader does for "Class:ids" names.
     */
    static AlgorithmClassLoader getACL() {
        return (AlgorithmClassLoader) SMsgAttachedSignBlockImpl.class.getClassLoader();
    }

    static MSProvider getACLProvider() {
        return getACL().getProvider();
    }

    static MSCryptoAlg getACLAlg() {
        return getACL().getAlgorithm();
    }

    static MSCryptoAlg getACLHash() {
        return getACL().getHashAlgorithm();
    }

    public SMsgAttachedSignBlockImpl() {
        this(getACLProvider(), getACLHash());
    }

    SMsgAttachedSignBlockImpl(MSProvider _provider, MSCryptoAlg _hashAlg) {
        provider = _provider;
        hashAlg = _hashAlg;
    }

    public void engineInitVerify() {
        msgSign = new MSAttachedMsgSign(provider);
    }

    /**
     * An init call must come before any update; otherwise msgSign is null. The signing certificate
     * is taken from the key.
     */
    public void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (!(privateKey instanceof MSCertPrivateKey))
                throw new InvalidKeyException(Messages.getMessage(MessagesKeys.ShouldBeMSCertPrivateKey));

        msgSign = new MSAttachedMsgSign(provider);
        cert = ((MSCertPrivateKey) privateKey).getCertificate();
    }

    public void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
        engineInitSign(privateKey);
    }

    public void engineUpdate(byte b) throws SignatureException {
        msgSign.update(b);
    }

    public void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        msgSign.update(b, off, len);
    }

    /**
     * ProviderException passes through unchanged, and other failures become a SignatureException
     * carrying only their text. The release in finally means each init serves one sign call.
     */
    public byte[] engineSign(byte[] signBlock) throws SignatureException {
        try {
            SignatureList signList = new SignatureList(signBlock);
            signList.addSign(msgSign.sign(hashAlg, cert));

            return signList.getEncoded();
        } catch (ProviderException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SignatureException(ex.toString());
        } finally {
            msgSign.release();
        }
    }

    public SignatureBlockItem[] engineVerify(byte[] signBlock) throws SignatureException {
    	SignatureBlockItem[] result = null;
        try {
            SignatureList signList = new SignatureList(signBlock);
            try {
                // The signatures are checked against the data fed through msgSign and the
                // currently open certificate store handles.
                SignContext signContext = new SignContext(msgSign, MSCertificateStore.getOpenStoreHandlers());
                result = signList.validateSigns(null,
                		signContext);
            } finally {
                msgSign.release();
            }
            
            return result;
        } catch (ProviderException ex) {
            throw ex;
        } catch (Exception ex) {
            // Unlike engineSign, this path keeps the original exception as the cause.
            throw (SignatureException) new SignatureException(ex.toString()).initCause(ex);
        }
    }

}
