/*
 * Groups the legacy exchange format: one FileFormatLegacy instance, used both by the standard file
 * reader and by the single-document producer, which names files through LegacyFileName.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IExchangeFormat;
import com.priretec.courier.format.model.IFileProducer;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.format.model.SingleDocFileProducer;
import com.priretec.courier.format.model.StdFileReader;

public class LegacyExchange implements IExchangeFormat
{
	/**
	 * The reader and producer below are built around this one instance, so they share its working
	 * buffer.
	 */
	private IDocFileFormat format = new FileFormatLegacy();
	private IFileReader    reader = new StdFileReader(format);
	private IFileProducer  producer = new SingleDocFileProducer( format, new LegacyFileName() );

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
