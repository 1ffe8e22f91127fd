/*
 * Tests run the console checker by copying the shipped descriptions from home/XDesc into an XDesc
 * folder in the working directory, writing windows-1251 reports into a temporary folder beside it,
 * and calling MNSXMLChecker.main with the report, log and error file paths. An empty log means the
 * file was accepted, and otherwise the log begins with the line of the error. Two tests add their
 * own XSD, and one also adds a script file, to XDesc before checking. The last two tests call
 * AddressChecker and MNSXMLHeaderReader directly.
 */
package com.priretec.mns.formatchecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;

import com.priretec.mns.formatchecker.standardmask.AddressChecker;
import com.priretec.mns.xmlchecker.MNSXMLHeaderReader;

/**
 * The console format checker checks a report file by hand against the shipped format descriptions of home/XDesc
 * (lifespan.xml and an XSD chosen by the file's root element) and writes the errors to its log file.
 */
public class MNSXMLCheckerTest {

    @Test
    public void consoleProgramAcceptsValidAndReportsInvalidFile() throws Exception {
        File dir = descriptionsAndTempDir();
        // Both reports use the root and version that report() writes. The good one holds an ИНН
        // element, and the bad one holds a КПП element in its place, which the shipped
        // descriptions must reject.
        File good = report(dir, "good.xml", "<ИНН>7701000000</ИНН>");
        File bad = report(dir, "bad.xml", "<КПП>770101001</КПП>");

        String goodLog = check(good);
        String badLog = check(bad);

        // The log is trimmed in check(), so an accepted file gives an empty string.
        assertEquals("", goodLog);
        assertTrue(badLog.startsWith("Ошибка в строке 2"), badLog);
        assertTrue(badLog.contains("КПП"), badLog);
    }

    @Test
    public void informationRequestOfVersion5IsCheckedByItsOwnSchema() throws Exception {
        File dir = descriptionsAndTempDir();
        // This schema accepts a Файл root with one Документ and the two attributes, and the test
        // expects the checker to choose it for this request by its file name and form version.
        xml(new File("XDesc", "IU_ZAPR_1_851_01_05_01_01.xsd"), "UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"Файл\"><xs:complexType>"
                + "<xs:sequence><xs:element name=\"Документ\"/></xs:sequence><xs:attribute name=\"ИдФайл\"/>"
                + "<xs:attribute name=\"ВерсФорм\"/></xs:complexType></xs:element></xs:schema>\n");
        // The text is encoded in windows-1251 to match its own declaration, as in every report
        // here.
        File request = xml(new File(dir, "UO_ION_1.xml"), "windows-1251", "<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n"
                + "<Файл ИдФайл=\"UO_ION_1\" ВерсФорм=\"5.01\"><Документ/></Файл>\n");

        assertEquals("", check(request));
    }

    @Test
    public void scriptDateCheckRejectsDayOutOfMonth() throws Exception {
        File dir = descriptionsAndTempDir();
        // The schema lets Дата be any string, so 31.02.2020 passes the XSD and only the script
        // below can reject it.
        xml(new File("XDesc", "NP_NO_1_008_00_400_000.xsd"), "UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"ЕСН\"><xs:complexType>"
                + "<xs:sequence><xs:element name=\"Дата\" type=\"xs:string\"/></xs:sequence></xs:complexType></xs:element></xs:schema>\n");
        // The script sits beside the XSD under the same name plus ".script". When each Дата tag
        // closes, it passes the tag text to checkDate and logs any message that is not empty.
        xml(new File("XDesc", "NP_NO_1_008_00_400_000.xsd.script"), "UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MNSXMLScriptedCheck><Tag Name=\"Дата\"><OnTagCloseScript>"
                + "var e = jsChecker.checkDate(jsChecker.getTagValue()); if (e != '') jsChecker.logError(e);"
                + "</OnTagCloseScript></Tag></MNSXMLScriptedCheck>\n");
        File report = xml(new File(dir, "esn.xml"), "windows-1251", "<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n"
                + "<ЕСН><Дата>31.02.2020</Дата></ЕСН>\n");

        String log = check(report);
        // February has no 31st day, so the logged message must come from checkDate.
        assertTrue(log.contains("Дата не соответствует формату"), log);
    }

    @Test
    public void addressRegionMustBe00ExactlyOutsideRussia() {
        AddressChecker checker = new AddressChecker();
        // checkValue returns null for a valid value and a message otherwise. In this
        // comma-separated value the first field is 643 and the third is the region: 643 with
        // region 50 passes, 643 with 00 is refused, and 804 with 50 is refused.
        assertEquals(null, checker.checkValue("643,,50,,,,,,,"));
        assertEquals("Для адреса РФ код региона не может быть 00", checker.checkValue("643,,00,,,,,,,"));
        assertEquals("Для адреса вне РФ код региона должен быть 00", checker.checkValue("804,,50,,,,,,,"));
    }

    @Test
    public void headerReaderReadsTheHeaderOfEachFileItParses() {
        // After two parses, getIdFile gives "B", so each call replaces the header read by the one
        // before, even though the second file has no Подписант element.
        MNSXMLHeaderReader reader = new MNSXMLHeaderReader(null);
        assertTrue(reader.parseHeaders("<Файл ИдФайл=\"A\"><Подписант/></Файл>".getBytes(StandardCharsets.UTF_8)));
        assertTrue(reader.parseHeaders("<Файл ИдФайл=\"B\"/>".getBytes(StandardCharsets.UTF_8)));
        assertEquals("B", reader.getIdFile());
    }

    /**
     * The descriptions folder is taken from the basedir property, or from the working folder if it
     * is not set. listFiles gives null when home/XDesc is absent, so that folder must exist.
     */
    private static File descriptionsAndTempDir() throws Exception {
        // the shipped descriptions, in the working folder as under home/
        File xdesc = new File("XDesc");
        xdesc.mkdirs();
        for (File f : new File(System.getProperty("basedir", "."), "home/XDesc").listFiles()) {
            Files.copy(f.toPath(), new File(xdesc, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The report folder is made inside the working folder, next to XDesc, not in the system
        // temporary folder.
        return Files.createTempDirectory(new File(".").toPath(), "mns").toFile();
    }

    /**
     * The charset given should match the encoding in the text's XML declaration, as every caller
     * here does.
     */
    private static File xml(File file, String charset, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
        return file;
    }

    private static File report(File dir, String name, String body) throws Exception {
        File file = new File(dir, name);
        String xml = "<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n<СВПФ ВерсФорм=\"4.00\">" + body + "</СВПФ>\n";
        Files.write(file.toPath(), xml.getBytes(Charset.forName("windows-1251")));
        return file;
    }

    /**
     * The log file is the report path plus ".log", and errors go to ".err". The standard streams
     * are saved before the call and restored in finally, so any redirect made by the checker ends
     * with the call.
     */
    private static String check(File report) throws Exception {
        File log = new File(report.getPath() + ".log");
        PrintStream out = System.out;
        PrintStream err = System.err;
        try {
            MNSXMLChecker.main(new String[] {report.getPath(), log.getPath(), report.getPath() + ".err"});
        } finally {
            System.out.flush();
            System.setOut(out);
            System.setErr(err);
        }
        // The log is read in the platform's default charset and trimmed, so an accepted report
        // gives "".
        return new String(Files.readAllBytes(log.toPath())).trim();
    }
}
