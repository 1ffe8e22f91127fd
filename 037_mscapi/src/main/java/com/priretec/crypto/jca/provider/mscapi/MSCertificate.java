/*
 * Wraps a native certificate handle and the certificate's DER bytes so they can be used as a
 * standard X509Certificate. Descriptive getters such as friendly name, subject name, organisation,
 * validity dates and IDs call static native methods through the handle and cache the results in
 * transient fields. The standard X.509 accessors delegate to a certificate parsed lazily from the
 * DER bytes by a single CertificateFactory that all instances share. A handle of zero means
 * closed: release and deleteFromStore set it to zero, after which handle-based calls throw through
 * ensureOpen, while delegated X.509 calls still work from the DER copy.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.util.StringTools;
import com.priretec.util.calendar.CalendarTools;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

import ru.priretec.clf.Log;

/**
 * <p>
 * Электронный сертификат.
 *
 * <p>
 * С точки зрения архитектуры wrapper для {@linkplain MSCertificate} из MS CAPI.
 *
 * @see java.security.cert.X509Certificate
 */
public final class MSCertificate extends X509Certificate
{
    /**
     * Lock object that guards the one-time creation of the shared factory, so that concurrent
     * first callers create only one instance.
     */
    private static Object certificateLockFactory = new Object();
    /**
     * Volatile, so the unlocked first check in getCertificateFactory sees either null or a fully
     * constructed factory.
     */
    private static volatile CertificateFactory certificateFactory;

    /**
     * Double-checked lazy initialisation: the second null check inside the lock stops a thread
     * that was waiting on the lock from replacing a factory another thread has just created.
     */
    private static CertificateFactory getCertificateFactory() throws CertificateException
    {
        if (certificateFactory == null)
        {
            synchronized (certificateLockFactory)
            {
                if (certificateFactory == null)
                {
                    certificateFactory = CertificateFactory.getInstance("X.509");
                }
            }
        }
        return certificateFactory;
    }

    // -----------------------------------------------------------------------------------------

    private int handle;
    /**
     * DER bytes passed in at construction and parsed on demand by getJCACertificate; the field is
     * never cleared, so the X.509 accessors keep working after the handle is released.
     */
    private byte[] encoded;
    /**
     * Transient, so it is not part of the serialized state; getJCACertificate fills it on first
     * use unless setCert has already supplied it.
     */
    private transient X509Certificate cert;

    // кэширование полей сертфиката
    private transient String id;
    /**
     * Each cache field stays null until its getter first succeeds; if the native call returns
     * null, the next call queries the handle again.
     */
    private transient String friendlyName;
    private transient String subjectName;
    private transient String subjectOrg;
    private transient String issuer;
    private transient Date validFromDate;
    private transient Date validToDate;

    /**
     * Конструктор доступен только из нативного кода.
     *
     * @param handle дескриптор сертификата
     * @param encoded DER представление сертфиката
     */
    private MSCertificate(int handle, byte[] encoded)
    {
        // A nonzero handle marks the object as open; the value is used only as an opaque argument
        // to the native methods.
        this.handle = handle;
        this.encoded = encoded;
    }

    /** {@inheritDoc} */
    @Override
    protected void finalize() throws Throwable
    {
        // Frees the native context if the caller never did; release ignores a zero handle, so an
        // earlier release or deleteFromStore does not cause a second free.
        release();
        super.finalize();
    }

    void release()
    {
        // The zero check together with the reset on the next lines makes repeated release calls
        // harmless.
        if (handle != 0)
        {
            CertFreeCertificateContext(handle);
            handle = 0;
        }
    }

    /** Удалить из хранилища. */
    public void deleteFromStore()
    {
        // After deletion the handle is set to zero, so the object counts as closed and a later
        // release or finalize makes no further native call.
        if (handle != 0)
        {
            CertDeleteCertificateFromStore(handle);
            handle = 0;
        }
    }

