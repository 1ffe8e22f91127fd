package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.ui.SwingDriver.findAll;
import static com.priretec.ui.SwingDriver.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.EditLinkGroup;
import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.ui.SwingDriver;

import java.awt.Dialog;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The registration card's button "Сформировать запрос на регистрацию" (FORM/STAT_CARDRECORD) runs the request
 * procedure CreateCardRecordSTAT, which asks first; refused, it makes no request (CARDRECORDSTAT). Agreed, it reads
 * the Windows certificate store, which is not here (README).
 */
class StatRegistrationRequestTest {

    @Test
    void requestButtonAsksAndMakesNothingWhenRefused() throws Exception {
        CourierTestHome.start();
        Doc card = DocumentFactory.getInstance().createDocument("STAT_CARDRECORD", true);
        card.getField("TYPEREG").setValue("респондент");
        card.getField("SYSTEMNAME").setValue("PRIRETEC.09890989");
        IEditActionAccess acc = (IEditActionAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IEditActionAccess.class}, (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE : null);
        EditLinkGroup links = EditLinkGroup.getEditLinkGroup(card.getType());
        CompletableFuture<Boolean> run = CompletableFuture.supplyAsync(() -> links.processDocForField(acc, card.getContent(),
                new EditPosition("CREATE_REQUEST")));
        Dialog ask = SwingDriver.waitDialog(d -> !findAll(d, JOptionPane.class).isEmpty()
                && String.valueOf(findAll(d, JOptionPane.class).get(0).getMessage()).contains("Создать запрос на регистрацию?"),
                "request question");
        AbstractButton cancel = onEdt(() -> findAll(ask, AbstractButton.class).get(1));
        SwingUtilities.invokeLater(cancel::doClick);
        assertTrue(run.get());
        assertEquals(List.of(), rows("SELECT D.ID FROM Doc D, DocType T WHERE D.DocType = T.ID AND T.SystemName = ?", "CARDRECORDSTAT"));
    }
}
