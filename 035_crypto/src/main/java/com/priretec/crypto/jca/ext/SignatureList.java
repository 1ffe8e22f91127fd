/*
 * Keeps an ordered list of signatures and converts it to and from a byte layout: a 4-byte count,
 * then for each signature a 4-byte length followed by that many bytes, with the integers handled
 * by LittleEndian. validateSigns checks every stored signature against the same data and context.
 */
package com.priretec.crypto.jca.ext;

import com.priretec.util.LittleEndian;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Список подписей с возможностью проверки этой подписи. Формат данных:
 * 
 * {signsCount: intEncode}, {signInfo: signData}{signsCount} signData = signLength: intEncode, sign: byte[signLength]}
 * 
 */

public final class SignatureList {

	private List<SignData> signs = new ArrayList<>(2);

	/**
	 * A null or empty array leaves the list empty.
	 */
	public SignatureList(byte[] signList) {
		if (signList != null && signList.length != 0) {
			parseData(signList);
		}
	}

	/**
	 * Each count and length is taken as read, so the array must hold all the bytes they describe.
	 * Example: two signatures of 3 and 5 bytes occupy 4+(4+3)+(4+5)=20 bytes, the same layout
	 * getEncoded writes back.
	 */
	private void parseData(byte[] signList) {
		int ofs = 0;
		int cnt = LittleEndian.intFromBytes(signList, ofs);
		ofs += 4;
		for (int i = 0; i < cnt; i++) {
			int len = LittleEndian.intFromBytes(signList, ofs);
			ofs += 4;
			addSign(signList, ofs, len);
			ofs += len;
		}
	}

	public void addSign(byte[] sign) {
		addSign(sign, 0, sign.length);
	}

	public void addSign(byte[] data, int off, int len) {
		signs.add(new SignData(data, off, len));
	}

	public List<SignData> getSigns() {
		return signs;
	}

	public byte[] getEncoded() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] cnt = new byte[4];
		LittleEndian.intToBytes(cnt, 0, signs.size());
		out.write(cnt);

		for (SignData si : signs) {
			LittleEndian.intToBytes(cnt, 0, si.getLength());
			out.write(cnt);
			out.write(si.getSign());
		}
		return out.toByteArray();
	}

	/**
	 * Results keep list order, one item per stored signature.
	 */
	public SignatureBlockItem[] validateSigns(byte[] contextToValidate, AbstractSignContext context) {
		SignatureBlockItem[] result = new SignatureBlockItem[signs.size()];
		int i = 0;
		for (SignData si : signs) {
			result[i++] = si.validate(contextToValidate, context);
		}
		return result;
	}
}
