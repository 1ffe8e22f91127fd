/*
 * Wraps an input stream and exposes only the bytes that lie between a beginning marker and an
 * ending marker, given either as bytes or as strings encoded with a named charset. The first read
 * scans the source until the beginning marker is matched. Every read then tops up a small
 * look-ahead buffer and hands out its oldest byte, so the ending can be matched before any of its
 * bytes are returned. After the ending is found or the source runs dry, the buffered bytes are
 * drained and -1 follows.
 */
package ru.priretec.gz.tools.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import ru.priretec.gz.tools.util.ByteList;

public class CuttedInputStream extends InputStream {

    protected InputStream in;

    protected byte[] beginning;

    protected byte[] ending;

    /**
     * Index within the source of the last byte of the beginning marker, or -1 until it is found;
     * for example, source "xx<a>data" with marker "<a>" gives 4.
     */
    protected long beginningPosition;

    protected long endingPosition;

    protected ByteList buffer;

    /**
     * Counts bytes consumed from the wrapped stream, not bytes returned to the caller.
     */
    protected long position;

    protected int bufferSize;

    protected int doubleBufferSize;

    public CuttedInputStream(InputStream in, String beginning, String ending, String cuttingCharsetName)
        throws UnsupportedEncodingException {
        this(in, beginning.getBytes(cuttingCharsetName), ending.getBytes(cuttingCharsetName));
    }

    public CuttedInputStream(InputStream in, byte[] beginning, byte[] ending) {
        super();
        this.in = in;
        this.beginning = beginning;
        this.ending = ending;
        beginningPosition = -1;
        endingPosition = -1;
        position = 0;
    }

    @Override
    public int read() throws IOException {
        // Only while the beginning marker is still unfound; the buffer is then sized for the
        // beginning marker and later replaced by one sized for the ending.
        if (beginningPosition == -1) {
            bufferSize = beginning.length;
            doubleBufferSize = 2 * bufferSize;
            buffer = new ByteList(doubleBufferSize);
            int read;
            while (beginningPosition == -1 && (read = in.read()) != -1) {
                if (buffer.size() == doubleBufferSize) {
                    buffer.removeBeginning(bufferSize - 1);
                }
                byte readByte = (byte) read;
                buffer.add(readByte);
                if (buffer.endsWith(beginning)) {
                    beginningPosition = position;
                }
                position++;
            }
            // A source that ends without the marker fails the read instead of yielding an empty
            // stream.
            if (beginningPosition == -1) {
                throw new IOException("beginning not found");
            }
            bufferSize = ending.length;
            doubleBufferSize = 2 * bufferSize;
            buffer = new ByteList(doubleBufferSize);
        }
        int read;
        // Reads ahead up to twice the ending length so that a complete ending can be matched
        // before its first byte is handed out; once the ending is found, no further source bytes
        // are read.
        while (endingPosition == -1 && buffer.size() < doubleBufferSize && (read = in.read()) != -1) {
            byte readByte = (byte) read;
            buffer.add(readByte);
            if (buffer.endsWith(ending)) {
                endingPosition = position;
                buffer.removeEnding(buffer.size() - ending.length);
            }
            position++;
        }
        if (buffer.size() == 0) {
            return -1;
        }
        byte readByte = buffer.get(0);
        buffer.removeBeginning(0);
        // Maps the signed byte into 0..255 as InputStream requires; for example, -1 becomes 255.
        return readByte >= 0 ? (int) readByte : (int) readByte + 256;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

}
