package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.process.DocListProcess;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import ru.priretec.pens.PensUtil;

/**
 * PF-05: the pension document actions of the Rules menu run their route executors on the
 * selected payment statement: the move to the Archive.
 */
class PensionDocActionsTest {

    @Test
    void headDocumentGoesToTheArchiveWithItsStatement() throws Exception {
        CourierTestHome.start();
        LocalOrg before = Session.getSession().getCurrentOrg();
        int last = ((Number) CourierTestHome.rows("SELECT ISNULL(MAX(ID), 0) FROM Doc").get(0).get(0)).intValue();
        try {
            Session.getSession().setCurrentOrg(PensionModuleTest.pfrOrg());
            Doc head = DocumentFactory.getInstance().createDocument("VEDUPL", true);
            Doc pack = DocumentFactory.getInstance().createDocument("PACHADV", true);
            DocumentFactory.getInstance().saveDocument(pack, false);
            PensUtil.createLink(head, pack);
            DocumentFactory.getInstance().saveDocument(head, false);

            String executor = (String) CourierTestHome.rows("SELECT T.Executor FROM RuleRoute R JOIN RouteType T ON T.ID = R.RouteType"
                    + " JOIN Rule U ON U.ID = R.Rule JOIN RuleTitle N ON N.ID = U.RuleTitle WHERE U.DocType = 11 AND N.Name = 'В архив'").get(0).get(0);
            DocListProcess process = (DocListProcess) Class.forName(executor).getDeclaredConstructor().newInstance();
            List<Doc> docs = new ArrayList<>(List.of(head));
            CompletableFuture<Object> run = CompletableFuture.supplyAsync(() -> {
                try {
                    return process.execute(new NullProgressIndicator(), docs);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            answerOptionPane("без обработки");
            assertEquals(List.of(), run.get(60, TimeUnit.SECONDS));
            assertEquals(List.of(List.of(404), List.of(404)), CourierTestHome.rows(
                    "SELECT Folder FROM Doc WHERE ID IN (?, ?)", head.getDBID(), pack.getDBID()), "both in the Archive");
        } finally {
            Session.getSession().setCurrentOrg(before);
            CourierTestHome.sql("DELETE FROM Doc WHERE ID > " + last + " AND Org = 400");
        }
    }
}
