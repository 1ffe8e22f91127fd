/*
 * Base for key-store entries that hold a certificate chain and a suspended flag. It derives the
 * algorithm, the public key and an encoding from the first chain element, and it serialises the
 * chain and flag for storage.
 */
package com.priretec.crypto.jca.provider.Priretec;

import java.io.DataOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

abstract class AbstractCertificateEntry extends KeyEntry {

    /**
     * Element 0 supplies the key data and algorithm, and element 1, when present, is what
     * getCertificate returns; when null, the getters return null.
     */
    Certificate	chain[];
    boolean suspended = false;

    String getAlgorithm() {
	String alg = null;
	if (chain != null) {
	    if (chain[0] instanceof X509Certificate) {
		// For X.509 the certificate's signature algorithm name is reported, not the key algorithm.
		alg = ((X509Certificate) chain[0]).getSigAlgName();
	    } else {
		alg = chain[0].getPublicKey().getAlgorithm();
	    }
	}
	return alg;
    }

    byte[] getPublicKeyEncoded() {
	byte[] publicKeyEncoded = null;
	if (chain != null) {
	    try {
		// This is the whole encoded certificate; if encoding fails, null is returned.
		publicKeyEncoded = chain[0].getEncoded();
	    } catch (CertificateEncodingException ex) {
	    }
	}
	return publicKeyEncoded;
    }

    PublicKey getPublicKey()
	throws NoSuchAlgorithmException, InvalidKeySpecException {
        PublicKey publicKey = null;
	if (chain != null) {
	    publicKey = chain[0].getPublicKey();
	}
	return publicKey;
    }

  void setSuspended(boolean value) {
    suspended = value;
  }

  boolean isSuspended() {
    return suspended;
  }

  public Certificate getCertificate() {
    Certificate result = null;
    if (chain != null) {
	// With two or more elements the second is returned, so a chain of length 3 yields chain[1].
	if (chain.length > 1) {
	    result = chain[1];
	} else {
	    result = chain[0];
	}
    }
   return(result);
  }

  public Certificate[] getCertificateChain() {
        // Throws NullPointerException when chain is null, unlike the other getters.
        return chain.clone();
  }

    void writeCertificateChain(DataOutputStream dos)
	throws IOException, CertificateEncodingException {

	// The layout is an int count, then for each certificate its type in modified UTF-8, an int
	// length and the raw bytes, then the suspended flag; a reader must follow this order.
	int           chainLen = (chain == null? 0 : chain.length);

	// write the certificate chain
	dos.writeInt(chainLen);
	for (int i = 0; i < chainLen; i++) {
	    byte[] encoded = chain[i].getEncoded();
	    dos.writeUTF(chain[i].getType());
	    dos.writeInt(encoded.length);
	    dos.write(encoded);
	}
  dos.writeBoolean(suspended);
    }
}
