/*
 * Base for certificate wrappers such as CertImpl, supplying static conversion helpers and a
 * per-instance date format. Binary data becomes lowercase hex or Base64 through one shared encoder
 * and decoder, key identifier extensions are reduced to the hex of their first KeyIdentifier, and
 * name parts are read from principals only when they are X500Name instances. Most helpers answer
 * "" instead of null or an exception when data is missing or reading it fails, printing the stack
 * trace in the failure case.
 */
package com.priretec.crypto.util.x509;

import com.priretec.util.bin2ascii.BASE64Decoder;
import com.priretec.util.bin2ascii.BASE64Encoder;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import sun.security.x509.CertAttrSet;
import sun.security.x509.KeyIdentifier;
import sun.security.x509.X500Name;

/**
 * Набор функций для чтения сертификатов. Этот слой не
 * зависит от криптопровайдера.
 */
abstract class X509Impl implements Serializable
{

    private static final long serialVersionUID = -8203141416176644789L;

    /**
     * Устанавливает формат даты для получения данных по сертификату по-умолчанию
     */
    private SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");


    public abstract Principal getIssuerDN();


    /**
     * Устанавливает формат для дат
     *
     * @param df SimpleDateFormat
     */
    public void setDateFormat(SimpleDateFormat df)
    {
        // Replaces the format for this instance only; until then day, month and four-digit year
        // are used.
        this.df = df;
    }


    public String format(Date date)
    {
        return df.format(date);
    }


