package com.priretec.courier.doc.security;

import com.priretec.util.StringTools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Хэш пароля пользователя с маркантом (случайной строкой).
 * <br>Хэш - шестнадцатеричная запись SHA-1 от байтов имени, байтов марканта
 * и байтов пароля (в кодировке платформы).
 */
public class UserPassword {

	private UserPassword() {
	}

	/**
	 * Формирование начальной случайной строки (маркант).
	 */
	public static String getMarkant() {
		return getMarkant(new SecureRandom());
	}

	/**
	 * Формирование марканта из 8 случайных байтов в шестнадцатеричной записи.
	 */
	public static String getMarkant(Random random) {
		byte[] m = new byte[8];
		random.nextBytes(m);
		return StringTools.toHexString(m);
	}

	public static String hashPassword(String name, String markant, char[] passw) {
		byte[] b = mergeBytes(StringTools.fromHexString(markant), new String(passw).getBytes());
		b = mergeBytes(name.getBytes(), b);
		try {
			return StringTools.toHexString(MessageDigest.getInstance("SHA-1").digest(b));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] mergeBytes(byte[] a, byte[] b) {
		byte[] res = new byte[a.length + b.length];
		System.arraycopy(a, 0, res, 0, a.length);
		System.arraycopy(b, 0, res, a.length, b.length);
		return res;
	}
}
