/*
 * Finds, among the installed JCA providers, a pluggable engine that turns an X509 certificate into
 * a list of ICertificateInfo entries, in the style of the standard JCA factories. getInstance
 * either walks all providers or asks one named provider; loadSpi reads that provider's properties
 * to find and instantiate the implementation class. The resulting factory keeps the engine
 * together with its provider and format, and getCertificateInfoList only delegates to the engine.
 */
package com.priretec.crypto.jca.ext;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.List;

import ru.priretec.clf.Log;

public final class CertificateInfoFactory {

    private static final Log LOGGER =
            Log.getLogger(CertificateInfoFactory.class.getName());

    private final CertificateInfoFactorySpi engine;
    private final Provider provider;
    private final String format;

    private CertificateInfoFactory(CertificateInfoFactorySpi aEngine, Provider aProvider,
                                   String aFormat) {
        engine = aEngine;
        provider = aProvider;
        format = aFormat;
    }

    /**
     * Resolves one level of alias: for format X it first reads Alg.Alias.CertificateInfoFactory.X;
     * if that gives Y the class name comes from CertificateInfoFactory.Y, otherwise from
     * CertificateInfoFactory.X. Returns null when no name is found, while class loading and
     * instantiation errors propagate to the caller.
     */
    private static CertificateInfoFactorySpi loadSpi(Provider prov, String format)
            throws Exception {
        String className = prov.getProperty("Alg.Alias.CertificateInfoFactory." + format);
        if (className == null) {
            className = prov.getProperty("CertificateInfoFactory." + format);
        } else {
            className = prov.getProperty("CertificateInfoFactory." + className);
        }
        CertificateInfoFactorySpi result = null;
        if (className != null) {
            // The provider's own class loader is used so classes shipped with the provider
            // resolve; a null loader means a bootstrap-loaded provider, so Class.forName with this
            // class's loader is used instead.
            ClassLoader loader = prov.getClass().getClassLoader();
            Class<?> implClass;
            if (loader != null) {
                implClass = loader.loadClass(className);
            } else {
                implClass = Class.forName(className);
            }
            // The class needs an accessible no-argument constructor and must implement
            // CertificateInfoFactorySpi, otherwise an exception or ClassCastException is thrown
            // here.
            result = (CertificateInfoFactorySpi) implClass.newInstance();
        }
        return result;
    }

    /**
     * Returns the factory from the first provider, in Security preference order, whose properties
     * yield a working engine for format; providers whose lookup fails are logged and skipped.
     * Throws NoSuchAlgorithmException when none match and also when no providers are installed.
     */
    public static final CertificateInfoFactory getInstance(String format)
            throws NoSuchAlgorithmException {
        Provider[] provList = Security.getProviders();
        if ((provList != null) && (provList.length != 0)) {
            for (int x = 0; x < provList.length; x++) {
                CertificateInfoFactory result = getCertificateInfoFactory(provList[x], format);
                if (result != null) {
                    return result;
                }
            }
            throw new NoSuchAlgorithmException("Алгоритм не найден. [CertificateInfoFactory." +
                    format + ']');
        }
        throw new NoSuchAlgorithmException("Нет установленных провайдеров!");
    }

    /**
     * Returns null rather than throwing, both when the provider lacks the format and when loading
     * fails, so the search in getInstance can continue; failures are logged at info level only.
     */
    private static CertificateInfoFactory getCertificateInfoFactory(Provider prov, String format) {
        CertificateInfoFactory result = null;
        try {
            CertificateInfoFactorySpi spi = loadSpi(prov, format);
            if (spi != null) {
                result = new CertificateInfoFactory(spi, prov, format);
            }
        } catch (Exception ignore) {
            LOGGER.info(ignore.toString());
        }
        return result;
    }

    /**
     * Same lookup limited to one named provider: a null name or an unknown provider gives
     * NoSuchProviderException, and a provider without a working engine gives
     * NoSuchAlgorithmException.
     */
    public static final CertificateInfoFactory getInstance(String format, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        if (provider == null){
            throw new NoSuchProviderException("Не определено имя провайдера. [CertificateInfoFactory." +
                    format + ']');
        }
        Provider p = Security.getProvider(provider);
        if (p == null){
            throw new NoSuchProviderException("Провайдер не найден. [" +
                    provider + ']');
        }
        CertificateInfoFactory result = getCertificateInfoFactory(p, format);
        if (result != null){
            return result;
        }
        throw new NoSuchAlgorithmException("Алгоритм не найден. [CertificateInfoFactory." +
                format + ']');
    }


    public final Provider getProvider() {
        return provider;
    }

    public final String getFormat() {
        return format;
    }

    /**
     * Result and handling of cert depend entirely on the engine implementation.
     */
    public List<ICertificateInfo> getCertificateInfoList(X509Certificate cert) {
        return engine.engineGetCertificateInfoList(cert);
    }
}
