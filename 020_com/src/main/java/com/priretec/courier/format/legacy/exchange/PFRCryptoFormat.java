/*
 * Supplies the crypto format for PFR exchange by looking up CryptoFormat under one fixed name; the
 * lookup may throw SQLException.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.format.CryptoFormat;

import java.sql.SQLException;

public class PFRCryptoFormat {

    private static final String ATTR_DEFAULT_CRYPTO_FORMAT = "MSCAPI_ASN_BER";

    public static CryptoFormat getCryptoFormat() throws java.sql.SQLException {

        return CryptoFormat.getCryptoFormat(ATTR_DEFAULT_CRYPTO_FORMAT);
    }
}
