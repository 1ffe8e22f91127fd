package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import ru.priretec.courier.deploy.nalog.exchange.check.CheckDateFormat;
import ru.priretec.courier.deploy.nalog.exchange.check.CheckINN;
import ru.priretec.courier.deploy.nalog.exchange.check.CheckKPPFromXML;
import ru.priretec.courier.deploy.nalog.exchange.check.CheckIDFile;
import ru.priretec.courier.deploy.nalog.exchange.check.CheckProcedure;
import ru.priretec.courier.deploy.nalog.exchange.check.CheckTxtYear;
import ru.priretec.courier.deploy.util.IdFile;
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillKPPMNSQuery;
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillProcedure;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.exchange.check.parser.MNSParser;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The checks that the tax imports name in their settings, run on a text (cp866) declaration
 * file as the imports run them: class by name, its parameter elements, the file's parser.
 */
class TaxFileChecksTest {
    @TempDir
    static File dir;

    @BeforeAll
    static void orgAttributes() throws Exception {
        CourierTestHome.start();
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + CourierTestHome.dir().getPath().replace('\\', '/')
                + "/dict;MODE=MSSQLServer;AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'classpath:com/priretec/dictionary/sql/dictdb.sql'", "sa", ""); Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM qref_org_attrib WHERE SYSTEMNAME = 'ORG'");
            st.executeUpdate("INSERT INTO qref_org_attrib (SYSTEMNAME, INN, KPP, ISUP) VALUES ('ORG', '7701234567', '770101001', 0)");
            st.executeUpdate("INSERT INTO qref_org_attrib (SYSTEMNAME, INN, KPP, ISUP) VALUES ('ORG', '7701234567', '770201001', 0)");
        }
    }

    @Test
    void wrongInnIsRefusedWithTheCheckMessage() throws Exception {
        String params = "<parameter name=\"dictName\" value=\"org_attrib\"/><parameter name=\"dictKeyField\" value=\"SYSTEMNAME\"/>"
                + "<parameter name=\"dictGetField\" value=\"INN\"/><parameter name=\"exactSearch\" value=\"true\"/>";
        assertNull(check(CheckINN.class, params, declaration("NO_PRIB_7701_7701_7701234567770101001_20100330_1.txt", "7701234567", "2009")));

        String msg = check(CheckINN.class, params, declaration("NO_PRIB_7701_7701_7709999999770101001_20100330_1.txt", "7709999999", "2009"));
        assertEquals("Неверно задан ИНН налогоплательщика (7709999999) в файлеNO_PRIB_7701_7701_7709999999770101001_20100330_1.txt", msg);
    }

    @Test
    void yearInTheNameMustMatchTheFormPeriod() throws Exception {
        // characters 31 and 32 of the name hold the year
        String prefix = "7701_7701234567770101001_115100";
        assertEquals("Год отчетного периода в имени файла не соответствует указанному в файле",
                check(CheckTxtYear.class, "", declaration(prefix + "10.txt", "7701234567", "2009")));
        assertNull(check(CheckTxtYear.class, "", declaration(prefix + "09.txt", "7701234567", "2009")));
    }

    @Test
    void dateInTheNameMustBeARealDateNotAfterThisYear() throws Exception {
        String params = "<parameter name=\"datepattern\" value=\"yyyyMMdd\"/>"
                + "<parameter name=\"filepattern\" value=\"NO_PRIB_.+_(\\d{8})_\\d\\.txt\"/>";
        String prefix = "NO_PRIB_7701_7701_7701234567770101001_";
        assertNull(check(CheckDateFormat.class, params, declaration(prefix + "20100330_4.txt", "7701234567", "2009")));
        String refused = "Не верный формат даты в имени файла. Требуемый формат: yyyyMMdd";
        assertEquals(refused, check(CheckDateFormat.class, params, declaration(prefix + "20100231_4.txt", "7701234567", "2009")));
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        assertEquals(refused, check(CheckDateFormat.class, params, declaration(prefix + nextYear + "0101_4.txt", "7701234567", "2009")));
    }

    @Test
    void fileIdAlreadyImportedIsRefused() throws Exception {
        File file = declaration("NO_PRIB_7701_7701_7701234567770101001_20100330_2.txt", "7701234567", "2009");
        assertNull(check(CheckIDFile.class, "", file));
        IdFile.setIDFile(1, "ФАЙЛ-" + file.getName());
        assertEquals("Файл с ИдФайла: ФАЙЛ-" + file.getName() + " импортировался ранее.", check(CheckIDFile.class, "", file));
    }

    @Test
    void xmlDeclarationKppMustBeOneOfTheOrganisations() throws Exception {
        String params = "<parameter name=\"dictName\" value=\"org_attrib\"/><parameter name=\"dictKeyField\" value=\"SYSTEMNAME\"/>"
                + "<parameter name=\"dictGetField\" value=\"KPP\"/><parameter name=\"exactSearch\" value=\"true\"/>"
                + "<parameter name=\"coding\" value=\"windows-1251\"/>";
        assertNull(checkXml(params, "770201001"));
        assertEquals("Неверно задан КПП налогоплательщика (770999001) в файле", checkXml(params, "770999001"));
    }

    private static String checkXml(String params, String kpp) throws Exception {
        File file = new File(dir, "NO_PRIB_7701_7701_7701234567" + kpp + "_20100330_1.xml");
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n<Файл ИдФайл=\"" + file.getName()
                + "\">\n<Документ КНД=\"1151006\">\n<СвНП>\n<НПЮЛ ИННЮЛ=\"7701234567\" КПП=\"" + kpp
                + "\"/>\n</СвНП>\n</Документ>\n</Файл>\n").getBytes(Charset.forName("windows-1251")));
        CheckProcedure proc = new CheckKPPFromXML();
        proc.initAttachName(file.getName());
        proc.init(file, elements(params), null, null);
        return proc.check();
    }

    @Test
    void inFillTakesTheKppFromTheDocumentId() throws Exception {
        Doc doc = DocumentFactory.getInstance().createDocument("MNS_DECLARATION", true);
        InFillProcedure proc = new InFillKPPMNSQuery();
        proc.init(doc, parser(declaration("NO_PRIB_7701_7701_7701234567770101001_20100330_3.txt", "7701234567", "2009")),
                elements("<infill doc=\"KPP\"/>"), null);
        proc.execute();
        assertEquals("770101001", doc.getField("KPP").getValue());
    }

    /** A text declaration: file header, one payer with one form of the given year. */
    private static File declaration(String name, String inn, String year) throws Exception {
        String idDoc = "ИдДок:" + inn + "**7701010010001\r\n";
        String text = "ИдФайл:ФАЙЛ-" + name + "\r\nВерсФорм:3.00\r\nТипИнф:ОТЧЕТНОСТЬ\r\n" + idDoc + "@@@\r\n"
                + idDoc + "ИННЮЛ:" + inn + "\r\nКППЮЛ:770101001\r\n###\r\nНаимЮЛПол:ООО Ромашка\r\n###\r\n"
                + "ПризФОтч:1\r\nКНД:1151006\r\nВерФОтч:3.00\r\nПризВидДок:1\r\nГодПериодОтч:" + year + "\r\n@@@\r\n===\r\n";
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(Charset.forName("cp866")));
        return file;
    }

    private static String check(Class<? extends CheckProcedure> type, String params, File file) throws Exception {
        CheckProcedure proc = (CheckProcedure) Class.forName(type.getName()).getDeclaredConstructor().newInstance();
        proc.initAttachName(file.getName());
        proc.init(file, elements(params), null, parser(file));
        return proc.check();
    }

    private static MNSParser parser(File file) throws Exception {
        MNSParser parser = new MNSParser(file.getAbsolutePath());
        assertTrue(parser.parse());
        return parser;
    }

    private static NodeList elements(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<check>" + xml + "</check>"))).getDocumentElement().getChildNodes();
    }
}
