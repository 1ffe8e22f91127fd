package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IExchangeFormat;
import com.priretec.courier.format.model.IFileProducer;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.format.model.SingleDocFileProducer;
import com.priretec.courier.format.model.ZippedDocFormat;
import com.priretec.courier.format.xml.EGRULSingleDocXML;

/**
 * Формат обмена документами для формата ЕГРЮЛ.
 */
public class EGRULExchangeFormat implements IExchangeFormat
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

    /**
     * The reader and the producer share one zipped format instance, so reading and writing use the
     * same layout. Files are named through EGRULFileName.
     */
    public EGRULExchangeFormat()
    {
        format = new ZippedDocFormat(new EGRULSingleDocXML());
        reader = new EGRULStdFileReader(format);
        producer = new SingleDocFileProducer(format, new EGRULFileName());
    }

    /**
     * Формат обмена документами.
     * 
     * @return формат обмена документами.
     */
    @Override
    public IDocFileFormat getFileFormat()
    {
        return format;
    }

    /**
     * Средство чтения документов из внешних файлов.
     */
    @Override
    public IFileReader getReader()
    {
        return reader;
    }

    /**
     * Средство создания внешних файлов документов.
     */
    public IFileProducer getProducer()
    {
        return producer;
    }
}
