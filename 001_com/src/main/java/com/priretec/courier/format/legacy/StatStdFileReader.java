/*
 * Adapts a document file format to the file reader interface. It opens the file, wraps it together
 * with the given file name and the creator set earlier into a DocumentSource, and passes the
 * caller's handler wrapped in StatDocReadHandler so that documents read well get a signature
 * check.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IFileReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class StatStdFileReader implements IFileReader {
    private IDocFileFormat format;
    private Org creator;

    public StatStdFileReader(IDocFileFormat f)
    {
        format = f;
    }

    /**
     * Must be called before readFile, or the source is built with a null creator.
     */
    public void setFileCreator(Org org) {
        creator = org;
    }

    public void readFile(File file, String fileName, IDocReadHandler h) throws Exception
    {
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
        try
        {
            format.read(new DocumentSource(is, file, fileName, creator), new StatDocReadHandler(h));
        }
        finally
        {
            // The stream is closed whether the format's read returns or throws.
            is.close();
        }
    }
}
