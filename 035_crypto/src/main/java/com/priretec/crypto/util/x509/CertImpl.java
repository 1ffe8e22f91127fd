/*
 * Wraps one parsed X509CertImpl, built from a stream, raw DER bytes or a Base64 string, and
 * answers certificate queries by delegating to that single object. The inherited X509Impl helpers
 * turn the results into display strings: hex for serials, keys and key identifiers, Base64 for the
 * encoding, dates through the instance's date format, and name parts from the subject or issuer.
 * Parsing failures in either constructor are printed and turned into IllegalArgumentException, so
 * the other methods assume the cert field was set. The self-signed test compares key identifiers
 * and names, and isHeardCert adds the key-usage flags read through CertKeyUsage.
 */
package com.priretec.crypto.util.x509;

import com.priretec.crypto.util.FingerPrints;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import sun.security.x509.AuthorityKeyIdentifierExtension;
import sun.security.x509.CertAttrSet;
import sun.security.x509.KeyIdentifier;
import sun.security.x509.X509CertImpl;

/**
 * Обёртка над X509CertImpl
 */
public class CertImpl extends X509Impl
{

    /**
     * Текст сообщений об ошибках
     */
    private static final String NO_CERT =
            "Источник данных не содержит сертификата, либо сертификат ошибочен!";

    /**
     * Объект X509Certificate читается из .cer файла
     */
    private X509CertImpl cert;

    // +++ получить значение расширения по OID
    public byte[] getExtensionValue(String oidString)
    {
        // Gives the DER-encoded OCTET STRING as the platform returns it, or null when the
        // certificate has no extension with that OID; nothing is decoded here.
        return cert.getExtensionValue(oidString);
    }


    // +++ OID критичных расширений
    public Set getCriticalExtensionOIDs()
    {
        return cert.getCriticalExtensionOIDs();
    }


    // +++ OID некритичных расширений
    public Set getNonCriticalExtensionOIDs()
    {
        return cert.getNonCriticalExtensionOIDs();
    }


    // +++ указывает, для каких целей можно использовать этот сертификат,
    // по одному OID на строку

    // clientAuth-пользователь
    // 1.3.6.1.5.5.7.3.2

    // serverAuth-сервер
    // 1.3.6.1.5.5.7.3.1

    // codeSigning-код
    // 1.3.6.1.5.5.7.3.3

