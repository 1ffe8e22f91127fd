/*
 * Parses a field-list XML stream with SAX into a list of FieldHolder objects, one per field
 * element. Element names are matched in lower case. Each field element creates a holder, and each
 * row element adds a column mapping to the most recent holder. Text gathered by characters becomes
 * the holder's initial value when the field closes. State is kept in instance fields across
 * callbacks, so one reader handles one stream at a time.
 */
package ru.priretec.courier.doc.generator.xml;

import com.priretec.util.xml.SAXTools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class FieldListReader extends DefaultHandler implements DocXMLTags {

  private List<FieldHolder> fieldList = new ArrayList<>();
  private StringBuffer text = new StringBuffer(1);
  private FieldHolder fieldHolder;

  public void runParse(InputStream is) throws Exception {
    // Both earlier results and leftover text are reset so the reader can be reused for another
    // stream.
    fieldList.clear();
    text.setLength(0);
    try {
      SAXTools.parse(false, this, is);
    } catch (SAXParseException e) {
      throw new Exception("** Parsing error, line " +
          e.getLineNumber() + ", uri " + e.getSystemId() +
          "   " + e.getMessage(), e);
    }
  }

  //---------------------------------------------------------------------------
  // implementation of ContentHandler interface
  //---------------------------------------------------------------------------

  @Override
  public void startElement(String uri,
    String localName,
    String name,
    Attributes attrs) throws SAXException {
    String lowerCaseName = name.toLowerCase();
    if (TAG_FIELD.equals(lowerCaseName)) {
      String fieldName = attrs.getValue(ATTR_FIELD_NAME);
      String fieldType = attrs.getValue(ATTR_TYPE);
      // Only the text true, in any case, turns increment on; a missing attribute gives false.
      Boolean increment = Boolean.valueOf(attrs.getValue(ATTR_INCREMENT));
      fieldHolder = new FieldHolder(fieldName, fieldType, increment);
      fieldList.add(fieldHolder);
    }
    // The row mapping goes to the last field holder created, so row elements belong inside or
    // after their field.
    if (TAG_TABLE_ROW.equals(lowerCaseName)) {
      String docFieldName = attrs.getValue(ATTR_DOC_FIELD_NAME);
      String tableFieldName = attrs.getValue(ATTR_TABLE_FIELD_NAME);
      ExtractionFieldHolder extrFieldHolder = new ExtractionFieldHolder(docFieldName, tableFieldName);
      fieldHolder.addExtractionField(extrFieldHolder);
    }
  }

  @Override
  public void endElement(String uri,
                         String localName,
                         String qName) throws SAXException {
    // This compares the lower-cased name, so a closing field tag in any case sets the initial value.
    if (TAG_FIELD.equals(qName.toLowerCase())) {
      fieldHolder.setInitialValue(text.toString().trim());
    }
    // Text is cleared at every closing tag, so a field's initial value holds only the character
    // data after its last nested element closes.
    text.setLength(0);
  }

  @Override
  public void characters(char[] buf,
                         int offset,
                         int len) throws SAXException {
    // SAX may deliver one text run in several chunks, so the chunks are accumulated rather than
    // replaced.
    text.append(buf, offset, len);
  }

  /**
   * Returns the internal list itself; a later runParse clears it in place.
   */
  public List<FieldHolder> getFieldList() {
    return fieldList;
  }
}
