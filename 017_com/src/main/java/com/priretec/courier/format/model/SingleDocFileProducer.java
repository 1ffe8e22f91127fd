package com.priretec.courier.format.model;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocWriteHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Реализация создателя файлов с одним документом в каждом
 */
public class SingleDocFileProducer extends AbstractFileProducer {
    /**
     * Конструктор
     * @param fileFormat Формат для записи файла
     * @param msgFileName Нейминг для файла
     */
    public SingleDocFileProducer(IDocFileFormat fileFormat, IDocFileName msgFileName) {
        super(fileFormat, msgFileName);
    }

    /**
     * @see com.priretec.courier.format.model.IFileProducer#makeFiles(java.io.File, com.priretec.courier.doc.Org, com.priretec.courier.doc.Org, java.util.List, com.priretec.courier.format.handler.IDocWriteHandler)
     */
    public void makeFiles(File dir, Org sender, Org receiver, List docs, IDocWriteHandler handler) throws Exception {
        // One file per document, each built from a one-element list. An exception stops the
        // remaining documents, but files already written stay.
        for (final Iterator iterator = docs.iterator(); iterator.hasNext();) {
            final Doc doc = (Doc)iterator.next();
            final List list = new ArrayList(1);
            list.add(doc);
            makeFile(dir, sender, receiver, list, handler);
        }
    }
}
