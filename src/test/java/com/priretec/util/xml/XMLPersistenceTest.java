/*
 * Saves a JAXB-annotated bean with XMLPersistence.save in windows-1251 and loads it back with
 * XMLPersistence.load. It then reads the same file through DOMTools and XMLTools, which checks
 * that the Cyrillic text in the file decodes correctly under the declared encoding.
 */
package com.priretec.util.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** F8-11: objects saved to XML and loaded back through JAXB. */
class XMLPersistenceTest {
    @TempDir
    File dir;

    /**
     * Public and static with public fields and an implicit no-argument constructor, as JAXB needs
     * to create and fill it; version becomes an attribute and each list entry becomes a repeated
     * tool element.
     */
    @XmlRootElement(name = "tools")
    public static class Tools {
        @XmlAttribute
        public String version;
        @XmlElement(name = "tool")
        public java.util.List<String> names = new java.util.ArrayList<String>();
    }

    @Test
    void saveAndLoad() throws Exception {
        Tools t = new Tools();
        t.version = "2";
        t.names.add("Блокнот");
        t.names.add("calc");
        File f = new File(dir, "tools.xml");
        XMLPersistence.save(t, f.getPath(), "windows-1251");

        Tools back = XMLPersistence.load(Tools.class, f.getPath());
        assertEquals("2", back.version);
        assertEquals(t.names, back.names);
        // This reads the raw DOM without going through JAXB, so it checks the file's own contents
        // and not just a matched pair of save and load calls.
        assertEquals("Блокнот", XMLTools.getFirstChildElement(
                DOMTools.createDocument(false, f).getDocumentElement(), "tool").getTextContent());
    }
}
