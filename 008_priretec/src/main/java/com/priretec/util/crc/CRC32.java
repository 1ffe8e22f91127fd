/*
 * Computes a table-driven CRC-32 with the reflected polynomial, using a 256-entry table built once
 * at class load and shared by every instance; the register starts at 0 and getValue returns it
 * with no inversion.
 */
package com.priretec.util.crc;

public class CRC32 implements Checksum
{
  
	private static final long CRCPOLY = 0xedb88320L; // reversed = 0x04c11db7
	private static long[]crctable;

	private static void buildCRCTable() {

		crctable = new long[256];
		int i, j;
		long r;

		for (i = 0; i <= 255; i++) {
			r = i;
			for (j = 8; j > 0; j--) {
				if ((r & 1) != 0)
					r = (r >> 1) ^ CRCPOLY;
				else
					r >>= 1;
			}
			crctable[i] = r;
		}
	}

	/** Value of each calculated checksum */
	private long crc = 0;

	static {
		buildCRCTable();
	}

	public CRC32() {
	}

	@Override
	public void update(int b) {
		// The low byte of crc XOR the low byte of b picks the entry, so the index always lies in
		// 0..255.
		crc = crctable[(int) crc & 0xff ^ b & 0xff] ^ crc >> 8;
	}

	@Override
	public void update(byte[] b, int off, int len) {
		int i = 0;
		while (i < len) {
			crc = crctable[(int) crc & 0xff ^ b[off] & 0xff] ^ crc >> 8;
			i++;
			off++;
		}
	}

	@Override
	public long getValue() {
		return crc;
	}

	@Override
	public void reset() {
		crc = 0;
	}
}
