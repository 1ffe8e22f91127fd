/*
 * Combines one MultiDocXML format with a StdFileReader and a WeightFileProducer built on that same
 * format. Every call to the getters returns these same three objects.
 */
package com.priretec.courier.format.xml;

import com.priretec.courier.format.model.DocIDFileName;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IExchangeFormat;
import com.priretec.courier.format.model.IFileProducer;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.format.model.StdFileReader;
import com.priretec.courier.format.model.WeightFileProducer;
import com.priretec.util.ConfigProp;

/**
 * Формат обмена,
 * обрабатывает документы в формате couriermulti.dtd.
 */
public class MultiDocXMLExchange implements IExchangeFormat {
    private IDocFileFormat format = new MultiDocXML();
    private IFileReader reader;
    private IFileProducer producer;

    public MultiDocXMLExchange() {
        // format is already set here because field initializers run before the constructor body.
        reader = new StdFileReader(format);
        // ExchangeMaxWeight is read from the default configuration with 0 passed as its default
        // value, and is handed to the producer together with a DocIDFileName.
        int maxWeight = ConfigProp.getDefaultConfig().getProperty("ExchangeMaxWeight", 0);
        producer = new WeightFileProducer(format, new DocIDFileName(), maxWeight);
    }

    public IDocFileFormat getFileFormat() {
        return format;
    }

    /**
     * Читает входной файл с пакетом документов
     */
    public IFileReader getReader() {
        return reader;
    }

    /**
     * Формирует исходящие сообщения со списком документов
     */
    public IFileProducer getProducer() {
        return producer;
    }
}
