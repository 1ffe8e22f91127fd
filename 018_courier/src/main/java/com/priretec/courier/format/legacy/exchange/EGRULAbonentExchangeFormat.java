/*
 * Bundles the parts of a simplified EGRUL exchange: one zipped format over plain single-document
 * XML, a reader whose read documents pass through the EGRUL signature check, and a producer that
 * names files through EGRULFileName.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IExchangeFormat;
import com.priretec.courier.format.model.IFileProducer;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.format.model.SingleDocFileProducer;
import com.priretec.courier.format.model.ZippedDocFormat;
import com.priretec.courier.format.xml.SingleDocXML;

/**
 * Упрощенный формат обмена документами для формата ЕГРЮЛ.
 */
public class EGRULAbonentExchangeFormat implements IExchangeFormat
{
    /**
     * Формат обмена документами в системе.
     */
    private IDocFileFormat format;
    /**
     * Средство чтения документов.
     */
    private IFileReader reader;
    /**
     * Средство создания файлов документов
     */
    private IFileProducer producer;

    public EGRULAbonentExchangeFormat()
    {
        // The reader and the producer share this one format instance. All three are created once
        // per exchange-format object, and the getters return the same instances.
        format = new ZippedDocFormat(new SingleDocXML());
        reader = new EGRULStdFileReader(format);
        producer = new SingleDocFileProducer(format, new EGRULFileName());
    }

    @Override
    public IDocFileFormat getFileFormat()
    {
        return format;
    }

    @Override
    public IFileReader getReader()
    {
        return reader;
    }

    public IFileProducer getProducer()
    {
        return producer;
    }
}
