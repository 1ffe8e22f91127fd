/*
 * Looks up a crypto format by one fixed name through the session's crypto manager; decryptPacket
 * uses it to create its file cipher.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.format.CryptoFormat;

import java.sql.SQLException;

public class FSSFormat {
    private static final String ATTR_DEFAULT_CRYPTO_FORMAT = "MSCAPI_ASN_BER";

    public static CryptoFormat getCryptoFormat() throws SQLException {
        return Session.getCoreManager().getCryptoManager().getCryptoFormat(ATTR_DEFAULT_CRYPTO_FORMAT);
    }

}
