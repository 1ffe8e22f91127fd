/*
 * Lets program objects act as an XML parser. A subclass emits element events into whatever
 * ContentHandler was set, and parse wraps them in startDocument and endDocument without reading
 * the InputSource at all. Handlers, features and properties are kept in plain fields and maps with
 * no checks: any name is accepted, and a later set replaces an earlier one. The content handler
 * must be set before parse for the events to reach anything other than the do-nothing default.
 */
package com.priretec.util.xml;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Источник событий SAX, построенный не из текста, а из объектов программы.
 * Наследник выдаёт содержимое документа в generateDocument через getContentHandler();
 * parse окружает его началом и концом документа. Используется как XMLReader
 * в SAXSource (см. SAXTools.save).
 */
public abstract class AbstractSAXDriver implements XMLReader {
    /** Пустой список атрибутов. */
    protected static final Attributes EMPTY_ATTRIBUTES = new AttributesImpl();

    /** Обработчик по умолчанию, пока не задан другой. */
    private static final DefaultHandler DEFAULT_HANDLER = new DefaultHandler();

    /**
     * All four handlers start as one DefaultHandler shared by every instance, whose callbacks do
     * nothing, so parse runs even when no handler was set.
     */
    private ContentHandler contentHandler = DEFAULT_HANDLER;
    private DTDHandler dtdHandler = DEFAULT_HANDLER;
    private EntityResolver entityResolver = DEFAULT_HANDLER;
    private ErrorHandler errorHandler = DEFAULT_HANDLER;
    /**
     * Features and properties are only stored and returned; nothing in this class consults them.
     */
    private Map<String, Boolean> features = new HashMap<String, Boolean>();
    private Map<String, Object> properties = new HashMap<String, Object>();

    /**
     * Выдать содержимое документа (без startDocument и endDocument).
     */
    protected abstract void generateDocument() throws SAXException;

    /**
     * The input argument is unused; the document comes only from generateDocument. If
     * generateDocument throws, endDocument is not sent.
     */
    public void parse(InputSource input) throws IOException, SAXException {
        contentHandler.startDocument();
        generateDocument();
        contentHandler.endDocument();
    }

    /**
     * The system ID is only wrapped into an InputSource, which parse then ignores as well.
     */
    public void parse(String systemId) throws IOException, SAXException {
        parse(new InputSource(systemId));
    }

    /**
     * A feature never set reads as false, and setFeature accepts any name, so the declared
     * exceptions are not thrown here.
     */
    public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
        Boolean value = features.get(name);
        return (value != null) && value.booleanValue();
    }

    public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
        features.put(name, Boolean.valueOf(value));
    }

    public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
        // A property never set returns null.
        return properties.get(name);
    }

    public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
        properties.put(name, value);
    }

    public void setEntityResolver(EntityResolver resolver) {
        entityResolver = resolver;
    }

    public EntityResolver getEntityResolver() {
        return entityResolver;
    }

    public void setDTDHandler(DTDHandler handler) {
        dtdHandler = handler;
    }

    public DTDHandler getDTDHandler() {
        return dtdHandler;
    }

    public void setContentHandler(ContentHandler handler) {
        contentHandler = handler;
    }

    public ContentHandler getContentHandler() {
        return contentHandler;
    }

    public void setErrorHandler(ErrorHandler handler) {
        errorHandler = handler;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }
}
