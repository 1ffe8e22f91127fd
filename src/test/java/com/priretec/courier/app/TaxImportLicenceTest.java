package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.answerOptionPane;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.exchange.ImportSystem;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The tax organisation's declaration imports of exchange/imports.xml first check the number of
 * unlocked users against the licence's workplace limit: no licence ships, so each import shows the
 * refusal and makes no document.
 */
class TaxImportLicenceTest {
    static final String[] IMPORTS = {"Неформализованные документы (МНС)", "Уведомления банка (МНС)", "Заявления (МНС)", "Заявления списком (МНС)", "Уведомления банка списком (МНС)", "Отчетность (МНС)", "Представления (МНС)", "Запросы ИОН (МНС)"};

    @Test
    void eachImportRefusesWithoutLicence() throws Exception {
        CourierTestHome.start();
        LocalOrg own = Session.getSession().getCurrentOrg();
        Session.getSession().setCurrentOrg(Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001"));
        try {
            int docs = CourierTestHome.rows("SELECT ID FROM Doc").size();
            for (String name : IMPORTS) {
                ImportSystem system = ImportSystem.getImportSystem(name);
                CompletableFuture<Integer> run = CompletableFuture.supplyAsync(() -> {
                    try {
                        return system.importDoc(new NullProgressIndicator());
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
                assertTrue(answerOptionPane("Превышено число пользователей, больше ").contains("больше -1"), name);
                assertEquals(0, run.get(30, TimeUnit.SECONDS), name);
            }
            assertEquals(docs, CourierTestHome.rows("SELECT ID FROM Doc").size(), "no document made");
        } finally {
            Session.getSession().setCurrentOrg(own);
        }
    }
}
