/*
 * Writes checker messages to standard output, one line each. Errors, fatal errors and system
 * errors mark the document incorrect; warnings do not. isDocumentCorrect reports that flag.
 */
package com.priretec.mns.xmlchecker;

public class SystemOutXMLCheckLogger implements MNSXMLCheckerLoggerIntf
{
	/**
	 * Starts true and is never set back, so one error marks the document incorrect for this
	 * logger's whole lifetime.
	 */
	protected boolean isDocCorrect = true;
	
	public void logError(int row, int col, String msg)
	{
		System.out.print("Ошибка в строке ");
		System.out.print(row);
		if (col > 0)
		{
			System.out.print(": позиция ");
			System.out.print(col);
		}
		System.out.print(":");
		System.out.print(msg);
		System.out.print("\r\n");
		isDocCorrect = false;
	}

	public void logWarning(int row, int col, String msg)
	{
		System.out.print("Предупреждение в строке ");
		System.out.print(row);
		if (col > 0)
		{
			System.out.print(": позиция ");
			System.out.print(col);
		}
		System.out.print(":");
		System.out.print(msg);
		System.out.print("\r\n");						
	}

	public void logFatalError(int row, int col, String msg)
	{
		// Unlike logError, the column is printed even when it is zero or negative.
		System.out.print("Ошибка в строке " + row + ": " + "позиция " + col + ":[FATAL]" + msg + "\r\n");
		isDocCorrect = false;
	}

	public void logSystemError(String msg)
	{
	    System.out.print("Системная ошибка: ");
	    System.out.print(msg);
	    System.out.print("\r\n");					    
	    isDocCorrect = false;
	}
	
	public boolean isDocumentCorrect()
	{
		return isDocCorrect;
	}
}
