/*
 * Reads binary data from an InputStream and hands it out as encoded characters, one encoded line
 * at a time. Each refill reads up to bytesPerLine bytes, encodes them into tmpOut, and serves them
 * through tmpIn. The buffer prefix comes first and the buffer suffix comes after the last line. A
 * line shorter than bytesPerLine is treated as the last one.
 */
package com.priretec.util.bin2ascii;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class BinaryEncodedReader extends Reader {
	
	private InputStream         is;
	private CharacterEncoder    encoder;
	private int                 atomSize;
	private int                 lineSize;
	private byte []             lineBuffer;
	private CharArrayWriter     tmpOut = new CharArrayWriter ();
	private CharArrayReader    tmpIn;
	private boolean             streamExhausted;

	/**
	 * @param _is
	 * @param _encoder
	 * @throws IOException
	 */
	public BinaryEncodedReader(InputStream _is, CharacterEncoder _encoder) throws IOException {
		super ();
		is         = _is;
		encoder    = _encoder;
		atomSize   = encoder.bytesPerAtom();
		lineSize   = encoder.bytesPerLine();
		lineBuffer = new byte [lineSize];
		encoder.encodeBufferPrefix(tmpOut);
	}

	/* (non-Javadoc)
	 * @see java.io.Reader#read(char[], int, int)
	 */
	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		// Reads one char at a time and stops at len or at end of data; it returns -1 only when not
		// even the first char was available.
		int c = read ();
		if (c == -1) return -1;
		cbuf[off] = (char)c;
		int i = 1;
		while (i < len && (c = read()) != -1) {
			cbuf[off+i] = (char)c;
			i++;
		}
		return i;
	}

	/* (non-Javadoc)
	 * @see java.io.Reader#read()
	 */
	@Override
	public int read() throws IOException {
		int c;
		if (tmpIn != null) {
			if ((c = tmpIn.read ()) != -1) {
				return c;
			} else {
				tmpIn = null;
			}
		}
		if (streamExhausted) return -1;
		encodeLine ();
		// The suffix is encoded once, in the same call that finds the end, so it comes out with
		// the last line; later calls stop at the exhausted check.
		if (streamExhausted) {
			encoder.encodeBufferSuffix(tmpOut);
		}
		if (tmpOut.size() > 0) {
			tmpIn = new CharArrayReader (tmpOut.toCharArray());
			tmpOut.reset();
			return tmpIn.read ();
		} else {
			// Конец
			return -1;
		}
	}

	private void encodeLine () throws IOException {
		int numBytes, i;
		numBytes = encoder.readFully(is, lineBuffer);
		// No bytes are left, so the stream is marked exhausted and read appends only the buffer
		// suffix.
		if (numBytes == 0) {
			streamExhausted = true;
			return;
		}
		encoder.encodeLinePrefix(tmpOut, numBytes);
		// Full atoms come first, then a shorter final atom; for example, with 3-byte atoms and 7
		// bytes, the atoms cover offsets 0-2, 3-5 and 6.
		for (i = 0; i < numBytes; i += atomSize) {
			if (i + atomSize <= numBytes) {
				encoder.encodeAtom(tmpOut, lineBuffer, i, atomSize);
			} else {
				encoder.encodeAtom(tmpOut, lineBuffer, i, numBytes - i);
			}
		}
		// Only a full line gets a line suffix; a short line must be the last one, so it marks
		// exhaustion instead.
		if (numBytes == lineSize) {
			encoder.encodeLineSuffix(tmpOut);
		} else {
			streamExhausted = true;
		}
	}

	/* (non-Javadoc)
	 * @see java.io.Reader#close()
	 */
	@Override
	public void close() throws IOException {
		is.close();
	}

}
