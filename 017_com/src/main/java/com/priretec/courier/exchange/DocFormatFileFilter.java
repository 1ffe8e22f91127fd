/*
 * Chooser filter that matches a database exchange format's extension list, shows the format's
 * name, and keeps the format so a chosen filter maps back to it.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.ui.ExtensionFileFilter;

public class DocFormatFileFilter extends ExtensionFileFilter {
	private DBExchangeFormat format;

	public DocFormatFileFilter(DBExchangeFormat f) {
		super(f.getExtensionList(), f.getName());
		format = f;
	}

	public DBExchangeFormat getFormat() {
		return format;
	}

}
