package com.priretec.courier.format.model;

import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocWriteHandler;

import java.io.File;
import java.util.List;

/**
 * Cоздатель файлов с множеством документов в одном
 */
public class MultiDocFileProducer extends AbstractFileProducer {
    /**
     * Конструктор
     * @param format Формат для записи файла
     * @param naming Нейминг для файла
     */
    public MultiDocFileProducer(IDocFileFormat format, IDocFileName naming) {
        super(format, naming);
    }

    /**
     * @see com.priretec.courier.format.model.IFileProducer#makeFiles(java.io.File, com.priretec.courier.doc.Org, com.priretec.courier.doc.Org, java.util.List, com.priretec.courier.format.handler.IDocWriteHandler)
     */
    public void makeFiles(File dir, Org sender, Org receiver, List docs, IDocWriteHandler handler) throws Exception {
        // All documents go into one file named from the first document; an empty list creates
        // nothing.
        makeFile(dir, sender, receiver, docs, handler);
    }
}
