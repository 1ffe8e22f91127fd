/*
 * Database-backed agreement that bundles one exchange file format, one sign format and algorithm,
 * and one crypto format and algorithm, each set through bean accessors. Static finders load
 * agreements through the query prefix registered in the static block: by ID, by system name, or as
 * the whole list. The default agreement is the one whose system name is "Default". Questions about
 * encryption and multicast are answered by the attached crypto format, so that format must be set
 * before either is asked.
 */
package com.priretec.courier.format;

import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class ExchangeAgreement extends DBMSObject
{
    static
    {
        // The static block runs when the class is first used, so the prefix is registered before
        // any finder here reaches DBMSObject.
        DBMSObject.registerQueryPrefix(ExchangeAgreement.class, "ExchangeAgreement", true);
    }


    public static List getExchangeAgreementList()
            throws EDBException
    {
        return getDBMSObjectList(ExchangeAgreement.class);
    }

    public static ExchangeAgreement getExchangeAgreement(int dbID)
            throws SQLException
    {
        return (ExchangeAgreement)getDBMSObject(ExchangeAgreement.class, dbID);
    }

    public static ExchangeAgreement getExchangeAgreement(String systemName)
            throws SQLException
    {
        return (ExchangeAgreement)getDBMSObject(ExchangeAgreement.class, "BySystemName",
                                  new Object[] { systemName });
    }


    /**
     * System name looked up through the BySystemName query by getDefaultExchangeAgreement.
     */
    public static final String DEFAULT = "Default";
    
    public static ExchangeAgreement getDefaultExchangeAgreement()
            throws SQLException
    {
        return getExchangeAgreement(DEFAULT);
    }

    
    private String systemName;
    private String name;
    private DBExchangeFormat fileFormat;
    private SignFormat signFormat;
    private SignAlgorithm signAlgorithm;
    private CryptoFormat cryptoFormat;
    private CryptoAlgorithm cryptoAlgorithm;

    public String toString()
    {
        return name;
    }

    public String getSystemName()
    {
        return systemName;
    }

    public void setSystemName(String systemName)
    {
        this.systemName = systemName;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public DBExchangeFormat getFileFormat()
    {
        return fileFormat;
    }

    public void setFileFormat(DBExchangeFormat fileFormat)
    {
        this.fileFormat = fileFormat;
    }

    public SignFormat getSignFormat()
    {
        return signFormat;
    }

    public void setSignFormat(SignFormat signFormat)
    {
        this.signFormat = signFormat;
    }

    public SignAlgorithm getSignAlgorithm()
    {
        return signAlgorithm;
    }

    public void setSignAlgorithm(SignAlgorithm signAlgorithm)
    {
        this.signAlgorithm = signAlgorithm;
    }

    public CryptoFormat getCryptoFormat()
    {
        return cryptoFormat;
    }

    public void setCryptoFormat(CryptoFormat cryptoFormat)
    {
        this.cryptoFormat = cryptoFormat;
    }

    public CryptoAlgorithm getCryptoAlgorithm()
    {
        return cryptoAlgorithm;
    }

    public void setCryptoAlgorithm(CryptoAlgorithm cryptoAlgorithm)
    {
        this.cryptoAlgorithm = cryptoAlgorithm;
    }

    public boolean isMulticastSupport()
    {
        // Taken from the crypto format's own flag, so two agreements that share a crypto format
        // always agree here.
        return cryptoFormat.isMulticastSupport();
    }
    
    public boolean isCrypted()
    {
        // Only the format name "None" counts as no encryption, compared ignoring case. For example
        // "none" or "NONE" gives false, and any other name gives true.
        return !cryptoFormat.getFormatName().equalsIgnoreCase("None");
    }

    /**
     * Equal by a positive database ID, as Folder is: an agreement read again after the object
     * cache is cleared equals the one an organisation holds.
     */
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        return (o instanceof ExchangeAgreement) && (dbID > 0) && (((ExchangeAgreement)o).dbID == dbID);
    }

    /**
     * Returns the database ID, so agreements that are equal under equals always share a hash code.
     */
    public int hashCode()
    {
        return dbID;
    }
}
