/*
 * Adapts the native MSHash to the JCA MessageDigestSpi. Each instance hashes with one algorithm in
 * the provider's shared cached context. Every digest call reads the value and then replaces the
 * hash object, so the instance is ready for a new message.
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.security.DigestException;
import java.security.MessageDigestSpi;

/**
 * Provider of the `MessageDigest` interface
 */
public final class MessageDigestImpl extends MessageDigestSpi {
    private MSCryptoAlg hashAlg;
    private MSProviderContext context;
    private MSHash hash;

    static AlgorithmClassLoader getACL() {
        // Works only when this class was loaded by an AlgorithmClassLoader, which supplies both
        // the algorithm and the provider. Otherwise the cast throws ClassCastException.
        return (AlgorithmClassLoader) MessageDigestImpl.class.getClassLoader();
    }

    static MSCryptoAlg getACLAlg() {
        return getACL().getAlgorithm();
    }

    public MessageDigestImpl() {
        this(getACLAlg());
    }

    MessageDigestImpl(MSCryptoAlg _hashAlg) {
        hashAlg = _hashAlg;
        this.context = MSProviderContextFactory.getInstance().getMSProviderContext(getACL().getProvider());
        engineReset();
    }

    @Override
    protected int engineGetDigestLength() {
        return hash.getHashSize();
    }

    @Override
	protected void engineReset() {
		// The first call, from the constructor, finds no hash. Later calls destroy the old native
		// hash before creating a fresh one.
		if (hash != null) {
			hash.destroy();
		}
		hash = new MSHash(context, hashAlg);
	}

	@Override
	protected void engineUpdate(byte b) {
		hash.update(b);
	}

	@Override
	protected void engineUpdate(byte[] buf, int offs, int len) {
    	hash.update(buf, offs, len);
	}

	@Override
	protected byte[] engineDigest() {
        byte[] buf = hash.getValue();
        engineReset();
		return buf;
	}

	@Override
	protected int engineDigest(byte[] buf, int offs, int len) throws DigestException {
        int dlen = engineGetDigestLength();
		// For example, with a 32-byte digest, len 20 is rejected. So is a 40-byte buffer with offs
		// 10, since only 30 bytes remain after the offset.
		if (len < dlen) {
			throw new DigestException("partial digests not returned");
		}
		if (buf.length - offs < dlen) {
			throw new DigestException("insufficient space in the output buffer to store the digest");
		}

		hash.getValue(buf, offs);
		engineReset();
		return dlen;
	}
}
