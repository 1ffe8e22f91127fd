package ru.priretec.pens.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** IO-09: the header, organisation and pack lines of a Cp866 pension file; a cut-off file fails. */
class PensFileParserTest {
    @TempDir
    File dir;

    File write(String... lines) throws Exception {
        File f = new File(dir, "pfr.txt");
        Files.write(f.toPath(), String.join("\r\n", lines).getBytes(Charset.forName("Cp866")));
        return f;
    }

    @Test
    void packFileIsReadAndACutOffOneIsNot() throws Exception {
        PensFileParser parser = new PensFileParser(write(
                "ЗГЛВ,\"07.00\",\"ВЕРСИЯ\"",
                "ОРГН,1,\"087-001-123456\",\"7701234567\",\"770101001\",\"ООО \"\"Ромашка\"\"\"",
                "ПАЧК,\"12\",\"ИСХ\",\"ОПИСЬ\",\"01.02.2007\",1,\"2006\",2,3,4,\"СЗВ-4-1\",\"0\"",
                "СВЕД,\"ВУПЛ\",1"));
        assertTrue(parser.parse());
        assertEquals("07.00", parser.getVersion());
        assertEquals("087-001-123456", parser.getRegNumber());
        assertEquals("7701234567", parser.getInn());
        assertEquals("12", parser.getNumberPack());
        assertEquals("2006", parser.getYear());
        assertEquals("ВУПЛ", parser.getTypeSved());
        assertTrue(parser.isPack());

        PensFileParser cut = new PensFileParser(write("ЗГЛВ,\"07.00\"",
                "ОРГН,1,\"087-001-123456\",\"7701234567\",\"770101001\",\"ООО\""));
        assertFalse(cut.parse(), "no pack line");
        assertFalse(cut.isPack());
    }
}
