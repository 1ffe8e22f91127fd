/*
 * Wraps one SAX XMLReader, built by SAXTools and configured once in the constructor, and runs it
 * over an input stream with a handler such as DescriptorHandler or VFieldHandler. Namespace
 * processing is on and prefix reporting is off, so handlers receive local element names. parse
 * stores the handler on the shared reader, so one parser can serve successive parses, but calls
 * must not overlap.
 */
package com.priretec.courier.doc.model.xml;

import com.priretec.util.xml.SAXTools;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLParser
{
    private XMLReader reader;

    public XMLParser() throws java.lang.Exception
    {
        try
        {
            reader = SAXTools.createReader(false, "xml");
            reader.setFeature("http://xml.org/sax/features/namespace-prefixes",
                false);
            reader.setFeature("http://xml.org/sax/features/namespaces", true);
            // do not resolve external entities
            reader.setFeature(
                "http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature(
                "http://xml.org/sax/features/external-parameter-entities",
                false);
        }
        catch (ParserConfigurationException e)
        {
            throw new Exception(
                "Неправильная конфигурация анализатора XML", e);
        }
        catch (SAXException e)
        {
            // A SAXException that wraps another exception is unwrapped, so the caller sees the
            // underlying cause rather than the SAX wrapper.
            throw e.getException() != null ? e.getException() : e;
        }
    }

    public void parse(ContentHandler handler, InputStream file)
        throws java.lang.Exception
    {
        try
        {
            // The handler replaces the one from any earlier parse on this reader.
            reader.setContentHandler(handler);
            SAXTools.parse(reader, file);
        }
        catch (SAXException e)
        {
            throw e.getException() != null ? e.getException() : e;
        }
        catch (IOException e)
        {
            // file is the stream itself, so the message holds its toString rather than a path.
            throw new Exception("Ошибка чтения файла \"" + file + "\"", e);
        }
    }
}
