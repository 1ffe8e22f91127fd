/*
 * Reads Diffie-Hellman parameter settings from an XML stream through SAX callbacks. It collects an
 * algorithm name, a file length, a crc, a markant and cipher parameters. startElement clears the
 * shared text buffer and takes any value given as an attribute. characters collects the element's
 * text, and endElement replaces the attribute value with that text when it is non-empty. After
 * runParse returns, the getters expose whatever was found; fields never seen stay null or 0.
 */
package com.priretec.crypto.jca.provider.Priretec;

import com.priretec.util.StringTools;
import com.priretec.util.xml.SAXTools;

import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class DiffieHellmanParametersReader extends DefaultHandler {

	private static final String MESSAGE = "Ошибка чтения параметров";
	
	private StringBuffer text = new StringBuffer();
	private String algName;
	private long fileLength;
	private long crc;
	private byte[] markant;
	private byte[] cipherParameters;
		
	/**
	 * Only SAXParseException is rewrapped, with its line number and system id in the message;
	 * other SAXExceptions, such as the wrapped conversion errors from the handlers, propagate
	 * unchanged.
	 */
	public void runParse(InputStream is) throws Exception {
		try {
			SAXTools.parse(false, this, is);
		}
		catch (SAXParseException e) {
			throw new Exception("** Parsing error, line "+e.getLineNumber()+", uri "+e.getSystemId()+"   "+e.getMessage()
					,e);
		}
	}
	
	public void startElement(String uri, String localName, String name, Attributes attrs)
		throws SAXException {
		try {
			if (name.equals("algorithm")) { 
				algName = attrs.getValue("name"); 
			} else if (name.equals("filelength")) {
				String value = attrs.getValue("value");
				if(value != null)
					fileLength = Long.parseLong(value);
			} else if (name.equals("crc")) {
				String value = attrs.getValue("value");
				if(value != null)
					crc = Long.parseLong(value);
			} else if (name.equals("markant")) {
				String value = attrs.getValue("hex");
				if(value != null)
					markant = StringTools.fromHexString(value);
			} else if (name.equals("cipherparameters")) {
				String value = attrs.getValue("hex");
				if(value != null)
					cipherParameters = StringTools.fromHexString(value);
			}
           // Clearing here means the text tested in endElement is only what arrived after the most
           // recent element start.
           text.setLength(0); 
        }
		catch (Exception e) {
			throw (SAXException)new SAXException(MESSAGE)
				.initCause(e);
        }
    }

    public void endElement(String uri, String localName, String name)throws SAXException {
		try {
			if (name.equals("algorithm")) {
				// Any non-empty text, whitespace included, wins over the attribute: for <crc
				// value="123">456</crc>, crc is first set to 123 and then to 456.
				if (text.length() != 0) algName = text.toString();  
			} else if (name.equals("filelength")) {
				if (text.length() != 0) fileLength = Long.parseLong(text.toString());  
			} else if (name.equals("crc")) {
				if (text.length() != 0) crc = Long.parseLong(text.toString());  
			} else if (name.equals("markant")) {
				if (text.length() != 0) markant = StringTools.fromHexString(text.toString());  
			} else if (name.equals("cipherparameters")) {
				if (text.length() != 0) cipherParameters = StringTools.fromHexString(text.toString());  
			}
		}
		catch (Exception e) {
			throw (SAXException)new SAXException(MESSAGE)
				.initCause(e);
		}
	}

    public void characters(char[] buf, int offset, int len)throws SAXException {
        text.append(buf, offset, len);
    }

    public String getAlgorithmName() {
    	return algName;
    }
    
    public long getFileLength() {
    	return fileLength;
    }
    
    public long getCRCValue() {
    	return crc;
    }
    
    public byte[] getMarkant() {
    	return markant;
    }
    
    public byte[] getCipherParameters() {
    	return cipherParameters;
    }
}
