/*
 * Converts a virtual-field XML document into calls on a VFieldBuilder during a SAX parse. group,
 * sharedproc, parameter and valute open builder scopes on their start tag and close them on their
 * end tag. source, switch, keyfields and field are single make calls into the current scope.
 * Character data collects in text and is handed to the builder by flushText, which runs at every
 * start and end tag before that tag is dispatched. currentTag decides whether the text becomes a
 * parameter value, becomes a valute string, or is dropped.
 */
package com.priretec.courier.doc.model.xml;

import com.priretec.courier.doc.model.VFieldBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VFieldHandler extends DefaultHandler
{
    private VFieldBuilder builder;

    public VFieldHandler(VFieldBuilder builder)
    {
        this.builder = builder;
    }

    public void startElement(String uri, String name, String qName,
        Attributes attributes) throws SAXException
    {
        // Flushing before dispatch makes text that precedes a new element belong to the enclosing
        // parameter or valute, not to the element that is starting.
        flushText();
        if (name.equalsIgnoreCase(TAG_GROUP))
            handleStartGroup(attributes);
        else if (name.equalsIgnoreCase(TAG_SHAREDPROC))
            handleStartSharedProc(attributes);
        else if (name.equalsIgnoreCase(TAG_PARAMETER))
            handleStartParameter(attributes);
        else if (name.equalsIgnoreCase(TAG_SOURCE))
            handleStartSource(attributes);
        else if (name.equalsIgnoreCase(TAG_SWITCH))
            handleStartSource(attributes);
        else if (name.equalsIgnoreCase(TAG_VALUTE))
            handleStartValute(attributes);
        else if (name.equalsIgnoreCase(TAG_KEYFIELDS))
            handleStartKeyFields(attributes);
        else if (name.equalsIgnoreCase(TAG_FIELD))
            handleStartField(attributes);
    }

    public void endElement(String uri, String name, String qName)
        throws SAXException
    {
        // Flushing before the end handlers is required: handleEndParameter and handleEndValute
        // clear currentTag, so flushing after them would drop the last text of the element.
        flushText();
        if (name.equalsIgnoreCase(TAG_GROUP))
            handleEndGroup();
        else if (name.equalsIgnoreCase(TAG_SHAREDPROC))
            handleEndSharedProc();
        else if (name.equalsIgnoreCase(TAG_PARAMETER))
            handleEndParameter();
        else if (name.equalsIgnoreCase(TAG_VALUTE))
            handleEndValute();
    }

    /**
     * Text is forwarded only while inside parameter or valute. SAX may split one text node across
     * several calls, so chunks are collected and forwarded, trimmed, at the next element boundary.
     * Whitespace-only text is dropped.
     */
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        text.append(ch, start, length);
    }

    private void flushText()
    {
        String line = text.toString().trim();
        text.setLength(0);
        if (line.length() == 0)
            return;

        // Non-blank text outside a parameter or valute arrives here with currentTag null and is
        // discarded.
        if (TAG_PARAMETER.equals(currentTag))
            builder.addParameterValue(line);
        else if (TAG_VALUTE.equals(currentTag))
            builder.addValuteString(line);
    }

    private void handleStartGroup(Attributes attrs)
    {
        String pakage = attrs.getValue(ATTRIBUTE_PACKAGE);
        builder.makeGroup(pakage);
    }

    private void handleEndGroup()
    {
        builder.dropGroup();
    }

    private void handleStartSharedProc(Attributes attrs)
    {
        String name = attrs.getValue(ATTRIBUTE_NAME);
        String proc = attrs.getValue(ATTRIBUTE_PROC);
        String pakage = attrs.getValue(ATTRIBUTE_PACKAGE);
        String source = attrs.getValue(ATTRIBUTE_SOURCE);
        String ndsvalue = attrs.getValue(ATTRIBUTE_NDS_VALUE);
        String locale = attrs.getValue(ATTRIBUTE_LOCALE);
        builder.makeSharedProcedure(name, proc, pakage, source, ndsvalue,
            locale);
    }

    private void handleEndSharedProc()
    {
        builder.dropSharedProcedure();
    }

    private void handleStartParameter(Attributes attrs)
    {
        // Set before makeParameter; text is routed by this field, not by the builder's own scope.
        currentTag = TAG_PARAMETER;
        String name = attrs.getValue(ATTRIBUTE_NAME);
        builder.makeParameter(name);
    }

    private void handleEndParameter()
    {
        currentTag = null;
        builder.dropParameter();
    }

    private void handleStartSource(Attributes attrs)
    {
        String format = attrs.getValue(ATTRIBUTE_FORMAT);
        String field = attrs.getValue(ATTRIBUTE_FIELD);
        builder.makeSource(format, field);
    }

    private void handleStartValute(Attributes attrs)
    {
        currentTag = TAG_VALUTE;
        // Set before makeValute, so text inside valute goes to addValuteString until the matching
        // end tag clears it.
        String qref = attrs.getValue(ATTRIBUTE_QREF);
        builder.makeValute(qref);
    }

    private void handleEndValute()
    {
        currentTag = null;
        builder.dropValute();
    }

    private void handleStartKeyFields(Attributes attrs)
    {
        String doc = attrs.getValue(ATTRIBUTE_DOC);
        String dict = attrs.getValue(ATTRIBUTE_DICT);
        builder.makeKeyFields(doc, dict);
    }

    private void handleStartField(Attributes attrs)
    {
        String name = attrs.getValue(ATTRIBUTE_NAME);
        String sharedProc = attrs.getValue(ATTRIBUTE_SHAREDPROC);
        builder.makeField(name, sharedProc);
    }

    /**
     * Holds one tag, not a stack: parameter or valute start sets it and either end clears it to
     * null, so the most recent of these tags to start or end decides routing.
     */
    private String currentTag;

    /**
     * Reused for the whole parse; flushText empties it with setLength(0) after each flush, whether
     * or not the text was forwarded.
     */
    private final StringBuilder text = new StringBuilder();

    private static final String ATTRIBUTE_PACKAGE = "package";
    private static final String ATTRIBUTE_NAME = "name";
    private static final String ATTRIBUTE_PROC = "proc";
    private static final String ATTRIBUTE_SOURCE = "source";
    private static final String ATTRIBUTE_NDS_VALUE = "ndsvalue";
    private static final String ATTRIBUTE_LOCALE = "locale";
    private static final String ATTRIBUTE_QREF = "qref";
    private static final String ATTRIBUTE_DOC = "doc";
    private static final String ATTRIBUTE_DICT = "dict";
    private static final String ATTRIBUTE_FIELD = "field";
    private static final String ATTRIBUTE_SHAREDPROC = "sharedproc";
    private static final String ATTRIBUTE_FORMAT = "format";

    private static final String TAG_GROUP = "group";
    private static final String TAG_SHAREDPROC = "sharedproc";
    private static final String TAG_VALUTE = "valute";
    private static final String TAG_PARAMETER = "parameter";
    private static final String TAG_SWITCH = "switch";
    private static final String TAG_SOURCE = "source";
    private static final String TAG_KEYFIELDS = "keyfields";
    private static final String TAG_FIELD = "field";

}
