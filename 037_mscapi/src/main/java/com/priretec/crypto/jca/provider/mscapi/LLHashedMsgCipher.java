/*
 * Base for file ciphers that hold a provider context, our certificate, the peer's certificate, the
 * input and output files and a file version. Subclasses read these fields in feed and pass them on
 * to native code, so the setters are meant to be called before feeding.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.util.StreamPump;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LLHashedMsgCipher extends LLMsgCipher {
    protected MSProviderContext context;
    protected MSCertificate ourCert;

    protected MSCertificate theirCert;

    protected File inputFile;
    protected File outputFile;

    protected int fileVersion;

    public LLHashedMsgCipher(MSProvider provider, MSCertificate ourCert) {
        super();
        // The context comes from the shared factory, keyed by provider and our certificate.
        context = MSProviderContextFactory.getInstance().getMSProviderContext(provider, ourCert);
        this.ourCert = ourCert;
    }

    public void setTheirCert(MSCertificate theirCert) {
        this.theirCert = theirCert;
    }

    public void setInputFile(File inputFile) throws IOException {
        this.inputFile = inputFile;
    }

    public void setFileVersion(int fileVersion) throws IOException {
        this.fileVersion = fileVersion;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * Reads the whole stream into memory. available() only sizes the first buffer, which grows as
     * more bytes arrive.
     */
    protected byte[] getFileBytes(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(is.available());
        try {
            StreamPump.pumpStreams(is, os);
        } finally {
            os.close();
        }

        return os.toByteArray();
    }

    /**
     * Clears the references after the parent close. Afterwards the decoder's feed would pass
     * handle 0 for the context and both certificates.
     */
    public void close() {
        super.close();

        ourCert = null;

        if (context != null) {
            context = null;
        }

        theirCert = null;
    }
}
