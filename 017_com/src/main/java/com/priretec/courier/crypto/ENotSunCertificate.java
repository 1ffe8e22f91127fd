package com.priretec.courier.crypto;

/** Исключение: ожидался сертификат SUN, а передали MS
 * @see com.priretec.crypto.jca.provider.mscapi.MSCertificate
 */
public class ENotSunCertificate extends Exception {
    /**
     * CryptoUtilities catches this to fall back from a plain certificate to an MSCertKey one.
     */
    public ENotSunCertificate() {
        super("This certificate is NOT SUN!");
    }
}
