/*
 * Exchange format for the 190R PFR layout that wires one PFRFileFormat190R into both a
 * PFRStdFileReader and a PFRFileProducer, so reading and producing share the same format object.
 * The producer names attachment files through PFRAttachFileName190R, and each instance builds its
 * own set.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.format.legacy.PFRStdFileReader;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IExchangeFormat;
import com.priretec.courier.format.model.IFileProducer;
import com.priretec.courier.format.model.IFileReader;

public class PFRExchangeFormat190R implements IExchangeFormat {

    private IDocFileFormat format = new PFRFileFormat190R();

    private IFileReader reader = new PFRStdFileReader(format);

    private IFileProducer producer = new PFRFileProducer(format,
            new PFRAttachFileName190R());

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
