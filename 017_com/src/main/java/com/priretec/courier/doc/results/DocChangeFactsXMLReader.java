/*
 * Parses a results XML stream with SAX into a DocChangesList of PersistedDocChangeFact entries.
 * Each doc element becomes a fact built from its attributes and is added to the list at once. Each
 * nested ExtAttribute element adds an attribute to the current fact; its text is gathered by
 * characters and assigned in endElement. One instance gathers into a single list, which is filled
 * only after runParse.
 */
package com.priretec.courier.doc.results;

import com.priretec.util.Msg;
import com.priretec.util.xml.SAXTools;

import java.io.InputStream;
import java.sql.Timestamp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Build DocChangesList instance on fly while reading XML
 */
class DocChangeFactsXMLReader extends DefaultHandler {

    private DocChangesList docChangesList = new DocChangesList();
    private PersistedDocChangeFact currentDocChangeFact;
    private StringBuffer externalDocAttributeCharactersBuffer = new StringBuffer(5);
    private ExternalDocAttribute currentExternalDocAttribute;

    public DocChangeFactsXMLReader() {
        super();
    }

    /**
     * SAX parse errors are logged and rethrown as a plain Exception whose message includes the
     * failing line. Other exceptions pass through unchanged.
     */
    public void runParse(InputStream is) throws Exception{
        try{
            XMLReader reader = SAXTools.createReader(true, "xml");
            reader.setContentHandler(this);
            SAXTools.parse(reader, is);
        }catch (SAXParseException e) {
            Msg.logStackTrace(e);
            String message = new StringBuffer("Ошибка в XML-файле журнала обработки,")
                    .append(" строка ").append(e.getLineNumber())
                    .append(". ").append(e.getMessage()).toString();
            Exception exception = new Exception( message, e);
            throw exception;
        }
    }

    public DocChangesList getDocChangesList() {
        return docChangesList;
    }

    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
            throws SAXException {
        if ("doc".equals(qName)){
            currentDocChangeFact = createChangeFact(attributes);
            docChangesList.addDocChange(currentDocChangeFact);
        }
        else if ("ExtAttribute".equals(qName)){
            proceedWithExternalDocAttribute(attributes);
        }
    }

    public void endElement(String uri, String localName,
                           String qName) throws SAXException {
        if ("doc".equals(qName)){
            currentDocChangeFact = null;
        }
        if ("ExtAttribute".equals(qName)){
            // Text can arrive over several characters calls, so it is buffered and assigned only
            // here. Clearing the buffer keeps one attribute's text out of the next.
            currentExternalDocAttribute.setValue(
                    externalDocAttributeCharactersBuffer.toString());
            externalDocAttributeCharactersBuffer.setLength(0);
            currentExternalDocAttribute = null;
        }
    }

    public void characters(char[] chars, int start, int length)
            throws SAXException {
        // Text outside an ExtAttribute, such as whitespace between doc elements, is ignored.
        if (currentExternalDocAttribute != null){
            externalDocAttributeCharactersBuffer.append(chars, start, length);
        }
    }

    private void proceedWithExternalDocAttribute(Attributes attributes) {
        // An ExtAttribute outside any doc element fails this assertion when assertions are
        // enabled, and otherwise throws NullPointerException at the add below.
        assert currentDocChangeFact != null;

        String name = attributes.getValue("ExternalAttributeName");
        
        currentExternalDocAttribute = new ExternalDocAttribute();

        currentExternalDocAttribute.setName(name);

        currentDocChangeFact.addExternalDocAttribute(currentExternalDocAttribute);
    }

    private PersistedDocChangeFact createChangeFact(Attributes attributes) {
        PersistedDocChangeFact result = new PersistedDocChangeFact();

        String stringDocId = attributes.getValue("ID");
        // ID, State and ExtState must be present integers, or parseInt throws and aborts the
        // parse. TimeDate must be in a form Timestamp.valueOf accepts, so the empty TimeDate the
        // writer emits for a missing date throws IllegalArgumentException. A missing Comments
        // leaves the comment null.
        result.setDocId(Integer.parseInt(stringDocId));
        
        String stringState = attributes.getValue("State");
        result.setState(Integer.parseInt(stringState));

        String stringExtState = attributes.getValue("ExtState");
        result.setExtState(Integer.parseInt(stringExtState));

        String stringChangeDate = attributes.getValue("TimeDate");
        result.setChangeDate(Timestamp.valueOf(stringChangeDate));

        String stringChangeComment = attributes.getValue("Comments");
        result.setChangeComment(stringChangeComment);

        return result;
    }

}
