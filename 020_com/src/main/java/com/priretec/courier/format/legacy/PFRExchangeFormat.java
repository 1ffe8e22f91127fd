/*
 * Bundles the PFR package format with a standard reader and a single-document producer that names
 * output files after the first attachment. All three are created once in the constructor, and each
 * getter returns the same instance.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IExchangeFormat;
import com.priretec.courier.format.model.IFileProducer;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.format.model.SingleDocFileProducer;
import com.priretec.courier.format.model.StdFileReader;

public class PFRExchangeFormat implements IExchangeFormat
{
  private IDocFileFormat format;
  private IFileReader    reader;
  private IFileProducer  producer;

  public PFRExchangeFormat()
  {
    format = new PFRFileFormat();
    // The reader and producer share this one format instance.
    reader = new StdFileReader( format );
    producer = new SingleDocFileProducer( format, new AttachFileName() );
  }

  public IDocFileFormat getFileFormat()
  {
    return format;
  }

  public IFileReader getReader()
  {
    return reader;
  }

  public IFileProducer getProducer()
  {
    return producer;
  }
}
