/*
 * Wraps another file format in a ZIP container. Writing puts everything the inner format produces
 * into a single compressed entry. Reading runs the inner format over every entry in turn, with the
 * same read handler.
 */
package com.priretec.courier.format.model;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.util.NoCloseInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Формат документа с поддержкой ZIP-сжатия
 * @see java.util.zip.ZipInputStream
 */
public class ZippedDocFormat implements IDocFileFormat {
    /**
     * Конструктор
     * @param format Формат записи с учетом сжатия
     */
    public ZippedDocFormat(IDocFileFormat format) {
        this.format = format;
    }

    /**
     * @see com.priretec.courier.format.model.IDocFileFormat#write(java.io.OutputStream, java.util.List, com.priretec.courier.doc.Org)
     */
    public void write(OutputStream os, List docs, Org creator) throws Exception {
        ZipOutputStream zos = new ZipOutputStream(os);
        zos.setMethod(ZipOutputStream.DEFLATED);
        zos.setLevel(Deflater.BEST_COMPRESSION);
        Doc doc = (Doc)docs.get(0);
        // The entry is named after the DBID of the first document, so the list must hold at least
        // one document.
        zos.putNextEntry(new ZipEntry(Integer.toString(doc.getDBID())));
        try {
            BufferedOutputStream bos = new BufferedOutputStream(zos);
            format.write(bos, docs, creator);
            // Flushing pushes buffered bytes into the entry before closeEntry ends it.
            bos.flush();
        } finally {
            zos.closeEntry();
            // finish completes the archive without closing os, which stays owned by the caller.
            zos.finish();
        }
    }

    /**
     * @see com.priretec.courier.format.model.IDocFileFormat#read(com.priretec.courier.format.model.DocumentSource, com.priretec.courier.format.handler.IDocReadHandler)
     */
    public void read(DocumentSource source, IDocReadHandler handler) throws Exception {
        ZipInputStream zis = new ZipInputStream(source.getStream());
        boolean exists = false;
        ZipEntry zipEntry = null;
        while ((zipEntry = zis.getNextEntry()) != null) {
            exists = true;
            // Each entry gets a source with no file, named by the entry name and keeping the outer
            // creator. Reads from zis end at the entry's end, so the buffer cannot run into the
            // next entry.
            DocumentSource docSource = new DocumentSource(
                new NoCloseInputStream(new BufferedInputStream(zis)),
                null, zipEntry.getName(), source.getFileCreator()
            );
            format.read(docSource, handler);
            zis.closeEntry();
        }
        // An archive with no entries is rejected.
        if (!exists) {
            throw new ZipException("Отсутствуют записи в ZIP-файле");
        }
    }

    private IDocFileFormat format;
}
