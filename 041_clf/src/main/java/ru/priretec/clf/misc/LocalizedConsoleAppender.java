package ru.priretec.clf.misc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.helpers.LogLog;

/**
 * Outputs log messages to the console using configurable encoding.
 * In case encoding is not set, the <code>console.encoding</code> property
 * or cp866 is used
 * @see java.nio.charset.Charset
 */
public class LocalizedConsoleAppender extends ConsoleAppender {


    private String encoding;


    /**
     * Sets encoding to use
     * @param encoding encoding name
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }


    /**
     * Gets encoding of the appender
     * @return encoding
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * ConsoleAppender's own activation is not called; the writer is built here.
     */
    @Override
    public void activateOptions() {

        String enc = getEncoding();
        OutputStream os = null;
        Writer writer = null;

        // Any target other than "System.out" writes to System.err.
        if (target.equals("System.out")) {
            os = System.out;
        } else {
            os = System.err;
        }

        try {
            // A null encoding is resolved by the factory from console.encoding or cp866.
            writer = LocalizedWriterFactory.getWriter(os, enc);

        } catch (IOException e) {
            LogLog.warn("Error initializing output writer");
            LogLog.warn("Unsupported encoding");
            // Fallback uses the platform default charset.
            writer = new OutputStreamWriter(os);
        }

        setWriter(writer);
    }
}
