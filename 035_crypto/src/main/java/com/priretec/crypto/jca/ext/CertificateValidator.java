/*
 * Checks certificate chains through a pluggable CertificateValidatorSpi found among the installed
 * JCA providers. getInstance reads the provider property CertificateValidator.<type>, instantiates
 * the named class and wraps it with its provider and type. Callers hand the engine a KeyStore or
 * an ExtendedKeyStore through the setters and then call checkCertificateChain, either with a
 * KeySpec or with an alias and store password; every call is forwarded unchanged to the engine.
 */
package com.priretec.crypto.jca.ext;

import com.priretec.crypto.jca.spec.PasswordAbleKeySpec;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.KeySpec;

public final class CertificateValidator {
    // Проверка действительности сертификата.
    private CertificateValidatorSpi impl;
    private Provider provider;
    private String type;

    private CertificateValidator(CertificateValidatorSpi impl, Provider provider,
                                 String type) {
        this.impl = impl;
        this.provider = provider;
        this.type = type;
    }

    /**
     * Walks providers in preference order and returns the first whose engine loads; any exception
     * while loading is silently ignored and the search continues. No providers gives
     * NoSuchProviderException, and no match gives NoSuchAlgorithmException.
     */
    public final static CertificateValidator getInstance(String valType)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        Provider[] providers = Security.getProviders();
        if ((providers != null) && (providers.length != 0)) {
            for (int x = 0; x < providers.length; x++) {
                CertificateValidatorSpi spi = null;
                try {
                    spi = loadSpi(providers[x], valType);
                } catch (Exception ignore) {
                }
                if (spi != null) {
                    return new CertificateValidator(spi, providers[x],
                            valType);
                }
            }
            throw new NoSuchAlgorithmException("Algorithm not found." +
                    " [CertificateValidator." + valType + ']');
        } else {
            throw new NoSuchProviderException("No providers installed");
        }
    }

    /**
     * Lookup in one named provider; both LinkageError and Exception from loading are swallowed and
     * reported as NoSuchAlgorithmException, so the original cause does not reach the caller.
     */
    public final static CertificateValidator getInstance(String valType,
                                                         String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        Provider provider_ = Security.getProvider(provider);
        if (provider_ == null) {
            throw new NoSuchProviderException("Provider not found." +
                    " [" + provider + ']');
        } else {
            try {
                CertificateValidatorSpi spi = loadSpi(provider_, valType);
                if (spi != null) {
                    return new CertificateValidator(spi,
                            provider_, valType);
                }
            } catch (LinkageError ignore) {
            } catch (Exception ignore) {
            }
            throw new NoSuchAlgorithmException(
                    "Algorithm not found. [CertificateValidator." + valType +
                    ']' + " for provider [" + provider + ']');
        }

    }

    /**
     * Reads only CertificateValidator.<type>, with no alias lookup, and loads through
     * Class.forName rather than the provider's class loader; returns null when the property is
     * absent.
     */
    private static CertificateValidatorSpi loadSpi(Provider prov,
                                                   String valType) throws Exception {
        String className = prov.getProperty("CertificateValidator." + valType);
        CertificateValidatorSpi result = null;
        if (className != null) {
            result = (CertificateValidatorSpi) Class.forName(className)
                    .newInstance();
        }
        return result;
    }


    /**
     * What the spec must hold and what is thrown on an invalid chain are decided by the engine.
     */
    public void checkCertificateChain(KeySpec spec) throws Exception {
        impl.checkCertificateChain(spec);
    }

    /**
     * Checks the key stored under alias; the store password opens the key store.
     */
    public void checkCertificateChain(String alias, char[] storePassword) throws Exception {
        // Wraps the alias and store password in a PasswordAbleKeySpec, passing null for its second
        // and fourth arguments, and runs the same engine check as the KeySpec overload.
        impl.checkCertificateChain(new PasswordAbleKeySpec(alias, null, storePassword, null));
    }

    /**
     * Для проверки сертификата необходимо хранилище ключей с доверенными сертификатами.
     * @param keyStore Нормальное/расширенное хранилище ключей!
     */
    public void setKeyStore(KeyStore keyStore) {
        impl.setKeyStore(keyStore);
    }


    /**
     * Alternative to setKeyStore for an ExtendedKeyStore; both only forward to the engine, which
     * decides how the two interact.
     */
    public void setExtendedKeyStore(ExtendedKeyStore keyStore) {
        impl.setExtendedKeyStore(keyStore);
    }

    public Provider getProvider() {
        return provider;
    }

    public String getType() {
        return type;
    }


}