    /**
     * Guard placed before every handle-based native call; a closed object fails with an unchecked
     * RuntimeException rather than passing zero to native code.
     */
    private void ensureOpen()
    {
        if (handle == 0)
        {
            throw new RuntimeException("MSCertificate is closed");
        }
    }

    /** Открыть интерфейс "Свойства" сертификата. */
    public boolean showViewDialog()
    {
        ensureOpen();
        return showViewDialog(handle);
    }

    /**
     * Сериализовать сертификат.
     * @return данные сертификата
     */
    public byte[] getSerialized()
    {
        ensureOpen();
        return getSerialized(handle);
    }

    int getHandle()
    {
        return handle;
    }

    /**
     * Goes through the parsed certificate rather than returning the encoded field, so a DER parse
     * failure surfaces here as MSCryptoError.
     */
    @Override
    public byte[] getEncoded() throws CertificateEncodingException
    {
        return getJCACertificate().getEncoded();
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        // Fallback chain: friendly name, then the native subject name, then the subject DN of the
        // parsed certificate; the first two getters require an open handle.
        String s = getFriendlyName();
        if (s == null)
        {
            s = getSubjectName();
        }
        if (s == null)
        {
            s = getSubjectDN().getName();
        }
        return s;
    }

    /** Понятное имя сертификата. */
    public String getFriendlyName()
    {
        ensureOpen();
        if (friendlyName == null)
        {
            friendlyName = getFriendlyName(handle);
        }
        return friendlyName;
    }

    /** Имя владельца сертификата. */
    public String getSubjectName()
    {
        ensureOpen();
        if (subjectName == null)
        {
            subjectName = getSubjectName(handle);
        }
        return subjectName;
    }

    /** Наименование организации владельца. */
    public String getSubjectOrg()
    {
        ensureOpen();
        if (subjectOrg == null)
        {
            subjectOrg = getSubjectOrg(handle);
        }
        return subjectOrg;
    }

    /** Кем выдан сертификат. */
    @Deprecated
    public String getIssuer()
    {
        // The issuer text comes from the parsed certificate's DN, not from the native getIssuer,
        // yet an open handle is still required.
        ensureOpen();
        if (issuer == null)
        {
            issuer = getIssuerDN().getName();
        }
        return issuer;
    }

    /** Начало срока действия. */
    public Date getValidFromDate()
    {
        ensureOpen();
        if (validFromDate == null)
        {
            // The native call returns a long time value, which CalendarTools converts to a local
            // Date; the value is cached after the first call.
            validFromDate = CalendarTools.getLocalDate(getValidFromDate(handle));
        }
        return validFromDate;
    }

    /** Срок действия. */
    public Date getValidToDate()
    {
        ensureOpen();
        if (validToDate == null)
        {
            validToDate = CalendarTools.getLocalDate(getValidToDate(handle));
        }
        return validToDate;
    }

    /** Алгоритм открытого ключа. */
    public String getJCAAlgorithm()
    {
        // The algorithm name is read from the public key of the parsed certificate, so the first
        // call may trigger the DER parse.
        return getPublicKey().getAlgorithm();
    }

    /** {@inheritDoc} */
    @Override
    public PublicKey getPublicKey()
    {
        return getJCACertificate().getPublicKey();
    }

    /** {@inheritDoc} */
    @Override
    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException
    {
        getJCACertificate().verify(key);
    }

    /** {@inheritDoc} */
    @Override
    public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException
    {
        getJCACertificate().verify(key, sigProvider);
    }

