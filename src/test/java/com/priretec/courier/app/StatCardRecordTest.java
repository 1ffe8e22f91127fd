/*
 * Builds statistics registration cards through the document factory and drives them through edit
 * links, the save event, check groups, the "income" process group and the packet reader. The tests
 * assert on field enablement, database rows, attachments and group membership. Database tests
 * insert rows with fixed ids in the 9600 range and delete them in finally blocks, so these ids
 * must not clash with other data in the shared database. Two tests copy STAT/cardrecord.xml into
 * the working directory when it is absent, and remove it only if they made the copy.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.EditLinkGroup;
import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.table.DocTable;
import com.priretec.courier.format.legacy.exchange.StatFileFormatCardRecordDoc;
import com.priretec.courier.format.legacy.xml.stat.jaxb.StatCardrecord;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.proc.process.ProcessGroup;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The registration card of the statistics module (type STAT_CARDRECORD, FORM/STAT_CARDRECORD): its form
 * locks the subscriber's fields for the operator's own card and opens them for a respondent's; saved, the card
 * becomes its registration file and keeps its certificates; its checks refuse a respondent's card whose system name does not fit the
 * respondent's pattern (STAT/cardrecord.xml) or that lacks the statistics office; a received card registers
 * its respondent as a correspondent in the group "респондент", and one read from a packet fills the card even when it
 * names no certificate. The respondent's account (STAT_ADDORG) refuses
 * certificates that the certificate store does not hold.
 */
class StatCardRecordTest {
    @TempDir
    File dir;

    /**
     * Creates a new card and fills the four fields that the form links and checks read; empty
     * strings leave a field blank.
     */
    private static Doc card(String typeReg, String systemName, String name, String togsName) throws Exception {
        Doc card = DocumentFactory.getInstance().createDocument("STAT_CARDRECORD", true);
        card.getField("TYPEREG").setValue(typeReg);
        card.getField("SYSTEMNAME").setValue(systemName);
        card.getField("NAME").setValue(name);
        card.getField("TOGSNAME").setValue(togsName);
        return card;
    }

    @Test
    void formLocksTheOperatorsFieldsAndOpensTheRespondents() throws Exception {
        CourierTestHome.start();
        Map<String, Boolean> enabled = new LinkedHashMap<>();
        // Stands in for the edit access: each setEnabled(field, flag) call is recorded in call
        // order, every boolean method answers true and every other method returns null.
        IEditActionAccess acc = (IEditActionAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IEditActionAccess.class}, (p, m, a) -> {
                    if (m.getName().equals("setEnabled")) {
                        enabled.put((String) a[0], (Boolean) a[1]);
                    }
                    return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        // For the operator's own card, exactly the three subscriber fields must be disabled and no
        // other field touched, since the map is compared whole.
        Doc card = card("оператор", "", "", "");
        EditLinkGroup links = EditLinkGroup.getEditLinkGroup(card.getType());
        links.processDocForField(acc, card.getContent(), new EditPosition("TYPEREG"));
        assertEquals(Map.of("SYSTEMNAME", false, "NAME", false, "TOGSNAME", false), enabled);

        // The same map is reused, so the second pass must overwrite the same three keys with true
        // and add none.
        card.getField("TYPEREG").setValue("респондент");
        links.processDocForField(acc, card.getContent(), new EditPosition("TYPEREG"));
        assertEquals(Map.of("SYSTEMNAME", true, "NAME", true, "TOGSNAME", true), enabled);
    }

    @Test
    void savedCardBecomesItsRegistrationFile() throws Exception {
        CourierTestHome.start();
        // The respondent's organisation row is inserted before the card that names its system name
        // is saved, and it is removed in finally.
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9600, 'PRIRETEC.09600960', 'Респондент 9600', 300, 0)");
        // Starts at 0 so the cleanup deletes match nothing if the test fails before the card gets
        // a database id.
        int id = 0;
        try {
            Doc card = card("респондент", "PRIRETEC.09600960", "Респондент 9600", "Статистика 9600");
            DocTable certs = (DocTable) card.getContent().getTable("certs");
            certs.addRow();
            certs.setValue("9600", 0, "CERT_ID");
            certs.setValue("Сертификат 9600", 0, "CERT_NAME");
            certs.setValue(Boolean.TRUE, 0, "ForCrypt");
            // The OnSave links run with a null access and must report true; the attachment is
            // checked only after both this and saveDocument.
            assertTrue(EditLinkGroup.getEditLinkGroup(card.getType()).processDocOnEvent(null, card.getContent(), "OnSave"));
            DocumentFactory.getInstance().saveDocument(card, false);
            id = card.getDBID();
            // The certificate row is keyed by the card's database id, and ForCrypt, set as
            // Boolean.TRUE, reads back as 1.
            assertEquals(List.of(List.of("9600", "Сертификат 9600", 1)), rows("SELECT CERT_ID, CERT_NAME, ForCrypt FROM STAT_CARDRECORD_CERT WHERE DOC = ?", id));

            List<DocAttach> attaches = card.getContent().getAttachList();
            assertEquals(1, attaches.size());
            assertEquals("StatрегистрационнаяИнформация", attaches.get(0).getAttachType().getSystemName());
            // The attachment's data file must parse as StatCardrecord and carry a create date.
            try (InputStream in = new FileInputStream(attaches.get(0).getDataFile())) {
                assertNotNull(XMLPersistence.load(StatCardrecord.class, in).getCreateDate().getValue());
            }
        } finally {
            sql("DELETE FROM STAT_CARDRECORD_CERT WHERE DOC = " + id, "DELETE FROM Doc WHERE ID = " + id, "DELETE FROM Org WHERE ID = 9600");
        }
    }

