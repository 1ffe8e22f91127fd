/*
 * Key factory that turns a ReferenceKeySpec, whose key reference names a certificate ID, into
 * public or private key objects backed by a certificate found in the opened certificate stores.
 * Both generate methods share one lookup that scans the stores in the order returned and takes the
 * first match. A miss is raised as ENotKeyInStore and rethrown as the specific missing-key
 * exception. Getting a spec from a key and translating a key always throw.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.crypto.jca.ext.ENotKeyInStore;
import com.priretec.crypto.jca.ext.PrivateKeyNotExistException;
import com.priretec.crypto.jca.ext.PublicKeyNotExistException;
import com.priretec.crypto.jca.spec.ReferenceKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.List;

public final class CertKeyFactoryImpl extends KeyFactorySpi {
    @Override
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        try {
            MSCertificate cert = getCertificate(keySpec, false);
            return new MSCertPublicKey(cert);
        } catch (ENotKeyInStore ex) {
            // The lookup message is dropped here, while the private-key path below passes it on.
            throw new PublicKeyNotExistException();
        }
    }

    @Override
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        try {
            MSCertificate cert = getCertificate(keySpec, true);
            return new MSCertPrivateKey(cert);

        } catch (ENotKeyInStore ex) {
            throw new PrivateKeyNotExistException(ex.getMessage());
        }
    }

    @Override
    protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
        throw new InvalidKeySpecException("Not implemented yet... Sorry :(");
    }

    @Override
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        throw new InvalidKeyException("Not implemented yet... Sorry :(");
    }

    /**
     * Precondition: keySpec must be a ReferenceKeySpec, otherwise InvalidKeySpecException is
     * thrown. For a private request, a certificate without a private key link is skipped and the
     * search moves on. A later store can then still supply a certificate with the same ID that
     * does have a link.
     */
    private MSCertificate getCertificate(KeySpec keySpec, boolean isPrivate) throws InvalidKeySpecException,
            ENotKeyInStore {
        if (!(keySpec instanceof ReferenceKeySpec)) {
            throw new InvalidKeySpecException("Unsupported KeySpec");
        }
        ReferenceKeySpec keyInfo = (ReferenceKeySpec) keySpec;
        String keyID = keyInfo.getKeyReference();
        List<MSCertificateStore> stores = MSCertificateStore.openStores();

        MSCertificate result = null;
        for (MSCertificateStore store : stores) {
            MSCertificate cert = store.findCertificateByID(keyID);
            if (cert == null) {
                continue;
            }
            if (isPrivate) {
                MSCertificate.PrivateKeyLink privateKeyLink = cert.getPrivateKeyLink();
                if (privateKeyLink == null) {
                    continue;
                }
            }

            result = cert;
            break;
        }

        // Example: if ID "abc" is found only in a store whose copy has no private key link, result
        // stays null when isPrivate is true. The message is then "Not private key link for id:
        // abc".
        if (result == null) {
            String msg = isPrivate ? "Not private key link for id: " + keyID : "Unknown key id: " + keyID;
            throw new ENotKeyInStore(msg);
        }
        return result;
    }
}
