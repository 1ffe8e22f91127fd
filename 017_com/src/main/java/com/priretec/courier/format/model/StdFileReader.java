/*
 * Reads one file by opening a buffered stream on it and wrapping it in a DocumentSource with the
 * file, its given name and the creator. That source goes to the configured format, which reports
 * each parsed document to the read handler.
 */
package com.priretec.courier.format.model;

import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocReadHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Реализация читателя файлов по-умолчанию
 */
public class StdFileReader implements IFileReader {
    /**
     * Конструктор
     * @param format Формат чтения актов
     */
    public StdFileReader(IDocFileFormat format) {
        this.format = format;
    }

    /**
     * @see com.priretec.courier.format.model.IFileReader#setFileCreator(com.priretec.courier.doc.Org)
     */
    public void setFileCreator(Org creator) {
        // Must be called before readFile to take effect; otherwise the source carries null.
        this.creator = creator;
    }

    /**
     * @see com.priretec.courier.format.model.IFileReader#readFile(java.io.File, java.lang.String, com.priretec.courier.format.handler.IDocReadHandler)
     */
    public void readFile(File file, String fileName, IDocReadHandler handler) throws Exception {
        InputStream is = new BufferedInputStream(new FileInputStream(file));
        try {
            DocumentSource source = new DocumentSource(is, file, fileName, this.creator);
            format.read(source, handler);
        } finally {
            // The stream is closed here whether or not the format throws, so formats need not
            // close it.
            is.close();
        }
    }

    private IDocFileFormat format;
    private Org creator;
}
