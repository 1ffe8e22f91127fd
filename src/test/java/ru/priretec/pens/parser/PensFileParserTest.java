/*
 * Tests PensFileParser on hand-written Cp866 text files made of quoted, comma-separated lines
 * tagged ЗГЛВ, ОРГ, ПАЧК and СВЕД. parse returns true when the header lines are present, and the
 * getters then return fields from the ОРГ, ПАЧК and СВЕД lines. A file with only the СВЕД line
 * fails. The last test reuses one parser through setFile to show that values from one file do not
 * carry over to the next.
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
 * The pension import reads a Cp866 text file by its first four lines: header, the
 * insurer's registration line, the pack line and the line that marks a payment pack.
 */
class PensFileParserTest {
    @TempDir
    File dir;

    /**
     * Every call writes to the same file name and replaces the earlier content. Lines are joined
     * with CRLF, end with a final CRLF, and are encoded in Cp866.
     */
    private File write(String... lines) throws Exception {
        File f = new File(dir, "087-001-000001.txt");
        Files.write(f.toPath(), (String.join("\r\n", lines) + "\r\n").getBytes(Charset.forName("Cp866")));
        return f;
    }

    @Test
    void textFileMadeByHandIsRead() throws Exception {
        // Inside a quoted field a doubled quote stands for one quote, as in the organisation name
        // on the ОРГ line.
        PensFileParser parser = new PensFileParser(write(
                "\"ЗГЛВ\",\"07.00\"",
                "\"ОРГ\",1,\"087-001-000001\",\"7701234567\",\"770101001\",\"ООО \"\"Ромашка\"\"\"",
                "\"ПАЧК\",\"12\",\"ИСХД\",\"ОПИС\",\"01.04.2010\",0,\"2010\",0,0,0,\"СЗВ-6-1\",\"\"",
                "\"СВЕД\",\"ВУПЛ\",1"));

        assertTrue(parser.parse());
        assertTrue(parser.isPack());
        // The second field of the СВЕД line.
        assertEquals("ВУПЛ", parser.getTypeSved());
        // The third field of the ОРГ line.
        assertEquals("087-001-000001", parser.getRegNumber());
        // The second field of the ПАЧК line.
        assertEquals("12", parser.getNumberPack());
    }

    @Test
    void packLineEndingWithAnEmptyFieldIsRead() throws Exception {
        // Here the ПАЧК line ends with a comma and nothing after it, an unquoted empty last field,
        // and the field before it must still be read.
        PensFileParser parser = new PensFileParser(write(
                "\"ЗГЛВ\",\"07.00\"",
                "\"ОРГ\",1,\"087-001-000001\",\"7701234567\",\"770101001\",\"ООО\"",
                "\"ПАЧК\",\"12\",\"ИСХД\",\"ОПИС\",\"01.04.2010\",0,\"2010\",0,0,0,\"СЗВ-6-1\",",
                "\"СВЕД\",\"ВУПЛ\",1"));

        assertTrue(parser.parse());
        // The eleventh field of the ПАЧК line.
        assertEquals("СЗВ-6-1", parser.getTypeSZV());
    }

    @Test
    void fileWithoutItsHeaderLinesIsNotParsed() throws Exception {
        PensFileParser parser = new PensFileParser(write("\"СВЕД\",\"ВУПЛ\",1"));

        // Without the ЗГЛВ, ОРГ and ПАЧК lines, parse returns false and isPack is false as well.
        assertFalse(parser.parse());
        assertFalse(parser.isPack());
    }

    @Test
    void parserPointedAtTheNextFileReadsItAfresh() throws Exception {
        String[] full = {
                "\"ЗГЛВ\",\"07.00\"",
                "\"ОРГ\",1,\"087-001-000001\",\"7701234567\",\"770101001\",\"ООО \"\"Ромашка\"\"\"",
                "\"ПАЧК\",\"12\",\"ИСХД\",\"ОПИС\",\"01.04.2010\",0,\"2010\",0,0,0,\"СЗВ-6-1\",\"\"",
                "\"СВЕД\",\"ВУПЛ\",1"};
        PensFileParser parser = new PensFileParser();
        parser.setFile(write(full));
        assertTrue(parser.parse());

        parser.setFile(write("\"СВЕД\",\"ВУПЛ\",1"));
        assertFalse(parser.parse());
        // After the failed parse, the SZV type is the empty string and not the value from the
        // previous file.
        assertEquals("", parser.getTypeSZV());

        parser.setFile(write(full));
        assertTrue(parser.parse());
        assertEquals("СЗВ-6-1", parser.getTypeSZV());
    }
}
