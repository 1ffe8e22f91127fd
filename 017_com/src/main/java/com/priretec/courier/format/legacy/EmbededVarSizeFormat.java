/*
 * Base for legacy text formats that read Cp866 lines ending at a carriage return and write lines
 * ending in CR LF.
 */
package com.priretec.courier.format.legacy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

abstract public class EmbededVarSizeFormat implements IVarSizeFormat {
    protected static final String ENCODING = "Cp866";
    protected static final String EMBEDED_START = "#EmbededInfo";
    protected static final String EMBEDED_END = "#EmbededEnd";

    protected ByteArrayOutputStream baos = new ByteArrayOutputStream();
    private byte[] carriageReturnBytes = {13,1};

    /**
     * Shares one buffer across calls, and returns null only at end of input with nothing read, so
     * an unterminated last line is still returned.
     */
    protected String readLine(InputStream is) throws Exception {
        baos.reset();
        int c;
        while ((c = is.read()) != -1 && c != 13)
            baos.write(c);
        if (c == -1 && baos.size() == 0)
            return null;
        if (c == 13) {
            // Consumes the byte after CR and records it as part of the last line ending.
            carriageReturnBytes[1] = (byte)is.read();
        }
        return baos.toString(ENCODING);
    }

    protected byte[] getCarriageReturnBytes() {
        return carriageReturnBytes;
    }

    protected void writeLine(OutputStream os, String s) throws Exception {
        os.write(s.getBytes(ENCODING));
        os.write(13);
        os.write(10);
    }
}
