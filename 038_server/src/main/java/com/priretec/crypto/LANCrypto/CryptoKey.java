package com.priretec.crypto.LANCrypto;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Key of the login exchange: Diffie-Hellman over the 2048-bit MODP group of RFC 3526
 * (generator 2). A private key is an exponent, a public key and a common key are group
 * elements of SIZE bytes.
 */
public class CryptoKey {
    /** Size in bytes of a public and of a common key */
    public static final int SIZE = 256;

    private static final BigInteger P = new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A0879"
            + "8E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B"
            + "0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA4836"
            + "1C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804"
            + "F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6"
            + "955817183995497CEA956AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);
    private static final BigInteger G = BigInteger.valueOf(2);

    private byte[] value;

    /** Key of the bytes of buf from off to its end */
    public CryptoKey(byte[] buf, int off) {
        value = Arrays.copyOfRange(buf, off, buf.length);
    }

    /** Private key of size bytes (at most 64) derived from the random seed */
    public CryptoKey(byte size, CryptoKey seed) {
        value = Arrays.copyOf(Hash.digest("SHA-512", seed.value), size);
    }

    /** Public key of this private key */
    public CryptoKey getPublicFromPrivate() {
        return new CryptoKey(toBytes(G.modPow(new BigInteger(1, value), P)), 0);
    }

    /** Common key of this private key and the other side's public key */
    public CryptoKey getCommonKey(CryptoKey pubkey) {
        return new CryptoKey(toBytes(new BigInteger(1, pubkey.value).modPow(new BigInteger(1, value), P)), 0);
    }

    /** Mixes the markant into this key */
    public void addMarkant(Markant markant) {
        byte[] m = markant.getBytes();
        byte[] buf = Arrays.copyOf(value, value.length + m.length);
        System.arraycopy(m, 0, buf, value.length, m.length);
        value = Hash.digest("SHA-256", buf);
    }

    public byte[] getBytes() {
        return value.clone();
    }

    private static byte[] toBytes(BigInteger n) {
        byte[] b = n.toByteArray();
        byte[] res = new byte[SIZE];
        int len = Math.min(b.length, SIZE);
        System.arraycopy(b, b.length - len, res, SIZE - len, len);
        return res;
    }
}
