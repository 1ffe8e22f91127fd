/*
 * Drives the common delete command end to end for a pension-module organisation. It switches the
 * session to that organisation, saves a fresh VEDUPL document and gives DeleteAction a
 * dynamic-proxy access object that reports this one document as the selection. The action runs on
 * the Swing event thread while the test thread answers the confirmation dialog. The test then
 * polls until the document's folder type becomes Trash. The finally block restores the previous
 * current organisation and disposes the helper frame, so later tests see the session as it was.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.handlers.DeleteAction;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The common delete command loads the delete action of the current organisation's module
 * (DeleteActionPFR for the seeded pension organisation) and moves the selected head document to
 * the organisation's trash.
 */
class ModuleDeleteActionTest {

    @Test
    void deleteCommandOfThePensionOrganisationMovesItsHeadDocumentToTheTrash() throws Exception {
        CourierTestHome.start();
        PensionModuleTest.moduleRegistry();
        // Saved before the switch so the finally block can put the session back even when an
        // assertion fails.
        LocalOrg before = Session.getSession().getCurrentOrg();
        JFrame frame = onEdt(() -> new JFrame());
        try {
            Session.getSession().setCurrentOrg(PensionModuleTest.pfrOrg());
            Doc doc = DocumentFactory.getInstance().createDocument("VEDUPL", true);
            doc.getField("NUMBERPACHAGE").setValue("11");
            doc.getField("PERIOD").setValue("2025");
            DocumentFactory.getInstance().saveDocument(doc, false);
            // This precondition is needed because otherwise the wait below could pass without the
            // action having done anything.
            assertNotEquals("Trash", doc.getFolder().getType().getSystemName());

            // The proxy answers only the listed methods and returns null for any other. A newly
            // needed method that returns a primitive must be added to the switch, since a null
            // result for a primitive return throws NullPointerException.
            IMultiDocActionAccess acc = (IMultiDocActionAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {IMultiDocActionAccess.class}, (p, m, a) -> switch (m.getName()) {
                        case "getParentComponent" -> frame.getContentPane();
                        case "getSelectedDocs" -> List.of(doc);
                        case "getCurrentFolder" -> doc.getFolder();
                        case "getCurrentDoc" -> doc;
                        case "isMultiSelectedDocs", "isContentActual" -> false;
                        default -> null;
                    });
            // The action runs on the event thread so that this thread stays free to find and
            // answer the confirmation it raises.
            SwingUtilities.invokeLater(() -> new DeleteAction(acc).execute());
            answerOptionPane("Удалить выбранные документы?");
            // Deletion may finish after the dialog closes, so the folder type is polled rather
            // than checked once.
            waitFor(() -> "Trash".equals(doc.getFolder().getType().getSystemName()),
                    "the document in the trash");
        } finally {
            Session.getSession().setCurrentOrg(before);
            onEdt(frame::dispose);
        }
    }
}
