package com.priretec.util.crc;

public interface Checksum {
	/**
	 * Update checksum value by int value. Checksum takes the least significant
	 * byte of int param.
	 * 
	 * @param b
	 */
	public void update(int b);

	/**
	 * Feeds len bytes starting at off. The implementations here match calling update(int) on each
	 * byte in turn.
	 */
	public void update(byte[] b, int off, int len);

	/**
	 * Return the last calculated value of checksum
	 * 
	 * @return
	 */
	public long getValue();

	/**
	 * resets the checksum to initial value
	 */
	public void reset();
}
