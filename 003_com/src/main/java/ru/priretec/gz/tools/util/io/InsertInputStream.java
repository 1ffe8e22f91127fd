/*
 * Presents an input stream framed by a fixed header before its bytes and a fixed footer after
 * them, taken from arrays or from strings encoded with a named charset. One counter of read calls
 * decides whether a read falls in the header, the source or the footer. A separate count of source
 * bytes lets the footer index be derived once the source ends.
 */
package ru.priretec.gz.tools.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class InsertInputStream extends InputStream {

    protected InputStream in;

    protected byte[] header;

    protected byte[] footer;

    protected int headerLength;
    
    protected int footerLength;

    /**
     * Number of read calls made so far, including calls that returned -1.
     */
    protected long position;
    
    protected long inPosition;

    /**
     * Set once the wrapped stream returns -1, so that stream is not read again.
     */
    private boolean inEnded;

    public InsertInputStream(InputStream in, String header, String footer, String insertionCharsetName)
        throws UnsupportedEncodingException {
        this(in, header.getBytes(insertionCharsetName), footer.getBytes(insertionCharsetName));
    }

    public InsertInputStream(InputStream in, byte[] header, byte[] footer) {
        super();
        this.in = in;
        this.header = header;
        this.footer = footer;
        headerLength = header.length;
        footerLength = footer.length;
        position = 0;
        inPosition = 0;
    }

    @Override
    public int read() throws IOException {
        int read;
        if (position < headerLength) {
            read = byteToInt(header[(int) position]);
        } else if (!inEnded && (read = in.read()) != -1) {
            inPosition++;
        } else {
            inEnded = true;
            // For example, with a 2-byte header and 3 source bytes, position 5 gives footer index
            // 0. Past the footer the index keeps growing, so every later call returns -1.
            int footerPosition = (int) (position - headerLength - inPosition);
            if (footerPosition>footerLength-1) {
                read = -1;
            } else {
                read = byteToInt(footer[footerPosition]);
            }
        }
        position++;
        return read;
    }

    @Override
    public int available() throws IOException {
        // Header, footer, source bytes already read and still available, minus bytes returned; for
        // example, 2 + 1 + 3 + 0 - 4 leaves 2.
        return (int) (headerLength + footerLength + inPosition + in.available() - position);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    private int byteToInt(byte b) {
        return b >= 0 ? (int) b : (int) b + 256;
    }

}
