/*
 * Decides whether a certificate belongs to a known certificate center. The center name is the
 * issuer's `O` value, taken from the issuer DN by splitting it with a regular expression into
 * tag/value pairs. `ensureMyOrganization` takes the MD5 hex fingerprint of that name and checks
 * whether it is in a list of hashes loaded from the database by a named query. The list is cached
 * in the lazily created single instance and reloaded while it is empty.
 */
package com.priretec.courier.crypto;

import com.priretec.crypto.util.FingerPrints;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.priretec.clf.Log;

public class CertificateCenterVerifer {

	private static final Log LOGGER = Log
			.getLogger(CertificateCenterVerifer.class.getName());

	/**
	 * Matches a start of text or comma, optional spaces, the shortest run of visible characters,
	 * then `=`. This finds each `TAG=` prefix in a DN; only its pattern is reused, and each parse
	 * gets a fresh matcher.
	 */
	private static final Matcher MATCHER = Pattern.compile(
			"(^|,)\\s*\\p{Graph}+?\\s*=").matcher("");

	private static final String CN = "CN";

	private static final String O = "O";

	private static final String QUERY_NAME = "CertificateCenterVerifer.getCenters";

	private static CertificateCenterVerifer instance;

	private List centerList;

	/**
	 * Created on the first call and returned on every later call.
	 */
	public static CertificateCenterVerifer instance() {
		if (instance == null) {
			instance = new CertificateCenterVerifer();
		}
		return instance;
	}

	/**
	 * Returns null when the certificate is null or its issuer DN cannot be parsed; both cases are
	 * logged as severe.
	 */
	public final String certificateCenterName(X509Certificate cert) {
		String centerName = null;
		if (cert != null) {
			try {
				centerName = getX509_IssuerO(cert);
			} catch (Exception ex) {
				LOGGER.severe(
						"Ошибка чтения структуры сертификата", ex);
			}
		} else {
			LOGGER.severe("Ошибка проверки сертификата. У вас нет сертификата.");
		}
		return centerName;
	}

	public final boolean ensureMyOrganization(AbstractKey umcd) throws Exception {
		return ensureMyOrganization(umcd, getCenterList());
	}

	public final boolean ensureMyOrganization(AbstractKey umcd, List orgsHash) throws Exception {
		X509Certificate cert = (X509Certificate)umcd.getCertificate();
		return ensureMyOrganization(cert, orgsHash);
	}

	public final boolean ensureMyOrganization(X509Certificate cert) throws Exception {
		return ensureMyOrganization(cert, getCenterList());
	}

	/**
	 * Returns false, without rethrowing, when no center name can be read or any exception occurs;
	 * exceptions are logged as warnings.
	 */
	public final boolean ensureMyOrganization(X509Certificate cert, List orgsHash)
																		throws Exception {
		boolean result = false;
		try {
			String centerName = certificateCenterName(cert);
			if (centerName != null) {
				result = ensureMyOrganization(centerName, orgsHash);
			}
		} catch (Exception ex) {
			LOGGER.warning("Ошибка", ex);
		}

		return result;
	}

	public final boolean ensureMyOrganization(String certSubject, List orgsHash) throws Exception {
		// Hashes the bytes of the name in the platform's default charset. The comparison is exact,
		// so the stored hashes must be in the same hex form that `toHexString` produces.
		String certSubjectHashStr = 
			new FingerPrints("MD5", certSubject.getBytes()).toHexString();
		
		return orgsHash.contains(certSubjectHashStr);
	}

	public synchronized List getCenterList() {
		// An empty result is not treated as cached, so a table with no rows is queried again on
		// every call.
		if (centerList == null || centerList.size() == 0) {
			centerList = new ArrayList();
			DBMS dbms = DBMS.getSystemDBMS();
			try {
				dbms.lockConnection();
				try {
					String query = dbms.getQuery( QUERY_NAME );
					PreparedStatement stmt = dbms.prepareStatement(query);
					try {
						ResultSet rs = stmt.executeQuery();
						try {
							while (rs.next()) {
								centerList.add(rs.getString(1));
							}
						} finally {
							rs.close();
						}
					} finally {
						stmt.close();
					}
				} finally {
					// The result set, statement and connection lock are each released in `finally`
					// blocks, innermost first, even if reading fails.
					dbms.releaseConnection();
				}
			} catch (SQLException e) {
				// On `SQLException` the stack trace is logged and whatever rows were read so far
				// are returned.
				Msg.logStackTrace(e);
			}
		}
		return centerList;
	}

	public String getX509_IssuerO(X509Certificate cert) throws Exception {
		return getTagValue(O, cert.getIssuerDN().getName());
	}

	public String getX509_SubjectCN(X509Certificate cert) throws Exception {
		return getTagValue(CN, cert.getSubjectDN().getName());
	}

	public String getX509_SubjectO(X509Certificate cert) throws Exception {
		return getTagValue(O, cert.getSubjectDN().getName());
	}

	private String getTagValue(String tag, String name) {
		String result = null;
		List list = split(MATCHER.pattern().matcher(name), name);
		for (Iterator it = list.iterator(); it.hasNext();) {
			NameObject object = (NameObject)it.next();
			// Matching ignores case, and the loop does not stop at a match, so the last match
			// wins: for `O=A, OU=B, O=C` the result is `C`. The result is null if the tag is
			// absent.
			if (object.getTag().equalsIgnoreCase(tag))
				result = object.getValue();
		}
		return result;
	}

	/**
	 * Each match opens a new pair, and the text between the previous match and this one becomes
	 * the value of the pending pair. For `CN=Foo, O=Bar`, the text before `CN=` is empty and
	 * skipped, `Foo` is assigned to `CN`, and the tail `Bar` to `O`. With no match at all, the
	 * final `get` on an empty list throws `IndexOutOfBoundsException`.
	 */
	private static List split(Matcher matcher, CharSequence input) {
		int off = 0;
		int next = 0;
		List results = new ArrayList();
		matcher.reset(input);
		while (matcher.find()) {
			results.add(new NameObject(matcher.group(0)));
			String val = input.subSequence(off, matcher.start()).toString();
			if (val.length() != 0) {
				NameObject temp = (NameObject)results.get(next);
				temp.setValue(val);
				next++;
			}
			off = matcher.end();
		}
		NameObject temp = (NameObject)results.get(next);
		temp.setValue(input.subSequence(off, input.length()).toString());
		return results;
	}

	static class NameObject {

		private String tag, value;

		NameObject(String tag) {
			this.tag = tag.replace('=', ' ').trim();
			// For matched text starting with a comma, such as `, O=`, the comma and the trailing
			// `=` are cut and the rest is trimmed, giving `O`. Otherwise `CN=` becomes `CN` by
			// replacing `=` with a space and trimming.
			this.tag = tag.startsWith(",") ? tag.substring(1, tag.length() - 1)
															.trim() : this.tag;
		}

		String getTag() {
			return tag;
		}

		public void setValue(String value) {
			String val = value.trim();
			// Trims the value and removes one trailing comma, if present.
			this.value = val.endsWith(",") ? val.substring(0, val.length() - 1)
																: val;
		}

		String getValue() {
			return value;
		}

		public String toString() {
			return new StringBuffer(String.valueOf(getTag())).append(": ")
																.append(getValue())
																		.toString();
		}
	}
}
