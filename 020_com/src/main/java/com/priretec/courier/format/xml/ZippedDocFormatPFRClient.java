/*
 * Presents a given document format in packed form by building a ZippedDocFormat around it and
 * passing every read and write straight to that object.
 */
package com.priretec.courier.format.xml;

import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.ZippedDocFormat;

import java.io.OutputStream;
import java.util.List;

public class ZippedDocFormatPFRClient implements IDocFileFormat {
    private IDocFileFormat format;
    private ZippedDocFormat zippedDocFormat;
    
    /**
     * Создает формат упакованых документов list документов в xml
     * @param f формат представления документов
     */
    public ZippedDocFormatPFRClient(IDocFileFormat f){
        format = f;
        zippedDocFormat = new ZippedDocFormat(format);
    }
    
    public void read(DocumentSource source, IDocReadHandler h) throws Exception {
        // Both methods delegate to the same ZippedDocFormat built in the constructor, so reading
        // and writing use the same inner format f.
        zippedDocFormat.read(source, h);
    }


    public void write(OutputStream os, List docs, Org correspondent) throws Exception {
        zippedDocFormat.write(os, docs, correspondent);
    }
}
