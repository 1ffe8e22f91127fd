/*
 * Builds a zipped exchange format. The given document format, multi-document XML by default, is
 * wrapped in ZippedDocFormat, and the reader and producer share that wrapped instance.
 */
package com.priretec.courier.format.xml;

import com.priretec.courier.format.model.DocIDFileName;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IExchangeFormat;
import com.priretec.courier.format.model.IFileProducer;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.format.model.StdFileReader;
import com.priretec.courier.format.model.WeightFileProducer;
import com.priretec.courier.format.model.ZippedDocFormat;
import com.priretec.util.ConfigProp;

public class ZipXMLExchange
	implements IExchangeFormat
{
	private IDocFileFormat format;
	private IFileReader reader;
	private IFileProducer producer;

	public ZipXMLExchange()
	{
		this(new MultiDocXML());
	}

	public ZipXMLExchange(IDocFileFormat _format)
	{
		format = new ZippedDocFormat(_format);
		reader = new StdFileReader(format);
		// ExchangeMaxWeight is read from the default config and is 0 when unset. It is passed to
		// WeightFileProducer together with DocIDFileName naming.
		int maxWeight = ConfigProp.getDefaultConfig().getProperty("ExchangeMaxWeight", 0);
		producer = new WeightFileProducer(format, new DocIDFileName(), maxWeight);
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
