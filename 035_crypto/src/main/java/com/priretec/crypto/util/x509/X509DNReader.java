/*
 * Reads distinguished-name attributes from a certificate's issuer or subject by parsing the DN
 * string with LdapName and matching each RDN type against a wanted name. Matching is exact and
 * case-sensitive, using the name of the X509Type constant.
 */
package com.priretec.crypto.util.x509;

import java.security.cert.X509Certificate;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class X509DNReader
{

    public String getIssuer(X509Certificate certificate)
    {
        return certificate.getIssuerDN().getName();
    }


    public String getIssuerValue(X509Certificate certificate, X509Type type) throws InvalidNameException
    {
        return getDNValue(getIssuer(certificate), type);
    }


    public String getSubject(X509Certificate certificate)
    {
        return certificate.getSubjectDN().getName();
    }


    public String getSubjectValue(X509Certificate certificate, X509Type type) throws InvalidNameException
    {
        return getSubjectValues(certificate, type);
    }


    /**
     * Loops over types first and RDNs second, so values are grouped in the requested type order,
     * each followed by a space: subject "CN=Test, O=Org" with types O, CN gives "Org Test ". No
     * match gives "".
     */
    public String getSubjectValues(X509Certificate certificate, X509Type... types) throws InvalidNameException
    {
        StringBuffer result = new StringBuffer();
        String distinguishedName = getSubject(certificate);
        List<Rdn> rdns = getRdns(distinguishedName);
        for (X509Type x509Type : types)
            for (Rdn rdn : rdns)
            {
                if (rdn.getType().equals(x509Type.name()))
                    result.append(rdn.getValue().toString()).append(" ");
            }
        return result.toString();
    }


    /**
     * A DN the LdapName parser rejects raises InvalidNameException to the caller.
     */
    private List<Rdn> getRdns(String distinguishedName) throws InvalidNameException
    {
        LdapName ldapName = new LdapName(distinguishedName);
        return ldapName.getRdns();
    }


    public String getDNValue(String distinguishedName, X509Type type) throws InvalidNameException
    {
        return getDNValue(distinguishedName, type.name());
    }


    /**
     * Returns the first matching RDN's value, or null when the type is absent, unlike
     * getSubjectValues, which returns "".
     */
    public String getDNValue(String distinguishedName, String type) throws InvalidNameException
    {
        List<Rdn> rdns = getRdns(distinguishedName);
        for (Rdn rdn : rdns)
        {
            if (rdn.getType().equals(type))
                return rdn.getValue().toString();
        }
        return null;

    }
}
