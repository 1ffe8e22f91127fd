/*
 * Checks the rule "Протокол ФСС" of document type 300 by reading its executor class name from the
 * RuleRoute, RouteType, Rule and RuleTitle tables and building that class by reflection. The
 * executor must be a ViewProtocol. It runs on a refused report that carries a stored reason, with
 * an IRule proxy as its rule. The message it shows is answered from the test thread and must quote
 * the stored reason, and execute must return true.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.answerOptionPane;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.rule.IRule;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.process.ViewProtocol;
import com.priretec.ui.action.IActionAccess;

import java.lang.reflect.Proxy;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The Form-4 report's rule "Протокол ФСС" runs the executor of its RouteType row, which for a
 * report that the fund's gateway did not take tells the reason instead of opening the protocol.
 */
class FSSProtocolRuleTest {

    @Test
    void undeliveredReportHasNoProtocol() throws Exception {
        CourierTestHome.start();
        sql("INSERT INTO Doc (ID, Folder, Org, DBCreator, DocType, Owner, State, Name, StateReason)"
                + " VALUES (9557, 345, 340, 9557, 300, 1, 5000, 'Расчет', 'Шлюз отклонил 9557')");
        LocalOrg before = Session.getSession().getCurrentOrg();
        try {
            // Switches to organisation 340, the Org of the seeded document. The original
            // organisation is restored in finally.
            Session.getSession().setCurrentOrg((LocalOrg) LocalOrg.getLocalOrg(340));
            String executor = (String) CourierTestHome.rows("SELECT T.Executor FROM RuleRoute R JOIN RouteType T ON T.ID = R.RouteType"
                    + " JOIN Rule U ON U.ID = R.Rule JOIN RuleTitle N ON N.ID = U.RuleTitle WHERE U.DocType = 300 AND N.Name = 'Протокол ФСС'")
                    .get(0).get(0);
            DocProcess process = (DocProcess) Class.forName(executor).getDeclaredConstructor().newInstance();
            assertInstanceOf(ViewProtocol.class, process);
            // The access proxy returns null for every method it is asked. The rule proxy hands out
            // that access proxy for getActionAccess and returns null for anything else.
            IActionAccess acc = (IActionAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IActionAccess.class},
                    (p, m, a) -> null);
            process.setRule((IRule) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IRule.class},
                    (p, m, a) -> m.getName().equals("getActionAccess") ? acc : null));
            // execute runs off the test thread because its message has to be answered from here.
            // The answer is taken first, and only then is the result awaited, bounded to 60
            // seconds.
            CompletableFuture<Boolean> run = CompletableFuture.supplyAsync(() -> {
                try {
                    return process.execute(CommonUtils.getDocById(9557));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            assertTrue(answerOptionPane("протокол недоступен").contains("Шлюз отклонил 9557"));
            assertTrue(run.get(60, TimeUnit.SECONDS));
        } finally {
            Session.getSession().setCurrentOrg(before);
            sql("DELETE FROM Doc WHERE ID = 9557");
        }
    }
}
