package com.priretec.crypto.jca.provider.mscapi;

/**
 * Class GetIDFromMSCertificate returns the identification of an MS certificate
 */
public class GetIDFromMSCertificate
{
    public static String get(
        com.priretec.crypto.jca.provider.mscapi.MSCertificate certificate)
    {
       // Delegates to MSCertificate.getID; a null argument throws NullPointerException.
       return certificate.getID();
    }

}
