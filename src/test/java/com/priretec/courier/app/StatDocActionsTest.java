package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.process.DelDocStat;
import com.priretec.courier.process.DocListProcess;
import com.priretec.courier.process.MoveToDelayedStat;
import com.priretec.courier.process.MoveToSendForlderStat;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * ST-05: the rules of the statistics report run the route executors named in their RouteType rows;
 * run as the statistics organisation on a report, a main document by its StatDocProperty row:
 * "Удалить (Статистика)" moves it to that organisation's trash, "Отложить (Статистика)" to its
 * delayed folder, and "К отправке (Статистика)" refuses a report that is unsigned and has no
 * recipients.
 */
class StatDocActionsTest {

    /** Runs the executor of the rule on a new report of the statistics organisation; the report's folder and the results. */
    private static List<Object> runRule(int rule, Class<?> executor) throws Exception {
        CourierTestHome.start();
        LocalOrg own = Session.getSession().getCurrentOrg();
        Session.getSession().setCurrentOrg((LocalOrg) LocalOrg.getLocalOrg(300));
        Doc doc = DocumentFactory.getInstance().createDocument("STAT_REPORT", true);
        try {
            doc.setOrg(LocalOrg.getLocalOrg(300));
            doc.setFolder(((LocalOrg) LocalOrg.getLocalOrg(300)).getDefaultFolder());
            DocumentFactory.getInstance().saveDocument(doc, false);

            String name = (String) CourierTestHome.rows("SELECT T.Executor FROM RuleRoute R JOIN RouteType T ON T.ID = R.RouteType"
                    + " JOIN Rule U ON U.ID = R.Rule WHERE U.DocType = 310 AND U.ID = ?", rule).get(0).get(0);
            DocListProcess process = (DocListProcess) Class.forName(name).getDeclaredConstructor().newInstance();
            assertInstanceOf(executor, process);
            List<ProcessResult> results = process.execute(new NullProgressIndicator(), new ArrayList<>(List.of(doc)));
            return List.of(CourierTestHome.rows("SELECT Folder FROM Doc WHERE ID = ?", doc.getDBID()).get(0).get(0), results.toString());
        } finally {
            Session.getSession().setCurrentOrg(own);
            CourierTestHome.sql("DELETE FROM Doc WHERE ID = " + doc.getDBID());
        }
    }

    @Test
    void reportIsMovedToTheTrashByTheRuleRoute() throws Exception {
        assertEquals(List.of(303, "[]"), runRule(300, DelDocStat.class));
    }

    @Test
    void reportIsDelayed() throws Exception {
        assertEquals(List.of(309, "[]"), runRule(301, MoveToDelayedStat.class));
    }

    @Test
    void unsignedReportWithoutRecipientsIsNotMovedToSending() throws Exception {
        List<Object> moved = runRule(303, MoveToSendForlderStat.class);
        assertEquals(301, moved.get(0));
        assertTrue(moved.get(1).toString().contains("Недостаточно подписей под документом")
                && moved.get(1).toString().contains("Не указаны получатели у документа"), moved.get(1).toString());
    }
}
