/*
 * Decides whether a certificate was issued by an accepted certificate center. It reads the O tag
 * from the issuer DN, takes the MD5 hex digest of that string and looks for the digest in a list
 * of digests read from the system database. getCenterList loads that list once under the instance
 * lock and keeps it in a field. It loads the list again only while the list is null or empty. DN
 * strings are parsed by split into tag/value pairs, and getTagValue returns the value of the last
 * pair with the requested tag.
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

/**
 * Проверка сертификатов, а точнее центров сертификации
 */
public class CertificateCenterVerifer {

    private static final Log LOGGER = Log.getLogger(CertificateCenterVerifer.class.getName());
    /**
     * Matches the start of each "tag=" in a DN: the start of the string or a comma, optional
     * spaces, printable characters, then "=". The matcher serves as a template; each call to
     * split() gets its own matcher from its pattern.
     */
    private static final Matcher MATCHER = Pattern
            .compile("(^|,)\\s*\\p{Graph}+\\s*=").matcher("");
    private static final String CN = "CN";
    private static final String O = "O";
    /**
     * Key under which DBMS.getQuery finds the SQL text; the first column of each returned row is
     * taken as one digest string.
     */
    private static final String QUERY_NAME = "CertificateCenterVerifer.getCenters";

    private static CertificateCenterVerifer instance;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static CertificateCenterVerifer instance() {
        if (instance == null) {
            instance = new CertificateCenterVerifer();
        }

        return instance;
    }

    /**
     * Возвратить собственно-признаковое имя центра сертификации / просто название
     *
     * @param aCertificate - сертификат
     * @return возвратить собственно-признаковое имя центра сертификации / просто название
     */
    public final String certificateCenterName(X509Certificate aCertificate) {
        // Stays null when no certificate is given or when reading the issuer throws; both cases
        // are logged rather than rethrown.
        String result = null;
        if (aCertificate != null) {
            try {
                result = getX509_IssuerO(aCertificate);
            } catch (Exception e) {
                LOGGER.severe("Ошибка чтения структуры сертификата", e);
            }
        } else {
            LOGGER.severe("Ошибка проверки сертификата. У вас нет сертификата.");
        }

        return result;
    }

    public final boolean ensureMyOrganization(AbstractKey aKey) throws Exception {
        return ensureMyOrganization(aKey, getCenterList());
    }

    public final boolean ensureMyOrganization(AbstractKey aKey, List orgsHash) throws Exception {

        X509Certificate cert = (X509Certificate) aKey.getCertificate();
        return ensureMyOrganization(cert, orgsHash);
    }

    public final boolean ensureMyOrganization(X509Certificate aCertificate) throws Exception {
        return ensureMyOrganization(aCertificate, getCenterList());
    }

    /**
     * Any exception from reading or hashing is logged and turned into false, and a certificate
     * with no issuer O also gives false.
     */
    public final boolean ensureMyOrganization(X509Certificate aCertificate, List orgsHash) throws Exception {
        boolean result = false;

        try {
            String orgDescription = certificateCenterName(aCertificate);
            if (orgDescription != null) {
                result = ensureMyOrganization(orgDescription, orgsHash);
            }
        } catch (Exception ex) {
            LOGGER.warning("Ошибка", ex);
        }

        return result;
    }

    public final boolean ensureMyOrganization(String orgDescription, List orgsHash) throws Exception {

        // The digest covers the platform default encoding of the name, and contains() compares
        // exactly, so stored entries must be hex text in the same letter case as toHexString
        // produces.
        String hash = (new FingerPrints("MD5", orgDescription.getBytes())).toHexString();
        return orgsHash.contains(hash);
    }

    public synchronized List getCenterList() {

        // An empty list counts as not loaded, so a query that returned no rows or failed before
        // any row is tried again on the next call.
        if (centerList == null || centerList.size() == 0) {
            centerList = new ArrayList();
            DBMS db = DBMS.getSystemDBMS();
            try {
                // The connection stays locked for the whole query and is released in finally, even
                // if preparing or executing throws.
                db.lockConnection();
                try {
                    String query = db.getQuery(QUERY_NAME);
                    PreparedStatement stmt = db.prepareStatement(query);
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
                    db.releaseConnection();
                }
            } catch (SQLException e) {
                Msg.logStackTrace(e);
            }
        }

        return centerList;
    }

    public String getX509_IssuerO(X509Certificate aCertificate) throws Exception {
        return getTagValue(O, aCertificate.getIssuerDN().getName());
    }

    public String getX509_SubjectCN(X509Certificate aCertificate) throws Exception {
        return getTagValue(CN, aCertificate.getSubjectDN().getName());
    }

    public String getX509_SubjectO(X509Certificate aCertificate) throws Exception {
        return getTagValue(O, aCertificate.getSubjectDN().getName());
    }

    private String getTagValue(String tag, String name) {
        String result = null;
        List options = split(MATCHER.pattern().matcher(name), name);
        Iterator iter = options.iterator();
        NameObject option;
        while (iter.hasNext()) {
            option = (NameObject) iter.next();
            // Tags compare ignoring case, and a later match overwrites an earlier one; for
            // "CN=Ivanov, O=Bank" and tag "O" the result is "Bank".
            if (option.getTag().equalsIgnoreCase(tag)) {
                result = option.getValue();
            }
        }
        return result;
    }

    /**
     * Each match opens a new pair, and the text between one match and the next becomes the value
     * of the previous pair. Example "CN=Ivanov, O=Bank": match "CN=" at 0..3 leaves an empty
     * prefix, match ", O=" at 9..13 gives "Ivanov" to pair 0, and the tail "Bank" goes to pair 1.
     * A name with no tag leaves the list empty, and get(j) then throws IndexOutOfBoundsException.
     */
    private static List split(Matcher m, CharSequence input) {
        int i = 0;
        int j = 0;
        List matchList = new ArrayList();
        m.reset(input);
        while (m.find()) {
            matchList.add(new NameObject(m.group(0)));
            String string = input.subSequence(i, m.start()).toString();
            if (string.length() != 0) {
                NameObject no = (NameObject) matchList.get(j);
                no.setValue(string);
                j++;
            }
            i = m.end();
        }
        // Add trailing segment
        NameObject no = (NameObject) matchList.get(j);
        no.setValue(input.subSequence(i, input.length()).toString());
        return matchList;
    }

    static class NameObject {
        private String tag;
        private String value;

        NameObject(String tag) {
            this.tag = tag.replace('=', ' ').trim();
            // Tags matched after a comma, such as ", O=", drop the leading comma and the trailing
            // "=" by substring, which replaces the value set on the line above, giving "O".
            this.tag = tag.startsWith(",") ?
                    tag.substring(1, tag.length() - 1).trim() : this.tag;
        }

        String getTag() {
            return tag;
        }

        public void setValue(String value) {
            String trimed = value.trim();
            // Trims spaces and drops at most one trailing comma.
            this.value = trimed.endsWith(",") ?
                    trimed.substring(0, trimed.length() - 1) : trimed;
        }

        String getValue() {
            return value;
        }

        public String toString() {
            return getTag() + ": " + getValue();
        }
    }

    /**
     * Cache filled only by getCenterList and read or written only inside that synchronized method.
     */
    private List centerList;

}
