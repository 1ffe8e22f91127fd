package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.db.MNSTaxDeclaration;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;
import ru.priretec.courier.deploy.util.ApplicationHelper;
import ru.priretec.courier.deploy.util.BuhOtchXMLUtil;

/**
 * Rules the tax imports rest on, reached without the licence: codes and INN from a report file's
 * name, the representative and form fields read from an XML report, the accounting report's version
 * and period.
 */
class TaxImportRulesTest {
    @TempDir
    File dir;

    private File xml(String name, String body) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n" + body).getBytes(Charset.forName("windows-1251")));
        return f;
    }

    @Test
    void fileNameGivesCodesAndInn() {
        String legal = "NO_NDS_7701_7702_7701000250770101001_20260101_A1.xml";
        assertEquals("7701", MNSUtils.getKNOFromFile(legal, true));
        assertEquals("7702", MNSUtils.getKNO2FromFile(legal, true));
        assertEquals("7701000250", MNSUtils.getInnFromFileName(legal));
        assertFalse(MNSUtils.checkEqualityOfKNO1AndKNO2XmlNbo(legal));
        String person = "NO_NDFL_7701_7701_770100025012_20260101_A1.xml";
        assertEquals("770100025012", MNSUtils.getInnFromFileName(person));
        assertTrue(MNSUtils.checkEqualityOfKNO1AndKNO2XmlNbo(person));
        assertEquals("", MNSUtils.getKNOFromFile("report.xml", true));
        assertEquals("", MNSUtils.getInnFromFileName("NO_NDS_7701_7702_123_20260101_A1.xml"));
    }

    @Test
    void representativeOnlyWhenSignedByRepresentative() throws Exception {
        String name = "ON_ZVLRPOK_7701_7701_7701000250770101001_20260101_A1.xml";
        File byUP = xml(name, "<Файл ИдФайл=\"F1\"><Документ КНД=\"1110058\" НомДок=\"12\"><СвНП><НПЮЛ ИННЮЛ=\"7701000250\" КПП=\"770101001\"/></СвНП>"
                + "<Подписант ПрПодп=\"2\"><ФИО Фамилия=\"Петров\" Имя=\"Петр\" Отчество=\"Петрович\"/></Подписант></Документ></Файл>");
        ApplicationHelper helper = new ApplicationHelper(byUP);
        assertEquals("12", helper.getNumDocNP());
        ReportFileProperty property = helper.getReportFileProp();
        assertEquals("7701000250", property.getInn());
        assertEquals("770101001", property.getKpp());
        assertEquals("Петров Петр Петрович", property.getFullFIO());
        assertTrue(MNSUtils.checkFileForUPForCustomsUnionDoc(byUP));

        File byHead = xml("head_" + name, "<Файл><Документ><СвНП><НПЮЛ ИННЮЛ=\"7701000250\"/></СвНП>"
                + "<Подписант ПрПодп=\"1\"><ФИО Фамилия=\"Иванов\" Имя=\"Иван\"/></Подписант></Документ></Файл>");
        assertNull(new ApplicationHelper(byHead).getReportFileProp());
        assertFalse(MNSUtils.checkFileForUPForCustomsUnionDoc(byHead));
        assertNull(MNSUtils.getMNSXMLParser(Files.write(new File(dir, "a.txt").toPath(), "ИдДок=1".getBytes()).toFile()));
    }

    @Test
    void payerFormFieldsFromXml() throws Exception {
        File f = xml("NO_NDS_7701_7702_7701000250770101001_20260101_A2.xml",
                "<Файл ИдФайл=\"F2\" ВерсФорм=\"5.05\"><Документ КНД=\"1151001\" НомКорр=\"2\" Период=\"21\" ОтчетГод=\"2026\" КодНО=\"7701\" ИдДок=\"D1\"/></Файл>");
        MNSXMLParser parser = MNSUtils.getMNSXMLParser(f);
        assertEquals("F2", parser.getIdFile());
        assertEquals("7702", parser.getKNO2());
        assertEquals("D1", parser.getIdDoc(parser.getPayer(0)));
        parser.getPayer(0).setKNO2(parser.getKNO2());
        parser.getPayer(0).setVersion(parser.getParam("ВерсФорм"));
        Map<String, String> form = parser.getPayer(0).getFormInfo(new MNSTaxDeclaration(), parser.getPayer(0));
        assertEquals("1151001", form.get("TDL_DECL_CODE"));
        assertEquals("3", form.get("TDL_DECL_VAR"));
        assertEquals("21", form.get("TDL_PERIOD_CODE"));
        assertEquals("2026", form.get("TDL_PERIOD_YEAR"));
        assertEquals("5.05", form.get("TDL_FORM_FORMAT"));
        assertEquals("7701", form.get("TDL_KNO"));
        assertEquals("7702", form.get("TDL_PROG_NAME"));
    }

    @Test
    void accountingReportVersionAndPeriod() throws Exception {
        BuhOtchXMLUtil year = new BuhOtchXMLUtil(xml("NO_BUHOTCH_1.xml", "<Файл ВерсФорм=\"5.03\"><Документ Период=\"34\"/></Файл>"));
        assertTrue(year.isVersion503() && year.isYearPeriodOtch());
        assertFalse(year.isVersion502() || year.isQuarterPeriodOtch());
        BuhOtchXMLUtil quarter = new BuhOtchXMLUtil(xml("NO_BUHOTCH_2.xml", "<Файл ВерсФорм=\"5.02\"><Документ Период=\"31\"/></Файл>"));
        assertTrue(quarter.isVersion502() && quarter.isQuarterPeriodOtch());
        assertFalse(quarter.isYearPeriodOtch());
    }
}
