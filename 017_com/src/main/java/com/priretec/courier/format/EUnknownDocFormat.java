package com.priretec.courier.format;

/**
 * Неизвестный формат файла обмена: класс интерпретатора не загружен
 */
public class EUnknownDocFormat extends Exception
{
	public EUnknownDocFormat(String className, Throwable t)
	{
		super("Неизвестный формат документа (" + className + "): " + t, t);
	}
}
