/*
 * Keeps many documents in one XML stream. read parses the source stream with XMLDocReader and
 * passes the handler along, while write streams the given list through MultiDocSAXDriver into the
 * output with UTF-8 encoding.
 */
package com.priretec.courier.format.xml;

import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.util.xml.SAXTools;

import java.io.OutputStream;
import java.util.List;

import org.xml.sax.XMLReader;

/**
 * Способ организации документов, заключается в том, что все документы хранятся в
 * одном файле.
 */
public class MultiDocXML implements IDocFileFormat {
    private String dateFormat;

    public MultiDocXML() {
        // The default pattern is passed unchanged to both the reader and the writing driver.
        this("yyyy/MM/dd HH:mm:ss");
    }

    public MultiDocXML(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * Прочитать заданный файл в коллекцию документов
     * @see DocumentSource
     */
    public void read(DocumentSource source, IDocReadHandler handler) throws Exception {
        XMLDocReader reader = new XMLDocReader(dateFormat);
        reader.runParse(source.getStream(), handler);
    }

    public void write(OutputStream os, List docs, Org correspondent) throws Exception {
        XMLReader driver = new MultiDocSAXDriver(correspondent, docs.iterator(), dateFormat);
        // The driver takes the documents through the list's iterator; the arguments here include
        // the UTF-8 encoding name and the DTD file name.
        SAXTools.save(driver, os, "UTF-8", "Priretec Courier", "couriermulti.dtd");
    }
}
