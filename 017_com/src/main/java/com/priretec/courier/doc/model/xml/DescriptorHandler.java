/*
 * Turns a form descriptor XML document into calls on a RepositoryBuilder while a SAX parse streams
 * it. Each recognised start tag reads its attributes and calls the matching make method. Only
 * doctype, fieldset and legacy also call a drop method on their end tag, so the builder sees those
 * three as open scopes. The other elements are added into whatever scope is current. Tags are
 * matched by local name, ignoring case. Unknown tags are skipped, but their children are still
 * dispatched.
 */
package com.priretec.courier.doc.model.xml;

import com.priretec.courier.doc.model.RepositoryBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DescriptorHandler extends DefaultHandler
{
    private RepositoryBuilder builder;

    public DescriptorHandler(RepositoryBuilder builder)
    {
        this.builder = builder;
    }

    /**
     * Matches the local name, which XMLParser supplies by turning namespace processing on;
     * qualifiedName is not used. The tag names are all distinct, so the order of the branches does
     * not change which handler runs.
     */
    public void startElement(String namespaceURI, String name,
        String qualifiedName, Attributes attrs) throws SAXException
    {
        if (name.equalsIgnoreCase(TAG_DOC_TYPE))
            handleStartDocType(attrs);
        else if (name.equalsIgnoreCase(TAG_ARCHIVE))
            handleStartArchive(attrs);
        else if (name.equalsIgnoreCase(TAG_FIELD_SET))
            handleStartFieldSet(attrs);
        else if (name.equalsIgnoreCase(TAG_FIELD))
            handleStartField(attrs);
        else if (name.equalsIgnoreCase(TAG_VIRTUAL_FIELD))
            handleStartVField(attrs);
        else if (name.equalsIgnoreCase(TAG_CONTENT))
            handleStartContent(attrs);
        else if (name.equalsIgnoreCase(TAG_LEGACY_FORMAT))
            handleStartLegacyFormat(attrs);
        else if (name.equalsIgnoreCase(TAG_ATTACHMENT))
            handleStartAttachment(attrs);
        else if (name.equalsIgnoreCase(TAG_DOC_INFO))
            handleStartDocInfo(attrs);
        else if (name.equalsIgnoreCase(TAG_CONSTRAINT))
            handleStartConstraint(attrs);
    }

    public void endElement(String namespaceURI, String name,
        String qualifiedName) throws SAXException
    {
        // Only these three tags have end handlers; the end of field, content, archive or any other
        // tag falls through with no builder call.
        if (name.equalsIgnoreCase(TAG_DOC_TYPE))
            handleEndDocType();
        else if (name.equalsIgnoreCase(TAG_FIELD_SET))
            handleEndFieldSet();
        else if (name.equalsIgnoreCase(TAG_LEGACY_FORMAT))
            handleEndLegacyFormat();
    }

    private void handleStartDocType(Attributes attrs)
    {
        // Only docWeight is defaulted to an empty string; a missing name or type reaches the
        // builder as null.
        String name = attrs.getValue(ATTRIBUTE_NAME);
        String type = attrs.getValue(ATTRIBUTE_TYPE);
        String weight = getValue(attrs, ATTRIBUTE_DOC_WEIGHT);
        builder.makeDocType(name, type, weight);
    }

    private void handleEndDocType()
    {
        builder.dropDocType();
    }

    private void handleStartArchive(Attributes attrs)
    {
        // All four attributes are passed as raw strings, null when absent. No parsing of the
        // period or of the state list happens here.
        String livePeriod = attrs.getValue(ATTRIBUTE_LIVE_PERIOD);
        String dateField = attrs.getValue(ATTRIBUTE_DATE_FIELD);
        String dateAttrib = attrs.getValue(ATTRIBUTE_DATE_ATTRIB);
        String states = attrs.getValue(ATTRIBUTE_STATES);
        builder.makeArchive(livePeriod, dateField, dateAttrib, states);
    }

    private void handleStartFieldSet(Attributes attrs)
    {
        String name = attrs.getValue(ATTRIBUTE_NAME);
        builder.makeFieldSet(name);
    }

    private void handleEndFieldSet()
    {
        builder.dropFieldSet();
    }

    private void handleStartField(Attributes attrs)
    {
        String name = attrs.getValue(ATTRIBUTE_NAME);
        String type = attrs.getValue(ATTRIBUTE_TYPE);
        String desc = attrs.getValue(ATTRIBUTE_DESC);
        builder.makeField(name, type, desc);
    }

    private void handleStartVField(Attributes attrs)
    {
        String name = attrs.getValue(ATTRIBUTE_NAME);
        String type = attrs.getValue(ATTRIBUTE_TYPE);
        String desc = attrs.getValue(ATTRIBUTE_DESC);
        builder.makeVField(name, type, desc);
    }

    private void handleStartContent(Attributes attrs)
    {
        String name = attrs.getValue(ATTRIBUTE_NAME);
        String type = attrs.getValue(ATTRIBUTE_TYPE);
        String desc = attrs.getValue(ATTRIBUTE_DESC);
        // The fieldset attribute is passed through as a plain string; it does not open a field set
        // scope the way the fieldset tag does.
        String fieldset = attrs.getValue(ATTRIBUTE_FIELD_SET);
        String dbTable = attrs.getValue(ATTRIBUTE_DB_TABLE);
        builder.makeContent(name, type, desc, fieldset, dbTable);
    }

    private void handleStartLegacyFormat(Attributes attrs)
    {
        String format = attrs.getValue(ATTRIBUTE_FORMAT);
        String fileNamePattern = attrs.getValue(ATTRIBUTE_FILE_NAME_PATTERN);
        // Boolean.valueOf yields true only for "true" in any letter case, so an absent or
        // misspelled originalFile gives false.
        boolean originalFile = Boolean.valueOf(
            attrs.getValue(ATTRIBUTE_ORIGINAL_FILE)).booleanValue();
        builder.makeLegacyFormat(format, fileNamePattern, originalFile);
    }

    private void handleEndLegacyFormat()
    {
        builder.dropLegacyFormat();
    }

    private void handleStartAttachment(Attributes attrs)
    {
        String type = attrs.getValue(ATTRIBUTE_TYPE);
        String name = attrs.getValue(ATTRIBUTE_NAME);
        // sign follows the same rule: sign="TRUE" gives true, while sign="yes" or no attribute
        // gives false.
        boolean sign = Boolean.valueOf(attrs.getValue(ATTRIBUTE_SIGN))
            .booleanValue();
        builder.makeAttachment(type, name, sign);
    }

    private void handleStartDocInfo(Attributes attrs)
    {
        String format = attrs.getValue(ATTRIBUTE_FORMAT);
        builder.makeDocInfo(format);
    }

    private void handleStartConstraint(Attributes attrs)
    {
        String name = attrs.getValue(ATTRIBUTE_NAME);
        String type = attrs.getValue(ATTRIBUTE_TYPE);
        String table = attrs.getValue(ATTRIBUTE_TABLE);
        String columns = attrs.getValue(ATTRIBUTE_COLUMNS);
        // type must be present, since a null type makes equalsIgnoreCase throw
        // NullPointerException. The match ignores case, so "FOREIGN KEY" takes the five-argument
        // call with relation. Any other type, such as "unique", uses the four-argument overload,
        // and relation is never read.
        if (type.equalsIgnoreCase("foreign key"))
        {
            String relation = attrs.getValue(ATTRIBUTE_RELATION);
            builder.makeConstraint(name, type, table, columns, relation);
        }
        else
        {
            builder.makeConstraint(name, type, table, columns);
        }
    }

    /**
     * Converts a missing attribute to an empty string: a doctype without docWeight passes ""
     * rather than null.
     */
    private String getValue(Attributes attrs, String key)
    {
        String s = attrs.getValue(key);
        return (s != null) ? s : "";
    }

    /**
     * Tag names are compared with equalsIgnoreCase, so "docInfo" also matches "DOCINFO".
     */
    private static final String TAG_DOC_TYPE = "doctype";
    private static final String TAG_ARCHIVE = "archive";
    private static final String TAG_FIELD_SET = "fieldset";
    private static final String TAG_FIELD = "field";
    private static final String TAG_VIRTUAL_FIELD = "virtualfield";
    private static final String TAG_ATTACHMENT = "attachment";
    private static final String TAG_LEGACY_FORMAT = "legacy";
    private static final String TAG_CONTENT = "content";
    private static final String TAG_DOC_INFO = "docInfo";
    private static final String TAG_CONSTRAINT = "constraint";

    /**
     * Attribute lookups through Attributes.getValue are exact string matches, so unlike the tags
     * these names are case-sensitive: "States" does not match "states".
     */
    private static final String ATTRIBUTE_NAME = "name";
    private static final String ATTRIBUTE_TYPE = "type";
    private static final String ATTRIBUTE_TABLE = "table";
    private static final String ATTRIBUTE_COLUMNS = "columns";
    private static final String ATTRIBUTE_RELATION = "relation";
    private static final String ATTRIBUTE_DESC = "desc";
    private static final String ATTRIBUTE_FIELD_SET = "fieldset";
    private static final String ATTRIBUTE_DB_TABLE = "dbTable";
    private static final String ATTRIBUTE_FORMAT = "format";
    private static final String ATTRIBUTE_FILE_NAME_PATTERN = "fileNamePattern";
    private static final String ATTRIBUTE_ORIGINAL_FILE = "originalFile";
    private static final String ATTRIBUTE_SIGN = "sign";
    private static final String ATTRIBUTE_DOC_WEIGHT = "docWeight";
    private static final String ATTRIBUTE_LIVE_PERIOD = "livePeriod";
    private static final String ATTRIBUTE_DATE_FIELD = "dateField";
    private static final String ATTRIBUTE_DATE_ATTRIB = "dateAttrib";
    private static final String ATTRIBUTE_STATES = "States";
}
