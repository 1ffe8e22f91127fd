package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.Messages;

import java.text.MessageFormat;

/**
 * Mail exception whose message names the host and port of the failed connection.
 */
class RusMailException extends Exception
{
  private String strHostName = "";
  private int iPortNumber;

  public RusMailException(String host, int port)
  {
    iPortNumber = port;
    strHostName = host;
  }

  /**
   * Formats the localized message pattern with the host and port.
   */
  public String getMessage()
  {
    Object[] arg	= {
				strHostName,
				String.valueOf(iPortNumber)
			  };
    return MessageFormat.format(Messages.getString("RusMailException.messagePattern"), arg); //$NON-NLS-1$
  }
}
