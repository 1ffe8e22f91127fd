/*
 * Runs tax-document rules end to end in the running client and checks what they leave in the
 * database and in the stored tax-format files. Most tests start the application, insert the org
 * row 9530 and dictionary rows, and build a document with taxDoc. They then select it in a folder,
 * run a rule by name, and answer the dialogs it opens. Others look up a rule's executor class
 * through RuleRoute and RouteType and call it directly, off the GUI. Each test deletes what it
 * inserted in a finally block; attachText re-reads a document's file from storage for the
 * assertions.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.process.DocCheckResult;
import com.priretec.courier.process.DocListProcess;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.process.forms.NumberOfCopiesDlg;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.awt.Dialog;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/**
 * Tax document procedures run from the Rules menu on the selected document, and the
 * power-of-attorney check of the information request.
 */
class TaxProceduresTest {

    /**
     * Tax-format files are written and read back in windows-1251, the encoding their XML headers
     * declare; reading them another way would garble the Cyrillic text the assertions search for.
     */
    private static final Charset CP1251 = Charset.forName("windows-1251");

    /** A document of the type with one tax-format file, saved in the admin's working folder. */
    static Doc taxDoc(String type, String fileName, String content) throws Exception {
        Doc doc = DocumentFactory.getInstance().createDocument(type, true);
        File f = new File(CourierTestHome.dir(), fileName);
        Files.writeString(f.toPath(), content, CP1251);
        DocAttach attach = DocAttach.createDocAttach("MNS");
        attach.setParamFromText("FileName", fileName);
        // nanoTime gives each attachment its own PACKET_ID, so documents built by different tests
        // or runs do not share one.
        attach.setParamFromText("PACKET_ID", "P" + System.nanoTime());
        attach.setDataFile(f);
        doc.getContent().getAttaches().addAttach(attach);
        // The document is saved before its destinations are set and before the tests select it by
        // DBID.
        DocumentFactory.getInstance().saveDocument(doc, false);
        // The destination is org 9530, so every caller inserts that Org row before calling taxDoc.
        Session.getCoreManager().getDocDestinationManager().setDestinations(doc, List.of(new DocDestination(ExternalOrg.getExternalOrg(9530))));
        return doc;
    }

    /** The organisation is an authorised representative (dictionary org_attrib) with this INN. */
    static void representative(String org, String inn) throws Exception {
        // Deleting first keeps a single row for the org even if an earlier run left one behind.
        TaxPacketTest.dictionary("DELETE FROM qref_org_attrib WHERE SYSTEMNAME = '" + org + "'");
        // The fixed KPP 770101953 reappears in generated power-of-attorney names: with INN
        // 7701009530 the name carries 7701009530770101953.
        TaxPacketTest.dictionary("INSERT INTO qref_org_attrib (SYSTEMNAME, INN, KPP, ISUP) VALUES ('" + org + "', '" + inn + "', '770101953', 1)");
    }

    /** Runs the rule on the selected document and chooses the file in its file dialog. */
    static void ruleWithFile(String rule, File file) throws Exception {
        RuleJobsTest.rule(rule);
        // The chooser is a component inside a dialog, so the wait matches any dialog that contains
        // a JFileChooser rather than the chooser itself.
        java.awt.Dialog dialog = waitDialog(d -> !findAll(d, JFileChooser.class).isEmpty(), "file dialog");
        // Swing components are touched only on the event thread; approveSelection closes the
        // dialog and lets the rule go on with the chosen file.
        onEdt(() -> {
            JFileChooser chooser = findAll(dialog, JFileChooser.class).get(0);
            chooser.setSelectedFiles(new File[] {file});
            chooser.approveSelection();
        });
    }

