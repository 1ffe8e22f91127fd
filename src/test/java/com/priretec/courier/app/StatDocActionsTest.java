/*
 * Reads each statistics rule's executor class name from the RuleRoute and RouteType tables,
 * creates it by reflection, and runs it on a fresh STAT_REPORT. The run happens on a
 * CompletableFuture, so the test thread can answer the executor's Swing dialogs through
 * SwingDriver at the same time. runRule returns the report's folder, the results text, and its
 * state and reason from the Doc row. In finally it restores the current organisation and deletes
 * the report, and every wait on a run is capped at 60 seconds.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.handlers.DeleteActionSTAT;
import com.priretec.courier.action.handlers.SendPrepareActionSTAT;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.process.ConfirmData;
import com.priretec.courier.process.DelDocStat;
import com.priretec.courier.process.DocListProcess;
import com.priretec.courier.process.MoveToDelayedStat;
import com.priretec.courier.process.MoveToSendForlderStat;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.process.StatProcessCreateError;
import com.priretec.ui.MsgBox;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/**
 * The rules of the statistics report run the route executors named in their RouteType rows;
 * run as the statistics organisation on a report, a main document by its StatDocProperty row:
 * "Удалить (Статистика)" moves it to that organisation's trash, "Отложить (Статистика)" to its
 * delayed folder, "К отправке (Статистика)" refuses a report that is unsigned and has no
 * recipients, "Отказать в приеме (Статистика)" gives the report the refused state with the reason
 * typed in, and "Подтвердить данные (Статистика)" confirms a sent report's data to its recipient
 * (whom the report's virtual field ORGDOC names).
 */
class StatDocActionsTest {

    /** What the test does while the rule runs (answers its dialogs). */
    interface Answer {
        void answer() throws Exception;
    }

