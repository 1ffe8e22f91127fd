/*
 * Computes a 16-bit checksum byte by byte without a lookup table, keeping the running value in crc
 * until reset sets it back to 0; both update methods run the same step, so bytes fed singly or as
 * an array give equal results.
 */
package com.priretec.util.crc;

public class CRC16 implements Checksum
{
  /** Value of each calculated check sum */
  private long crc = 0L;
  
  public CRC16() {}
  
  @Override
public void update(int b) {
	  long t = b & 0xFF ^ ( crc & 0xFF);
	  crc = crc >> 8;
	  // The table entries for the low and high nibbles of t are XORed; a nonzero result folds
	  // 0xC001 into crc, while crc 0 and byte 0 give t 0 and leave crc at 0.
	  if ( ( (oddparity[( (int) t) & 0x0f])
	       ^ (oddparity[( (int) t >> 4)])) != 0) {
	    crc ^= 0xC001;
	  }
	  t <<= 6;
	  crc ^= t;
	  t <<= 1;
	  crc ^= t;
  }
  
  @Override
	public void update(byte[] b, int off, int len) {
	int i = 0;
	while ( i < len) {
		  long t = b[off] & 0xFF ^ ( crc & 0xFF);
		  crc = crc >> 8;
		  if ( ( (oddparity[( (int) t) & 0x0f])
		       ^ (oddparity[( (int) t >> 4)])) != 0) {
		    crc ^= 0xC001;
		  }
		  t <<= 6;
		  crc ^= t;
		  t <<= 1;
		  crc ^= t;
		  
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
  private static final int oddparity[] = { 0, 1, 1, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 1, 1, 0 };
}
