/*
 * Key-store entry that adds a protected private key byte array to a certificate chain and writes
 * itself as entry type 3.
 */
package com.priretec.crypto.jca.provider.Priretec;

import java.io.DataOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

class CertificateEntry extends AbstractCertificateEntry {

  
    byte	protectedPrivKey[];

    byte[] getPrivateKeyEncoded() {
	return protectedPrivKey;
    }

    int getType() {
	return 3;
    }

    void writeKeyEntry(DataOutputStream dos,
		       String           alias,
		       int              xVersion)
	throws IOException, NoSuchAlgorithmException, CertificateException {


	writeCommonAttributes(dos, alias);

	// write the protected private key
	dos.writeInt(protectedPrivKey.length);
	dos.write(protectedPrivKey);
  writeCertificateChain(dos);
    }

}
