/*
 * Turns a DocChangesList into SAX events for a results document, producing the doc and
 * ExtAttribute elements that DocChangeFactsXMLReader reads. setDocChangesList must be called
 * before generation. Output is wrapped in a results element. Each doc element carries ID, State,
 * ExtState, TimeDate and an optional Comments attribute, plus one ExtAttribute child per external
 * attribute with the value as text.
 */
package com.priretec.courier.doc.results;

import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * DocChangesList instance --> SAX events
 */
class DocChangeListSAXDriver extends AbstractSAXDriver {
    private DocChangesList docChangesList;

    public DocChangeListSAXDriver() {
        super();
    }

    public void setDocChangesList(DocChangesList docChangesList){
        this.docChangesList = docChangesList;
    }

    protected void generateDocument() throws SAXException {
        getContentHandler().startElement("", "", "results", EMPTY_ATTRIBUTES);

        generateContent();

        getContentHandler().endElement("", "", "results");
    }

    void generateContent() throws SAXException {
        assert docChangesList != null;

        // Grouping comes from a HashMap, so documents appear in no fixed order, while facts for
        // one document keep their list order. For example, facts for IDs 7, 3, 7 become a group of
        // two for 7 and a group of one for 3.
        Map factsMap = docChangesList.getFactsGroupedByDoc();

        //generate the doc tags for the change facts of each document
        Iterator factsMapIterator = factsMap.entrySet().iterator();
        while (factsMapIterator.hasNext()){
            Map.Entry entry = (Map.Entry)factsMapIterator.next();
            List changeFactList = (List)entry.getValue();
            generateDocChangeFacts(changeFactList);
        }
    }

    private void generateDocChangeFacts(List lDocChangesList) throws SAXException {
        Iterator iterator = lDocChangesList.iterator();
        while (iterator.hasNext()) {
            AbstractChangeFact docChangeFact = (AbstractChangeFact)iterator.next();
            generateDocChangeFact(docChangeFact);
        }
    }

    void generateDocChangeFact(AbstractChangeFact docChangeFact)
            throws SAXException {
        AttributesImpl attributes = generateDocChangeFactAttributes(
                                        docChangeFact);
        getContentHandler().startElement("", "", "doc", attributes);

        // tags <ExtAttribute> with values
        generateExternalDocAttributes(docChangeFact.getExternalDocAttributes());
        
        getContentHandler().endElement("", "", "doc");
    }

    void generateExternalDocAttributes(
            List extDocAttributes) throws SAXException {
        Iterator iterator = extDocAttributes.iterator();
        while (iterator.hasNext()) {
            // Every entry must be an ExternalDocAttribute, or the cast throws ClassCastException.
            ExternalDocAttribute externalAttribute = (ExternalDocAttribute)iterator.next();
            generateExternalDocAttribute(externalAttribute);
        }

    }

    void generateExternalDocAttribute(ExternalDocAttribute externalAttribute)
            throws SAXException {
        AttributesImpl attributes = new AttributesImpl();

        String name = externalAttribute.getName();        
        attributes.addAttribute("", "", "ExternalAttributeName", "CDATA", name);

        getContentHandler().startElement("", "", "ExtAttribute", attributes);
        String value = externalAttribute.getValue();
        // A null value yields an empty ExtAttribute element, which the reader turns into an empty
        // string rather than null.
        if (value != null){
            getContentHandler().characters(value.toCharArray(), 0, value.length());
        }
        getContentHandler().endElement("", "", "ExtAttribute");
    }

    AttributesImpl generateDocChangeFactAttributes(
                            AbstractChangeFact docChangeFact) {
        AttributesImpl attributes = new AttributesImpl();

        // ID and state come from the subclass. For DocChangeFact these read the attached Doc, so
        // it must already be set.
        String docID = String.valueOf(docChangeFact.getDocID());
        attributes.addAttribute("", "", "ID", "CDATA", docID);

        String state = String.valueOf(docChangeFact.getState());
        attributes.addAttribute("", "", "State", "CDATA", state);

        String extState = String.valueOf(docChangeFact.getExtState());
        attributes.addAttribute("", "", "ExtState", "CDATA", extState);
        
        // A fact without a date is written with an empty TimeDate. Reading the output back
        // therefore needs a date on every fact, since the reader passes TimeDate to
        // Timestamp.valueOf.
        Date changeDate = docChangeFact.getChangeDate();
        String changeDateToString;
        if (changeDate != null){
            changeDateToString =
                    AbstractChangeFact.dateToString(changeDate);
        }else{
            changeDateToString = "";
        }
        attributes.addAttribute("", "", "TimeDate", "CDATA", changeDateToString);

        String changeComment = docChangeFact.getChangeComment();
        // Comments is left out only when the comment is null. The base default is an empty string,
        // so the attribute is normally written.
        if (changeComment != null) {
            attributes.addAttribute("", "", "Comments", "CDATA", changeComment);
        }

        return attributes;
    }
}
