/*
 * Optionally appends a signing trace to a local log file: the title, the sign format, the signed
 * content and the signature bytes. Every overload passes its data to the three-argument
 * logSignData, and isLogEnable reports the same system-property switch that method checks.
 */
package com.priretec.courier.doc.sign;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.SignFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DocSignWriter {

    private String title;
    public DocSignWriter(String title) {
        this.title = title;
    }

    public void logSignData(SignFormat format, byte[] content, byte[] signData) throws IOException {
        // Writes only when the system property priretec.courier.logsigndata is "true". It appends to
        // signdata.log in the working directory.
        if (Boolean.getBoolean("priretec.courier.logsigndata")) {
            // Opened in append mode and closed in finally even if a write fails.
            OutputStream log = new FileOutputStream("signdata.log", true);
            try {
                // Strings are converted with the platform default charset, while content and
                // signature bytes are written as they are.
                log.write("\r\n".getBytes());
                log.write(title.getBytes());

                log.write("\r\nSign format: ".getBytes());
                log.write(format.toString().getBytes());

                // Null content only skips the content section; signData is always written.
                if (content != null) {
                    log.write("\r\nDocContent:\r\n".getBytes());
                    log.write(content);
                }

                log.write("\r\nSign data:\r\n".getBytes());
                log.write(signData);
                log.write("\r\n".getBytes());
            } finally {
                log.close();
            }
        }
    }

    public boolean isLogEnable() {
        return Boolean.getBoolean("priretec.courier.logsigndata");
    }

    public void logSignData(Doc doc, SignFormat format, byte[] content, byte[] signData) throws IOException {
        logSignData(format, content, signData);
    }

    public void logSignData(Doc doc, SignFormat format, byte[] content, SignBlock signBlock) throws IOException {
        // Logs the block's current data as the signature bytes.
        logSignData(format, content, signBlock.getData());
    }

}
