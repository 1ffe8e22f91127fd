/*
 * Declares what both text and XML parsers offer: a caller sets a file, calls parse, and only then
 * reads the header columns, which reflect the most recent parse.
 */
package ru.priretec.pens.parser;

import java.io.File;

/**
 *  Внешний интерфейс класса парсинга файла пенсионного фонда российской федерации.<br>
 */
public interface IPensFileParser {
	public void setFile(File _file);
	public boolean parse() throws Exception;

	//-- доступ к колонкам файла --------------------------------------------------

	public String getPeriod();

	public String getRegNumber6(boolean _withZero, boolean anAllTest);
	public String getRegNumber6(boolean withZero);
	public boolean isPack();
	public String getTypeSved();
	public String getNumberPack();
	public String getRegNumber();
	public String getName();
	public String getTypeSZV();
	public String getKodRegion2();
	public String getKodRain2();
	public String getFileNameTag();
}
