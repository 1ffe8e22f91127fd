/*
 * Checked exception for a malformed document file; the cause-only constructor prefixes a fixed
 * Russian message to the cause's text.
 */
package com.priretec.courier.format;

/**
 * Ошибка формата файла документа
 */
public class EWrongDocFileFormat extends Exception
{
	public EWrongDocFileFormat(String message)
	{
		super(message);
	}

	public EWrongDocFileFormat(Throwable t)
	{
		super("Ошибка формата файла документа: " + t, t);
	}

    public EWrongDocFileFormat(String message, Throwable t)
	{
		super(message, t);
	}
}
