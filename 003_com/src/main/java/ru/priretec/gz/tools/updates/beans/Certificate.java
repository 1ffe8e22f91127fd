/*
 * Holds a read-only snapshot of an X.509 certificate's fields for display as a bean. The
 * constructors read the serial number, the validity dates, the issuer and subject names, the
 * signature algorithm and the version once, and the getters serve those stored values. The issuer
 * and subject getters each pick one attribute out of a stored name. Equality, hashing and the text
 * form depend only on the alias, so two certificates with the same alias compare equal whatever
 * their contents.
 */
package ru.priretec.gz.tools.updates.beans;

import com.priretec.crypto.jca.provider.mscapi.MSCertificate;

import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PrincipalUtil;

import ru.priretec.gz.tools.beans.Bean;

import sun.security.util.Debug;
import sun.security.x509.AVA;

public class Certificate extends Bean {
	
	protected String alias;
	protected X509Name issuerName;
	protected X509Name subjectName;
	protected Date notAfter;
	protected Date notBefore;
	protected String serialNumber;
	protected String signatureAlgorithm;
	protected String signatureAlgorithmName;
	protected String version;
	protected MSCertificate msCertificate;
	protected X509Certificate x509Certificate;
	
	public Certificate() {
	}
	
	/**
	 * Reads every field from the JCA form of the given certificate and then keeps the original
	 * object; the other constructor leaves msCertificate null.
	 */
	public Certificate(String alias, MSCertificate msCertificate, String signatureAlgorithmName) {
		this(alias, msCertificate.getJCACertificate(), signatureAlgorithmName);
		this.msCertificate = msCertificate;
	}
	
	public Certificate(String alias, X509Certificate x509Certificate, String signatureAlgorithmName) {
		this.alias = alias;

		serialNumber = parseSerialNumber(x509Certificate);
		notAfter = x509Certificate.getNotAfter();
		notBefore = x509Certificate.getNotBefore();
		
		// If the issuer or subject cannot be encoded, that name stays null, and every getter built
		// on it then returns null instead of throwing.
		try {
			issuerName = PrincipalUtil.getIssuerX509Principal(x509Certificate);
		} catch (CertificateEncodingException e) {
			issuerName = null;
		}
		
		try {
			subjectName = PrincipalUtil.getSubjectX509Principal(x509Certificate);
		} catch (CertificateEncodingException e) {
			subjectName = null;
		}
		
		// Joins the algorithm name and its OID, for example "SHA256withRSA, OID =
		// 1.2.840.113549.1.1.11"; the separate name argument is stored exactly as given.
		signatureAlgorithm = x509Certificate.getSigAlgName()+", OID = "+x509Certificate.getSigAlgOID();
		this.signatureAlgorithmName = signatureAlgorithmName;
		// getVersion counts from 1, so a v3 certificate reads "V3".
		version = "V"+x509Certificate.getVersion();
		this.x509Certificate = x509Certificate;
	}
	
	public String getAlias() {
		return alias;
	}

	public X509Name getIssuerName() {
		return issuerName;
	}
	
	/**
	 * Each of these returns the first value the stored name holds for one attribute type, or null
	 * when the name itself is null.
	 */
	public String getIssuerC() {
		return (String) (issuerName == null ? null : issuerName.getValues(X509Name.C).get(0));
	}
	
	public String getIssuerCN() {
		return (String) (issuerName == null ? null : issuerName.getValues(X509Name.CN).get(0));
	}
	
	public String getIssuerEMAILADDRESS() {
		return (String) (issuerName == null ? null : issuerName.getValues(X509Name.E).get(0));
	}
	
	public String getIssuerL() {
		return (String) (issuerName == null ? null : issuerName.getValues(X509Name.L).get(0));
	}

	public String getIssuerO() {
		return (String) (issuerName == null ? null : issuerName.getValues(X509Name.O).get(0));
	}
	
