package com.priretec.courier.format;

import com.priretec.crypto.jca.ext.FileCipher;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Описание формата шифрования данных
 */
public class CryptoFormat extends DBMSObject
{
    /**
     * Registers the "CryptoFormat" query prefix when the class loads; every lookup below depends
     * on it.
     */
    static
    {
        DBMSObject.registerQueryPrefix(CryptoFormat.class, "CryptoFormat");
    }


    public static Vector getCryptoFormatList()
            throws EDBException
    {
        return getDBMSObjectList(CryptoFormat.class);
    }

    public static CryptoFormat getCryptoFormatByID(int dbID)
            throws SQLException
    {
        return (CryptoFormat)getDBMSObject(CryptoFormat.class, dbID);
    }

    public static CryptoFormat getCryptoFormat(String systemName)
            throws SQLException
    {
        // Looks up by system name through the "BySystemName" query, not by database ID.
        return (CryptoFormat)getDBMSObject(CryptoFormat.class, "BySystemName", new Object[] {systemName});
    }


    private String name;
    private String provider;
    private String formatName;
    private boolean multicastSupport;

    /**
     * Получить наименование формата
     * @return Наименование формата
     */
    public String getName()
    {
        return name;
    }

    /**
     * Получить имя провайдера, используемого для получения шифратора {@link com.priretec.crypto.jca.ext.FileCipher}
     * @return Наименование провайдера
     */
    public String getProvider()
    {
        return provider;
    }

    /**
     * Получить наименование формата шифрования данных. Оно используется при получении шифратора
     * {@link com.priretec.crypto.jca.ext.FileCipher}
     * @return Наименование формата шифрования
     */
    public String getFormatName()
    {
        return formatName;
    }

    /**
     * Возвращает факт, поддерживает ли формат шифрования получение нескольких зашифрованных пакетов
     * в рамках одного криптографического контекста.
     * @return true, если в рамках одного контекста можно зашифровать несколько пакетов
     */
    public boolean isMulticastSupport()
    {
        return multicastSupport;
    }

    /**
     * Сформировать шифратор данных для данного формата
     * @return Шифратор для данного формата
     * @throws Exception
     * @see com.priretec.crypto.jca.ext.FileCipher
     */
    public FileCipher getFileCipher()
            throws Exception
    {
        // Each call passes this record's format name and provider to FileCipher.getInstance, so an
        // unknown format or provider shows up here, not when the record loads.
        return FileCipher.getInstance(formatName, provider);
    }

    public String toString()
    {
        // Display text; null if the record has no name.
        return name;
    }
}
