/*
 * Reads one document file. It opens a buffered stream and hands it, together with the file, its
 * name and the creator organisation, to the configured format. The caller's handler is wrapped in
 * EGRULDocReadHandler so that every read document gets a signature check.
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

/**
 * Стандартное средство чтения документов, прочитанных из одиночных файлов.
 */
public class EGRULStdFileReader implements IFileReader
{
    /**
     * Формат файла.
     */
    private IDocFileFormat format;
    /**
     * Создатель файла.
     */
    private Org creator;

    public EGRULStdFileReader(IDocFileFormat f)
    {
        format = f;
    }

    @Override
    public void setFileCreator(Org org)
    {
        // Call this before readFile, because otherwise each DocumentSource is built with a null
        // creator.
        creator = org;
    }

    @Override
    public void readFile(File file, String fileName, IDocReadHandler h) throws Exception
    {
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
        try {
            format.read(new DocumentSource(is, file, fileName, creator), new EGRULDocReadHandler(h));
        }
        finally {
            // The stream is closed even when reading or the handler throws.
            is.close();
        }
    }
}
