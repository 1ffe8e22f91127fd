/*
 * Reads one incoming file by wrapping it in a buffered stream and a DocumentSource, together with
 * the given name and the creator set earlier. It hands this to the format's read method, with the
 * caller's handler wrapped in FSSDocReadHandler so read documents get their signature checked.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IFileReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class FSSStdFileReader implements IFileReader {
    private IDocFileFormat format;
    private Org creator;

    public FSSStdFileReader(IDocFileFormat format) {
        this.format = format;
    }

    /**
     * Must be called before readFile, because FSSFileFormat casts the creator to ExternalOrg for
     * .p7e files.
     */
    @Override
    public void setFileCreator(Org org) {
        this.creator = org;
    }

    @Override
    public void readFile(File file, String string, IDocReadHandler handler) throws Exception {
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));

        try {
            DocumentSource fileSource = new DocumentSource(bis, file, string, this.creator);
            this.format.read(fileSource, new FSSDocReadHandler(handler));
        } finally {
            // The stream is closed even when reading fails.
            bis.close();
        }

    }
}
