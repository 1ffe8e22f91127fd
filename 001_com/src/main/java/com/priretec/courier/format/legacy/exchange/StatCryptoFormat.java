/*
 * Asks the session's crypto manager, on every call, for the crypto format registered under a fixed
 * name. A SQLException from that lookup reaches the caller.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.format.CryptoFormat;

import java.sql.SQLException;

public class StatCryptoFormat {
    private static final String ATTR_DEFAULT_CRYPTO_FORMAT = "MSCAPI_ASN_BER";

    public static CryptoFormat getCryptoFormat() throws SQLException {
        return Session.getCoreManager().getCryptoManager().getCryptoFormat(ATTR_DEFAULT_CRYPTO_FORMAT);
    }
    
}