    /**
     * Runs the executor of the rule on a new report of the statistics organisation, answering its dialogs; the report's
     * folder, the results, its state and reason.
     */
    private static List<Object> runRule(int rule, Class<?> executor, Answer answer) throws Exception {
        CourierTestHome.start();
        LocalOrg own = Session.getSession().getCurrentOrg();
        // Local organisation 300 becomes the current one and is also the report's organisation and
        // folder owner.
        Session.getSession().setCurrentOrg((LocalOrg) LocalOrg.getLocalOrg(300));
        Doc doc = DocumentFactory.getInstance().createDocument("STAT_REPORT", true);
        try {
            doc.setOrg(LocalOrg.getLocalOrg(300));
            doc.setFolder(((LocalOrg) LocalOrg.getLocalOrg(300)).getDefaultFolder());
            DocumentFactory.getInstance().saveDocument(doc, false);

            // Takes the first route of the given rule for DocType 310; a rule without a route
            // throws IndexOutOfBoundsException here.
            String name = (String) CourierTestHome.rows("SELECT T.Executor FROM RuleRoute R JOIN RouteType T ON T.ID = R.RouteType"
                    + " JOIN Rule U ON U.ID = R.Rule WHERE U.DocType = 310 AND U.ID = ?", rule).get(0).get(0);
            DocListProcess process = (DocListProcess) Class.forName(name).getDeclaredConstructor().newInstance();
            // Fails early if the route names an executor class other than the expected one.
            assertInstanceOf(executor, process);
            // Checked exceptions are wrapped, so run.get rethrows them as an ExecutionException.
            CompletableFuture<List<ProcessResult>> run = CompletableFuture.supplyAsync(() -> {
                try {
                    return process.execute(new NullProgressIndicator(), new ArrayList<>(List.of(doc)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // The dialogs are answered on the test thread while the executor runs, before its
            // result is awaited.
            answer.answer();
            String results = run.get(60, TimeUnit.SECONDS).toString();
            List<Object> row = CourierTestHome.rows("SELECT Folder, State, StateReason FROM Doc WHERE ID = ?", doc.getDBID()).get(0);
            // Arrays.asList is used because State or StateReason may be null, which List.of
            // rejects.
            return Arrays.asList(row.get(0), results, row.get(1), row.get(2));
        } finally {
            Session.getSession().setCurrentOrg(own);
            // Only the report's own Doc row is deleted here.
            CourierTestHome.sql("DELETE FROM Doc WHERE ID = " + doc.getDBID());
        }
    }

    @Test
    void reportIsMovedToTheTrashByTheRuleRoute() throws Exception {
        // Only the folder and the results text are compared, and "[]" is an empty result list.
        assertEquals(List.of(303, "[]"), runRule(300, DelDocStat.class, () -> { }).subList(0, 2));
    }

    @Test
    void documentWithoutStatDocPropertyIsNoMainDocumentToDeleteOrSend() throws Exception {
        CourierTestHome.start();
        Doc doc = DocumentFactory.getInstance().createDocument("STAT_FREEFORMATDOC", true);
        // Both checks run off the test thread because each opens a message box; the loop clicks OK
        // once for each action.
        CompletableFuture<List<Boolean>> main = CompletableFuture.supplyAsync(() ->
                List.of(new DeleteActionSTAT().isMainDoc(doc), new SendPrepareActionSTAT().isMainDoc(doc)));
        for (int i = 0; i < 2; i++) {
            // each lookup tells that the type has no StatDocProperty row
            click(waitDialog(d -> d instanceof MsgBox, "no template"), "OK");
        }
        assertEquals(List.of(false, false), main.get(60, TimeUnit.SECONDS));
    }

    @Test
    void reportIsDelayed() throws Exception {
        assertEquals(List.of(309, "[]"), runRule(301, MoveToDelayedStat.class, () -> { }).subList(0, 2));
    }

    @Test
    void unsignedReportWithoutRecipientsIsNotMovedToSending() throws Exception {
        // The folder must stay 310, and both refusal messages must appear in the results text.
        List<Object> moved = runRule(303, MoveToSendForlderStat.class, () -> { });
        assertEquals(310, moved.get(0));
        assertTrue(moved.get(1).toString().contains("Недостаточно подписей под документом")
                && moved.get(1).toString().contains("Не указаны получатели у документа"), moved.get(1).toString());
    }

    @Test
    void reportIsRefusedWithTheReason() throws Exception {
        List<Object> refused = runRule(305, StatProcessCreateError.class, () -> {
            // Waits for the dialog with a text area, types the reason and chooses OK on its option
            // pane on the event thread.
            Dialog d = waitDialog(w -> !findAll(w, JTextArea.class).isEmpty(), "refusal reason");
            type(findAll(d, JTextArea.class).get(0), "Неверная форма 9559");
            onEdt(() -> findAll(d, javax.swing.JOptionPane.class).get(0).setValue(javax.swing.JOptionPane.OK_OPTION));
        });
        // The refused report keeps folder 310 with no results, and gets state 6 and the typed
        // reason.
        assertEquals(Arrays.asList(310, "[]", 6, "Неверная форма 9559"), refused);
    }

    @Test
    void sentReportsDataIsConfirmed() throws Exception {
        CourierTestHome.start();
        // The recipient organisation 9559 belongs to the agreement 300 and is deleted in finally.
        CourierTestHome.sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9559, 'STAT_9559', 'Росстат 9559', 300, 0)");
        Doc doc = DocumentFactory.getInstance().createDocument("STAT_REPORT", true);
        try {
            DocumentFactory.getInstance().saveDocument(doc, false);
            // Recipients are set after the save, and the report is then reloaded by id to read the
            // virtual field ORGDOC.
            Session.getCoreManager().getDocDestinationManager().setDestinations(doc,
                    new ArrayList<>(List.of(new DocDestination(ExternalOrg.getExternalOrg(9559)))));
            assertEquals("Росстат 9559", CommonUtils.getDocById(doc.getDBID()).getContent().getField("ORGDOC").getValue(),
                    "the report's recipients (virtual field)");
            String name = (String) CourierTestHome.rows("SELECT T.Executor FROM RuleRoute R JOIN RouteType T ON T.ID = R.RouteType"
                    + " WHERE R.Rule = 308").get(0).get(0);
            DocListProcess process = (DocListProcess) Class.forName(name).getDeclaredConstructor().newInstance();
            assertInstanceOf(ConfirmData.class, process);
            CompletableFuture<List<ProcessResult>> run = CompletableFuture.supplyAsync(() -> {
                try {
                    return process.execute(new NullProgressIndicator(), new ArrayList<>(List.of(doc)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            Dialog d = waitDialog(w -> !findAll(w, JTextArea.class).isEmpty(), "comment");
            // The prefilled comment is read on the event thread and asserted before the dialog is
            // answered YES.
            assertEquals("В переданном ранее отчете все данные верны.", onEdt(() -> findAll(d, JTextArea.class).get(0).getText()));
            onEdt(() -> findAll(d, javax.swing.JOptionPane.class).get(0).setValue(javax.swing.JOptionPane.YES_OPTION));
            assertEquals("[]", run.get(60, TimeUnit.SECONDS).toString());

            assertEquals(List.of(Arrays.asList(2007, "Отчетность подтверждена.")),
                    CourierTestHome.rows("SELECT State, StateReason FROM Doc WHERE ID = ?", doc.getDBID()));
            // The confirmation must produce a linked document of type 315 whose single destination
            // is organisation 9559.
            assertEquals(List.of(List.of(9559)), CourierTestHome.rows("SELECT Destination.TargetOrg FROM Link, Doc, Destination"
                    + " WHERE Link.ItemDoc = ? AND Doc.ID = Link.OwnerDoc AND Doc.DocType = 315 AND Destination.Doc = Doc.ID", doc.getDBID()));
        } finally {
            // Linked owner documents are deleted first, then the links, the report and the
            // organisation.
            CourierTestHome.sql("DELETE FROM Doc WHERE ID IN (SELECT OwnerDoc FROM Link WHERE ItemDoc = " + doc.getDBID() + ")",
                    "DELETE FROM Link WHERE ItemDoc = " + doc.getDBID(), "DELETE FROM Doc WHERE ID = " + doc.getDBID(),
                    "DELETE FROM Org WHERE ID = 9559");
        }
    }
}
