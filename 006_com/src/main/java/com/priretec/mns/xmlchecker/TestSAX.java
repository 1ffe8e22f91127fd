/*
 * Builds an in-memory XSD where item and leaf substitute for the abstract baseItem, validates a
 * sample document against it, and prints any SAXParseException. Other exceptions propagate out of
 * main.
 */
package com.priretec.mns.xmlchecker;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXParseException;

public class TestSAX 
{

  private static final String XSD = ""
    + "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
    + "  <xs:element name='item' substitutionGroup='baseItem'>"
    + "    <xs:complexType>"
    + "      <xs:complexContent>"
    + "        <xs:extension base='baseItemType'>"
    + "          <xs:sequence>"
    + "            <xs:element ref='baseItem' minOccurs='2' maxOccurs='2'/>"
    + "          </xs:sequence>"
    + "        </xs:extension>"
    + "      </xs:complexContent>"
    + "    </xs:complexType>"
    + "  </xs:element>"
    + "  <xs:element name='leaf' substitutionGroup='baseItem'>"
    + "    <xs:complexType>"
    + "      <xs:complexContent>"
    + "        <xs:extension base='baseItemType'/>"
    + "      </xs:complexContent>"
    + "    </xs:complexType>"
    + "  </xs:element>"
    + "  <xs:element name='baseItem' abstract='true' type='baseItemType'/>"
    + "  <xs:complexType name='baseItemType'/>"
    + "</xs:schema>";

  /**
   * Every item has exactly two baseItem children, as minOccurs and maxOccurs require: outer item
   * has leaf and item, that item has item and leaf, and the innermost has two leaves.
   */
  private static final String XML = ""
    + "<item>"
    + "  <leaf/>"
    + "  <item>"
    + "    <item><leaf/><leaf/></item>"
    + "    <leaf/>"
    + "  </item>"
    + "</item>";

  public static void main(final String... args) throws Exception
  {
    final SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
    final Schema s = sf.newSchema(new StreamSource(new StringReader(XSD)));
    try {
      s.newValidator().validate(new StreamSource(new StringReader(XML)));
    } catch (final SAXParseException e) {
      // Only parse errors are caught; when nothing is printed, validation passed.
      System.out.println(e);
    }
  }
}