    /**
     * Parses the DER bytes on the first call only; a CertificateException is rethrown as the
     * unchecked MSCryptoError, with the original attached through initCause, whose Throwable
     * return type is why the cast is needed.
     */
    @Deprecated
    public X509Certificate getJCACertificate()
    {
        if (cert == null)
        {
            // Both log messages go out at config level and appear only on the call that actually
            // parses.
            Log.getLogger(MSCertificate.class.getName()).config("Первичная инициализация X509Certificate...");

            try
            {
                CertificateFactory cf = getCertificateFactory();
                cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(encoded));

                Log.getLogger(MSCertificate.class.getName()).config(
                        "Первичная инициализация <" + cert + "> произведена");
            }
            catch (CertificateException ex)
            {
                throw (MSCryptoError)new MSCryptoError(ex.toString()).initCause(ex);
            }
        }
        return cert;
    }

    /**
     * Lets package code install an already parsed certificate, so getJCACertificate skips parsing;
     * nothing checks that it matches the encoded bytes.
     */
    void setCert(X509Certificate cert)
    {
        this.cert = cert;
    }

    /**
     * Идентификатор сертификата.
     *
     * @return идентификатор в hex символах в верхнем регистре.
     */
    public String getID()
    {
        // ID type 1 from native code, hex-encoded and uppercased; once cached, later calls skip
        // ensureOpen.
        if (id == null)
        {
            ensureOpen();
            id = StringTools.toHexString(getID(handle, 1)).toUpperCase();
        }
        return id;
    }

    /** @return идентификатор сертификата в устаревшем формате (hex группами по 4). */
    public String getLegacyID()
    {
        // ID type 0, rendered as uppercase hex in groups of four; unlike getID, the result is not
        // cached and every call needs an open handle.
        ensureOpen();
        return StringTools.toHexGroups(getID(handle, 0), 4).toUpperCase();
    }

    // ------------------------------------- X509Certificate wrapper ------------------------------------

    @Override
    public int getBasicConstraints()
    {
        return getJCACertificate().getBasicConstraints();
    }

    @Override
    public int getVersion()
    {
        return getJCACertificate().getVersion();
    }

    @Override
    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException
    {
        getJCACertificate().checkValidity();
    }

    @Override
    public byte[] getSigAlgParams()
    {
        return getJCACertificate().getSigAlgParams();
    }

    @Override
    public byte[] getSignature()
    {
        return getJCACertificate().getSignature();
    }

    @Override
    public byte[] getTBSCertificate() throws CertificateEncodingException
    {
        return getJCACertificate().getTBSCertificate();
    }

    @Override
    public boolean[] getIssuerUniqueID()
    {
        return getJCACertificate().getIssuerUniqueID();
    }

    @Override
    public boolean[] getKeyUsage()
    {
        return getJCACertificate().getKeyUsage();
    }

    @Override
    public boolean[] getSubjectUniqueID()
    {
        return getJCACertificate().getSubjectUniqueID();
    }

    @Override
    public String getSigAlgName()
    {
        return getJCACertificate().getSigAlgName();
    }

    @Override
    public String getSigAlgOID()
    {
        return getJCACertificate().getSigAlgOID();
    }

    /**
     * Преобразует LE числовое представление серийного номера в BE и далее в {@link BigInteger}.
     *
     * @param serialLE числовой серийный номер в LE.
     * @return числовой серийный номер
     */
    static BigInteger convertSerialNumber(byte[] serialLE)
    {
        // Stays null for a null input; an empty array gives zero, because the signum argument of 1
        // makes any magnitude, including an empty one, non-negative.
        BigInteger result = null;

        if (serialLE != null)
        {
            byte[] serialBE = new byte[serialLE.length];
            // i moves forward through the new array while j moves backward through the input,
            // reversing the byte order: little-endian {0x01, 0x02} becomes big-endian {0x02,
            // 0x01}, which is 513.
            for (int i = 0, j = serialLE.length - 1; i < serialBE.length; i++, j--)
            {
                serialBE[i] = serialLE[j];
                // Logs each byte as a signed decimal, so 0xFF appears as -1 even though the
                // magnitude below treats it as 255.
                Log.getLogger(MSCertificate.class.getName()).config(String.valueOf(serialBE[i]));
            }
            // Signum 1 makes the bytes an unsigned magnitude, so {0xFF} gives 255 instead of -1.
            result = new BigInteger(1, serialBE);

            Log.getLogger(MSCertificate.class.getName()).config(
                    "convertSerialNumber, result= " + result.toString());
        }

        return result;
    }

    @Override
    public BigInteger getSerialNumber()
    {
        // The serial number is read from the parsed certificate, not converted from native bytes.
        return getJCACertificate().getSerialNumber();
    }

    @Override
    public Principal getIssuerDN()
    {
        return getJCACertificate().getIssuerDN();
    }

    @Override
    public Principal getSubjectDN()
    {
        return getJCACertificate().getSubjectDN();
    }

    @Override
    public Date getNotAfter()
    {
        // Passes the raw time through CalendarTools.getLocalDate, matching getValidToDate; the
        // checkValidity methods use the parsed certificate's own dates unchanged.
        return CalendarTools.getLocalDate(getJCACertificate().getNotAfter().getTime());
    }

    @Override
    public Date getNotBefore()
    {
        return CalendarTools.getLocalDate(getJCACertificate().getNotBefore().getTime());
    }

    @Override
    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException
    {
        getJCACertificate().checkValidity(date);
    }

    // ------------------------------------- X509Extension wrapper ----------------------

    void checkCacheEnabled()
    {
    }

    @Override
    public boolean hasUnsupportedCriticalExtension()
    {
        return getJCACertificate().hasUnsupportedCriticalExtension();
    }

    @Override
    public byte[] getExtensionValue(String oid)
    {
        return getJCACertificate().getExtensionValue(oid);
    }

    @Override
    public Set<String> getCriticalExtensionOIDs()
    {
        return getJCACertificate().getCriticalExtensionOIDs();
    }

    @Override
    public Set<String> getNonCriticalExtensionOIDs()
    {
        return getJCACertificate().getNonCriticalExtensionOIDs();
    }

    // ------------------------------------- PrivateKey ----------------------

    public static class PrivateKeyLink
    {
        /**
         * Native handle of the private-key link, passed to freePrivateKeyLink on release.
         */
        private int handle;
        private String containerName;
        private MSProvider provider;

        /**
         * Built with a new MSProvider created from the provider name and type id passed in
         * alongside the handle.
         */
        PrivateKeyLink(int handle, String containerName, String provName, int typeId)
        {
            this.handle = handle;
            this.containerName = containerName;
            this.provider = new MSProvider(provName, typeId);
        }

        MSProvider getProvider()
        {
            return provider;
        }

        @Override
        public String toString()
        {
            // Produces text in the form "containerName (providerName)".
            return new StringBuffer(containerName).append(" (").append(provider.getName()).append(')').toString();
        }

        public void release()
        {
            freePrivateKeyLink(handle);
        }
    }

    /** Получить закрытый ключ. */
    public PrivateKeyLink getPrivateKeyLink()
    {
        // Native code builds a new PrivateKeyLink from this certificate's handle on each call.
        ensureOpen();
        return getPrivateKeyLink(handle);
    }

    /** Установить закрытый ключ. */
    public void setPrivateKeyLink(PrivateKeyLink link)
    {
        ensureOpen();
        // Passes only the link's native handle, so a null link fails with a NullPointerException
        // before any native call.
        setPrivateKeyLink(handle, link.handle);
    }

    // ------------------------------------- Native ----------------------

    private static native void CertFreeCertificateContext(int handle);

    private static native void CertDeleteCertificateFromStore(int handle);

    private static native boolean showViewDialog(int handle);

    private static native byte[] getSerialized(int handle);

    private static native byte[] getID(int handle, int idType);

    private static native int getVersion(int handle);

    private static native byte[] getSerialNumber(int handle);

    private static native String getFriendlyName(int handle);

    private static native String getSubjectName(int handle);

    private static native String getSubjectOrg(int handle);

    private static native String getIssuer(int handle);

    private static native long getValidFromDate(int handle);

    private static native long getValidToDate(int handle);

    private static native PrivateKeyLink getPrivateKeyLink(int handle);

    private static native void setPrivateKeyLink(int handle, int linkHandle);

    private static native void freePrivateKeyLink(int keyHandle);
}
