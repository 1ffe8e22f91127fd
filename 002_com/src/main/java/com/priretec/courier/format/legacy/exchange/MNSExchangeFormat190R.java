/*
 * Sets up the 1.9.0R tax exchange format, with one MNSFileFormat190R instance shared by the reader
 * and the single-document producer.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IExchangeFormat;
import com.priretec.courier.format.model.IFileProducer;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.format.model.SingleDocFileProducer;
import com.priretec.courier.format.model.StdFileReader;

/**
 * Формат обмена с налоговым органом 1.9.0R (строка таблицы FileFormat): пакет на документ, имя файла
 * пакета дает обработка типа документа.
 */
public class MNSExchangeFormat190R implements IExchangeFormat {

    private IDocFileFormat format = new MNSFileFormat190R();

    private IFileReader reader = new StdFileReader(format);

    /**
     * Each outgoing document gets its file name from its own handler. The property row is resolved
     * per document, so an unknown type throws EMNSDocumentPropertyUnknown before any file is
     * named.
     */
    private IFileProducer producer = new SingleDocFileProducer(format,
            (dir, doc) -> {
                MNSDocumentProperty prop = MNSFileFormat190R.getProperty(doc);
                return MNSFileFormat190R.getFormat(prop).createFileName(dir, doc, prop);
            });

    public IDocFileFormat getFileFormat() {
        return format;
    }

    public IFileReader getReader() {
        return reader;
    }

    public IFileProducer getProducer() {
        return producer;
    }
}
