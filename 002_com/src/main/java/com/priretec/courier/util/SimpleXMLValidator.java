/*
 * Validates one XML file against one XSD file read from disk. validateXml loads the schema through
 * loadSchema and attaches an inner handler that records every warning, error and fatal error into
 * the shared errorMsg buffer and errorCount. It then streams the file through the validator and
 * returns true only if nothing was recorded. The counter is never reset, so a second call on the
 * same instance also sees earlier errors.
 */
package com.priretec.courier.util;

import com.priretec.courier.util.exceptions.NoSchemaException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import ru.priretec.core.Log;

//класс для xml-валидации
class SimpleXMLValidator
{
	private int errorCount = 0;
	private File xmlFile = null;
	private String xsdFilePath = null;
	private Schema schema = null;
	private StringBuffer errorMsg = null;
	
	SimpleXMLValidator(File xmlFile, String xsdFilePath)
	{
		this.xmlFile = xmlFile;
		this.xsdFilePath = xsdFilePath;
		errorMsg = new StringBuffer();
	}

	public boolean validateXml() throws IOException, SAXException, NoSchemaException
	{
		// loadSchema wraps any failure in NoSchemaException, so callers can tell a bad schema
		// apart from a bad document.
		this.schema = loadSchema(xsdFilePath);
		Validator validator = this.schema.newValidator();
		validator.setErrorHandler(new SimpleErrorHandler());
		// A failure to set these properties is ignored, and validation then goes ahead with the
		// default settings.
		try
		{
			// запрещаем загрузку внешних DTD и схем из проверяемого документа
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		}
		catch(SAXException e)
		{
			// парсер не поддерживает эти свойства
		}
		
		// try-with-resources closes the stream even when validate throws.
		try(FileInputStream in = new FileInputStream(xmlFile))
		{
			SAXSource source = new SAXSource(new InputSource(in));
			validator.validate(source);
		}
		
		// Warnings are counted too, so a file with only warnings still fails.
		if(errorCount > 0)
		{
			Log.info(errorMsg.toString());
			return false;
		}
		else
		{
			return true;
		}
	}
	
    public Schema loadSchema(String name) throws NoSchemaException
	{
		Schema schema = null;
		
		try
		{
			// This is the W3C XML Schema namespace, which selects an XSD factory.
			String language = "http://www.w3.org/2001/XMLSchema";
		    SchemaFactory factory = SchemaFactory.newInstance(language);
		    schema = factory.newSchema(new File(name));
		}
		catch(Exception e) 
		{
			Log.error(e.toString(), e);
			throw new NoSchemaException(name);
		}
		
		return schema;
	}
	
	public StringBuffer getErrorMsg()
	{
		return errorMsg;
	}

	public int getErrorCount()
	{
		return errorCount;
	}
	
	// Collects validation messages and counts them instead of aborting on the first error
	private class SimpleErrorHandler implements ErrorHandler
	{
	  public void warning(SAXParseException e) throws SAXException
	  {
		  errorMsg.append("Предупреждение: ").append("\n");
		  printException(e);
	  }

	  public void error(SAXParseException e) throws SAXException
	  {
		  errorMsg.append("Ошибка разбора: ").append("\n");
		  printException(e); 
	  }

	  public void fatalError(SAXParseException e) throws SAXException
	  {
		  errorMsg.append("Критическая ошибка разбора: ").append("\n");
		  printException(e);
	  }

	  /**
	   * Each reported problem adds one to errorCount and appends its line, column and message
	   * below the heading written by the caller.
	   */
	  private void printException(SAXParseException e)
	  {
			errorCount++;
			errorMsg.append("   Line number: " + e.getLineNumber()).append("\n");
			errorMsg.append("   Column number: " + e.getColumnNumber()).append("\n");
			errorMsg.append("   Message: " + e.getMessage()).append("\n");
	  }
	}
	

}
