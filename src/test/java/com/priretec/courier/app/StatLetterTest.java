/*
 * Exercises statistics letter handling along three paths: firing a rule from the documents window,
 * running a rule's process class directly, and running the income process group on a saved letter.
 * Test rows use fixed IDs 9558 and 9559 and are removed in finally, together with documents linked
 * to the letter. Background work runs in CompletableFutures while the test answers dialogs from
 * the Swing side. The results are then read back with SQL.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.rule.IRule;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.proc.process.ProcessGroup;
import com.priretec.util.ExchangeUtil;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.process.DocProcess;
import com.priretec.ui.action.IActionAccess;

import java.awt.Dialog;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rule "Ответить (Статистика)" of the Rules menu, on a letter received from the statistics
 * authority, makes the answer: a letter with the subject "RE: ...", the text as its attachment, linked
 * to the received letter and addressed to its sender, opened in an editor. The rule "Добавить приложение
 * (Статистика)" adds a chosen file to a letter as its enclosure, linked and addressed as the letter. A
 * letter of the category "Обновление" must carry the upgrade's number and date; received, its enclosed
 * upgrade.xml goes to the upgrade folder of that date and number, and the letter with its enclosure to
 * the archive.
 */
class StatLetterTest {
    @TempDir
    File dir;

    @Test
    void receivedLetterIsAnswered() throws Exception {
        RuleJobsTest.start();
        // Inserts external org 9559 and a received letter 9558 from it, with the subject and text
        // fields that the answer is expected to carry over.
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9559, 'STAT_9559', 'Росстат 9559', 300, 0)",
                "INSERT INTO Doc (ID, Folder, Org, DBCreator, DocType, Owner, State, Name) VALUES (9558, 2, 9559, 9558, 313, 1, 12, 'Письмо')",
                "INSERT INTO DocField (Doc, Name, ValueData) VALUES (9558, 'TEXTSUBJECT', 'Вопрос 9558'), (9558, 'PRICH', 'Текст 9558')");
        try {
            // Selects letter 9558 in the folder 'Подготовка' and fires the rule by its menu name,
            // as a user would.
            DocumentJobsTest.select("Подготовка", 9558);
            RuleJobsTest.rule("Ответить (Статистика)");
            AtomicReference<DocEditController> answer = new AtomicReference<>();
            // The editor opens asynchronously, so the check polls the open editor frames on the
            // event dispatch thread until one shows a document with subject 'RE: Вопрос 9558'.
            DocumentJobsTest.waitShowing(() -> onEdt(() -> {
                for (Object c : Collections.list(DocEditController.getFrameList())) {
                    Doc d = ((DocEditController) c).getDoc();
                    if ("RE: Вопрос 9558".equals(d.getField("TEXTSUBJECT").getValue()) && ((DocEditController) c).getWindow().isShowing()) {
                        answer.set((DocEditController) c);
                    }
                }
                return answer.get() != null;
            }), "editor of the answer");
            // The ID is read before dispose, because the remaining checks query the database by it
            // after the editor is closed.
            int id = answer.get().getDoc().getDBID();
            onEdt(() -> {
                answer.get().dispose();
                return null;
            });
            // The answer keeps the received letter's text in PRICH, and its category is 'Ответ'.
            assertEquals(List.of(List.of("Текст 9558", "Ответ")), rows("SELECT P.ValueData, C.ValueData FROM DocField P, DocField C"
                    + " WHERE P.Doc = ? AND P.Name = 'PRICH' AND C.Doc = P.Doc AND C.Name = 'TEXTCATEGORY'", id));
            // The link, destination and attachment name tie the answer to letter 9558, address it
            // to org 9559 and attach the text as письмо.txt.
            assertEquals(List.of(List.of(9558)), rows("SELECT ItemDoc FROM Link WHERE OwnerDoc = ?", id));
            assertEquals(List.of(List.of(9559)), rows("SELECT TargetOrg FROM Destination WHERE Doc = ?", id));
            assertEquals(List.of(List.of("письмо.txt")), rows("SELECT ParamValue FROM AttachParam, Attach"
                    + " WHERE AttachParam.Attach = Attach.ID AND Attach.Doc = ? AND AttachParam.Name = 'FileName'", id));
        } finally {
            // The answer is deleted through its link first, because once the link row is gone the
            // answer can no longer be found this way.
            sql("DELETE FROM Doc WHERE ID IN (SELECT OwnerDoc FROM Link WHERE ItemDoc = 9558)", "DELETE FROM Link WHERE ItemDoc = 9558",
                    "DELETE FROM Doc WHERE ID = 9558", "DELETE FROM Org WHERE ID = 9559");
        }
    }

    @Test
    void fileIsAddedToALetterAsItsEnclosure() throws Exception {
        CourierTestHome.start();
        // This time the letter comes from org 1 and is already addressed to 9559; the enclosure is
        // expected to take that destination.
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9559, 'STAT_9559', 'Росстат 9559', 300, 0)",
                "INSERT INTO Doc (ID, Folder, Org, DBCreator, DocType, Owner, State, Name) VALUES (9558, 2, 1, 1, 313, 1, 1, 'Письмо')",
                "INSERT INTO Destination (Doc, TargetOrg) VALUES (9558, 9559)");
        File file = new File(dir, "справка_9558.pdf");
        Files.writeString(file.toPath(), "приложение");
        try {
            // Looks up the executor class of the rule 'Добавить приложение (Статистика)' for doc
            // type 313 through the rule route tables, so the test runs the class the configuration
            // names.
            String executor = (String) rows("SELECT T.Executor FROM RuleRoute R JOIN RouteType T ON T.ID = R.RouteType"
                    + " JOIN Rule U ON U.ID = R.Rule JOIN RuleTitle N ON N.ID = U.RuleTitle WHERE U.DocType = 313"
                    + " AND N.Name = 'Добавить приложение (Статистика)'").get(0).get(0);
            // The process is created by reflection through its no-argument constructor.
            DocProcess process = (DocProcess) Class.forName(executor).getDeclaredConstructor().newInstance();
            DocSelectCriteria criteria = new DefaultSelectCriteria();
            criteria.addSelectCondition(new DocIdSelectCondition(9558));
            // Loads letter 9558 through a select criterion on its ID.
            Doc letter = criteria.getDocIDIterator(false).next();
            // The rule given to the process is a dynamic proxy whose getActionAccess returns this
            // access proxy; every other method of either proxy returns null.
            IActionAccess acc = (IActionAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IActionAccess.class},
                    (p, m, a) -> null);
            process.setRule((IRule) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IRule.class},
                    (p, m, a) -> m.getName().equals("getActionAccess") ? acc : null));
            // execute waits on the file chooser, so it runs on another thread while the test picks
            // the file.
            CompletableFuture<Boolean> run = CompletableFuture.supplyAsync(() -> {
                try {
                    return process.execute(letter);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            Dialog dialog = waitDialog(d -> !findAll(d, JFileChooser.class).isEmpty(), "file dialog");
            onEdt(() -> {
                JFileChooser chooser = findAll(dialog, JFileChooser.class).get(0);
                chooser.setSelectedFiles(new File[] {file});
                chooser.approveSelection();
            });
            assertTrue(run.get(60, TimeUnit.SECONDS));
            // Exactly one linked document of type 314 must exist: the enclosure, carrying the file
            // under its own name and addressed like the letter.
            List<List<Object>> enclosure = rows("SELECT Doc.ID FROM Doc, Link WHERE Link.OwnerDoc = 9558 AND Link.ItemDoc = Doc.ID"
                    + " AND Doc.DocType = 314");
            assertEquals(1, enclosure.size(), enclosure.toString());
            Object id = enclosure.get(0).get(0);
            assertEquals(List.of(List.of("справка_9558.pdf")), rows("SELECT ParamValue FROM AttachParam, Attach"
                    + " WHERE AttachParam.Attach = Attach.ID AND Attach.Doc = ? AND AttachParam.Name = 'FileName'", id));
            assertEquals(List.of(List.of(9559)), rows("SELECT TargetOrg FROM Destination WHERE Doc = ?", id));
        } finally {
            sql("DELETE FROM Doc WHERE ID IN (SELECT ItemDoc FROM Link WHERE OwnerDoc = 9558)", "DELETE FROM Link WHERE OwnerDoc = 9558",
                    "DELETE FROM Doc WHERE ID = 9558", "DELETE FROM Org WHERE ID = 9559");
        }
    }

    @Test
    void receivedUpgradeLetterIsUnpackedAndArchived() throws Exception {
        CourierTestHome.start();
        LocalOrg own = Session.getSession().getCurrentOrg();
        // Switches to local org 300; the saved org is restored in finally.
        Session.getSession().setCurrentOrg((LocalOrg) LocalOrg.getLocalOrg(300));
        Doc enclosure = DocumentFactory.getInstance().createDocument("STAT_TEXTENCLOSURE", true);
        Doc letter = DocumentFactory.getInstance().createDocument("STAT_TEXT", true);
        try {
            File upgrade = new File(dir, "upgrade.xml");
            Files.writeString(upgrade.toPath(), "<upgrade id=\"9558\"/>");
            // The enclosure's attachment is named upgrade.xml, the file asserted later in the
            // upgrade folder.
            DocAttach attach = DocAttach.createDocAttach("StatприложениеПисьма");
            attach.setParamFromText("FileName", "upgrade.xml");
            attach.setDataFile(upgrade);
            enclosure.getContent().getAttaches().addAttach(attach);
            // Both documents start in folder 308, so the final check on folder 304 shows that
            // processing moved them.
            enclosure.setFolder(Folder.getFolder(308));
            DocumentFactory.getInstance().saveDocument(enclosure, false);
            letter.setFolder(Folder.getFolder(308));
            letter.getField("TEXTCATEGORY").setValue("Обновление");
            letter.getField("PRICH").setValue("Обновление 9558");
            // Without ND and DD, a letter of category 'Обновление' fails its check with the
            // missing number and date message. Filling both clears every error.
            assertTrue(CheckGroup.getCheckGroup(letter.getType()).checkDoc(letter).toString()
                    .contains("Для обновления не заполнены номер и дата обновления"));
            letter.getField("ND").setValue("58");
            // ND 58 and DD 17.12.26 lead to the folder 17-12-2026.058 asserted below: the date
            // with dashes and a four-digit year, then the number padded to three digits.
            letter.getField("DD").setValue("17.12.26");
            assertFalse(CheckGroup.getCheckGroup(letter.getType()).checkDoc(letter).hasError());
            // Links the enclosure to the letter before the letter is saved; finally removes this
            // link by the letter's ID.
            ExchangeUtil.createLink(letter, enclosure);
            DocumentFactory.getInstance().saveDocument(letter, false);

            // Income processing stops on a message box, so it runs off the test thread. The
            // answered message must contain the letter's text 'Обновление 9558'.
            CompletableFuture<Void> run = CompletableFuture.runAsync(() -> {
                try {
                    ProcessGroup.getProcessGroup("income").processDoc(letter);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            assertTrue(answerOptionPane("Поступило обновление системы").contains("Обновление 9558"));
            run.get(60, TimeUnit.SECONDS);
            // The Upgrade path is relative to the working directory, not the temporary dir.
            assertEquals("<upgrade id=\"9558\"/>", Files.readString(new File("Upgrade/17-12-2026.058/upgrade.xml").toPath()));
            assertEquals(List.of(List.of(304), List.of(304)), rows("SELECT Folder FROM Doc WHERE ID IN (?, ?)",
                    letter.getDBID(), enclosure.getDBID()));
        } finally {
            Session.getSession().setCurrentOrg(own);
            sql("DELETE FROM Link WHERE OwnerDoc = " + letter.getDBID(), "DELETE FROM Doc WHERE ID IN (" + letter.getDBID() + ", "
                    + enclosure.getDBID() + ")");
        }
    }
}
