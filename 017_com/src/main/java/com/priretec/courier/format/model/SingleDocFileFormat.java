package com.priretec.courier.format.model;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.ESaveFailure;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocReadHandler;

import java.io.OutputStream;
import java.util.List;

/**
 * Формат, в котором файл содержит один документ
 */
public abstract class SingleDocFileFormat implements IDocFileFormat {
    /**
     * @see com.priretec.courier.format.model.IDocFileFormat#read(com.priretec.courier.format.model.DocumentSource, com.priretec.courier.format.handler.IDocReadHandler)
     */
    public void read(DocumentSource source, IDocReadHandler handler) throws Exception {
        Doc doc = readDoc(source);
        // A null result from readDoc reports nothing to the handler.
        if (null != doc) {
            handler.docReaded(doc);
        }
    }

    /**
     * @see com.priretec.courier.format.model.IDocFileFormat#write(java.io.OutputStream, java.util.List, com.priretec.courier.doc.Org)
     */
    public void write(OutputStream os, List docs, Org creator) throws Exception {
        // More than one document is rejected. An empty list fails in docs.get(0) with
        // IndexOutOfBoundsException.
        if (docs.size() > 1) {
            throw new ESaveFailure("Недопустимое кол-во документов для записи");
        }
        writeDoc(os, (Doc)docs.get(0), creator);
    }

    /**
     * Чтение документа из источника
     * @param source Источник
     * @return Документ
     * @throws Exception
     */
    public abstract Doc readDoc(DocumentSource source) throws Exception;

    /**
     * Запись документа в выходной поток
     * @param os Выходной поток
     * @param doc Документ
     * @param creator Составитель
     * @throws Exception
     */
    public abstract void writeDoc(OutputStream os, Doc doc, Org creator) throws Exception;
}
