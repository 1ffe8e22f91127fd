/*
 * Stores each document in its own uncompressed ZIP entry named by its DBID, calling the
 * single-document writer directly for each one, so any number of documents fits in one archive.
 * Reading is inherited and runs the single-document reader once per entry.
 */
package com.priretec.courier.format.model;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip для формата, записывающего документы по одному
 */
public class ZippedSingleDocFormat extends ZippedDocFormat {
    /**
     * Конструктор
     * @param format Формат записи с учетом сжатия
     */
    public ZippedSingleDocFormat(SingleDocFileFormat format) {
        super(format);
        // Kept with its narrower type so write can call writeDoc, which IDocFileFormat does not
        // expose.
        this.sformat = format;
    }

    /**
     * @see com.priretec.courier.format.model.IDocFileFormat#write(java.io.OutputStream, java.util.List, com.priretec.courier.doc.Org)
     */
    public void write(OutputStream os, List docs, Org creator) throws Exception {
        ZipOutputStream zos = new ZipOutputStream(os);
        try {
            zos.setMethod(ZipOutputStream.STORED);
            for (final Iterator iterator = docs.iterator(); iterator.hasNext();) {
                Doc doc = (Doc)iterator.next();
                String docFileName = new StringBuffer().append("").append(doc.getDBID()).toString();
                // Для STORED размер и CRC записи должны быть известны до putNextEntry
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                OutputStream bos = new BufferedOutputStream(buffer);
                this.sformat.writeDoc(bos, doc, creator);
                bos.flush();
                // The whole document is held in memory as one array before it enters the archive.
                byte[] data = buffer.toByteArray();
                CRC32 crc = new CRC32();
                crc.update(data);
                ZipEntry entry = new ZipEntry(docFileName);
                entry.setSize(data.length);
                // With STORED, the compressed size equals the raw size.
                entry.setCompressedSize(data.length);
                entry.setCrc(crc.getValue());
                zos.putNextEntry(entry);
                zos.write(data);
                zos.closeEntry();
            }
        } finally {
            // finish runs even after a failure, and os is left open for the caller.
            zos.finish();
        }
    }

    private SingleDocFileFormat sformat;
}
