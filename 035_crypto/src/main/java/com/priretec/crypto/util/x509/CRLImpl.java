/*
 * Wraps one X.509 CRL parsed into the JDK's internal X509CRLImpl and exposes it through delegating
 * getters, issuer-name helpers inherited from X509Impl, and conversion of revoked entries into
 * CRLEntryHolder values. Both constructors parse through getX509CRLObject and turn any failure
 * into IllegalArgumentException, so the other methods read the crl field set there. Several string
 * getters print an exception and return a fallback value, while getEncoded, getCRLNumber and
 * verify pass exceptions on.
 */
package com.priretec.crypto.util.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import sun.security.x509.AuthorityKeyIdentifierExtension;
import sun.security.x509.X509CRLEntryImpl;
import sun.security.x509.X509CRLImpl;

public class CRLImpl extends X509Impl {

	private static final long serialVersionUID = 3357168060118695180L;
	private static final String NO_CRL = "Источник не содержит cписок отозванных сертификатов, либо ошибочен!";
	private X509CRLImpl crl;

	public byte[] getExtensionValue(String oidString) { 
		return crl.getExtensionValue(oidString);
	}

	public Set<String> getCriticalExtensionOIDs() {
		return crl.getCriticalExtensionOIDs();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return crl.getNonCriticalExtensionOIDs();
	}

	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
		return crl.getRevokedCertificate(serialNumber);
	}

	public Set<X509CRLEntry> getRevokedCertificates() {
		return crl.getRevokedCertificates();
	}

	public Date getThisUpdate() {
		return crl.getThisUpdate();
	}

	public Date getNextUpdate() {
		return crl.getNextUpdate();
	}

	public String getThisUpdateDateFormated() {
		return format(crl.getThisUpdate());
	}

	public String getNextUpdateDateFormated() {
		return format(crl.getNextUpdate());
	}

	public boolean isRevoked(Certificate certificate) {
		return crl.isRevoked(certificate);
	}

	public void verify(PublicKey publicKey) throws CRLException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		crl.verify(publicKey);
	}

	public synchronized void verify(PublicKey publicKey, String sigProvider)
			throws CRLException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		crl.verify(publicKey, sigProvider);
	}

	@Override
	public Principal getIssuerDN() {
		return crl.getIssuerDN();
	}

	/**
	 * Starts as an empty string, so an IOException while reading the authority key identifier
	 * leaves "" as the result; the exception is only printed.
	 */
	public String getAuthKeyIdExtension() {
		String keyIdValue = "";
        try {
            AuthorityKeyIdentifierExtension ext = crl.getAuthKeyIdExtension();
            keyIdValue = getSubjectKeyIdValueAsHexString(ext);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return keyIdValue;
	}

	public String getIssuerCName() {
		return getPrincipalCN(crl.getIssuerDN());
	}

	public String getIssuerOrganization() {
		return getPrincipalOrg(crl.getIssuerDN());
	}

	public String getIssuerOrganizationalUnit() {
		return getPrincipalOU(crl.getIssuerDN());
	}

	public String getIssuerEMail() {
		return getPrincipalEMail(crl.getIssuerDN());
	}

	/**
	 * Unlike the string getters, this lets an IOException from decoding the CRL number reach the
	 * caller.
	 */
	public BigInteger getCRLNumber() throws IOException{
		return crl.getCRLNumber();
	}

	public String getSigAlgName() {
		return crl.getSigAlgName();
	}

	public byte[] getEncoded() throws CRLException {
		return crl.getEncoded();
	}

	/**
	 * A CRLException is printed, and the literal text "Error" is returned in place of Base64
	 * output.
	 */
	public String getEncodedAsBase64String() {
		String s;
		try {
			s = toBase64(crl.getEncoded());
		} catch (CRLException e) {
			e.printStackTrace();
			s = "Error";
		}
		return s;
	}

	public int getVersion() {
		return crl.getVersion();
	}

	/**
	 * Получение списка отозванных сертификатов из массива байтов
	 * @param bytes массив с информацией о списке отозванных сертификатов
	 * @throws IllegalArgumentException Значение пустое, нет списка отозванных
	 *                                  сертификатов или ошибочен.
	 */
	public CRLImpl(byte[] bytes) throws IllegalArgumentException {
		// Any exception from parsing is printed and rethrown as IllegalArgumentException carrying
		// only NO_CRL, without the original exception as its cause.
		try {
			crl = getX509CRLObject(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException(NO_CRL);
		}
	}

	/**
	 * Получение списка отозванных сертификатов из потока
	 * @param inputStream поток с информацией о списке отозванных сертификатов
	 * @throws IllegalArgumentException Значение пустое, нет списка отозванных
	 *                                  сертификатов или ошибочен.
	 */
	public CRLImpl(InputStream inputStream) throws IllegalArgumentException {
		// getX509CRLObject closes the stream in all cases, so the caller cannot read from it
		// afterwards.
		try {
			crl = getX509CRLObject(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
            throw new IllegalArgumentException(NO_CRL);
		}
	}
	
	@Deprecated
	private static X509CRLImpl getX509CRLObject(byte[] bytes)
			throws IOException, CRLException, CertificateException {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		return getX509CRLObject(bais);
	}

	@Deprecated
	public static X509CRLImpl getX509CRLObject(InputStream inputStream)
			throws IOException, CRLException, CertificateException {
		// Stays null when the factory yields a CRL that is not an X509CRL, and null is then
		// returned.
		X509CRL x509CRL = null;
		try {
			CRL crl = getCertificateFactory().generateCRL(inputStream);
			if (crl instanceof X509CRL) {
				x509CRL = (X509CRL) crl;
			}
		} finally {
			// Closing in finally means the stream is closed on success and on failure alike, so
			// this method takes ownership of it.
			if (null != inputStream) {
				inputStream.close();
			}
		}
		// The downcast succeeds only when the factory produced the JDK's X509CRLImpl; any other
		// X509CRL type throws ClassCastException here.
		return (null != x509CRL) ? ((X509CRLImpl) x509CRL) : null;
	}

	public Set<CRLEntryHolder> getCRLEntryHolders() {
		return getRevokedCerts(crl);
	}
	
	public Integer getRevokedCertsNumber() {
		
		Set<X509CRLEntry> set = crl.getRevokedCertificates();
		// A null set of revoked entries counts as 0.
		return (null!=set) ?  new Integer(set.size()) :  new Integer(0);
	}
	
	private static Set<CRLEntryHolder> getRevokedCerts(X509CRLImpl x509crl)
	{
		Set<X509CRLEntry> revokedCertificates = x509crl.getRevokedCertificates();
		Set<CRLEntryHolder> revoked = null;
		// No entries gives the shared immutable empty set, so callers must not add to the returned
		// set.
		if ((null == revokedCertificates) || (0 == revokedCertificates.size())) {
			return Collections.emptySet();
		}
		// CRLEntryHolder does not override equals or hashCode, so every converted entry stays a
		// separate element even if two share a serial number.
		revoked = new HashSet<CRLEntryHolder>(revokedCertificates.size());
		Iterator<X509CRLEntry> it = revokedCertificates.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			// An exact class match rather than instanceof: null entries and entries of any other
			// class, subclasses included, are skipped.
			if ((null != o) && (X509CRLEntryImpl.class == o.getClass())) {
				X509CRLEntryImpl crlEntry = (X509CRLEntryImpl)o;
					Integer reason = null;
					// A reason extension that fails to decode is printed and leaves reason null,
					// which the holder shows as an empty string.
					try {
						reason = crlEntry.getReasonCode();
					} catch (IOException e) {
						e.printStackTrace();
					}
					BigInteger bigInt = crlEntry.getSerialNumber();
					// The serial string comes from the inherited toHexString and is stored by the
					// holder as given.
					String serNmb = toHexString(bigInt);
					Date    date  = crlEntry.getRevocationDate();
					revoked.add(new CRLEntryHolder(serNmb, reason, date));
			}
		}
		return revoked;
	}
	
	@Deprecated
	public static String getReasonString(X509CRLEntryImpl crlEntry)
	{		
		// Returns "" when reading the reason code throws IOException, which is printed; a code
		// missing from CRLReason's table yields null.
		String res = "";
		try {
			res = CRLReason.getReasonString(crlEntry); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

}
