package com.priretec.courier.si.transport.smtp;

import java.text.MessageFormat;

import javax.mail.MessagingException;

/**
 * Wraps a JavaMail error together with the SMTP host and port.
 */
class RusMailException extends MessagingException
{

	private static final long serialVersionUID = -8927551855226670049L;

	private int iPortNumber;
	private String strHostName = ""; //$NON-NLS-1$

	/**
	 * @param orig the wrapped exception
	*/   
	public RusMailException(MessagingException orig, String host, int port)
	{
		super("", orig); //$NON-NLS-1$
		this.iPortNumber = port;
		this.strHostName = host;
	}

	/**
	* @return message, which contains all useful information about underlying exception
	*/
	@Override
    public String getMessage()
    {
		Object arg[] = { this.strHostName, String.valueOf(iPortNumber) };
        String msg = MessageFormat.format(Messages.getString("RusMailException.messagePattern"), arg); //$NON-NLS-1$
        return msg + (getCause() == null ? "" : getCause().toString()); //$NON-NLS-1$
    }
    
}
