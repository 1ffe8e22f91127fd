/*
 * Assembles the legacy report exchange format. One STATFileFormatPriretecReport instance is shared
 * by a StdFileReader and a SingleDocFileProducer, and the producer names attachment files through
 * STATAttachFileName.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IExchangeFormat;
import com.priretec.courier.format.model.IFileProducer;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.format.model.SingleDocFileProducer;
import com.priretec.courier.format.model.StdFileReader;

public class STATExchangeFormatPriretecReport implements IExchangeFormat {
	
    /**
     * Field initialisers run in order, so format exists before reader and producer are built
     * around it.
     */
    private IDocFileFormat format = new STATFileFormatPriretecReport();
    private IFileReader reader = new StdFileReader(format);
    private IFileProducer producer = new SingleDocFileProducer(format,new STATAttachFileName());
    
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