    @Test
    void checksRefuseARespondentsCardOfAnotherPatternOrWithoutItsOffice() throws Exception {
        CourierTestHome.start();
        // The path is relative to the working directory, while the source file is under
        // basedir/home.
        File kinds = new File("STAT", "cardrecord.xml");
        // Records whether this test made the copy, so cleanup deletes only its own file; the
        // parent delete succeeds only if the directory is then empty.
        boolean copied = !kinds.exists();
        if (copied) {
            kinds.getParentFile().mkdirs();
            Files.copy(new File(System.getProperty("basedir", "."), "home/STAT/cardrecord.xml").toPath(), kinds.toPath());
        }
        // the statistics participant has no keys of its own (with keys the operator's check goes on to the Windows store)
        LocalOrg before = Session.getSession().getCurrentOrg();
        // The checks run as organisation PRIRETEC.01300300, and the previous current organisation
        // is restored in finally.
        Session.getSession().setCurrentOrg(Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("PRIRETEC.01300300"));
        try {
            // A respondent card with system name "9601-01" and no office name must yield both
            // messages in a single check result.
            Doc card = card("респондент", "9601-01", "Респондент 9601", "");
            String result = CheckGroup.getCheckGroup(card.getType()).checkDoc(card.getContent()).toString();
            assertTrue(result.contains("Не заполнено наименование ТОГС"), result);
            assertTrue(result.contains("Системное имя не соответствует виду регистрации: шаблон идентификатора:"), result);

            // A card of kind "органФСГС" with system name "96-01" and both names filled passes
            // without error.
            Doc office = card("органФСГС", "96-01", "Статистика 9601", "Статистика 9601");
            assertFalse(CheckGroup.getCheckGroup(office.getType()).checkDoc(office.getContent()).hasError());
        } finally {
            Session.getSession().setCurrentOrg(before);
            if (copied) {
                kinds.delete();
                kinds.getParentFile().delete();
            }
        }
    }

    @Test
    void accountRefusesACertificateMissingFromTheStore() throws Exception {
        CourierTestHome.start();
        // An empty account passes, so the error below comes only from the certificate row with id
        // 9603.
        Doc account = DocumentFactory.getInstance().createDocument("STAT_ADDORG", false);
        assertFalse(CheckGroup.getCheckGroup(account.getType()).checkDoc(account.getContent()).hasError());
        DocTable certs = (DocTable) account.getContent().getTable("certtogs");
        certs.addRow();
        certs.setValue("9603", 0, "CERT_ID");
        String result = CheckGroup.getCheckGroup(account.getType()).checkDoc(account.getContent()).toString();
        assertTrue(result.contains("Отсутствуют либо невалидные ключи подписи и шифрования"), result);
    }

