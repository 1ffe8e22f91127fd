/*
 * Locates, among the installed JCA providers, a CertificateViewSpi engine registered under
 * CertificateView.<type> and wraps it with its provider and type. view passes a certificate to
 * that engine and returns its boolean result. Lookup follows the same property scheme as
 * CertificateValidator but handles load errors differently in each overload.
 */
package com.priretec.crypto.jca.ext;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;

import ru.priretec.clf.Log;

public final class CertificateView {

    private final static Log LOGGER = Log.getLogger(CertificateView.class.getName());
    private CertificateViewSpi impl;

    private Provider provider;
    private String type;

    private CertificateView(
                            CertificateViewSpi aImpl,
                            Provider aProvider,
                            String aType) {
        impl = aImpl;
        provider = aProvider;
        type = aType;
    }

    /**
     * Walks providers in order, but an exception while loading any provider's engine is not
     * caught: it ends the search and propagates, which is why this overload declares Exception. No
     * providers and no match both give NoSuchAlgorithmException.
     */
    public final static CertificateView getInstance(
            String aValType) throws Exception {
        Provider[] providers = Security.getProviders();
        if ((providers != null) && (providers.length != 0)) {
            for (int x = 0; x < providers.length; x++) {
                CertificateViewSpi spi = loadSpi(providers[x], aValType);
                if (spi != null) {
                    return new CertificateView(spi, providers[x], aValType);
                }
            }
            throw new NoSuchAlgorithmException("Algorithm not found."
                    + " [CertificateView." + aValType + ']');
        } else {
            throw new NoSuchAlgorithmException("No providers installed");
        }
    }

    /**
     * Single-provider lookup: load failures are logged as warnings and reported as
     * NoSuchAlgorithmException.
     */
    public final static CertificateView getInstance(String aValType,
                                                    String aProvider) throws NoSuchAlgorithmException,
                                                                             NoSuchProviderException {
        Provider provider_ = Security.getProvider(aProvider);
        if (provider_ == null) {
            throw new NoSuchProviderException("Provider not found." + " ["
                    + aProvider + ']');
        } else {
            try {
                CertificateViewSpi spi = loadSpi(provider_, aValType);
                if (spi != null) {
                    return new CertificateView(spi, provider_, aValType);
                }
            } catch (Exception e) {
                LOGGER.warning("Error in CertificateView", e);
            }
            throw new NoSuchAlgorithmException(
                    "Algorithm not found. [CertificateView." + aValType + ']'
                    + " for provider [" + aProvider + ']');
        }

    }

    /**
     * Reads only CertificateView.<type> and loads by Class.forName; returns null when the property
     * is absent.
     */
    private static CertificateViewSpi loadSpi(Provider prov,
                                              String aValType) throws Exception {
        String className = prov
                .getProperty("CertificateView." + aValType);
        CertificateViewSpi result = null;
        if (className != null) {
            result = (CertificateViewSpi) Class.forName(className)
                    .newInstance();
        }
        return result;
    }

    public final Provider getProvider() {
        return provider;
    }

    public final String getType() {
        return type;
    }

    /**
     * The meaning of the returned boolean is set by the engine.
     */
    public boolean view(Certificate aCertificate)
            throws Exception {
        return impl.view(aCertificate);
    }
}
