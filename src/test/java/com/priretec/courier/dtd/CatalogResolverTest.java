/*
 * Checks that a document written by SAXTools.save with a public id and a system id is parsed back
 * with its DTD found through an XML catalog. The test writes a small DTD and an OASIS catalog that
 * maps the public id to it into a temporary folder, then points the catalog system properties
 * there. It serialises FormDriver's events and records elements, attribute values and text while
 * parsing. The system id names a host under the reserved .invalid domain, so the DTD has to come
 * from the catalog, and the default "kind" attribute shows that the DTD was applied.
 */
package com.priretec.courier.dtd;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.util.xml.AbstractSAXDriver;
import com.priretec.util.xml.SAXTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 026 / F8-11: a document written by a SAX driver with a DOCTYPE is read back validating; its DTD
 * comes through the DTD catalog (the catalog resolver factory registered as a service), not from
 * the system id.
 */
class CatalogResolverTest {
    static final String PUBLIC_ID = "-//Test//DTD Form 1.0//EN";

    @TempDir
    File dir;

    @AfterEach
    void clear() {
        // These catalog properties apply to the whole JVM, so clearing them keeps later tests from
        // resolving through this temporary catalog.
        System.clearProperty("xml.catalog.files");
        System.clearProperty("xml.catalog.staticCatalog");
    }

    /**
     * Emits a form element with name "Main" holding one field element with the text "Сумма" and no
     * kind attribute, so any kind value seen while parsing must come from the DTD default.
     */
    static class FormDriver extends AbstractSAXDriver {
        protected void generateDocument() throws SAXException {
            AttributesImpl attrs = new AttributesImpl();
            attrs.addAttribute("", "name", "name", "CDATA", "Main");
            getContentHandler().startElement("", "form", "form", attrs);
            getContentHandler().startElement("", "field", "field", EMPTY_ATTRIBUTES);
            getContentHandler().characters("Сумма".toCharArray(), 0, 5);
            getContentHandler().endElement("", "field", "field");
            getContentHandler().endElement("", "form", "form");
        }
    }

    @Test
    void dtdResolvedThroughCatalog() throws Exception {
        Files.write(new File(dir, "form.dtd").toPath(), ("<!ELEMENT form (field*)>\n"
                + "<!ATTLIST form name CDATA #REQUIRED>\n"
                + "<!ELEMENT field (#PCDATA)>\n"
                + "<!ATTLIST field kind CDATA \"text\">\n").getBytes("UTF-8"));
        File catalog = new File(dir, "catalog.xml");
        Files.write(catalog.toPath(), ("<?xml version=\"1.0\"?>\n"
                + "<catalog xmlns=\"urn:oasis:names:tc:entity:xmlns:xml:catalog\">\n"
                + "  <public publicId=\"" + PUBLIC_ID + "\" uri=\"form.dtd\"/>\n"
                + "</catalog>\n").getBytes("UTF-8"));
        System.setProperty("xml.catalog.files", catalog.toURI().toString());
        // The value "no" tells the resolver not to reuse a static catalog, so the file list set
        // just above is read for this test.
        System.setProperty("xml.catalog.staticCatalog", "no");

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        SAXTools.save(new FormDriver(), os, "UTF-8", PUBLIC_ID, "http://unreachable.invalid/form.dtd");
        String xml = os.toString("UTF-8");
        // The written DOCTYPE carries the public id, which is the key the catalog maps to
        // form.dtd.
        assertTrue(xml.contains(PUBLIC_ID), xml);

        final List<String> seen = new ArrayList<String>();
        SAXTools.parse(new DefaultHandler() {
            public void startElement(String uri, String local, String qName, Attributes attrs) {
                // Records entries of the form qName:value, reading "name" for the form element and
                // "kind" for any other element.
                seen.add(qName + ":" + attrs.getValue(qName.equals("form") ? "name" : "kind"));
            }

            public void characters(char[] ch, int start, int length) {
                seen.add(new String(ch, start, length));
            }
        }, new ByteArrayInputStream(os.toByteArray()));
        assertEquals(List.of("form:Main", "field:text", "Сумма"), seen, "default attribute from the catalogued DTD");
    }
}
