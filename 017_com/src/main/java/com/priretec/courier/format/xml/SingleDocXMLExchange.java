/*
 * Bundles the single-document XML format with a reader and a producer that both wrap the same
 * format instance, so reading and producing share one format object. The producer names its output
 * files through DocIDFileName, and the getters hand out the objects built in the constructor.
 */
package com.priretec.courier.format.xml;

import com.priretec.courier.format.model.DocIDFileName;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IExchangeFormat;
import com.priretec.courier.format.model.IFileProducer;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.format.model.SingleDocFileProducer;
import com.priretec.courier.format.model.StdFileReader;

public class SingleDocXMLExchange
	implements IExchangeFormat
{
	private IDocFileFormat format;
	private IFileReader reader;
	private IFileProducer producer;

	public SingleDocXMLExchange()
	{
		format = new SingleDocXML();
		reader = new StdFileReader(format);
		producer = new SingleDocFileProducer(format, new DocIDFileName());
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