    @Test
    void receivedCardRegistersItsRespondent() throws Exception {
        CourierTestHome.start();
        File file = new File(dir, "card.xml");
        // One active respondent subject PRIRETEC.09600962, with no certificate, is the whole
        // registration file.
        Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><регистрационнаяИнформация>"
                + "<списокСубъектов><субъект идентификаторСубъекта=\"PRIRETEC.09600962\" типСубъекта=\"респондент\""
                + " имя=\"Респондент 9602\" активный=\"true\"/></списокСубъектов></регистрационнаяИнформация>",
                StandardCharsets.UTF_8);
        Doc card = DocumentFactory.getInstance().createDocument("STAT_CARDRECORD", true);
        DocAttach attach = DocAttach.createDocAttach("StatрегистрационнаяИнформация");
        attach.setDataFile(file);
        card.getContent().getAttaches().addAttach(attach);
        List<String> info = new ArrayList<>();
        // Collects every setProcessedInfo text and answers false to every boolean method and null
        // to the rest.
        IProgressIndicator indicator = (IProgressIndicator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IProgressIndicator.class}, (p, m, a) -> {
                    if (m.getName().equals("setProcessedInfo")) {
                        info.add((String) a[0]);
                    }
                    return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        try {
            List<Object> results = new ArrayList<>();
            // The card list is wrapped in a mutable ArrayList; the result list must stay empty for
            // a clean registration.
            ProcessGroup.getProcessGroup("income").processDocList(new ArrayList<>(List.of(card)), results, indicator);
            assertEquals(List.of(), results);
            assertTrue(info.contains("\nРегистрация завершена"), info.toString());
            // The join must find exactly one row: the new organisation's name together with the
            // group "респондент".
            assertEquals(List.of(List.of("Респондент 9602", "респондент")), rows("SELECT O.Name, G.Name FROM Org O, AbonentGroupOrgs A,"
                    + " AbonentGroup G WHERE O.SystemName = 'PRIRETEC.09600962' AND A.Org = O.ID AND G.ID = A.AbonentGroup"));
        } finally {
            // Group links are deleted before the organisation rows they point to.
            sql("DELETE FROM AbonentGroupOrgs WHERE Org IN (SELECT ID FROM Org WHERE SystemName = 'PRIRETEC.09600962')",
                    "DELETE FROM Org WHERE SystemName = 'PRIRETEC.09600962'");
        }
    }

    @Test
    void cardReceivedInAPacketWithoutCertificatesFillsTheCard() throws Exception {
        CourierTestHome.start();
        File kinds = new File("STAT", "cardrecord.xml");
        boolean copied = !kinds.exists();
        if (copied) {
            kinds.getParentFile().mkdirs();
            Files.copy(new File(System.getProperty("basedir", "."), "home/STAT/cardrecord.xml").toPath(), kinds.toPath());
        }
        File file = new File(dir, "card.xml");
        Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><регистрационнаяИнформация>"
                + "<списокСубъектов><субъект идентификаторСубъекта=\"PRIRETEC.09600964\" типСубъекта=\"респондент\""
                + " имя=\"Респондент 9604\" активный=\"true\"/></списокСубъектов></регистрационнаяИнформация>",
                StandardCharsets.UTF_8);
        Doc card = DocumentFactory.getInstance().createDocument("STAT_CARDRECORD", true);
        DocAttach attach = DocAttach.createDocAttach("StatрегистрационнаяИнформация");
        attach.setDataFile(file);
        card.getContent().getAttaches().addAttach(attach);
        try {
            // Reads the attached file into the card's fields with no second argument; the
            // certificate table must end with zero rows because the XML names none.
            new StatFileFormatCardRecordDoc().setMailDocField(card, null);
            assertEquals("PRIRETEC.09600964", card.getField("SYSTEMNAME").getValue());
            assertEquals("респондент", card.getField("TYPEREG").getValue());
            assertEquals(0, ((DocTable) card.getContent().getTable("certs")).getRowCount());
        } finally {
            if (copied) {
                kinds.delete();
                kinds.getParentFile().delete();
            }
        }
    }

    /** A respondent moved by its registration file name leaves its old group for the group the name gives, made if missing. */
    @Test
    void respondentMovesToTheGroupOfItsRegistrationFile() throws Exception {
        // Organisation 9606 starts in group 9606; group 9607 exists, while "Группа 9608" does not.
        CourierTestHome.start();
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9606, 'PRIRETEC.09600966', 'Респондент 9606', 300, 0)",
                "INSERT INTO AbonentGroup (ID, Name) VALUES (9606, 'Группа 9606')", "INSERT INTO AbonentGroup (ID, Name) VALUES (9607, 'Группа 9607')",
                "INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES (9606, 9606)");
        String groups = "SELECT G.Name FROM AbonentGroupOrgs A, AbonentGroup G WHERE A.Org = 9606 AND G.ID = A.AbonentGroup";
        try {
            // The file name gives the system name before the underscore and the group after it:
            // "PRIRETEC.09600966_Группа 9607.xml" puts PRIRETEC.09600966 into "Группа 9607".
            new com.priretec.courier.action.docedit.proc.CardRecordUtils().changeRespGroup("PRIRETEC.09600966_Группа 9607.xml");
            assertEquals(List.of(List.of("Группа 9607")), rows(groups));
            new com.priretec.courier.action.docedit.proc.CardRecordUtils().changeRespGroup("PRIRETEC.09600966_Группа 9608.xml");
            // A single row means the link to 9607 was removed when the respondent was moved to the
            // new group.
            assertEquals(List.of(List.of("Группа 9608")), rows(groups));
        } finally {
            // The group made by the second move is deleted by name, since the test does not know
            // its id.
            sql("DELETE FROM AbonentGroupOrgs WHERE Org = 9606", "DELETE FROM Org WHERE ID = 9606",
                    "DELETE FROM AbonentGroup WHERE ID IN (9606, 9607) OR Name = 'Группа 9608'");
        }
    }
}
