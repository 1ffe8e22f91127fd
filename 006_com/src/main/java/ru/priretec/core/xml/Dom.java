/*
 * Builds, parses and saves W3C DOM documents. Each File overload opens a stream, passes it to the
 * matching stream overload and closes it in finally, so the caller never owns that stream. Parsing
 * goes through DOMTools.createDocument with false. Saving goes through DOMTools.save with a fixed
 * Windows-1251 encoding.
 */
package ru.priretec.core.xml;

import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Dom {

  /**
   * Returns an empty document from the platform's default JAXP factory, with no root element yet.
   */
  public static Document create() throws ParserConfigurationException {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
  }

  public static Document read(File file) throws IOException, ParserConfigurationException, SAXException {
    InputStream is = new FileInputStream(file);
    try {
      return read(is);
    } finally {
      // Runs even when parsing throws, so a SAXException still releases the file handle.
      is.close();
    }
  }

  public static Document read(InputStream is) throws IOException, ParserConfigurationException, SAXException {
    return DOMTools.createDocument(false, is);
  }

  public static void write(Document doc, File file) throws FileNotFoundException, TransformerException, IOException{
    OutputStream os = new FileOutputStream(file);
    try{
      write(doc, os);
    }finally{
      os.close();
    }
  }
  
  /**
   * The encoding is fixed here, so files written through the File overload use the same encoding.
   */
  public static void write(Document doc, OutputStream os) throws TransformerException{
      DOMTools.save(doc, os, "Windows-1251");
  }
}
