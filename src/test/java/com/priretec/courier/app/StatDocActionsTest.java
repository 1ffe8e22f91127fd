package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.process.DelDocStat;
import com.priretec.courier.process.DocListProcess;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * ST-05: the rule "Удалить (Статистика)" of the statistics report runs the route executor named in
 * its RouteType row; run as the statistics organisation, the report, a main document by its
 * StatDocProperty row, goes to that organisation's trash.
 */
class StatDocActionsTest {

    @Test
    void reportIsMovedToTheTrashByTheRuleRoute() throws Exception {
        CourierTestHome.start();
        LocalOrg own = Session.getSession().getCurrentOrg();
        Session.getSession().setCurrentOrg((LocalOrg) LocalOrg.getLocalOrg(300));
        Doc doc = DocumentFactory.getInstance().createDocument("STAT_REPORT", true);
        try {
            doc.setOrg(LocalOrg.getLocalOrg(300));
            doc.setFolder(((LocalOrg) LocalOrg.getLocalOrg(300)).getDefaultFolder());
            DocumentFactory.getInstance().saveDocument(doc, false);

            String executor = (String) CourierTestHome.rows("SELECT T.Executor FROM RuleRoute R JOIN RouteType T ON T.ID = R.RouteType"
                    + " JOIN Rule U ON U.ID = R.Rule WHERE U.DocType = 310").get(0).get(0);
            DocListProcess process = (DocListProcess) Class.forName(executor).getDeclaredConstructor().newInstance();
            assertInstanceOf(DelDocStat.class, process);
            List<ProcessResult> results = process.execute(new NullProgressIndicator(), new ArrayList<>(List.of(doc)));

            assertTrue(results.isEmpty(), results.toString());
            assertEquals(List.of(List.of(303)), CourierTestHome.rows("SELECT Folder FROM Doc WHERE ID = ?", doc.getDBID()));
        } finally {
            Session.getSession().setCurrentOrg(own);
            CourierTestHome.sql("DELETE FROM Doc WHERE ID = " + doc.getDBID());
        }
    }
}