    @Test
    void powerOfAttorneyIsLinkedToTheDeclaration() throws Exception {
        RuleJobsTest.start();
        String org = Session.getSession().getCurrentOrg().getSystemName();
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9530, '9530', 'ИФНС 9530', 0)");
        // The representative's INN, joined with the KPP set by representative, forms the
        // 7701009530770101953 part checked in the new file name below.
        representative(org, "7701009530");
        new File(System.getProperty("user.dir") + "\\TMP").mkdirs(); // the program's TMP folder, as it names it
        File dover = new File(CourierTestHome.dir(), "NO_DOVER_9530.xml");
        // The principal's INN, KPP and name in the НПЮЛ element are what the rule is expected to
        // copy into the DocField rows asserted below.
        Files.writeString(dover.toPath(), "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"NO_DOVER_9530\" ВерсФорм=\"5.01\">"
                + "<Документ КНД=\"1\"><СвПредст><НПЮЛ НаимОрг=\"Доверитель 9530\" ИННЮЛ=\"7701019530\" КПП=\"770101530\"/></СвПредст></Документ></Файл>", CP1251);
        Doc doc = taxDoc("MNS_DECLARATION", "NO_PRIB_7701_7702_7701019530770101530_20260101_9530.xml", "<Файл/>");
        try {
            DocumentJobsTest.select("Подготовка", doc.getDBID());
            ruleWithFile("Добавить доверенность", dover);
            // The rule finishes on its own schedule, so the test polls the database until a linked
            // document of DocType 220 appears.
            DocumentJobsTest.waitShowing(() -> !rows("SELECT D.ID FROM Link L JOIN Doc D ON D.ID = L.ItemDoc"
                    + " WHERE L.OwnerDoc = ? AND D.DocType = 220", doc.getDBID()).isEmpty(), "power of attorney linked");
            // The empty task runs after every event the rule already queued, so any UI work
            // following the insert is done before the checks.
            SwingUtilities.invokeAndWait(() -> { });
            // The declaration had no links before the rule ran, so its first Link row is the newly
            // added document.
            int dov = ((Number) rows("SELECT ItemDoc FROM Link WHERE OwnerDoc = ?", doc.getDBID()).get(0).get(0)).intValue();
            // ORDER BY Name returns INN, KPP, NAME in that order, which keeps the list comparison
            // stable.
            assertEquals(List.of(List.of("INN", "7701019530"), List.of("KPP", "770101530"), List.of("NAME", "Доверитель 9530")),
                    rows("SELECT Name, ValueData FROM DocField WHERE Doc = ? ORDER BY Name", dov));
            DocAttach attach = DocumentFactory.getInstance().getDocument(dov).getContent().getAttachList().get(0);
            String name = attach.getData().getTextParam("FileName");
            // The stored name is rebuilt from the representative's INN and KPP rather than kept as
            // the chosen file's name.
            assertTrue(name.startsWith("NO_DOVER_") && name.contains("_7702_7701009530770101953_"), name);
            String saved = new String(Files.readAllBytes(attach.getData().exportToFile().toPath()), CP1251);
            // The name minus its four-character ".xml" must equal the ИдФайл inside the file, so
            // the rule rewrote the file id to match the new name while keeping ВерсФорм.
            assertTrue(saved.contains("ИдФайл=\"" + name.substring(0, name.length() - 4) + "\"") && saved.contains("ВерсФорм=\"5.01\""), saved);
        } finally {
            // Linked documents are found through the owner's Link rows and deleted first, then the
            // owner and the org row.
            sql("DELETE FROM Doc WHERE ID IN (SELECT ItemDoc FROM Link WHERE OwnerDoc = " + doc.getDBID() + ")",
                    "DELETE FROM Doc WHERE ID = " + doc.getDBID(), "DELETE FROM Org WHERE ID = 9530");
            TaxPacketTest.dictionary("DELETE FROM qref_org_attrib WHERE SYSTEMNAME = '" + org + "'");
        }
    }

    /** Text of the document's tax-format file as it is stored now. */
    static String attachText(int id) throws Exception {
        // The document is fetched again, so the text is what the rules saved, not the in-memory
        // Doc the test built; the tax-format file is taken to be the first attachment.
        DocAttach attach = DocumentFactory.getInstance().getDocument(id).getContent().getAttachList().get(0);
        return new String(Files.readAllBytes(attach.getData().exportToFile().toPath()), CP1251);
    }

    /**
     * The appeal counts and names its enclosures in its own file: an enclosure added by the rule is
     * linked and listed there, and the rule on the enclosure deletes it and takes it off the list.
     */
    @Test
    void appealListsTheEnclosuresAddedAndRemovedByItsRules() throws Exception {
        RuleJobsTest.start();
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9530, '9530', 'ИФНС 9530', 0)");
        new File(System.getProperty("user.dir") + "\\TMP").mkdirs();
        File enclosure = new File(CourierTestHome.dir(), "pril9531.txt");
        // The enclosure's content is never inspected, so it is written with the default charset.
        Files.writeString(enclosure.toPath(), "приложение");
        // The appeal starts with КолФайл="1" and one НаимПрил; adding an enclosure should raise
        // the count to 2 and append the chosen file's name.
        Doc appeal = taxDoc("MNS_OBRNP", "IU_OBR_7701_7702_7701019531_20260101_9531.xml", "<?xml version=\"1.0\" encoding=\"windows-1251\"?>"
                + "<Файл ИдФайл=\"IU_OBR_9531\"><Документ ДатаДок=\"01.01.2026\"><ОбращИнф Тема=\"Сверка\"><Прил КолФайл=\"1\">"
                + "<НаимПрил>akt9531.xls</НаимПрил></Прил></ОбращИнф></Документ></Файл>");
        try {
            DocumentJobsTest.select("Подготовка", appeal.getDBID());
            ruleWithFile("Добавить приложение", enclosure);
            // DocType 222 is the type of the linked document the rule creates here.
            DocumentJobsTest.waitShowing(() -> !rows("SELECT D.ID FROM Link L JOIN Doc D ON D.ID = L.ItemDoc"
                    + " WHERE L.OwnerDoc = ? AND D.DocType = 222", appeal.getDBID()).isEmpty(), "enclosure linked");
            SwingUtilities.invokeAndWait(() -> { });
            int id = ((Number) rows("SELECT ItemDoc FROM Link WHERE OwnerDoc = ?", appeal.getDBID()).get(0).get(0)).intValue();
            String added = attachText(appeal.getDBID());
            // Тема is checked too, so the rewrite must keep attributes it has no reason to touch.
            assertTrue(added.contains("КолФайл=\"2\"") && added.contains("akt9531.xls") && added.contains("pril9531.txt")
                    && added.contains("Тема=\"Сверка\""), added);

            // The enclosure is selected by its own ID so the removal rule runs on it, not on the
            // appeal.
            DocumentJobsTest.select("Подготовка", id);
            RuleJobsTest.rule("Удалить приложение");
            answerOptionPane("Удалить документ из системы?");
            // The wait ends once no row with this ID remains in Folder 2.
            DocumentJobsTest.waitShowing(() -> rows("SELECT ID FROM Doc WHERE ID = ? AND Folder = 2", id).isEmpty(), "enclosure deleted");
            String removed = attachText(appeal.getDBID());
            // After removal the count drops back to 1, the original enclosure name stays and the
            // added name is gone.
            assertTrue(removed.contains("КолФайл=\"1\"") && removed.contains("akt9531.xls") && !removed.contains("pril9531.txt"), removed);
        } finally {
            sql("DELETE FROM Doc WHERE ID IN (SELECT ItemDoc FROM Link WHERE OwnerDoc = " + appeal.getDBID() + ")",
                    "DELETE FROM Doc WHERE ID = " + appeal.getDBID(), "DELETE FROM Org WHERE ID = 9530");
        }
    }

    /** The rule on an enclosure whose appeal is gone deletes the enclosure alone. */
    @Test
    void enclosureWithoutItsAppealIsDeletedByItsRule() throws Exception {
        CourierTestHome.start();
        Doc enclosure = DocumentFactory.getInstance().createDocument("MNS_ENCLOSURE501", true);
        DocumentFactory.getInstance().saveDocument(enclosure, false);
        try {
            // The executor class name comes from the rule route of DocType 222; if that type had
            // several routes, the first row returned decides.
            String executor = (String) rows("SELECT T.Executor FROM RuleRoute R JOIN RouteType T ON T.ID = R.RouteType"
                    + " JOIN Rule U ON U.ID = R.Rule WHERE U.DocType = 222").get(0).get(0);
            // Instantiating the executor by reflection with its no-argument constructor runs the
            // process without any selection in the GUI.
            DocListProcess process = (DocListProcess) Class.forName(executor).getDeclaredConstructor().newInstance();
            // The enclosure was never linked to an appeal, so this exercises the path with no
            // owner to update.
            assertTrue(process.execute(enclosure));
            assertTrue(rows("SELECT ID FROM Doc WHERE ID = ? AND Folder = 2", enclosure.getDBID()).isEmpty());
        } finally {
            sql("DELETE FROM Doc WHERE ID = " + enclosure.getDBID());
        }
    }

    /**
     * An information request of the authorised representative, signed by the representative,
     * is refused when no power of attorney of its taxpayer stands in the dictionary and the user
     * declines to save it without one.
     */
    @Test
    void requestWithoutPowerOfAttorneyIsRefused() throws Exception {
        MainFrame frame = CourierTestHome.start();
        // the question opens over the active window: the user works in the main window, not in a
        // window of an earlier operation that the window system without a window manager still calls active
        waitFor(() -> {
            // Focus is requested on each poll until the focus manager reports the main frame as
            // the active window.
            frame.requestFocus();
            return java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() == frame;
        }, "main window active");
        String org = Session.getSession().getCurrentOrg().getSystemName();
        representative(org, "7701009532");
        // the check puts its own captions into the global UI defaults: they are restored for the later tests
        Object yes = UIManager.get("OptionPane.yesButtonText"), no = UIManager.get("OptionPane.noButtonText");
        try {
            Doc doc = DocumentFactory.getInstance().createDocument("MNS_QRY_ION", true);
            // Only the taxpayer's INN, name parts and the PR_PODP field are set; no KPP is given.
            for (String[] f : new String[][] {{"inn", "7701019532"}, {"family", "Петров"}, {"name", "Иван"}, {"patronymic", "Ильич"}, {"PR_PODP", "2"}}) {
                doc.getContent().getField(f[0]).setValue(f[1]);
            }
            CheckGroup checks = CheckGroup.getCheckGroup(doc.getType());
            // checkDoc blocks while its question is open, so it runs on a pool thread; on the test
            // thread it would wait for an answer nobody can give. The checked exception is wrapped
            // because a Supplier cannot throw one.
            CompletableFuture<DocCheckResult> none = CompletableFuture.supplyAsync(() -> {
                try {
                    return checks.checkDoc(doc);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // The dialog is recognised by its title, and only once it is showing, so its text can
            // be read.
            Dialog ask = waitDialog(d -> d.isShowing() && "Доверенностей не найдено.".equals(d.getTitle()), "question");
            // The question names the taxpayer by the full name assembled from the family, name and
            // patronymic fields.
            assertTrue(text(ask).contains("Петров Иван Ильич"), text(ask));
            click(ask, "Нет");
            // The 30-second limit turns a check that never returns into a failure instead of a
            // hang.
            DocCheckResult refused = none.get(30, TimeUnit.SECONDS);
            assertTrue(refused.toString().contains("Доверенности не найдены. Сохранение отменено пользователем"), refused.toString());

            // With a dictionary entry for the taxpayer's INN and upper-case full name, the second
            // check finds it and opens no question, so it can run on the test thread.
            TaxPacketTest.dictionary("INSERT INTO qref_dover (INN, KPP, FIO) VALUES ('7701019532', '770101532', 'ПЕТРОВ ИВАН ИЛЬИЧ')");
            // checkDoc is called a second time only to build the failure message.
            assertFalse(checks.checkDoc(doc).hasError(), checks.checkDoc(doc).toString());
        } finally {
            // Restoring the captured captions in finally undoes the check's change to the global
            // defaults even when an assertion fails.
            UIManager.put("OptionPane.yesButtonText", yes);
            UIManager.put("OptionPane.noButtonText", no);
            TaxPacketTest.dictionary("DELETE FROM qref_dover WHERE INN = '7701019532'");
            TaxPacketTest.dictionary("DELETE FROM qref_org_attrib WHERE SYSTEMNAME = '" + org + "'");
        }
    }

    /**
     * The check of an NBO packet whose declaration and receipt are missing marks it erroneous
     * and attaches its result; the result cannot be shown here (no viewer of AISONBO), as the
     * process reports.
     */
    @Test
    void incompleteNboPacketIsMarkedErroneousWithItsResult() throws Exception {
        CourierTestHome.start();
        Doc packet = DocumentFactory.getInstance().createDocument("MNS_PACKET", true);
        File zip = new File(CourierTestHome.dir(), "NO_PRIB_9533.zip");
        // The file holds the text "zip" rather than an archive; the check reports on its name.
        Files.writeString(zip.toPath(), "zip");
        DocAttach attach = DocAttach.createDocAttach("MNSNotSign");
        attach.setParamFromText("FileName", zip.getName());
        attach.setDataFile(zip);
        packet.getContent().getAttaches().addAttach(attach);
        DocumentFactory.getInstance().saveDocument(packet, false);
        try {
            String executor = (String) rows("SELECT T.Executor FROM RuleRoute R JOIN RouteType T ON T.ID = R.RouteType"
                    + " JOIN Rule U ON U.ID = R.Rule WHERE U.DocType = 202").get(0).get(0);
            DocListProcess process = (DocListProcess) Class.forName(executor).getDeclaredConstructor().newInstance();
            // The process shows a message it cannot get past alone, so it runs on a pool thread
            // while the test answers it.
            CompletableFuture<List<ProcessResult>> run = CompletableFuture.supplyAsync(() -> {
                try {
                    return process.execute(new NullProgressIndicator(), new ArrayList<>(List.of(packet)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // After the message about result.xml is dismissed the process goes on and returns.
            answerOptionPane("Не удается отобразить result.xml");
            assertTrue(run.get(30, TimeUnit.SECONDS).isEmpty());
            // The packet's State is read from the database, where the process stored it.
            assertEquals(List.of(List.of(6012)), rows("SELECT State FROM Doc WHERE ID = ?", packet.getDBID()));
            // The process changed the same Doc instance passed in its list, so the result is the
            // second attachment, after the zip at index 0.
            DocAttach result = packet.getContent().getAttachList().get(1);
            assertEquals("result.xml", result.getData().getTextParam("FileName"));
            String xml = new String(Files.readAllBytes(result.getData().exportToFile().toPath()), CP1251);
            // The result names the zip, marks it isValid="false" and gives the reason.
            assertTrue(xml.contains("name=\"NO_PRIB_9533.zip\"") && xml.contains("isValid=\"false\"")
                    && xml.contains("Не все документы присутствуют."), xml);
        } finally {
            sql("DELETE FROM Doc WHERE ID = " + packet.getDBID());
        }
    }

    /**
     * The copy of an authorised representative's appeal gets a fresh appeal file without
     * enclosures and the power of attorney of its taxpayer found in the dictionary, linked to it.
     */
    @Test
    void copyOfTheAppealGetsThePowerOfAttorneyOfItsTaxpayer() throws Exception {
        RuleJobsTest.start();
        String org = Session.getSession().getCurrentOrg().getSystemName();
        // ISNULL makes last 0 on an empty table; every document the test creates gets a larger ID,
        // which the cleanup relies on.
        int last = ((Number) rows("SELECT ISNULL(MAX(ID), 0) FROM Doc").get(0).get(0)).intValue();
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9530, '9530', 'ИФНС 9530', 0)");
        new File(System.getProperty("user.dir") + "\\TMP").mkdirs();
        File dover = new File(CourierTestHome.dir(), "dover9534.xml");
        Files.writeString(dover.toPath(), "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Файл ИдФайл=\"D9534\"><Документ>"
                + "<СвПредст><НПЮЛ НаимОрг=\"Доверитель 9534\" ИННЮЛ=\"7701019534\" КПП=\"770101534\"/></СвПредст></Документ></Файл>", CP1251);
        representative(org, "7701009534");
        // The dictionary row points FILENAME at the prepared file, with single quotes doubled so
        // the path stays a valid SQL literal.
        TaxPacketTest.dictionary("INSERT INTO qref_dover (INN, KPP, FIO, FILENAME) VALUES ('7701019534', '770101534', 'Сидоров Петр Ильич', '"
                + dover.getPath().replace("'", "''") + "')");
        String name = "IU_OBR_9530_9530_7701019534770101534_20250101_9534.xml";
        Doc appeal = taxDoc("MNS_OBRNP", name, "<?xml version=\"1.0\" encoding=\"windows-1251\"?>"
                + "<Файл ИдФайл=\"IU_OBR_9534\"><Документ ДатаДок=\"01.01.2025\"><ОбращИнф><Прил КолФайл=\"1\"><НаимПрил>akt9534.xls</НаимПрил>"
                + "</Прил></ОбращИнф></Документ></Файл>");
        // The fields are set on the saved appeal and it is saved again, so the copy rule reads the
        // taxpayer's INN, KPP and name from the stored document.
        for (String[] f : new String[][] {{"inn", "7701019534"}, {"kpp", "770101534"}, {"family", "Сидоров"}, {"name", "Петр"}, {"patronymic", "Ильич"}}) {
            appeal.getField(f[0]).setValue(f[1]);
        }
        DocumentFactory.getInstance().saveDocument(appeal, false);
        try {
            DocumentJobsTest.select("Подготовка", appeal.getDBID());
            RuleJobsTest.rule("Копировать документ");
            // OK is pressed with the dialog's default count; the confirmation below reports one
            // copy.
            click(waitDialog(d -> d instanceof NumberOfCopiesDlg, "number of copies"), "OK");
            // answerOptionPane returns the message text, which also names the folder the copy went
            // to.
            assertTrue(answerOptionPane("создано 1 копия(ий)").contains("Редактируемые"));

            // The copy is found among IDs above last, excluding the appeal, with DocType 221;
            // exactly one must exist.
            List<List<Object>> copy = rows("SELECT ID FROM Doc WHERE ID > ? AND ID <> ? AND DocType = 221", last, appeal.getDBID());
            assertEquals(1, copy.size(), copy.toString());
            int id = ((Number) copy.get(0).get(0)).intValue();
            String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
            String text = attachText(id);
            // The copy gets a fresh file: count 0, the old enclosure name dropped, today's
            // ДатаДок, and an ИдФайл made of the original name's leading part followed by today's
            // date in yyyyMMdd and an underscore.
            assertTrue(text.contains("КолФайл=\"0\"") && !text.contains("akt9534.xls") && text.contains("ДатаДок=\"" + today + "\"")
                    && text.contains("ИдФайл=\"" + name.substring(0, 39) + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_"), text);
            List<List<Object>> dov = rows("SELECT D.ID FROM Link L JOIN Doc D ON D.ID = L.ItemDoc WHERE L.OwnerDoc = ? AND D.DocType = 220", id);
            assertEquals(1, dov.size(), dov.toString());
            int dovId = ((Number) dov.get(0).get(0)).intValue();
            assertEquals(List.of(List.of("7701019534")), rows("SELECT ValueData FROM DocField WHERE Doc = ? AND Name = 'INN'", dovId));
            String dovText = attachText(dovId);
            // The linked document's file name carries the destination org 9530 and the
            // representative's INN 7701009534 followed by the fixed KPP 770101953.
            assertTrue(dovText.contains("ИдФайл=\"NO_DOVER_") && dovText.contains("_9530_7701009534770101953_"), dovText);
        } finally {
            // Deleting every document above last removes the appeal, its copy and anything linked
            // to them in one statement.
            sql("DELETE FROM Doc WHERE ID > " + last, "DELETE FROM Org WHERE ID = 9530");
            TaxPacketTest.dictionary("DELETE FROM qref_dover WHERE INN = '7701019534'");
            TaxPacketTest.dictionary("DELETE FROM qref_org_attrib WHERE SYSTEMNAME = '" + org + "'");
        }
    }

    /** A copy of the appeal that the user declines to make without a power of attorney of its taxpayer is not kept. */
    @Test
    void appealCopyDeclinedForWantOfPowerOfAttorneyIsNotKept() throws Exception {
        RuleJobsTest.start();
        String org = Session.getSession().getCurrentOrg().getSystemName();
        int last = ((Number) rows("SELECT ISNULL(MAX(ID), 0) FROM Doc").get(0).get(0)).intValue();
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9530, '9530', 'ИФНС 9530', 0)");
        // No qref_dover row exists for INN 7701019535, so the copy finds no power of attorney and
        // asks.
        representative(org, "7701009535");
        Doc appeal = taxDoc("MNS_OBRNP", "IU_OBR_9530_9530_7701019535770101535_20250101_9535.xml", "<?xml version=\"1.0\" encoding=\"windows-1251\"?>"
                + "<Файл ИдФайл=\"IU_OBR_9535\"><Документ ДатаДок=\"01.01.2025\"><ОбращИнф/></Документ></Файл>");
        for (String[] f : new String[][] {{"inn", "7701019535"}, {"kpp", "770101535"}, {"family", "Орлов"}, {"name", "Петр"}, {"patronymic", "Ильич"}}) {
            appeal.getField(f[0]).setValue(f[1]);
        }
        DocumentFactory.getInstance().saveDocument(appeal, false);
        try {
            DocumentJobsTest.select("Подготовка", appeal.getDBID());
            RuleJobsTest.rule("Копировать документ");
            click(waitDialog(d -> d instanceof NumberOfCopiesDlg, "number of copies"), "OK");
            Dialog ask = waitDialog(d -> "Не найдены доверенности".equals(d.getTitle()), "question");
            // Setting the pane's value to NO_OPTION closes its dialog just as pressing No would,
            // without needing the button's caption.
            onEdt(() -> findAll(ask, javax.swing.JOptionPane.class).get(0).setValue(javax.swing.JOptionPane.NO_OPTION));
            // The wait ends only when no document other than the appeal remains above last, so
            // neither the copy nor anything linked to it was kept.
            waitFor(() -> rows("SELECT ID FROM Doc WHERE ID > ? AND ID <> ?", last, appeal.getDBID()).isEmpty(), "copy not kept");
        } finally {
            sql("DELETE FROM Doc WHERE ID > " + last, "DELETE FROM Org WHERE ID = 9530");
            TaxPacketTest.dictionary("DELETE FROM qref_org_attrib WHERE SYSTEMNAME = '" + org + "'");
        }
    }

    /** A letter to the tax office in the current format takes each chosen file as an enclosure of its own. */
    @Test
    void letterTakesEachChosenFileAsAnEnclosure() throws Exception {
        RuleJobsTest.start();
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9530, '9530', 'ИФНС 9530', 0)");
        File first = new File(CourierTestHome.dir(), "pismo9535a.txt");
        File second = new File(CourierTestHome.dir(), "pismo9535b.txt");
        Files.writeString(first.toPath(), "письмо");
        Files.writeString(second.toPath(), "письмо");
        Doc letter = taxDoc("MNS_MESSAGE", "TR_9535.xml", "<Файл/>");
        try {
            DocumentJobsTest.select("Подготовка", letter.getDBID());
            RuleJobsTest.rule("Добавить файл");
            // The same steps as ruleWithFile, but with two files chosen at once.
            java.awt.Dialog dialog = waitDialog(d -> !findAll(d, JFileChooser.class).isEmpty(), "file dialog");
            onEdt(() -> {
                JFileChooser chooser = findAll(dialog, JFileChooser.class).get(0);
                chooser.setSelectedFiles(new File[] {first, second});
                chooser.approveSelection();
            });
            // The wait ends only at exactly two linked documents of DocType 225, one for each
            // chosen file.
            DocumentJobsTest.waitShowing(() -> rows("SELECT D.ID FROM Link L JOIN Doc D ON D.ID = L.ItemDoc"
                    + " WHERE L.OwnerDoc = ? AND D.DocType = 225", letter.getDBID()).size() == 2, "enclosures linked");
            SwingUtilities.invokeAndWait(() -> { });
            // The total Link count must also be 2, so the rule linked no document of another type.
            assertEquals(2, rows("SELECT ItemDoc FROM Link WHERE OwnerDoc = ?", letter.getDBID()).size());
        } finally {
            sql("DELETE FROM Doc WHERE ID IN (SELECT ItemDoc FROM Link WHERE OwnerDoc = " + letter.getDBID() + ")",
                    "DELETE FROM Doc WHERE ID = " + letter.getDBID(), "DELETE FROM Org WHERE ID = 9530");
        }
    }
}
