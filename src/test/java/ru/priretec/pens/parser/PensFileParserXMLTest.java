/*
 * Checks PensFileParserXML on a windows-1251 XML file. After parse, the parser reports the
 * document element inside the pack as the type, quarter and year joined as the period, and the
 * form kind. isPack is false for this document. A Сумма element follows ВидФормы in the file,
 * after the point where reading stops.
 */
package ru.priretec.pens.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pension import reads a pension XML file up to its form kind: the document type, the
 * reporting quarter and year, and the form kind, where the reading stops.
 */
class PensFileParserXMLTest {
    @TempDir
    File dir;

    @Test
    void pensionXmlFileIsReadUpToTheFormKind() throws Exception {
        // The file name follows the pension naming scheme, and the ИмяФайла element repeats it
        // inside the file.
        File f = new File(dir, "PFR-700-Y-2010-ORG-087-001-000001-DCK-00001.XML");
        // The encoding declared in the prolog matches the charset used to write the bytes, so the
        // Cyrillic tag names decode as written.
        Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n"
                + "<ФайлПФР><ИмяФайла>" + f.getName() + "</ИмяФайла>"
                + "<ПачкаВходящихДокументов Окружение=\"В составе файла\">"
                + "<ВХОДЯЩАЯ_ОПИСЬ><НомерВпачке>1</НомерВпачке></ВХОДЯЩАЯ_ОПИСЬ>"
                + "<СВЕДЕНИЯ_О_СУММЕ_ВЫПЛАТ_И_ВОЗНАГРАЖДЕНИЙ>"
                + "<ОтчетныйПериод><Квартал>3</Квартал><Год>2010</Год></ОтчетныйПериод>"
                + "<ВидФормы>ИСХОДНАЯ</ВидФормы><Сумма>1</Сумма>"
                + "</СВЕДЕНИЯ_О_СУММЕ_ВЫПЛАТ_И_ВОЗНАГРАЖДЕНИЙ></ПачкаВходящихДокументов></ФайлПФР>")
                .getBytes(Charset.forName("windows-1251")));
        PensFileParserXML parser = new PensFileParserXML(f);

        assertTrue(parser.parse());
        assertEquals("СВЕДЕНИЯ_О_СУММЕ_ВЫПЛАТ_И_ВОЗНАГРАЖДЕНИЙ", parser.getTypeSved());
        // The document sits inside a ПачкаВходящихДокументов element, yet isPack is false for this
        // document type.
        assertFalse(parser.isPack());
        // Квартал 3 and Год 2010 are joined with a hyphen.
        assertEquals("3-2010", parser.getPeriod());
        assertEquals("ИСХОДНАЯ", parser.getTypeForm());
    }
}