    @Deprecated
    protected static String getSubjectKeyIdValueAsHexString(CertAttrSet identifierExtension)
    {
        // Starts as "" so a null extension, or one without a KeyIdentifier element, yields an
        // empty string.
        String result = "";
        if (null != identifierExtension)
        {
            Enumeration enumeration = identifierExtension.getElements();
            while (enumeration.hasMoreElements())
            {
                // Each element name is fed back into get; a lookup that throws is printed and
                // leaves keyIdValue null, so that element is skipped.
                String keyId = enumeration.nextElement().toString();
                Object keyIdValue = null;
                try
                {
                    keyIdValue = identifierExtension.get(keyId);
                }
                catch (CertificateException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                if (null != keyIdValue && keyIdValue instanceof KeyIdentifier)
                {
                    // берётся первый найденный KeyIdentifier
                    byte[] identifier = ((KeyIdentifier) keyIdValue).getIdentifier();
                    result = toHexString(identifier);
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Возвращает фабрику сертификатов X509
     */
    protected static CertificateFactory getCertificateFactory() throws CertificateException
    {
        CertificateFactory cf = null;
        // Creates a new factory for the "X509" type on each call; an unavailable type raises
        // CertificateException.
        cf = CertificateFactory.getInstance("X509");
        return cf;
    }


    private static final BASE64Encoder BASE_64_ENCODER = new BASE64Encoder();

    /**
     * Преобразование байтов из
     * двоичного формата в BASE64 - кодировку.
     *
     * @param encoded двоичные данные
     * @return строка в BASE64
     */
    public static String toBase64(byte[] encoded)
    {
        return BASE_64_ENCODER.encodeBuffer(encoded);
    }


    private static final BASE64Decoder BASE_64_DECODER = new BASE64Decoder();


    public static byte[] fromBase64(String base64Buff)
    {
        // A decoding error is printed and the empty array is returned, so a zero-length result
        // then stands for failure.
        byte[] encoded = new byte[0];
        try
        {
            encoded = BASE_64_DECODER.decodeBuffer(base64Buff);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return encoded;
    }


    public static String toHexString(BigInteger bigInteger)
    {
        // null gives ""; otherwise the two's-complement bytes are encoded and may begin with a 00
        // sign byte, so 255 gives "00ff".
        return null != bigInteger ? toHexString(bigInteger.toByteArray()) : "";
    }


    public static String toHexString(byte[] buf)
    {
        if (null != buf)
        {
            int n = buf.length, b;
            char[] cbuf = new char[n * 2];

            for (int i = 0; i < n; i++)
            {
                // Masking with 0xff turns the signed byte into 0..255 before splitting it into
                // nibbles; byte -1 becomes 255 and is written "ff". Character.forDigit gives
                // lowercase letters, so bytes 0x0A, 0xB3 give "0ab3".
                b = buf[i] & 0xff;
                cbuf[i * 2] = Character.forDigit(b >> 4, 16);
                cbuf[i * 2 + 1] = Character.forDigit(b & 0xf, 16);
            }
            return new String(cbuf);
        }
        else return "";
    }


    /**
     * Returns "" when the principal is null, not an X500Name, has no CN, or reading the CN fails.
     */
    protected static String getPrincipalCN(Principal issuerDN)
    {
        String nameCN = "";
        if (null != issuerDN)
            if (issuerDN instanceof X500Name)
            {
                X500Name x500GiverName = (X500Name) issuerDN;
                String value = "";
                try
                {
                    value = x500GiverName.getCommonName();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                if (null != value)
                    nameCN = value;
            }
        return nameCN;
    }


    /**
     * @param pr
     * @return пустую строку или Организацию
     */
    protected static String getPrincipalOrg(Principal pr)
    {
        String result = "";
        if (null != pr)
            if (pr instanceof X500Name)
            {
                X500Name x500Name = (X500Name) pr;
                try
                {
                    String sOU = x500Name.getOrganization();
                    result = (null == sOU) ? "" : sOU;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        return result;
    }


    /**
     * @param pr
     * @return пустую строку или orgUnit
     */
    protected static String getPrincipalOU(Principal pr)
    {
        String result = "";
        if (null != pr)
            if (pr instanceof X500Name)
            {
                X500Name x500Name = (X500Name) pr;
                try
                {
                    String sOU = x500Name.getOrganizationalUnit();
                    result = (null == sOU) ? "" : sOU;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        return result;
    }


    /**
     * @param pr
     * @return пустую строку или mail
     */
    protected static String getPrincipalEMail(Principal pr)
    {
        String result = "";
        if (null != pr)
            if (pr instanceof X500Name)
            {
                X500Name x500Name = (X500Name) pr;
                // Searches the name's text form, because getEMail finds the address by substring
                // matching rather than by attribute lookup.
                result = getEMail(x500Name.toString());
            }
        return result;
    }


    /**
     * Tags are tried in this order, so EMAILADDRESS= wins over EMAIL= and E= when more than one
     * occurs.
     */
    private static final String[] EMAIL_CUSTOM_TAG =
            {
                    "EMAILADDRESS=", "EMAIL=", "E="
            };
    private static final char stTagEnd = ',';

    private static String getEMail(String principal2Str)
    {
        String find = "";
        for (int i = 0; i < EMAIL_CUSTOM_TAG.length; i++)
        {
            String stTagBeg = EMAIL_CUSTOM_TAG[i];

            int beg = principal2Str.indexOf(stTagBeg);
            // A hit counts only at position 0 or right after a space or comma, so "E=" inside
            // "SURNAME=" is skipped and the search resumes one character later; when no valid hit
            // remains, indexOf ends at -1.
            while (beg > 0 && principal2Str.charAt(beg - 1) != ' ' && principal2Str.charAt(beg - 1) != stTagEnd)
                beg = principal2Str.indexOf(stTagBeg, beg + 1);
            if (-1 == beg) continue;

            // The value runs up to the next comma or the end of the string: "CN=Test, EMAIL=mbox,
            // O=Org" gives "mbox".
            int end = principal2Str.indexOf(stTagEnd, beg);
            beg = beg + stTagBeg.length();
            end = (-1 == end) ? principal2Str.length() : end;

            find = principal2Str.substring(beg, end);
            break;
        }
        return find;
    }
}
