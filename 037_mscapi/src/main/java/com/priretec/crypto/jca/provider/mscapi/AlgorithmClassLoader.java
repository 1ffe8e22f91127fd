/*
 * Class loader that also resolves, from an ID string, this provider's algorithm objects: an
 * optional hash algorithm and a main algorithm, which callers read back through the getters.
 */
package com.priretec.crypto.jca.provider.mscapi;

public final class AlgorithmClassLoader extends StickyClassLoader {
    private MSProvider provider;
    private MSCryptoAlg hashAlg;
    private MSCryptoAlg alg;

    AlgorithmClassLoader(ClassLoader parent, MSProvider mscapiProvider, String algIDs) {
        super(parent);
        provider = mscapiProvider;

        //-- get algorithms ID
        String algID = algIDs;
        // The string is split at the first colon, so "12:34" gives hash algorithm 12 and main
        // algorithm 34. Without a colon hashAlg stays null, and a non-numeric part throws
        // NumberFormatException.
        int index = algIDs.indexOf(':');
        if (index >= 0) {
            hashAlg = mscapiProvider.getAlgorithm(Integer.parseInt(algIDs.substring(0, index)));
            algID = algIDs.substring(index + 1);
        }

        //-- get crypto-algorithm
        alg = provider.getAlgorithm(Integer.parseInt(algID));
    }

    public MSProvider getProvider() {
        return provider;
    }

    public MSCryptoAlg getHashAlgorithm() {
        return hashAlg;
    }

    public MSCryptoAlg getAlgorithm() {
        return alg;
    }
}
