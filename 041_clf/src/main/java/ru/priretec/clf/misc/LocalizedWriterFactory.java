package ru.priretec.clf.misc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Creates OutputStreamWriter with given encoding.
 * In case no encoding is set, tries to identify value from 
 * <code>console.encoding</code>. Defaults to cp866 otherwise
 * 
 */
public class LocalizedWriterFactory {


    /**
     * Creates a writer with the given encoding, can also handle <code>null</code>
     * @param os output stream to wrap
     * @param encoding encoding
     * @return configured output stream writer
     * @throws IOException if the encoding is not supported
     */
    public static OutputStreamWriter getWriter(OutputStream os, String encoding) throws IOException {

        OutputStreamWriter res = null;

        if (encoding != null) {
            res = new OutputStreamWriter(os, encoding);
        } else {
            // Read on every call, so a property set later applies to writers created afterwards.
            encoding = System.getProperty("console.encoding", "cp866");

            // An unknown charset named in the property also throws here.
            res = new OutputStreamWriter(os, encoding);
        }

        return res;
    }
}
