/*
 * Caches, per upper-cased file name, compiled XSD schemas, SAX parsers and script checkers loaded
 * from xsdFolder. getSAXParser first needs getSchema to succeed. Script checkers come from the
 * same name with ".script" appended. Both kinds of lookup reject names whose normalized path
 * leaves xsdFolder. Failed checker lookups are remembered as EMPTY_CHECKER, so the script file is
 * not read again. reset drops schemas and parsers but keeps checkers.
 */
package com.priretec.mns.xmlchecker;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Кэш XSD-схем, SAX-парсеров и скриптовых проверок. 
 */
public class XSDSchemaCache
{
	/**Кэш XSD-схем для проверяемых файлов*/
	protected Map<String, Schema> schemaMap = new HashMap<String, Schema>(33);
	
	/**Кэш SAX-парсеров*/
	protected Map<String, SAXParser> parserMap = new HashMap<String, SAXParser>(33);
	
	/**
	 * Keyed like the other maps; EMPTY_CHECKER marks a name already found to have no usable script
	 * file.
	 */
	protected Map<String, MNSXMLScriptChecker> checkerMap = new HashMap<String, MNSXMLScriptChecker>(33);

	protected String xsdFolder = null;
	protected MNSXMLCheckerLoggerIntf errorLogger = null;
	
	/**
	 * Sentinel compared by identity and never returned to callers.
	 */
	protected static final MNSXMLScriptChecker EMPTY_CHECKER = new MNSXMLScriptChecker();
	
	/**
	 * Static, so schema compilation shares one factory across all cache instances.
	 */
	protected static SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
	
	public XSDSchemaCache(String xsdFolder)
	{
		this.xsdFolder = xsdFolder;
	}
	
	public Schema getSchema(String schemaFileName) 
	{
		try
		{
			if (schemaFileName == null) schemaFileName = "";
			// Upper-casing lets "a.xsd" and "A.XSD" share one entry.
			String key = schemaFileName.toUpperCase();
			Schema schema = schemaMap.get(key);
			if (schema != null) return schema; 
			File f = new File(xsdFolder + "/" + schemaFileName);
			// A null name becomes "", which resolves to the folder itself and is rejected.
			if (!isInsideXsdFolder(schemaFileName) || !f.exists())
			{
			   if (errorLogger != null) errorLogger.logSystemError("Не удалось загрузить XSD-схему " + xsdFolder + "/" + schemaFileName + ": файл схемы не найден.");
			   else System.err.println("Не удалось загрузить XSD-схему " + xsdFolder + "/" + schemaFileName + ": файл схемы не найден.");
			   return null;
			}
			StreamSource ss = new StreamSource(xsdFolder + "/" + schemaFileName);
			schema = factory.newSchema(ss);
			schemaMap.put(key, schema);
			return schema;
		}
		catch (SAXException ex)
		{
			if (errorLogger != null) errorLogger.logSystemError("Не удалось загрузить XSD-схему " + xsdFolder + "/" + schemaFileName + ": " + ex.getMessage());
			else System.err.println("Не удалось загрузить XSD-схему " + xsdFolder + "/" + schemaFileName + ": " + ex.getMessage());
			return null;
		}
		
	}
	
	public MNSXMLScriptChecker getScriptChecker(String schemaFileName) 
	{
		String key = schemaFileName.toUpperCase();
		MNSXMLScriptChecker checker = checkerMap.get(key);
		// A remembered miss returns null without touching the file system.
		if (checker == EMPTY_CHECKER) return null;
		if (checker != null)
		{
			// A reused checker is reset before it is handed out again.
			checker.reset();
			return checker;
		}
		// For example "../x.xsd" normalizes outside the folder and is recorded as a miss.
		if (!isInsideXsdFolder(schemaFileName + ".script"))
		{
			checkerMap.put(key, EMPTY_CHECKER);
			return null;
		}
		// A nonexistent script file makes the reader return a null checker, which is stored as a
		// miss below.
		MNSXMLScriptReader reader = new MNSXMLScriptReader(xsdFolder + "/" + schemaFileName + ".script", errorLogger);
		checker = reader.getScriptChecker(); 
		if (checker == null)
		{
			checkerMap.put(key, EMPTY_CHECKER);
			return null;
		}
		checkerMap.put(key, checker);
		return checker;
	}
	
	public SAXParser getSAXParser(String schemaFileName)
	{
		String key = schemaFileName.toUpperCase();
		SAXParser saxParser = parserMap.get(key);
		if (saxParser != null)
		{
			saxParser.reset();
		    return saxParser;
		}
		
		// Without a loadable schema no parser is created or cached.
		Schema schema = getSchema(schemaFileName);
		if (schema == null) return null;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		// получаем парсер документа SAXParser
		try
		{
			// внешние сущности в проверяемых документах не загружаем
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxParser = spf.newSAXParser();
		}
		catch (Exception ex)
		{
			errorLogger.logSystemError("Не удалось создать парсер: " + ex.getMessage());
			return null;
		} 
		parserMap.put(key, saxParser);
		return saxParser;
	}
	
	/**
	 * checkerMap is left intact, so loaded script checkers and remembered misses survive a reset.
	 */
	public void reset()
	{
        schemaMap.clear();
        parserMap.clear();
	}

	public MNSXMLCheckerLoggerIntf getErrorLogger()
	{
		return errorLogger;
	}

	public void setErrorLogger(MNSXMLCheckerLoggerIntf errorLogger)
	{
		this.errorLogger = errorLogger;
	}
	
    public String getXsdFolder()
    {
    	return xsdFolder;
    }

	private boolean isInsideXsdFolder(String fileName)
	{
		try
		{
			Path base = Paths.get(xsdFolder + "/").toAbsolutePath().normalize();
			Path target = Paths.get(xsdFolder + "/" + fileName).toAbsolutePath().normalize();
			// Equality is excluded so an empty name, which resolves to the folder itself, is
			// rejected; a malformed path also returns false.
			return target.startsWith(base) && !target.equals(base);
		}
		catch (InvalidPathException ex)
		{
			return false;
		}
	}
}
