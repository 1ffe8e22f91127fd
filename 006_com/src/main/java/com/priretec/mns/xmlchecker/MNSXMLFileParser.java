package com.priretec.mns.xmlchecker;

import com.priretec.mns.formatchecker.MNSFormatCache;

import java.io.File;

/**
 * Парсер XML, который выбирает подходящий объект для XML и создает его
 *
 */
public class MNSXMLFileParser {

    protected MNSFormatCache mnsFormatCache = null; //кэш спецификаций форматов

/**
 * Конструктор класса
 * @param mnsFormatCache - кэш спецификаций форматов 
 */
public MNSXMLFileParser(MNSFormatCache mnsFormatCache)
{
	this.mnsFormatCache = mnsFormatCache;
}

/**
 * Разобрать XML-файл
 * @param fileName - полный путь к файлу
 * @param logger  - логгер ошибок
 * @param xsdCache - кэш XSD-схем
 * @return - MNSXMLFile или null, если произошла ошибка
 */
public MNSXMLFile parse(String fileName, MNSXMLCheckerLoggerIntf logger, XSDSchemaCache xsdCache)
{
	return this.parse(fileName, null, logger, xsdCache);
}

/**
 * Разобрать содержимое файла, вне зависимости есть он или нет 
 * @param fileName - полное имя файла
 * @param content - контент (может быть null)
 * @param logger - логгер ошибок
 * @param xsdCache - кэш XSD-схем
 * @return - разобранный объект или null
 */
public MNSXMLFile parse(String fileName, byte[] content, MNSXMLCheckerLoggerIntf logger, XSDSchemaCache xsdCache)
{
	// Headers are read first so the root element and format version can choose the document class
	// before the full parse.
	MNSXMLHeaderReader hr = new MNSXMLHeaderReader(mnsFormatCache);
	File file = null;
	if(content==null)file = new File(fileName);
	if(file!=null)hr.parseHeaders(file);
	else hr.parseHeaders(content);
	
	String rootElement = hr.getRootElement();
	String version = hr.getFormatVersion();
	
	String upname= fileName;
	if(file!=null)upname = file.getName();
	
	// For content, upname comes from the whole fileName, path included; for a disk file it is only
	// the name. Upper-casing makes the prefix tests case-insensitive.
	upname=upname.toUpperCase();
	
	MNSXMLFile doc = null;
	
	String schemaFileName="";
	
//Определяем тип файла. Если это формат НДФЛ2
	if(upname.startsWith("NO_NDFL2_"))
	{
		int n = upname.indexOf('_', 3);
		
		// NO_NDFL2_ must be tested before the NO_NALOG_ and NO_ branches, which would also match
		// it.
		if(file!=null)doc = new MNSXMLNDFL5File(fileName, file.getName(), mnsFormatCache);
			else doc = new MNSXMLNDFL5File(content, fileName, mnsFormatCache);
		
		doc.setSchemaFileName(hr.getDefaultSchemaFileName());
	}
	else if(upname.startsWith("NO_NALOG_")||(version.startsWith("5")
			&& !(rootElement.equals("Файл") && (upname.startsWith("IU_ZAPR_")||upname.startsWith("UO_ION_")||upname.startsWith("ON_ZVLRPOK_")))))
	{
		int n = upname.indexOf('_', 3);
		
		if(file!=null)doc = new MNSXMLFile50(fileName, file.getName(), mnsFormatCache);
		else doc = new MNSXMLFile50(content, fileName, mnsFormatCache);
		
		doc.setSchemaFileName(hr.getDefaultSchemaFileName());
	}
	else if(upname.startsWith("NO_"))
	{
		int n = upname.indexOf('_', 3);
		
		if(file!=null)doc = new MNSXMLFile401(fileName, file.getName(), mnsFormatCache);
		else doc = new MNSXMLFile401(content, fileName, mnsFormatCache);
		
		// The prefix runs up to the first underscore at or after index 3: "NO_PRIB_..." with
		// version "4.01" gives "NO_PRIB_4.01.xsd". Without such an underscore n is -1 and the
		// prefix is empty.
		String prefix=upname.substring(0, n+1);
		doc.setSchemaFileName(prefix+version+".xsd");
	}
	else if(rootElement.equals("НДФЛ2"))
	{
		if(file!=null)doc = new MNSXMLFile(fileName, mnsFormatCache);
		else doc = new MNSXMLFile(content, mnsFormatCache);
	
		//вот здесь нужно определить конкретный тип файла формата
		if(hr.getFormatVersionAttr().equals(""))
			schemaFileName = "dohod2005.xsd";
		else if(hr.getFormatVersionAttr().equals("4.00001"))
			schemaFileName = "DOHOD_2NDFL_02.xsd";
		else  System.out.println("Неизвестная версия формата 2НДФЛ: "+hr.getFormatVersionAttr());
		
		doc.setSchemaFileName(schemaFileName);
	}
	else if(rootElement.equals("ЕСН"))
	{
		// These branches only pick a schema. doc stays null and a plain MNSXMLFile is created
		// below.
		schemaFileName="NP_NO_1_008_00_400_000.xsd";
	}
	else if(rootElement.equals("СВПФ"))
	{
		schemaFileName="NP_NO_1_035_00_400_000.xsd";
	}
	else if(rootElement.equals("К_2_180_06_001_000"))
	{
		schemaFileName="NP_NO_2_180_06_001_000.xsd";
	}
	else if(rootElement.equals("К_2_180_06_001_001"))
	{
		schemaFileName="NP_NO_2_180_06_001_001.xsd";
	}
	else if(rootElement.startsWith("К_2_180_"))
	{
		schemaFileName="NP_NO"+rootElement.substring(1)+".xsd"; //заменяем К_2_180_06_001_002 -> NP_NO_2_180_06_001_002.xsd по аналогии с обычным К2-...
	}
	else if(rootElement.equals("Файл") && (upname.startsWith("IU_ZAPR_")||upname.startsWith("UO_ION_")) )
	{
		if(file!=null)doc = new IONFile5(fileName, file.getName(), mnsFormatCache);
			else doc = new IONFile5(content, fileName, mnsFormatCache);
		// The default schema is used only when the constructor did not already set one.
		if(doc.getSchemaFileName()==null||doc.getSchemaFileName().length()==0)schemaFileName="IU_ZAPR_1_851_01_05_01_01.xsd";
	}
	else if(rootElement.equals("Файл") && upname.startsWith("ON_ZVLRPOK_"))
	{
		if(file!=null)doc = new TCZayavFile5(fileName, file.getName(), mnsFormatCache);
			else doc = new TCZayavFile5(content, fileName, mnsFormatCache);
		if(doc.getSchemaFileName()==null||doc.getSchemaFileName().length()==0)schemaFileName="ON_ZVLRPOK_2_430_14_05_03_01.xsd";
	}
	else if(rootElement.equals("Файл") && (upname.startsWith("NP_NO_")||upname.startsWith("IU_")||upname.startsWith("UVOT_ION_")) )
	{
		if(file!=null)doc = new NPNOFile4(fileName, file.getName(), mnsFormatCache);
			else doc = new NPNOFile4(content, fileName, mnsFormatCache);
		if(doc.getSchemaFileName()==null||doc.getSchemaFileName().length()==0)schemaFileName="ЗАПРОСИНФУСЛ_"+version+".xsd";
	}
	else
	{
		logger.logSystemError("Не удалось определить тип файла и загрузить соответствующую ему XSD-схему.");
		// For an unknown type nothing is parsed and null is returned.
		return null;
	}
	
	if(doc == null)
	{
		if(file!=null)doc = new MNSXMLFile(fileName, mnsFormatCache);
		else doc = new MNSXMLFile(content, mnsFormatCache);
	}
	
	doc.setErrorLogger(logger);
	// The shared XSD cache gets this call's logger, replacing any earlier one.
	xsdCache.setErrorLogger(logger);
	doc.setXsdCache(xsdCache);
	
	// An empty schemaFileName leaves the schema set by the branch or constructor in place.
	if(schemaFileName!=null&&schemaFileName.length()>0)doc.setSchemaFileName(schemaFileName);
	
	doc.parse();
	
	return doc;
}

}
