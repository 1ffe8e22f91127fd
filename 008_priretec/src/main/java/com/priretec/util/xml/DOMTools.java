package com.priretec.util.xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ru.priretec.clf.Log;

public class DOMTools {
    public final static String UTF_8_ENCODING = "UTF-8";
    public final static String WINDOWS_1251_ENCODING = "Windows-1251";
    public final static String WINDOWS_866_ENCODING = "Cp866";

    /** Создание пустого документа
     * @return пустой документ
     * @throws ParserConfigurationException
     */
    public static Document createDocument() throws ParserConfigurationException {
        return createDocument(false);
    }

    /** Создание пустого документа
     * @param validate проверка на валидность?
     * @return пустой документ
     * @throws ParserConfigurationException
     */
    public static Document createDocument(boolean validate) throws ParserConfigurationException {
        return createBuilder(validate).newDocument();
    }

    /** Создание документа из потока
     * @param validate проверка на валидность?
     * @param is исходный поток
     * @return сформированный дом документ
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static Document createDocument(boolean validate, InputStream is) throws IOException, ParserConfigurationException, SAXException {
        return createDocument(validate, is, new DTDCatalogResolver());
    }

    /** Создание документа из потока
     * @param validate проверка на валидность?
     * @param is исходный поток
     * @param baseURI базовый URL
     * @return сформированный дом документ
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static Document createDocument(boolean validate, InputStream is, String baseURI) throws IOException, ParserConfigurationException, SAXException {
        InputSource source = new InputSource(is);
        source.setSystemId(""); // пустой системный идентификатор источника
        return createBuilder(validate, baseURI).parse(source);
    }

    /** Создание документа из потока
     * @param validate проверка на валидность?
     * @param is исходный поток
     * @param entityResolver Преобразователь DTD расположения.
     * @return сформированный дом документ
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static Document createDocument(boolean validate, InputStream is, EntityResolver entityResolver) throws IOException, ParserConfigurationException, SAXException {
        InputSource source = new InputSource(is);
        source.setSystemId(""); // пустой системный идентификатор источника
        return createBuilder(validate, entityResolver).parse(source);
    }

    /** Создание документа из файла
     * @param validate проверка на валидность?
     * @param file файл
     * @return сформированный дом документ
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static Document createDocument(boolean validate, File file) throws IOException, ParserConfigurationException, SAXException {
        return createBuilder(validate).parse(file);
    }

    /** Создание документа из файла
     * @param validate проверка на валидность?
     * @param file файл
     * @param baseURI базовый URL
     * @return сформированный дом документ
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static Document createDocument(boolean validate, File file, String baseURI) throws IOException, ParserConfigurationException, SAXException {
        return createBuilder(validate, baseURI).parse(file);
    }

    /** Создание парсера файлов
     * @param validate значение определяет будет ли парсер проверять документ
     * на валидность.
     * @return новый парсер документов
     * @throws ParserConfigurationException
     */
    public static DocumentBuilder createBuilder(boolean validate) throws ParserConfigurationException {
        return createBuilder(validate, new DTDCatalogResolver());
    }

    /** Создание парсера файлов
     * @param validate значение определяет будет ли парсер проверять документ
     * на валидность.
     * @param baseURI -- базовая папка ресурсов .dtd
     * @return новый парсер документов
     * @throws ParserConfigurationException
     */
    public static DocumentBuilder createBuilder(boolean validate, String baseURI) throws ParserConfigurationException {
        EntityResolver resolver = null;
        if (baseURI != null && baseURI.length() != 0)
            resolver = new LocalResolver(new File(baseURI));
        return createBuilder(validate, resolver);
    }

    /** Создание парсера файлов
     * @param validate значение определяет будет ли парсер проверять документ
     * на валидность; ошибки проверки пишутся в журнал.
     * @param entityResolver Преобразователь DTD расположения.
     * @return новый парсер документов
     * @throws ParserConfigurationException
     */
    public static DocumentBuilder createBuilder(boolean validate, EntityResolver entityResolver) throws ParserConfigurationException {
    	DocumentBuilder builder = defaultBuilder(validate);
    	if (builder != null) {
    		if (validate) {
    			builder.setErrorHandler(new XMLErrorLogger(Log.getLogger(DOMTools.class)));
    		}
    		
    		if (entityResolver != null)
    			builder.setEntityResolver(entityResolver);
    	}
    	return builder;
    }

    /** Создание парсера файлов
     * @param validate значение определяет будет ли парсер проверять документ
     * на валидность.
     * @return новый парсер документов
     * @throws ParserConfigurationException
     */
    public static DocumentBuilder defaultBuilder(boolean validate) throws ParserConfigurationException {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setValidating(validate);
        return builderFactory.newDocumentBuilder();
    }
    
    /** Используется для записи xml-представления документа на диск.
     * @param docPublic public dtd
     * @param docSystem system dtd
     */
    public static void save(Document xDoc, File file, String encoding, String docPublic, String docSystem) throws TransformerException, IOException {
        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        try {
            save(xDoc, os, encoding, docPublic, docSystem);
        } finally {
            os.close();
        }
    }

    public static void save(Document xDoc, File file, String encoding) throws TransformerException, IOException {
        save(xDoc, file, encoding, null, null);
    }

    /** Используется для записи xml-представления документа в произвольный
     * выходной поток.
     * @param docPublic значение PUBLIC строки DOCTYPE, используется для DTD
     * @param docSystem значение SYSTEM строки DOCTYPE
     */
    public static void save(Document xDoc, OutputStream os, String encoding, String docPublic, String docSystem) throws TransformerException {
        DOMSource source = new DOMSource(xDoc);
        XMLTools.save(source, os, encoding, docPublic, docSystem);
    }

    public static void save(Document xDoc, OutputStream os, String encoding) throws TransformerException {
        save(xDoc, os, encoding, null, null);
    }

    /**
     * Read the XML text from an input string and return its corresponding node.
     * @param stringToParse the source text
     * @return the document element of the parsed text
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static Element readXMLElementFromString(String stringToParse) throws IOException, ParserConfigurationException, SAXException {
        InputSource source = new InputSource(new StringReader(stringToParse));
        source.setSystemId(""); // пустой системный идентификатор источника
        Document xDocument = createBuilder(false, new DTDCatalogResolver()).parse(source);
        return xDocument.getDocumentElement();
    }

    /**
     * If attributeValue is not null, then set its value as the
     * value of an attribute of an xml element.
     * @param xElement XML element whose attribute is set
     * @param attributeName Name of the attribute to be set
     * @param attributeValue Value of the attribute to set
     */
    public static void setAttributeIfValueNotNull(Element xElement, String attributeName, String attributeValue) {
        assert xElement != null;
        assert attributeName != null;
        if (attributeValue != null) {
            xElement.setAttribute(attributeName, attributeValue);
        }
    }

    /**
     * If an xml element has a given attribute, return its value.
     * @param xElement XML element whose attribute is to be tested
     * @param attributeName Name of the attribute to be considered
     * @return Value of the attribute, if present, else null
     */
    public static String getExistingAttributeValue(Element xElement, String attributeName) {
        assert xElement != null;
        String result = null;
        if (xElement.hasAttribute(attributeName)) {
            result = xElement.getAttribute(attributeName);
        }
        return result;
    }
}
