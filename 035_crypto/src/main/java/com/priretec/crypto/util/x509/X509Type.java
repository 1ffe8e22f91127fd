/*
 * Attribute type names that X509DNReader compares, by constant name and case-sensitively, with
 * parsed RDN types.
 */
package com.priretec.crypto.util.x509;

public enum X509Type
{
    CN,
    O,
    C, //CountryName
    L,
    S,
    ST,
    OU,
    T,
    IP,
    STREET,
    DC,
    DNQUALIFIER,
    DNQ,
    SURNAME,
    GIVENNAME,
    INITIALS,
    GENERATION, //RDN =  generation;
    EMAIL,
    EMAILADDRESS,
    UID,
    SERIALNUMBER;

}
