/*
 * Checks that a key-store entry is not suspended, that its chain leads to a certificate in the
 * PriretecTrustedKS store, and that every certificate of its chain is within its validity dates
 * now. checkCertificateChain is the entry point; it calls checkCertificateOnValid, which passes
 * each issuer certificate to checkCertificateOnTrustedSign. That method recurses through signer
 * aliases that findSigningKey finds in the inherited stores, and visitedSigners stops it from
 * following one signer twice. currentSigner and currentSignerAlias cache the last matched signer,
 * so calls on one instance share that state.
 */
package com.priretec.crypto.jca.provider.Priretec;

import com.priretec.crypto.jca.ext.DefaultCertificateValidator;
import com.priretec.crypto.jca.ext.EKeySuspended;
import com.priretec.crypto.jca.ext.ENotKeyInStore;
import com.priretec.crypto.jca.ext.ENotValidKey;
import com.priretec.crypto.jca.ext.ExtendedKeyStore;
import com.priretec.crypto.jca.ext.NotTrustedCertificateException;
import com.priretec.crypto.jca.spec.PasswordAbleKeySpec;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.KeySpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class PriretecCertificateValidator extends DefaultCertificateValidator {

    /**
     * Store type under which the trusted roots are fetched from the Priretec provider.
     */
    private static final String TRUSTED_TYPE = "PriretecTrustedKS";
    /**
     * Passed as the load password of the trusted store.
     */
    private static final String MAGIC_STRING = "com.priretec.crypto.keystore.PriretecKeyStore.class";
    private ExtendedKeyStore trustedStore;
    /**
     * Last signer matched by verifyOnTrusted or findSigningKey; findSigningKey tries it first, and
     * it is kept between checks.
     */
    private String currentSignerAlias;
    private X509Certificate currentSigner;
    /**
     * Signer aliases already followed during one checkCertificateOnValid call.
     */
    private final Set<String> visitedSigners = new HashSet<String>();

    public PriretecCertificateValidator() throws Exception {
        // Construction fails if the PriretecTrustedKS store cannot be obtained from the Priretec
        // provider or loaded.
        trustedStore = loadExtendedKeyStore(TRUSTED_TYPE, MAGIC_STRING.toCharArray());
    }

    /**
     * check certificates from Keystore. Check validity of certificates and
     * valid key flag also.
     *
     * @param spec
     * @throws Exception
     */
    public void checkCertificateChain(KeySpec spec) throws Exception {
        // Specs of other types return without any check.
        if (spec instanceof PasswordAbleKeySpec) {
            PasswordAbleKeySpec keySpec = (PasswordAbleKeySpec) spec;
            String alias = keySpec.getPublicKeyReference();
            // keyStore is a field of DefaultCertificateValidator.
            Certificate[] certificateChain = keyStore.getCertificateChain(alias);
            if (null == certificateChain) {
                throw new ENotKeyInStore();
            }
            // Element 0 is the entry's own certificate, so at least one more is needed to have an
            // issuer to check.
            if (certificateChain.length < 2) {
                throw new NotTrustedCertificateException();//there is no corresponding certificate to keys in key store.
            }
            // Suspension is read from a newly loaded ExtSignKS store opened with the spec's store
            // password, not from keyStore.
            ExtendedKeyStore signKeyStore = loadExtendedKeyStore("ExtSignKS", keySpec.getStorePassword());
            if (signKeyStore.isSuspended(alias)) {
                throw new EKeySuspended();//key suspended
            }
            checkCertificateOnValid(alias, certificateChain);
        }
    }

    private void checkCertificateOnValid(String alias,
            Certificate[] certificateChain) throws Exception {
        boolean valid = false;
        // Cleared on each check, so a signer followed in an earlier call can be followed again.
        visitedSigners.clear();
        // Starts at 1, skipping the entry's own certificate; the short-circuit OR stops calling
        // once one issuer is trusted, so for [own, A, B] with A trusted, B is never checked.
        for (int i = 1; i < certificateChain.length; i++) {
            X509Certificate cert = (X509Certificate) certificateChain[i];
            valid = valid || checkCertificateOnTrustedSign(cert, alias, null);
        }
        // Dates are checked only when some issuer was trusted, and either failure becomes
        // ENotValidKey.
        valid = valid && isCertificateChainValidForDate(alias);
        if (!valid) {
            throw new ENotValidKey();
        }
    }

    private boolean checkCertificateOnTrustedSign(X509Certificate cert,
            String alias, String chainAlias) throws Exception {
        // Succeeds at once when an unexpired trusted certificate verifies cert's signature.
        if (verifyOnTrusted(cert)) {
            return true;
        }
        String signer = findSigningKey(cert, alias);
        // The signer is followed only if it differs from the alias that led here and has not been
        // seen before; add returns false on a repeat, which ends cycles such as A signed by B and
        // B signed by A.
        if (signer != null && !signer.equals(chainAlias) && visitedSigners.add(signer)) {
            // The signer's issuers from index 1 are tried recursively, with the signer as the new
            // alias and the current alias as the one to skip.
            X509Certificate[] chain = getCertificateChain(null, signer);
            // A one-element chain, including the single-certificate fallback of
            // getCertificateChain, has no issuers to follow.
            if (chain.length < 2) {
                return false;
            }
            for (int i = 1; i < chain.length; i++) {
                if (checkCertificateOnTrustedSign(chain[i], signer, alias)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private boolean verifyOnTrusted(X509Certificate certImpl)
            throws Exception {
        Date currDate = new Date();
        // Trusted entries whose notAfter date has passed are skipped, and the first one that
        // verifies is cached as the current signer.
        Enumeration<?> en = trustedStore.aliases();
        while (en.hasMoreElements()) {
            String trustedAlias = (String) en.nextElement();
            X509Certificate trustCert = (X509Certificate) trustedStore.getCertificate(trustedAlias);
            if (trustCert.getNotAfter().after(currDate)) {
                if (verify(certImpl, trustCert)) {
                    currentSigner = trustCert;
                    currentSignerAlias = trustedAlias;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the given store if there is one, else extendedKeyStore, else keyStore; returns null
     * when none is set.
     */
    private X509Certificate getCertificate(ExtendedKeyStore store, String alias) throws Exception {
        X509Certificate cert = null;
        if (store != null) {
            cert = (X509Certificate) store.getCertificate(alias);
        } else {
            if (extendedKeyStore != null) {
                cert = (X509Certificate) extendedKeyStore.getCertificate(alias);
            } else {
                if (keyStore != null) {
                    cert = (X509Certificate) keyStore.getCertificate(alias);
                }
            }
        }
        return cert;
    }

    /**
     * Uses the same store order as getCertificate and casts every element to X509Certificate.
     */
    private X509Certificate[] getCertificateChain(ExtendedKeyStore store, String alias) throws Exception {
        Certificate[] storeChain = null;
        if (store != null) {
            storeChain = store.getCertificateChain(alias);
        } else {
            if (extendedKeyStore != null) {
                storeChain = extendedKeyStore.getCertificateChain(alias);
            } else {
                if (keyStore != null) {
                    storeChain = keyStore.getCertificateChain(alias);
                }
            }
        }
        X509Certificate[] chain;
        if (storeChain != null) {
            chain = new X509Certificate[storeChain.length];
            for (int j = 0; j < storeChain.length; j++) {
                chain[j] = (X509Certificate) storeChain[j];
            }
        } else {
            X509Certificate cert = null;
            if (extendedKeyStore != null) {
                cert = (X509Certificate) extendedKeyStore.getCertificate(alias);
            } else {
                if (keyStore != null) {
                    cert = (X509Certificate) keyStore.getCertificate(alias);
                }
            }
            chain = new X509Certificate[]{cert};
        }

        return chain;
    }

    private boolean verify(X509Certificate certImpl, X509Certificate cert)
            throws Exception {
        boolean result = false;
        // A null issuer counts as not verified, so findSigningKey can call this before any signer
        // is cached.
        if (cert != null) {
            try {
                // Only signature, key and algorithm failures give false; other exceptions, such as
                // NoSuchProviderException, propagate.
                certImpl.verify(cert.getPublicKey());
                result = true;
            } catch (SignatureException ex) {
            } catch (InvalidKeyException ex) {
            } catch (NoSuchAlgorithmException ex) {
            }
        }
        return result;
    }

    private String findSigningKey(X509Certificate certImpl, String alias)
            throws Exception {
        // The cached signer is tried before all aliases are scanned.
        if (verify(certImpl, currentSigner)) {
            return currentSignerAlias;
        }
        // keyStore is scanned only when extendedKeyStore is null, and the given alias is skipped
        // so that a certificate is not taken as its own signer.
        Enumeration<?> en = extendedKeyStore != null ? extendedKeyStore.aliases() : keyStore.aliases();
        while (en.hasMoreElements()) {
            String localAlias = (String) en.nextElement();
            if (!alias.equals(localAlias)) {
                X509Certificate cert = getCertificate(null, localAlias);
                if (verify(certImpl, cert)) {
                    currentSigner = cert;
                    currentSignerAlias = localAlias;
                    return (localAlias);
                }
            }
        }
        // Trusted roots are checked last, after the inherited stores.
        if (verifyOnTrusted(certImpl)) {
            return currentSignerAlias;
        }
        return null;
    }

    private boolean isCertificateChainValidForDate(String alias)
            throws Exception {
        // The chain comes from the trusted store when that store holds the alias, otherwise from
        // the inherited stores.
        X509Certificate[] chain = trustedStore.containsAlias(alias) ? getCertificateChain(trustedStore, alias) : getCertificateChain(null, alias);
        // A missing chain or first certificate is reported as ENotKeyInStore rather than as not
        // valid.
        if ((chain == null) || (chain[0] == null)) {
            throw new ENotKeyInStore();
        }
        Date currDate = new Date();
        // Null elements are skipped, and any expired or not yet valid certificate fails the whole
        // chain.
        for (int i = 0; i < chain.length; i++) {
            if (chain[i] != null) {
                try {
                    chain[i].checkValidity(currDate);
                } catch (CertificateExpiredException ex) {
                    return false;
                } catch (CertificateNotYetValidException ex) {
                    return false;
                }
            }
        }
        return true;
    }

    private ExtendedKeyStore loadExtendedKeyStore(String type, char[] password) throws Exception {
        // Throws if the Priretec provider has no such type; the null stream leaves the data source
        // up to the store implementation.
        ExtendedKeyStore result = ExtendedKeyStore.getInstance(type, "Priretec");
        result.load((InputStream) null, password);
        return result;
    }
}
