/*
 * Low-level reader operations: reset, reading ROM, addressed RAM reads and writes, and close,
 * which alone throws nothing.
 */
package com.priretec.util.tm;

import java.io.IOException;

public interface ITouchReader {

	public boolean reset() throws IOException;
	public byte[] readROM() throws IOException;
	public byte[] readRAM(int Address,int Length) throws IOException;
	public void writeRAM(int Address, byte[] OutBuffer, int Position, int Length) throws IOException;
	public void close();
}
