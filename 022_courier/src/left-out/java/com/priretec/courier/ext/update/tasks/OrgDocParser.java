/*
 * Reads an XML file with SAX and builds one OrgDoc per document element, in file order. Element
 * names and StackElement attribute names are lowercased, so tag matching ignores case. A field
 * element opens a new row table, and each row inside it adds a map of its attributes. When a field
 * closes directly under a fieldlist it becomes a table value if it gathered rows, or a scalar
 * value taken from its text otherwise. getOrgDocs returns the documents once runParse is done.
 */
package com.priretec.courier.ext.update.tasks;

import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class OrgDocParser extends DefaultHandler {
    private static final String MESSAGE = "Ошибка чтения переданного документа";
    /**
     * Reset at each start tag, so it holds only the characters after the most recent opening tag.
     * For a field with rows, that is the text after its last row.
     */
    private StringBuffer text;
    private Stack<StackElement> stack = new Stack<StackElement>();

    private List<OrgDoc> orgList;
    private OrgDoc currentOrgDoc;
    /**
     * Rows of the field being read. It is replaced at every field start, so a nested field would
     * discard its parent's rows.
     */
    private List<Map<String, String>> curtable;

    class StackElement {
        String name;
        Map<String, String> attrs;

        StackElement(String elementName, Attributes attributes) {
            this.name = elementName;
            this.attrs = new HashMap<String, String>();
            for (int i = 0; i < attributes.getLength(); i++) {
                attrs.put(attributes.getQName(i).toLowerCase(),
                          attributes.getValue(i));
            }
        }
    }

    /**
     * Parse errors are rethrown with their line number and system id; other exceptions pass
     * through unchanged.
     */
    void runParse(File file) throws Exception {
        try {
            XMLReader reader = SAXTools.createReader(false);
            reader.setContentHandler(this);
            reader.parse(file.getPath());
        } catch (SAXParseException ex) {
            throw new Exception("Ошибка обработки исходного файла [line " +
                                ex.getLineNumber() + ", uri " +
                                ex.getSystemId() + "]: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attrs) throws SAXException {
        // Matching uses the qualified name lowercased, not the local name.
        String lName = name.toLowerCase();
        stack.push(new StackElement(lName, attrs));
        try {
            if (lName.equals("document"))
                   createDoc();
            else if (lName.equals("field"))
                curtable = new ArrayList<Map<String, String>>();
            else if (lName.equals("row"))
                addRecord(curtable, attrs);
            text = new StringBuffer();
        } catch (Exception ex) {
            throw (SAXException)new SAXException(MESSAGE).initCause(ex);
        }
    }

    private void addRecord(List<Map<String, String>> currentTable,
                           Attributes attrs) {
        // Row keys keep the attribute names' original case, unlike StackElement, so lookups in a
        // row are case-sensitive.
        Map<String, String> currentRow = new HashMap<String, String>();
        for (int i = 0; i < attrs.getLength(); i++) {
            String name = attrs.getQName(i);
            String val = attrs.getValue(i);
            currentRow.put(name, val);
        }
        currentTable.add(currentRow);
    }

    @Override
    public void endElement(String uri, String localName,
                           String name) throws SAXException {
        StackElement element = stack.pop();
        // The parent is whatever is left on top of the stack after popping; it is null only for
        // the root element.
        StackElement owner = (stack.isEmpty() ? null : (StackElement)stack.peek());
        if (element.name.equals("field")) {
            String fieldName = element.attrs.get("name");
            String fieldValue = text.toString();
            // Fields not directly under fieldlist are dropped. A field with no rows is stored as a
            // scalar, so an empty table never appears as a table value.
            if (owner.name.equals("fieldlist")) {
                if (!curtable.isEmpty())
                    currentOrgDoc.putTableValue(fieldName, curtable);
                else
                    currentOrgDoc.putFieldValue(fieldName, fieldValue);
            }
        }
    }

    @Override
    public void characters(char[] buf, int offset, int len) throws SAXException {
        text.append(buf, offset, len);
    }

    private void createDoc() {
        currentOrgDoc = new OrgDoc();
        if (orgList == null)
            orgList = new ArrayList<OrgDoc>();
        orgList.add(currentOrgDoc);
    }

    Iterator<OrgDoc> getOrgDocs() {
        // Returns an empty iterator when no document element was seen.
        return (orgList == null ? new ArrayList<OrgDoc>() : orgList).iterator();
    }
}
