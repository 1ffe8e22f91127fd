package com.priretec.mns.xmlchecker;

/**
 * Positions are line and column in the checked document; system errors carry no position.
 */
public interface MNSXMLCheckerLoggerIntf {

	// несмертельная ошибка
	public void logError(int aLine, int aCol, String aErrorString);
	
	// предупреждение
	public void logWarning(int aLine, int aCol, String aWarnString);

	// смертельная ошибка
	public void logFatalError(int aLine, int aCol, String aErrorString);

	// системная ошибка, которая не относится к документу
	public void logSystemError(String aErrorString);

	// признак корректности документа
	public boolean isDocumentCorrect();
}
