/*
 * Holds one account whose password is stored as a hex hash of the name, a hex salt and the
 * password. validPassword upper-cases the supplied password before hashing, so passwords are
 * case-insensitive and name must be the same form used when the hash was made.
 */
package com.priretec.net.cscp.server.security;

import com.priretec.crypto.LANCrypto.Hash;
import com.priretec.util.StringTools;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class CSCPUser {

	public String name;
	public String password;
	public String markant;

	public boolean validPassword(String pass) {
		return password.equals(hashPassword(name, markant, pass.toUpperCase()));
	}

	/**
	 * Eight random bytes give a 16-character hex salt.
	 */
	public static String getMarkant() throws NoSuchAlgorithmException {
		SecureRandom random = SecureRandom.getInstance("DefaultRandom");
		byte[] m = new byte[8];
		random.nextBytes(m);
		return StringTools.toHexString(m);
	}

	/**
	 * Bytes are concatenated as name, decoded salt, password, using the default charset: name AB,
	 * salt 0A0B and password X hash the bytes 'A','B',0x0A,0x0B,'X'.
	 */
	public static String hashPassword(String name, String markant, String passw) {
		byte[] b = mergeBytes(StringTools.fromHexString(markant), passw.getBytes());
		b = mergeBytes(name.getBytes(), b);
		byte[] hash = new Hash(b).getBytes();
		return StringTools.toHexString(hash);
	}

	private static byte[] mergeBytes(byte[] a, byte[] b) {
		byte[] res = new byte[a.length + b.length];
		System.arraycopy(a, 0, res, 0, a.length);
		System.arraycopy(b, 0, res, a.length, b.length);
		return res;
	}
}
