package com.priretec.util.xml;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;

import ru.priretec.clf.Log;

public class SAXTools {
    public static XMLReader createReader() throws SAXException, ParserConfigurationException {
        return createReader(true);
    }

    public static XMLReader createReader(boolean validate) throws SAXException, ParserConfigurationException {
        return createReader(validate, new DTDCatalogResolver());
    }

    public static XMLReader createReader(boolean validate, String baseURI) throws SAXException, ParserConfigurationException {
        EntityResolver entityResolver = null;
        if (baseURI != null && baseURI.length() != 0)
            entityResolver = new LocalResolver(new File(baseURI));
        return createReader(validate, entityResolver);
    }

    public static XMLReader createReader(boolean validate, EntityResolver entityResolver) throws SAXException, ParserConfigurationException {
        XMLReader reader = getParser(validate).getXMLReader();
        if (validate)
            reader.setErrorHandler(new XMLErrorLogger(Log.getLogger(SAXTools.class)));
        if (entityResolver != null)
            reader.setEntityResolver(entityResolver);
        return reader;
    }

    /**
     * Used to parse xml-document
     * @param reader reader
     * @param is xml source data
     * @throws SAXException parse
     * @throws IOException stream
     */
    public static void parse(XMLReader reader, InputStream is) throws SAXException, IOException {
        InputStream inputStream = is;
        if (!(inputStream instanceof BufferedInputStream))
            inputStream = new BufferedInputStream(is);
        InputSource input = new InputSource(inputStream);
        input.setSystemId(""); // пустой системный идентификатор источника
        reader.parse(input);
    }

    /**
     * Parses xml-document using provided contenthandler
     * @param contentHandler event hadnler
     * @param is stream
     * @throws SAXException parse
     * @throws IOException stream
     * @throws ParserConfigurationException custom config
     */
    public static void parse(ContentHandler contentHandler, InputStream is) throws SAXException, IOException, ParserConfigurationException {
        XMLReader reader = createReader();
        reader.setContentHandler(contentHandler);
        parse(reader, is);
    }

    /**
     * Parses xml-document using provided contenthandler and execution parameters
     * @param validate is document validated
     * @param contentHandler event hadnler
     * @param is stream
     * @throws SAXException parse
     * @throws IOException stream
     * @throws ParserConfigurationException custom config
     */
    public static void parse(boolean validate, ContentHandler contentHandler, InputStream is) throws SAXException, IOException, ParserConfigurationException {
        XMLReader reader = createReader(validate);
        reader.setContentHandler(contentHandler);
        parse(reader, is);
    }

    private static SAXParser getParser (boolean validate) throws SAXException, ParserConfigurationException {
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setValidating(validate);
        SAXParser result = parserFactory.newSAXParser();
        
        /*
         * Явно разрешаем парсеру распознавать Java-имена кодировок
         * (например Cp1251), если парсер поддерживает такую возможность.
         */
        try {
            result.getXMLReader().setFeature("http://apache.org/xml/features/allow-java-encodings", true);
        } catch (SAXNotRecognizedException ex) {
        	//не реагируем
        }
        
        return result;
    }

    /** Используется для записи xml-представления документа на диск.
     * @param driver SAX обработчик документа (представляется как генератор SAX
     *      событий).
     * @param docPublic public dtd
     * @param docSystem system dtd
     */
    public static void save(XMLReader driver, File file, String encoding, String docPublic, String docSystem) throws TransformerException, IOException {
        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        try {
            save(driver, os, encoding, docPublic, docSystem);
        } finally {
            os.close();
        }
    }

    public static void save(XMLReader driver, File file, String encoding) throws TransformerException, IOException {
        save(driver, file, encoding, null, null);
    }

    /** Используется для записи xml-представления документа в произвольный
     * выходной поток.
     * @param driver SAX обработчик документа (представляется как генератор SAX
     *      событий).
     * @param docPublic значение PUBLIC строки DOCTYPE, используется для DTD
     * @param docSystem значение SYSTEM строки DOCTYPE
     */
    public static void save(XMLReader driver, OutputStream os, String encoding, String docPublic, String docSystem) throws TransformerException {
        SAXSource source = new SAXSource(driver, new InputSource());
        XMLTools.save(source, os, encoding, docPublic, docSystem);
    }

    public static void save(XMLReader driver, OutputStream os, String encoding) throws TransformerException {
        save(driver, os, encoding, null, null);
    }
}
