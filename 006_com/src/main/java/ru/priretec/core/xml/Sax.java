/*
 * Feeds SAX parse events into a caller's ContentHandler, and serializes XML whose events come from
 * an XMLReader acting as a source. File overloads open a stream, delegate to the stream overload
 * and close it in finally. Reading creates a reader through SAXTools.createReader(false, "") and
 * registers the handler before parsing starts. Writing hands the driver to SAXTools.save with
 * Windows-1251.
 */
package ru.priretec.core.xml;

import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Sax {
  
  public static void read(
    File file,
    ContentHandler handler
  ) throws 
    SAXException, 
    ParserConfigurationException, 
    IOException
  {
    FileInputStream is = new FileInputStream(file);
    try {
      read(is, handler);
    } finally {
      is.close();
    }
  }
  
  public static void read(
    InputStream is,
    ContentHandler handler  
  ) throws 
    SAXException, 
    ParserConfigurationException, 
    IOException
  {
    XMLReader xmlReader = SAXTools.createReader(false, "");
    // The handler must be registered before SAXTools.parse runs, or the parse events would not
    // reach it.
    xmlReader.setContentHandler(handler);
    SAXTools.parse(xmlReader, is);  
  }

  public static void write(
    XMLReader driver,
    File file
  ) throws
    TransformerException,
    IOException
  {
    FileOutputStream os = new FileOutputStream(file);
    try {
      write(driver, os);
    } finally {
      os.close();
    }
  }

  /**
   * The driver is only the source of events that SAXTools.save serializes. The stream is left open
   * for the caller.
   */
  public static void write(
    XMLReader driver,
    OutputStream os
  ) throws
    TransformerException,
    IOException
  {
    SAXTools.save(driver, os, "Windows-1251");
  }
}
