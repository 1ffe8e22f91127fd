/*
 * Checks that the common new-document command refuses an organisation that has no registration.
 * The test makes EGRUL_Abonent the current organisation, starts the command on the event thread
 * and waits for the message containing the set-up text. In finally the previous organisation comes
 * back and the frame is disposed.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;

import com.priretec.courier.action.handlers.NewDocCommonHandler;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LocalOrg;

import java.lang.reflect.Proxy;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The common new-document command loads the new-document check of the current
 * organisation's module (NewDocUtilsEGRUL for the seeded register subscriber), which refuses a
 * subscriber without its registration (EGRUL_ORG_PROPERTY) and keys and tells what to set up.
 */
class EGRULHooksTest {

    @Test
    void newDocumentOfAnUnregisteredSubscriberIsRefused() throws Exception {
        CourierTestHome.start();
        PensionModuleTest.moduleRegistry();
        LocalOrg before = Session.getSession().getCurrentOrg();
        JFrame frame = onEdt(() -> new JFrame());
        try {
            Session.getSession().setCurrentOrg(Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("EGRUL_Abonent"));
            // A dynamic proxy answers only what the command calls here: the frame's content pane
            // as parent for dialogs, false for both flags and null for anything else.
            IMultiDocActionAccess acc = (IMultiDocActionAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {IMultiDocActionAccess.class}, (p, m, a) -> switch (m.getName()) {
                        case "getParentComponent" -> frame.getContentPane();
                        case "isMultiSelectedDocs", "isContentActual" -> false;
                        default -> null;
                    });
            DocType letter = Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName("LETTER");
            // The command shows a modal message, so it is queued without waiting; answerOptionPane
            // then finds the message with that text and closes it.
            SwingUtilities.invokeLater(() -> new NewDocCommonHandler(acc, letter).execute());
            answerOptionPane("необходимо выполнить настройку учетной записи");
        } finally {
            // Restoring the organisation in finally keeps later tests from running as
            // EGRUL_Abonent after a failure.
            Session.getSession().setCurrentOrg(before);
            onEdt(frame::dispose);
        }
    }
}
