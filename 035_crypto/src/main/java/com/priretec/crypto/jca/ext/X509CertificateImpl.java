/*
 * Certificate object assembled from plain field values rather than parsed from an encoding. Issuer
 * and subject names pass through PrincipalImp, so they gain CN= and O= parts when these are
 * missing. It carries no signature: the signature and TBS getters return one shared empty array,
 * both verify methods throw SignatureException, and extensions, key usage and unique IDs report
 * none. Validity is checked against the stored notBefore and notAfter dates.
 */
package com.priretec.crypto.jca.ext;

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
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public class X509CertificateImpl extends X509Certificate {

	/**
	 * Shared by getSignature and getTBSCertificate, so callers get zero-length data instead of
	 * null.
	 */
	private final byte[] bytesStub = new byte[0];
	private Principal issuer;
	private Principal subject;
	private String algorithm;
	private Date notAfter;
	private Date notBefore;
	private String serial;
	private byte[] encoded;
	private String toStringValue;
	private PublicKey publicKey;

	/**
	 * Like the next constructor, this sets issuer equal to subject and leaves the dates,
	 * algorithm, serial, encoding and toString text null. As a result, checkValidity on such an
	 * object always throws CertificateNotYetValidException.
	 */
	public X509CertificateImpl(String subjectName) {
		issuer = new PrincipalImp(subjectName);
		subject = new PrincipalImp(subjectName);
	}

	public X509CertificateImpl(String subjectName, PublicKey publicKey) {
		issuer = new PrincipalImp(subjectName);
		subject = new PrincipalImp(subjectName);
		this.publicKey = publicKey;
	}

	/**
	 * Note the parameter order: notAfter comes before notBefore. The encoded array is kept as
	 * given and returned as is by getEncoded.
	 */
	public X509CertificateImpl(PublicKey publicKey, String subjectDN, String issuerDN, Date notAfter, Date notBefore, String algorithm, String serial,
			byte[] encoded, String toStringValue) {
		this.publicKey = publicKey;
		this.algorithm = algorithm;
		this.notAfter = notAfter;
		this.notBefore = notBefore;
		this.serial = serial;
		this.encoded = encoded;
		this.toStringValue = toStringValue;
		issuer = new PrincipalImp(issuerDN);
		subject = new PrincipalImp(subjectDN);
	}

	public Principal getIssuerDN() {
		return issuer;
	}

	/**
	 * Builds a new X500Principal from the normalized issuer name on each call; a name
	 * X500Principal cannot parse raises IllegalArgumentException.
	 */
	public X500Principal getIssuerX500Principal() {
		return new X500Principal(issuer.getName());
	}

	public int getBasicConstraints() {
		return -1;
	}

	public int getVersion() {
		return 1;
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		checkValidity(new Date());
	}

	@Override
	public byte[] getSigAlgParams() {
		return null;
	}

	@Override
	public byte[] getSignature() {
		return bytesStub;
	}

	@Override
	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return bytesStub;
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return null;
	}

	@Override
	public boolean[] getKeyUsage() {
		return null;
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		return null;
	}

	@Override
	public String getSigAlgName() {
		return algorithm;
	}

	@Override
	public String getSigAlgOID() {
		return null;
	}

	/**
	 * The serial is stored as decimal text: 255 gives BigInteger 255, while text that is not a
	 * decimal long, such as ff or a value beyond the long range, throws NumberFormatException.
	 */
	@Override
	public BigInteger getSerialNumber() {
		return serial == null ? null : BigInteger.valueOf(Long.parseLong(serial));
	}

	@Override
	public Principal getSubjectDN() {
		return subject;
	}

	public Date getNotAfter() {
		return notAfter;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	/**
	 * Both bounds are inclusive. With notBefore at time 100 and notAfter at time 200, dates 150
	 * and 200 pass, 99 throws CertificateNotYetValidException and 201 throws
	 * CertificateExpiredException.
	 */
	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		// Отсутствующая дата начала или окончания срока действия считается недействительной
		Date notBefore = getNotBefore();
		if (notBefore == null || date.before(notBefore)) {
			throw new CertificateNotYetValidException("Срок вступления сертификата в силу: " + notBefore);
		}
		Date notAfter = getNotAfter();
		if (notAfter == null || date.after(notAfter)) {
			throw new CertificateExpiredException("Срок окончания действия сертификата: " + notAfter);
		}
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return encoded;
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException,
			SignatureException {
		throw new SignatureException("Сертификат не содержит подписи");
	}

	/**
	 * Ignores the provider name and delegates, so it throws the same SignatureException.
	 */
	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		verify(key);
	}

	public String toString() {
		return toStringValue;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public boolean hasUnsupportedCriticalExtension() {
		return false;
	}

	public byte[] getExtensionValue(String oid) {
		return null;
	}

	public Set<String> getCriticalExtensionOIDs() {
		return Collections.emptySet();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return Collections.emptySet();
	}
}
