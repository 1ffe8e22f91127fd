/*
 * Encodes bytes written to it as characters on the wrapped Writer. It buffers one line of
 * bytesPerLine bytes and encodes that line as soon as it fills. finish encodes any partial line
 * and writes the buffer suffix exactly once. close calls finish and then closes the writer, so the
 * output stays incomplete until one of the two has run.
 */
package com.priretec.util.bin2ascii;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class BinaryEncodedStream extends OutputStream {
	
	private Writer              writer;
	private CharacterEncoder    encoder;
	private int                 atomSize;
	private int                 lineSize;
	private byte []             lineBuffer;
	private int                 numBytes;
	private boolean             finished;
	
	/**
	 * @param _writer
	 * @param _encoder
	 * @throws IOException
	 */
	public BinaryEncodedStream(Writer _writer, CharacterEncoder _encoder) throws IOException {
		super ();
		writer     = _writer;
		encoder    = _encoder;
		atomSize   = encoder.bytesPerAtom();
		lineSize   = encoder.bytesPerLine();
		lineBuffer = new byte [lineSize];
		encoder.encodeBufferPrefix(writer);
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(int b) throws IOException {
		// numBytes stays below lineSize between calls, because a full buffer is encoded at once
		// and the count is reset to 0.
		lineBuffer[numBytes++] = (byte)b;
		if (numBytes == lineSize) flushLine ();
	}
	
	private void flushLine () throws IOException {
		encoder.encodeLinePrefix(writer, numBytes);
		for (int i = 0; i < numBytes; i += atomSize) {
			if (i + atomSize <= numBytes) {
				encoder.encodeAtom(writer, lineBuffer, i, atomSize);
			} else {
				encoder.encodeAtom(writer, lineBuffer, i, numBytes - i);
			}
		}
		// Only a full line gets a line suffix; a partial line is encoded only by finish, as the
		// last line.
		if (numBytes == lineSize) {
			encoder.encodeLineSuffix(writer);
		}
		numBytes = 0;
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#flush()
	 */
	@Override
	public void flush() throws IOException {
		writer.flush();
	}

	/**
	 * @throws IOException
	 */
	public void finish () throws IOException {
		// Makes a second finish, or finish followed by close, write no second suffix.
		if (finished) return;
		if (numBytes > 0) flushLine();
		encoder.encodeBufferSuffix(writer);
		finished = true;
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#close()
	 */
	@Override
	public void close() throws IOException {
		finish ();
		writer.close();
	}

}
