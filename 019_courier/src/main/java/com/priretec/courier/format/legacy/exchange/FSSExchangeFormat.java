/*
 * Assembles the exchange format from one FSSFileFormat instance. The reader parses incoming files
 * with that instance, and the single-document producer writes outgoing files with it, naming them
 * through FSSAttachFileName.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IExchangeFormat;
import com.priretec.courier.format.model.IFileProducer;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.format.model.SingleDocFileProducer;

public class FSSExchangeFormat implements IExchangeFormat {
    private IDocFileFormat format;
    private IFileReader reader;
    private IFileProducer producer;

    /**
     * All three parts are built once here, and the getters return the same objects on every call.
     */
    public FSSExchangeFormat() {
        this.format = new FSSFileFormat();
        this.reader = new FSSStdFileReader(this.format);
        this.producer = new SingleDocFileProducer(this.format, new FSSAttachFileName());
    }

    @Override
    public IDocFileFormat getFileFormat() {
        return this.format;
    }

    @Override
    public IFileReader getReader() {
        return this.reader;
    }

    @Override
    public IFileProducer getProducer() {
        return this.producer;
    }
}
