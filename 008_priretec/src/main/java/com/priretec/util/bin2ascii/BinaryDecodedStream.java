package com.priretec.util.bin2ascii;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Decodes text read from a Reader into bytes one line at a time. Each decoded line is buffered and
 * then served byte by byte.
 */
public class BinaryDecodedStream extends InputStream {

	private Reader              reader;
	private CharacterDecoder    decoder;
	private int                 atomSize;
	private ByteArrayOutputStream tmpOut = new ByteArrayOutputStream ();
	private ByteArrayInputStream  tmpIn;
	private boolean               streamExhausted;

	/**
	 * @param _reader
	 * @param _decoder
	 * @throws IOException
	 */
	public BinaryDecodedStream(Reader _reader, CharacterDecoder _decoder) throws IOException {
		super ();
		reader   = _reader;
		decoder  = _decoder;
		atomSize = decoder.bytesPerAtom();
		// The buffer prefix is decoded once, before the first line.
		decoder.decodeBufferPrefix(reader, tmpOut);
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException {
		if (tmpIn != null) {
			if (tmpIn.available() > 0) {
				return tmpIn.read ();
			} else {
				tmpIn = null;
			}
		}
		// Once the input is exhausted, the buffer suffix has already been decoded, so every later
		// read ends.
		if (streamExhausted) return -1;
		// The buffer is empty, so decode the next line. Returns -1 when a whole line yields no
		// bytes.
		decodeLine ();
		if (tmpOut.size() > 0) {
			tmpIn = new ByteArrayInputStream (tmpOut.toByteArray());
			tmpOut.reset();
			return tmpIn.read ();
		} else {
			// Конец
			return -1;
		}
	}

	private void decodeLine () throws IOException {
		try {
			int i = 0;
			int lineLength = decoder.decodeLinePrefix(reader, tmpOut);
			// The strict < leaves the last atom to the check below, so a short final atom is
			// decoded with its real length. With atoms of 3 and a line of 10, that gives 3, 3, 3,
			// then 1.
			for (; i + atomSize < lineLength; i += atomSize) {
				decoder.decodeAtom(reader, tmpOut, atomSize);
			}
			if (i + atomSize == lineLength) {
				decoder.decodeAtom(reader, tmpOut, atomSize);
			} else {
				decoder.decodeAtom(reader, tmpOut, lineLength - i);
			}
			decoder.decodeLineSuffix(reader, tmpOut);
		} catch (CEStreamExhausted ex) {
			// The buffer suffix follows the last line only, as in CharacterDecoder.decodeBuffer.
			streamExhausted = true;
			decoder.decodeBufferSuffix(reader, tmpOut);
		}
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#close()
	 */
	@Override
	public void close() throws IOException {
		// Closing the stream closes the underlying reader.
		reader.close();
	}
}
