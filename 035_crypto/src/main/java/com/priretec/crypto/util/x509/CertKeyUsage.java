/*
 * Holds a certificate's key usage bits as a boolean array indexed by the constants below, in the
 * order X509Certificate.getKeyUsage returns them, and renders them as a bit string, a list of flag
 * names or an integer. A null array is stored as empty, so every bit then reads false and toString
 * gives only " { 0 } ".
 */
package com.priretec.crypto.util.x509;

import java.io.Serializable;

/**
 * Флаги KeyUsage сертификата
 */
public class CertKeyUsage implements Serializable
{


    private boolean[] keyUsage;

    /**
     * Флаги KeyUsage, индексы смотрите в константах ниже
     *
     * @return массив флагов
     */
    public boolean[] getKeyUsage()
    {
        return keyUsage;
    }


    public static final int digitalSignature = 0;
    public static final int nonRepudiation = 1;
    public static final int keyEncipherment = 2;
    public static final int dataEncipherment = 3;
    public static final int keyAgreement = 4;
    public static final int keyCertSign = 5;
    public static final int cRLSign = 6;
    public static final int encipherOnly = 7;
    public static final int decipherOnly = 8;

    /**
     * Keeps the caller's array itself rather than a copy, so later changes to it, or to the array
     * returned by getKeyUsage, show in every method.
     */
    public CertKeyUsage(boolean[] usage)
    {
        keyUsage = (null == usage) ? new boolean[0] : usage;
    }


    /**
     * @return true, если установлены keyCertSign и cRLSign (сертификат УЦ)
     */
    public boolean isUCCert()
    {
        // Both bits must be set; since getBit reads indexes past the array end as false, an array
        // shorter than seven elements never qualifies.
        return getBit(keyCertSign) & getBit(cRLSign);
    }


    /**
     * Имена флагов для представлении KeyUsage
     */
    private static final String[] allName =
            {
                    "digitalSignature",
                    "nonRepudiation",
                    "keyEncipherment",
                    "dataEncipherment",
                    "keyAgreement",
                    "keyCertSign",
                    "cRLSign",
                    "encipherOnly",
                    "decipherOnly",
            };


    /**
     * Возвращает флаги строкой из символов 0 и 1
     */
    public String getValue()
    {
        StringBuffer sb = new StringBuffer();
        if (null != keyUsage)
            for (int i = 0; i < keyUsage.length; i++)
            {
                boolean b = keyUsage[i];
                sb.append(
                        b ? "1" : "0"
                );
            }
        return sb.toString();
    }


    public boolean getBit(int bitNum)
    {
        // Negative or out-of-range indexes read as false, so a 7-element array answers false for
        // encipherOnly and decipherOnly.
        return bitNum >= 0 && bitNum < keyUsage.length && keyUsage[bitNum];
    }


    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer(getValue());
        StringBuffer result = new StringBuffer();
        boolean encount = false;
        // Position i in the bit string is flag i, so allName[i] names it, and only the first name
        // goes without a leading comma. Example: flags 1,0,0,0,0,1,1 give "digitalSignature,
        // keyCertSign, cRLSign { 67 } ".
        for (int i = 0; i < sb.length(); i++)
        {
            char c = sb.charAt(i);
            if ('1' == c)
                if (encount)
                {
                    result.append(", ").append(allName[i]);
                }
                else
                {
                    result.append(allName[i]);
                    encount = true;
                }
        }
        result.append(" { ").append(getIntegerValue()).append(" } ");
        return result.toString();
    }

    /**
     * Перевод {@link #getValue()} в целочисленное значение
     * соответствующие флагам
     *
     * @return целочисленное значение
     */
    public int getIntegerValue()
    {
        String value = getValue();
        // Bit 0 becomes the most significant digit: "1000011" parses to 64+2+1 = 67, and an empty
        // string gives 0 instead of a NumberFormatException.
        return value.isEmpty() ? 0 : Integer.parseInt(value, 2);
    }
}
