package com.priretec.common;

import com.priretec.dictionary.upgrade.XMLTags;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base for SAX restore handlers that gathers element text into one buffer. whereFields and inWhere
 * are only declared here, for subclasses to use.
 */
public abstract class AbstractSAXRestoreHandler extends DefaultHandler implements XMLTags
	{
	protected Locator locator;
	protected StringBuffer text = new StringBuffer();

	// this fields are used for recovery restrictions
	protected List whereFields = new ArrayList();
	protected boolean inWhere;

	/**
	 * Receive an object for locating the origin of SAX
	 * document events.
	 *
	 * @see org.xml.sax.DocumentHandler#setDocumentLocator
	 */
	public final void setDocumentLocator( Locator _locator )
		{
		locator = _locator;
		}

	/**
	 * Receive notification of character data.
	 *
	 * @see org.xml.sax.DocumentHandler#characters
	 */
	public final void characters( char[] buf, int offset, int len )
		{
		// SAX may split one text node across several calls, so chunks are appended. The buffer
		// grows across elements until clearText is called.
		text.append( buf, offset, len );
		}

	protected final void clearText()
		{
		text.setLength( 0 );
		}
	}