    // emailProtection-почта
    // 1.3.6.1.5.5.7.3.4
    public String getExtendedKeyUsage()
    {
        // Starts empty so that a certificate without the extension, or one whose extension fails
        // to parse, yields "" rather than null.
        String result = "";
        try
        {
            List usage = cert.getExtendedKeyUsage();
            if (null != usage)
            {
                StringBuffer buf = new StringBuffer(usage.size());
                Iterator it = usage.iterator();
                // Every OID is followed by a newline, the last one included, so serverAuth then
                // clientAuth give "1.3.6.1.5.5.7.3.1\n1.3.6.1.5.5.7.3.2\n", in the order the
                // certificate lists them.
                while (it.hasNext())
                    buf.append(it.next()).append("\n");
                result = buf.toString();
            }
        }
        catch (CertificateParsingException e)
        {
            // A parse error is only printed; the caller still receives "".
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Hex of the subject key identifier, two lowercase digits per byte; "" when the certificate
     * has no such extension, because the helper treats a null extension as empty.
     */
    public String getSubjectKeyIdentifierExtension()
    {
        return getSubjectKeyIdValueAsHexString(cert.getSubjectKeyIdentifierExtension());
    }


    /**
     * Same conversion for the authority key identifier extension; only its first KeyIdentifier
     * element is encoded.
     */
    public String getAuthorityKeyIdentifierExtension()
    {
        AuthorityKeyIdentifierExtension ext = cert.getAuthorityKeyIdentifierExtension();
        return getSubjectKeyIdValueAsHexString(ext);
    }


    /**
     * Parses the stream as one certificate; getX509CertObject closes the stream whatever happens,
     * so the caller cannot read from it afterwards. Any exception is printed and replaced by
     * IllegalArgumentException carrying the NO_CERT text.
     */
    public CertImpl(InputStream inputStream) throws IllegalArgumentException
    {
        try
        {
            cert = getX509CertObject(inputStream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new IllegalArgumentException(NO_CERT);
        }
    }


    /**
     * Delegates signature checking with the named provider; a signature that does not match the
     * key surfaces as SignatureException.
     */
    public synchronized void verify(PublicKey publicKey, String sigProvider) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
    {
        cert.verify(publicKey, sigProvider);
    }


    public int getVersion()
    {
        return cert.getVersion();
    }


    /**
     * Throws when the given date lies before notBefore or after notAfter, and returns normally
     * otherwise.
     */
    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException
    {
        cert.checkValidity(date);
    }


    public Date getNotBefore()
    {
        return cert.getNotBefore();
    }


    public Date getNotAfter()
    {
        return cert.getNotAfter();
    }


    /**
     * Formats with this instance's date format, dd.MM.yyyy unless setDateFormat replaced it.
     */
    public String getNotBeforeDateFormated()
    {
        return format(cert.getNotBefore());
    }


    public String getNotAfterDateFormated()
    {
        return format(cert.getNotAfter());
    }


    public PublicKey getPublicKey()
    {
        return cert.getPublicKey();
    }


    /**
     * Hex of the key's encoded form as returned by getEncoded, not of a bare key value.
     */
    public String getPublicKeyAsHex()
    {
        PublicKey key = cert.getPublicKey();
        return toHexString(key.getEncoded());
    }


    @Override
    public Principal getIssuerDN()
    {
        return cert.getIssuerDN();
    }


    public String getName()
    {
        return cert.getName();
    }


    public BigInteger getSerialNumber()
    {
        return cert.getSerialNumber();
    }


    /**
     * Goes through BigInteger.toByteArray, which keeps a sign byte, so serial 128 becomes bytes 00
     * 80 and the string "0080", while serial 127 gives "7f".
     */
    public String getSerialNumberAsHexString()
    {
        return toHexString(cert.getSerialNumber());
    }


    public String getSigAlgName()
    {
        return cert.getSigAlgName();
    }


    /**
     * Builds a fresh CertKeyUsage on every call; without a key usage extension the platform
     * returns null, which CertKeyUsage turns into an empty array with every bit false.
     */
    public CertKeyUsage getKeyUsage()
    {
        return new CertKeyUsage(cert.getKeyUsage());
    }


    public byte[] getSigAlgParams()
    {
        return cert.getSigAlgParams();
    }


    /**
     * Same test as checkValidity(Date), using the current time.
     */
    public void checkValidity()
            throws CertificateExpiredException, CertificateNotYetValidException
    {
        cert.checkValidity();
    }


    public byte[] getEncoded() throws CertificateEncodingException
    {
        return cert.getEncoded();
    }


    public String getEncodedAsBase64String()
    {
        String s = "";
        try
        {
            s = toBase64(cert.getEncoded());
        }
        catch (CertificateEncodingException e)
        {
            e.printStackTrace();
            // On an encoding failure the trace is printed and the literal "Error" is returned in
            // place of Base64 text.
            return "Error";
        }
        return s;
    }


    /**
     * Same handling as the stream constructor; the bytes are wrapped in a ByteArrayInputStream and
     * parsed as one certificate.
     */
    public CertImpl(byte[] bytes) throws IllegalArgumentException
    {
        try
        {
            cert = getX509CertObject(bytes);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new IllegalArgumentException(NO_CERT);
        }
    }


    /**
     * Получить X509Certificate из binary файла
     *
     * @param inputStream
     * @throws java.io.IOException
     * @throws java.security.cert.CertificateException
     */
    public static X509CertImpl getX509CertObject(InputStream inputStream) throws IOException, CertificateException
    {
        X509Certificate cert = null;
        try
        {
            CertificateFactory cf = getCertificateFactory();
            // The X.509 factory reads one certificate, accepting DER or Base64 text between BEGIN
            // and END CERTIFICATE markers.
            Certificate certificat = cf.generateCertificate(inputStream);
            // A certificate of another type leaves cert null, and the method then returns null
            // instead of throwing.
            if (certificat instanceof X509Certificate)
                cert = (X509Certificate) certificat;
        }
        finally
        {
            // Closes the caller's stream even when parsing throws, so ownership of the stream
            // passes to this method.
            if (null != inputStream) inputStream.close();
        }
        // The cast requires the factory's X509Certificate to be an X509CertImpl, as the platform's
        // default X.509 provider produces.
        return (null != cert) ? (X509CertImpl) cert : null;
    }


    private static X509CertImpl getX509CertObject(byte[] bytes) throws IOException, CertificateException
    {
        return getX509CertObject(new ByteArrayInputStream(bytes));
    }


    /**
     * Возвращает отпечаток сертификата по умолчанию
     *
     * @see CertImpl#FINGERPRINT_ALGORITHM
     */
    public String getCertStampAsStringValue() throws IllegalStateException
    {
        String certStamp = "error";
        try
        {
            // The fingerprint is taken over the DER bytes from getEncoded, so the same certificate
            // always yields the same stamp.
            certStamp = getCertStampAsStringValue(cert.getEncoded());
        }
        catch (CertificateEncodingException e)
        {
            e.printStackTrace();
            // An encoding failure becomes IllegalStateException carrying the original message.
            throw new IllegalStateException(e.getLocalizedMessage());
        }
        return certStamp;
    }


    private static final String FINGERPRINT_ALGORITHM = "SHA1";


    private static String getCertStampAsStringValue(byte[] bytes) throws IllegalStateException
    {
        String stamp = "";
        try
        {
            // Hashes the bytes with SHA1 through FingerPrints and takes its hex form without
            // separators; any failure there, such as an unsupported algorithm, becomes
            // IllegalStateException.
            FingerPrints fingerPrints = new FingerPrints(FINGERPRINT_ALGORITHM, bytes);
            stamp = fingerPrints.toNoSpaceHexString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new IllegalStateException(e.getLocalizedMessage());
        }
        return stamp;
    }


    public String getIssuerCN()
    {
        // Returns "" when the issuer is not an X500Name, has no CN, or reading it fails.
        return getPrincipalCN(cert.getIssuerDN());
    }


    public boolean isSelfSignedCert()
    {
        return isSelfSignedCert(cert);
    }


    /**
     * Self-signed when the subject and authority key identifiers match, or when there is no
     * authority key identifier and the subject and issuer names are equal. Two absent identifiers
     * both read as "" but do not count as a match; the name test then decides.
     */
    private static boolean isSelfSignedCert(X509CertImpl x509c)
    {
        String subjKeyIdExt = getSubjKeyIdValue(x509c.getSubjectKeyIdentifierExtension());
        String authKeyIdExt = getSubjKeyIdValue(x509c.getAuthorityKeyIdentifierExtension());
        boolean result;
        // Example: subject id "ab12" and authority id "ab12" give true without looking at names;
        // subject "ab12" with authority "cd34" falls through and gives false, because a present
        // authority id blocks the name test.
        if (!"".equals(subjKeyIdExt) && subjKeyIdExt.equals(authKeyIdExt))
        {
            result = true;
        }
        else
        {
            Principal issuer = x509c.getIssuerDN();
            Principal subject = x509c.getSubjectDN();
            result = "".equals(authKeyIdExt) && subject.equals(issuer);
        }
        return result;
    }


    /**
     * Same lookup as the inherited getSubjectKeyIdValueAsHexString: the first element that is a
     * KeyIdentifier is hex-encoded, an element whose get throws is printed and skipped, and ""
     * means no extension or no identifier. isSelfSignedCert uses it for both the subject and the
     * authority extension.
     */
    private static String getSubjKeyIdValue(CertAttrSet identifierExtension)
    {
        String result = "";
        if (null != identifierExtension)
        {
            Enumeration enumeration = identifierExtension.getElements();
            while (enumeration.hasMoreElements())
            {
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
                    byte[] identifier = ((KeyIdentifier) keyIdValue).getIdentifier();
                    result = toHexString(identifier);
                    break;
                }
            }
        }
        return result;
    }


    public boolean isHeardCert()
    {
        return isHeardCert(cert);
    }


    /**
     * True only when both keyCertSign and cRLSign are set and isSelfSignedCert holds; a
     * certificate without key usage flags never qualifies.
     */
    private static boolean isHeardCert(X509CertImpl cert)
    {
        CertKeyUsage usage = new CertKeyUsage(cert.getKeyUsage());
        return usage.isUCCert() &&
                isSelfSignedCert(cert);
    }


    public Principal getSubjectDN()
    {
        return cert.getSubjectDN();
    }


    /**
     * The address is found by a text search over the subject's string form; "" when none of the
     * known email tags appears.
     */
    public String getSubjectDNeMail()
    {
        return getPrincipalEMail(cert.getSubjectDN());
    }


    /**
     * These subject name-part getters return "" rather than null when the attribute is missing or
     * the subject is not an X500Name.
     */
    public String getSubjectDNCName()
    {
        return getPrincipalCN(cert.getSubjectDN());
    }


    public String getSubjectDNOrganization()
    {
        return getPrincipalOrg(cert.getSubjectDN());
    }


    public String getSubjectDNOrgUnit()
    {
        return getPrincipalOU(cert.getSubjectDN());
    }


    /**
     * A Base64 decoding failure yields an empty array, which the byte constructor rejects with
     * IllegalArgumentException, so the method either returns a certificate or throws.
     */
    public static CertImpl creatCertFromBase64(String certInBase64)
    {
        byte[] certBytes = fromBase64(certInBase64);
        return new CertImpl(certBytes);
    }


    /**
     * Проверяет работу с сертификатом. Метод выдает всякую разную инфу по сертификату.
     *
     * @param pathname путь до сертификата
     * @throws java.io.IOException
     */
    private static void testCERT(String pathname) throws IOException
    {
        System.out.println("pathname = " + pathname);
        InputStream stream = new FileInputStream(new File(pathname));
        try
        {
            CertImpl cert = new CertImpl(stream);

            // Calls most accessors in one chain; if one throws, for example
            // getCertStampAsStringValue, only the pathname has been printed for this certificate.
            StringBuffer sb = new StringBuffer("-----------------------------\n")
                    .append("encoded:").append(cert.getEncodedAsBase64String())
                    .append("\ngetAuthorityKeyIdentifierExtension() = '").append(cert.getAuthorityKeyIdentifierExtension()).append('\'')

                    .append("\ngetSerialNumber() = '").append(cert.getSerialNumberAsHexString()).append('\'')

                    .append("\ngetIssuerDN()  = '").append(cert.getIssuerDN()).append('\'')
                    .append("\ngetIssuerCN()  = '").append(cert.getIssuerCN()).append('\'')

                    .append("\ngetSubjectDN()  = '").append(cert.getSubjectDN()).append('\'')
                    .append("\nisSelfSignedCert = '").append(cert.isSelfSignedCert()).append('\'')

                    .append("\ngetCertStampAsStringValue = '").append(cert.getCertStampAsStringValue()).append('\'')

                    .append("usage = '").append(cert.getKeyUsage().toString()).append('\'')
                    .append("\nusage.isUCCert = '").append(cert.getKeyUsage().isUCCert()).append('\'')

                    .append("\nisHeardCert(cert) = '").append(cert.isHeardCert()).append('\'');

            System.out.println("cert.getSubjectDN() = '" + cert.getSubjectDN() + '\'');

            System.out.println(sb.toString());
        }
        finally
        {
            stream.close();
        }
        System.out.println("\n-------- end testCERT  -------- ");
    }


    public static void main(String[] args)
    {
        // All files share one try, so the first IOException, such as a missing file, skips every
        // file after it.
        try
        {
            testCERT("D:\\wrk\\thin\\DevUser\\orgx_test\\ps-np2.cer");
            testCERT("D:\\wrk\\thin\\DevUser\\orgx_test\\1.orgx_fns.cer");
            testCERT("D:\\wrk\\thin\\DevUser\\orgx_test\\2.NWUDCCA3.cer");
            testCERT("D:\\wrk\\thin\\DevUser\\orgx_test\\3.NWUDCSUB3.cer");
            testCERT("D:\\wrk\\thin\\DevUser\\orgx_test\\cert#2_sub3.cer");
            testCERT("D:\\wrk\\thin\\DevUser\\orgx_test\\cert#3_sub3.cer");
            testCERT("D:\\wrk\\thin\\DevUser\\orgx_test\\cert#4_sub3.cer");
            testCERT("D:\\wrk\\thin\\DevUser\\orgx_test\\testuser_sub3.cer");
            testCERT("D:\\wrk\\thin\\DevUser\\orgx_test\\1.orgx_fns.cer");
            testCERT("D:\\wrk\\thin\\DevUser\\orgx_test\\3.NWUDCSUB3.cer");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
