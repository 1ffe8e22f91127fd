/*
 * Adapts a DBExchangeFormat into a file chooser filter over its extensions and name, and keeps the
 * format for later retrieval.
 */
package com.priretec.courier.app;

import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.ui.ExtensionFileFilter;

public class DocFormatFileFilter extends ExtensionFileFilter
{
  private DBExchangeFormat format;

  public DocFormatFileFilter(DBExchangeFormat f)
  {
    super(f.getExtensionList(), f.getName());
    format = f;
  }

  public DBExchangeFormat getFormat()
  {
    return format;
  }
}
