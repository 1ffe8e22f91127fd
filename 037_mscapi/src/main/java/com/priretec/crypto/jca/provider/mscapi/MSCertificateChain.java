/*
 * Turns java.security Security properties into two bit masks of chain-building options for native
 * code, plus a single switch for chain checking. A flag is set when a property named
 * "MSCertificateChain." followed by the flag name is the string "true" in any letter case; a
 * missing property counts as false because Boolean.valueOf(null) is false. CACHE_END_CERT and
 * CACHE_ONLY_URL_RETRIEVAL go into both masks, controlled by the same property names. Properties
 * are read again on every call, so a change made through Security.setProperty takes effect on the
 * next call.
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.security.Security;

public class MSCertificateChain
{
    /**
     * Single-bit values, distinct within each mask, so combining them with OR only sets bits and
     * the order of the checks does not matter.
     */
    static final long CERT_CHAIN_REVOCATION_CHECK_END_CERT = 0x10000000;
    static final long CERT_CHAIN_REVOCATION_CHECK_CHAIN = 0x20000000;
    static final long CERT_CHAIN_REVOCATION_CHECK_CHAIN_EXCLUDE_ROOT = 0x40000000;
    static final long CERT_CHAIN_CACHE_END_CERT = 0x00000001;
    /**
     * The L suffix is needed: written as an int, 0x80000000 is negative and would sign-extend when
     * widened to long, setting all 32 high bits of the mask as well.
     */
    static final long CERT_CHAIN_REVOCATION_CHECK_CACHE_ONLY = 0x80000000L;
    static final long CERT_CHAIN_REVOCATION_CHECK_OCSP_CERT = 0x04000000;
    static final long CERT_CHAIN_CACHE_ONLY_URL_RETRIEVAL = 0x00000004;
    static final long CERT_CHAIN_DISABLE_PASS1_QUALITY_FILTERING = 0x00000040;
    static final long CERT_CHAIN_DISABLE_MY_PEER_TRUST = 0x00000800;
    static final long CERT_CHAIN_ENABLE_PEER_TRUST = 0x00000400;
    static final long CERT_CHAIN_RETURN_LOWER_QUALITY_CONTEXTS = 0x00000080;
    static final long CERT_CHAIN_DISABLE_AUTH_ROOT_AUTO_UPDATE = 0x00000100;
    static final long CERT_CHAIN_REVOCATION_ACCUMULATIVE_TIMEOUT = 0x08000000;
    static final long CERT_CHAIN_TIMESTAMP_TIME = 0x00000200;

    /**
     * These three flags are used only in getChainEngineOptions.
     */
    static final long CERT_CHAIN_USE_LOCAL_MACHINE_STORE = 0x00000008;
    static final long CERT_CHAIN_ENABLE_CACHE_AUTO_UPDATE = 0x00000010;
    static final long CERT_CHAIN_ENABLE_SHARE_STORE = 0x00000020;

    static boolean isCertificateChainCheck()
    {
        // Boolean.valueOf(String) is true only for "true" in any letter case; the result is
        // auto-unboxed to the primitive return type.
        return Boolean.valueOf(Security.getProperty("Certificate.Chain.Verify"));
    }

    static long getCertificateChainOptions()
    {
        // Starts from zero, so with no properties set the mask is 0. With only
        // CERT_CHAIN_REVOCATION_CHECK_END_CERT and CERT_CHAIN_CACHE_END_CERT set to true, the
        // result is 0x10000000 | 0x1 = 0x10000001.
        long result = 0;

        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_REVOCATION_CHECK_END_CERT")))
        {
            result |= CERT_CHAIN_REVOCATION_CHECK_END_CERT;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_REVOCATION_CHECK_CHAIN")))
        {
            result |= CERT_CHAIN_REVOCATION_CHECK_CHAIN;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_REVOCATION_CHECK_CHAIN_EXCLUDE_ROOT")))
        {
            result |= CERT_CHAIN_REVOCATION_CHECK_CHAIN_EXCLUDE_ROOT;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_CACHE_END_CERT")))
        {
            result |= CERT_CHAIN_CACHE_END_CERT;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_REVOCATION_CHECK_CACHE_ONLY")))
        {
            result |= CERT_CHAIN_REVOCATION_CHECK_CACHE_ONLY;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_REVOCATION_CHECK_OCSP_CERT")))
        {
            result |= CERT_CHAIN_REVOCATION_CHECK_OCSP_CERT;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_CACHE_ONLY_URL_RETRIEVAL")))
        {
            result |= CERT_CHAIN_CACHE_ONLY_URL_RETRIEVAL;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_DISABLE_PASS1_QUALITY_FILTERING")))
        {
            result |= CERT_CHAIN_DISABLE_PASS1_QUALITY_FILTERING;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_DISABLE_MY_PEER_TRUST")))
        {
            result |= CERT_CHAIN_DISABLE_MY_PEER_TRUST;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_ENABLE_PEER_TRUST")))
        {
            result |= CERT_CHAIN_ENABLE_PEER_TRUST;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_RETURN_LOWER_QUALITY_CONTEXTS")))
        {
            result |= CERT_CHAIN_RETURN_LOWER_QUALITY_CONTEXTS;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_DISABLE_AUTH_ROOT_AUTO_UPDATE")))
        {
            result |= CERT_CHAIN_DISABLE_AUTH_ROOT_AUTO_UPDATE;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_REVOCATION_ACCUMULATIVE_TIMEOUT")))
        {
            result |= CERT_CHAIN_REVOCATION_ACCUMULATIVE_TIMEOUT;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_TIMESTAMP_TIME")))
        {
            result |= CERT_CHAIN_TIMESTAMP_TIME;
        }
        return result;
    }

    static long getChainEngineOptions()
    {
        // Also starts from zero; with only CERT_CHAIN_USE_LOCAL_MACHINE_STORE and
        // CERT_CHAIN_ENABLE_SHARE_STORE set to true, the result is 0x8 | 0x20 = 0x28.
        long result = 0;

        // Reads the same property name as getCertificateChainOptions, so one setting switches this
        // flag on in both masks.
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_CACHE_END_CERT")))
        {
            result |= CERT_CHAIN_CACHE_END_CERT;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_CACHE_ONLY_URL_RETRIEVAL")))
        {
            result |= CERT_CHAIN_CACHE_ONLY_URL_RETRIEVAL;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_USE_LOCAL_MACHINE_STORE")))
        {
            result |= CERT_CHAIN_USE_LOCAL_MACHINE_STORE;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_ENABLE_CACHE_AUTO_UPDATE")))
        {
            result |= CERT_CHAIN_ENABLE_CACHE_AUTO_UPDATE;
        }
        if (Boolean.valueOf(Security.getProperty("MSCertificateChain.CERT_CHAIN_ENABLE_SHARE_STORE")))
        {
            result |= CERT_CHAIN_ENABLE_SHARE_STORE;
        }
        return result;
    }
}
