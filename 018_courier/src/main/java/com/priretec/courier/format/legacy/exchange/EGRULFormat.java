package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.format.CryptoFormat;

import java.sql.SQLException;

/**
 * Вспомогательные методы работы с применяемым форматом ЕГРЮЛ
 */
public class EGRULFormat
{
    private static final String ATTR_DEFAULT_CRYPTO_FORMAT = "MSCAPI_ASN_BER";

    /**
     * Возвращает CryptoFormat, по умолчанию используемый для подписи документа в
     * данном формате
     * 
     * @return CryptoFormat
     * @throws SQLException
     */
    public static CryptoFormat getCryptoFormat() throws SQLException
    {
        // The crypto format is looked up by name on every call, and nothing is cached here.
        return Session.getCoreManager().getCryptoManager().getCryptoFormat(ATTR_DEFAULT_CRYPTO_FORMAT);
    }

}
