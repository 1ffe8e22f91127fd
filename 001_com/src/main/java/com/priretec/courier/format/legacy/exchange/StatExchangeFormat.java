/*
 * Bundles one file format with a reader and a producer built from it, so all three returned
 * objects share the same format instance. Each of these is created once per object, and the
 * getters return those same instances every time.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.format.legacy.StatStdFileReader;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IExchangeFormat;
import com.priretec.courier.format.model.IFileProducer;
import com.priretec.courier.format.model.IFileReader;

public class StatExchangeFormat implements IExchangeFormat {
    private IDocFileFormat format = new StatFileFormat();
    /**
     * Declared after format because field initializers run in order, and format must already be
     * set when it is passed here.
     */
    private IFileReader reader = new StatStdFileReader(format);
    private IFileProducer producer = new StatFileProducer(format, new StatAttachFileName());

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
