/*
 * Reads the leading elements of an XML file with SAX and collects each element's text into a map
 * keyed by its qualified name. runParse attaches this handler to a parser, and startElement,
 * characters and endElement together fill the shared text buffer and the map. After the element
 * named by the first escaped name closes, only the two period elements may still be stored. Ending
 * the third escaped name aborts the parse early through CancelReadSAXException.
 */
package ru.priretec.pens.parser;

import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class PensXMLReader extends DefaultHandler
{
    /**
     * Reset only at a start tag. A parent element therefore stores its last child's text, because
     * the characters after that child are ignored.
     */
    private StringBuffer text;
    /**
     * Neither this map nor cancelReader is ever reset, so each file needs a new reader.
     */
    private final Map property;
	private boolean isElement = false;
	private boolean cancelReader = false;
    
    public PensXMLReader()
    {
    	property = new HashMap();
    }
    
    /**
     * Returns false on a well-formed-ness error. It returns true both for a full parse and for the
     * deliberate early stop, and any other failure propagates.
     */
    public boolean runParse(File file) throws Exception
    {
        XMLReader reader;
        try
        {
            reader = SAXTools.createReader(false, "xml");
            // external entities are not needed to read the file header
            try
            {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ignored){ }
            reader.setContentHandler(this);
            reader.parse(file.getPath());
        }
        catch (SAXParseException ex)
        {
        	return false;
        }
		catch (CancelReadSAXException ex){ }
		return true;
    }

    public void startElement(
        String uri,
        String localName,
        String name,
        Attributes attrs)
    throws SAXException
    {
    	isElement = true;
    	text = new StringBuffer();
    }

    public void endElement(String uri, String localName, String name)
        throws SAXException
    {
    	isElement = false;
    	// The flag is set before the put, so this element itself is not stored either, and it
    	// stays set for the rest of the parse.
    	if (name.equalsIgnoreCase("\u0412\u0425\u041e\u0414\u042f\u0429\u0410\u042f_\u041e\u041f\u0418\u0421\u042c")) cancelReader = true;
    	if (!cancelReader) property.put(name, text.toString());
    	// These two names are still recorded after the stop flag is set, but only while the key is
    	// absent or holds an empty string.
    	if (name.equalsIgnoreCase("\u0420\u0430\u0441\u0447\u0435\u0442\u043d\u044b\u0439\u041f\u0435\u0440\u0438\u043e\u0434")
    			&& (property.get(name) == null || ((String)property.get(name)).length() == 0))
    		property.put(name, text.toString());
    	if (name.equalsIgnoreCase("\u041e\u0442\u0447\u0435\u0442\u043d\u044b\u0439\u041f\u0435\u0440\u0438\u043e\u0434")
    			&& (property.get(name) == null || ((String)property.get(name)).length() == 0))
    		property.put(name, text.toString());
    	
    	if (name.equalsIgnoreCase("\u0412\u0438\u0434\u0424\u043e\u0440\u043c\u044b")) throw new CancelReadSAXException("");
    }

    public void characters(char[] buf, int offset, int len)
    throws SAXException
    {
    	// Text outside an element, such as whitespace after a closing tag, is dropped. The parser
    	// may call this several times for one element, and each chunk is appended.
    	if (isElement) text.append(buf, offset, len);
    }
	
	public Map getPropertyFile()
	{
		return property;
	}
}
