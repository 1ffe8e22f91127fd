/*
 * Bundles the exchange parts for this client: a zipped document format wrapping
 * MultiDocXMLPFRClient, a standard reader over that format and a weight-limited file producer. The
 * reader and the producer share the same format instance.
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

public class MultiDocXMLExchangePFRClient implements IExchangeFormat {

    private IDocFileFormat format = new ZippedDocFormatPFRClient(new MultiDocXMLPFRClient());

    private IFileReader reader = new StdFileReader(format);

    private IFileProducer producer;
    
    public MultiDocXMLExchangePFRClient(){
        this(new MultiDocXML());
    }
    
    public MultiDocXMLExchangePFRClient(IDocFileFormat _format){
        ConfigProp cnf = ConfigProp.getDefaultConfig();
        // Read from the default configuration under ExchangeMaxWeight, with 0 passed as the
        // fallback, and handed to the producer as its limit.
        int maxWeight = cnf.getProperty("ExchangeMaxWeight",0);
        
        // Field initialisers run before this constructor body, so format is already set and the
        // producer gets the same instance as the reader.
        producer = new WeightFileProducer(format, new DocIDFileName(), maxWeight);
    }
    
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