	public String getIssuerOU() {
		return (String) (issuerName == null ? null : issuerName.getValues(X509Name.OU).get(0));
	}

	public Date getNotAfter() {
		return notAfter;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public String getSignatureAlgorithmName() {
		return signatureAlgorithmName;
	}
	
	public X509Name getSubjectName() {
		return subjectName;
	}

	public String getSubjectCN() {
		return (String) (subjectName == null ? null : subjectName.getValues(X509Name.CN).get(0));
	}

	public String getSubjectEMAILADDRESS() {
		return (String) (subjectName == null ? null : subjectName.getValues(X509Name.E).get(0));
	}
	
	public String getSubjectO() {
		return (String) (subjectName == null ? null : subjectName.getValues(X509Name.O).get(0));
	}

	public String getSubjectOU() {
		return (String) (subjectName == null ? null : subjectName.getValues(X509Name.OU).get(0));
	}

	public String getVersion() {
		return version;
	}
	
	/**
	 * Rebuilds the names from their OIDs and values and clones the dates, so the copy shares none
	 * of those mutable objects; strings are copied by reference. If super.clone throws, the
	 * exception is swallowed and null is returned.
	 */
	public Object clone() throws CloneNotSupportedException {
		Certificate c = null;
		try {
			c = (Certificate) super.clone();
			c.alias = alias;
			c.issuerName = issuerName == null ? null : new X509Name(issuerName.getOIDs(), issuerName.getValues());
			c.subjectName = subjectName == null ? null : new X509Name(subjectName.getOIDs(), subjectName.getValues());
			c.notAfter = notAfter == null ? null : (Date) notAfter.clone();
			c.notBefore = notBefore == null ? null : (Date) notBefore.clone();
			c.serialNumber = serialNumber;
			c.signatureAlgorithm = signatureAlgorithm;
			c.signatureAlgorithmName = signatureAlgorithmName;
			c.version = version;
		} catch (CloneNotSupportedException e) {}
		return c;
	}
	
	/**
	 * Compares aliases only, with null matching null; hashCode follows the same rule, so equal
	 * certificates hash alike.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final Certificate that = (Certificate) o;

		return alias == null ? that.alias == null : alias.equals(that.alias);
		
	}
	
	public int hashCode() {
		return alias != null ? alias.hashCode() : 0;
	}
	
	public String toString() {
		return this.alias == null ? "" : this.alias;
	}
	
	public X509Certificate getX509Certificate() {
		return x509Certificate;
	}
	
	public MSCertificate getMsCertificate() {
		return msCertificate;
	}
	
	// Hex form of the serial number, with a space inserted before every even source position
	protected String parseSerialNumber(X509Certificate x509Certificate) {
		BigInteger serialNumber = x509Certificate.getSerialNumber();
		char[] source = Debug.toHexString(serialNumber).trim().toCharArray();
		StringBuffer result = new StringBuffer();
		int length = source.length;
		char space = ' ';
		// Index i counts every source character, spaces included, and spaces themselves are
		// dropped; for example the source "0a1b" gives "0a 1b".
		for (int i = 0; i < length; i++) {
			char c = source[i];
			if (!Character.isSpaceChar(c)) {
				if (i % 2 == 0 && i != 0) {
					result.append(space);
				}
				result.append(c);
			}
		}
		return result.toString();
	}
	
	/**
	 * Splits each attribute's text at its first '=' into a trimmed key and a trimmed value; a
	 * later entry with the same key replaces an earlier one. An entry without '=' makes substring
	 * throw.
	 */
	protected Map<String, String> parseMap(List<AVA> source) {
    	Map<String, String> map = new HashMap<String, String>();
    	for (AVA ava : source) {
    		String s = ava.toString();
			int index = s.indexOf('=');
			String key = s.substring(0, index).trim();
			String value = s.substring(index + 1).trim();
			map.put(key, value);
    	}
    	return map;
	}
	
}
