/*
 * Drives the register's move-to-sending command through its two dialogs and then checks the
 * database, and runs incoming processing on a response the subscriber received. Each test inserts
 * rows under ids around 9550, makes EGRUL_Abonent the current organisation and restores the
 * previous one in finally. Rows are deleted in dependency order so the shared database returns to
 * where it was.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.handlers.EGRULMoveToSend;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.process.ProcessGroup;

import java.awt.Dialog;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The register's command ЕГРЮЛ → move to sending, on a request in the incoming folder, forms the
 * response (CreateResponse): a refused request gets a response of type EGRUL_RESPONSE with the reason
 * and the refusal notice attached, linked to the request and addressed to its subscriber; the request
 * takes the refused state, goes to the archive and spends one paid request. A response received by the
 * subscriber is linked by the incoming processing to the request it sent in that packet.
 */
class EGRULResponseTest {

    @Test
    void refusedRequestGetsItsResponse() throws Exception {
        CourierTestHome.start();
        String reason = "Нет оплаты 9550";
        // Request 9550 of organisation 9551 arrived in packet EGRUL_7701_01_9550.xml, and its
        // EGRUL_COUNT starts at 2, so one spent request leaves 1.
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9551, '7701_01', 'Абонент 9551', 320, 0)",
                "INSERT INTO Doc (ID, Folder, Org, DBCreator, DocType, Owner, State, Name) VALUES (9550, 328, 9551, 9550, 320, 1, 12, 'Запрос')",
                "INSERT INTO DocField (Doc, Name, ValueData) VALUES (9550, 'REQUESTNUMBER', '9550'), (9550, 'FULLNAME', 'ООО 9550'),"
                        + " (9550, 'OGRN', '1027700009550'), (9550, 'INN', '7701'), (9550, 'OrgName', 'Абонент 9551')",
                "INSERT INTO ReceivePacket (ID, FromOrg, ToOrg, FileName) VALUES (9550, 9551, 320, 'EGRUL_7701_01_9550.xml')",
                "INSERT INTO ReceivePacketDoc (Packet, Doc) VALUES (9550, 9550)",
                "INSERT INTO EGRUL_COUNT (ID, FIELD_COUNT) VALUES (9551, 2)");
        LocalOrg before = Session.getSession().getCurrentOrg();
        JFrame frame = onEdt(() -> new JFrame());
        try {
            Session.getSession().setCurrentOrg(Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("EGRUL_Abonent"));
            List<Object> request = Arrays.asList(CommonUtils.getDocById(9550));
            // The proxy returns the request as the selection, the frame's content pane as dialog
            // parent, false for both flags and null otherwise.
            IMultiDocActionAccess acc = (IMultiDocActionAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {IMultiDocActionAccess.class}, (p, m, a) -> switch (m.getName()) {
                        case "getParentComponent" -> frame.getContentPane();
                        case "getSelectedDocs" -> request;
                        case "isMultiSelectedDocs", "isContentActual" -> false;
                        default -> null;
                    });
            // The command opens modal dialogs, so it is queued on the event thread and the test
            // drives the dialogs from here.
            SwingUtilities.invokeLater(() -> new EGRULMoveToSend(acc).execute());
            // The choice dialog is recognised by its combo box and the reason dialog by its text
            // area, so the waits do not depend on titles.
            Dialog choice = waitDialog(d -> !findAll(d, JComboBox.class).isEmpty(), "answer choice");
            onEdt(() -> findAll(choice, JComboBox.class).get(0).setSelectedItem("Отвергнуть запрос"));
            click(choice, "ОК");
            Dialog why = waitDialog(d -> !findAll(d, JTextArea.class).isEmpty(), "refusal reason");
            type(findAll(why, JTextArea.class).get(0), reason);
            click(why, "ОК");
            // The count dropping from 2 to 1 is awaited before any assertion, so the checks below
            // read the database after the command has written it.
            waitFor(() -> rows("SELECT FIELD_COUNT FROM EGRUL_COUNT WHERE ID = 9551").equals(List.of(List.of(1))), "paid request spent");

            // The request must be in state 6 with the typed reason as its state reason and lie in
            // folder 324.
            assertEquals(List.of(Arrays.asList(6, reason, 324)), rows("SELECT State, StateReason, Folder FROM Doc WHERE ID = 9550"));
            // The response is found as a type 321 document linked under the request and having a
            // destination; exactly one such row must exist, addressed to 9551.
            List<List<Object>> response = rows("SELECT Doc.ID, Destination.TargetOrg FROM Doc, Link, Destination WHERE Link.OwnerDoc = 9550"
                    + " AND Link.ItemDoc = Doc.ID AND Doc.DocType = 321 AND Destination.Doc = Doc.ID");
            assertEquals(1, response.size(), response.toString());
            assertEquals(9551, response.get(0).get(1));
            Object id = response.get(0).get(0);
            assertEquals(List.of(List.of(reason)), rows("SELECT ValueData FROM DocField WHERE Doc = ? AND Name = 'DESCRIPTION'", id));
            // The attachment is identified by its FileName parameter, error.html.
            assertEquals(List.of(List.of("error.html")), rows("SELECT ParamValue FROM AttachParam, Attach"
                    + " WHERE AttachParam.Attach = Attach.ID AND Attach.Doc = ? AND AttachParam.Name = 'FileName'", id));
            // The folder manager's adjusting flag must be false again once the command has
            // finished.
            assertFalse(Session.getCoreManager().getFolderManager().getValueIsAdjusting());
        } finally {
            Session.getSession().setCurrentOrg(before);
            onEdt(frame::dispose);
            // Attachment stores and attachments of the linked response go before the documents,
            // then links, packet rows, the request, the counter and the organisation.
            sql("DELETE FROM AttachStore WHERE DocID IN (SELECT ItemDoc FROM Link WHERE OwnerDoc = 9550)",
                    "DELETE FROM Attach WHERE Doc IN (SELECT ItemDoc FROM Link WHERE OwnerDoc = 9550)",
                    "DELETE FROM Doc WHERE ID IN (SELECT ItemDoc FROM Link WHERE OwnerDoc = 9550)",
                    "DELETE FROM Link WHERE OwnerDoc = 9550", "DELETE FROM ReceivePacketDoc WHERE Packet = 9550",
                    "DELETE FROM ReceivePacket WHERE ID = 9550", "DELETE FROM Doc WHERE ID = 9550",
                    "DELETE FROM EGRUL_COUNT WHERE ID = 9551", "DELETE FROM Org WHERE ID = 9551");
        }
    }

    @Test
    void receivedResponseIsLinkedToTheSentRequest() throws Exception {
        CourierTestHome.start();
        // Request 9554 was sent in packet 9555 named EGRUL_7701_01_9555.zip; response 9552 from
        // the register carries that same name in its FileName field, which is how the two are
        // paired.
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9553, 'EGRUL_9553', 'ЕГРЮЛ 9553', 321, 0)",
                "INSERT INTO Doc (ID, Folder, Org, DBCreator, DocType, Owner, State, Name) VALUES (9554, 326, 320, 9554, 320, 1, 2, 'Запрос')",
                "INSERT INTO SendPacket (ID, FromOrg, ToOrg, FileName, Sended) VALUES (9555, 320, 9553, 'EGRUL_7701_01_9555.zip', 1)",
                "INSERT INTO Destination (Doc, TargetOrg, SendPacket) VALUES (9554, 9553, 9555)",
                "INSERT INTO Doc (ID, Folder, Org, DBCreator, DocType, Owner, State, Name) VALUES (9552, 328, 9553, 9552, 321, 1, 12, 'Выписка')",
                "INSERT INTO DocField (Doc, Name, ValueData) VALUES (9552, 'ISPOSITIVE', 'true'), (9552, 'FileName', 'EGRUL_7701_01_9555.zip')");
        LocalOrg before = Session.getSession().getCurrentOrg();
        try {
            Session.getSession().setCurrentOrg(Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("EGRUL_Abonent"));
            // Processing runs on the response only; the request is changed as a side effect.
            ProcessGroup.getProcessGroup("income").processDoc(CommonUtils.getDocById(9552));

            // After processing the request must be in state 4009 and be the owner of a link whose
            // item is the response.
            assertEquals(List.of(List.of(4009)), rows("SELECT State FROM Doc WHERE ID = 9554"));
            assertEquals(List.of(List.of(9554, 9552)), rows("SELECT OwnerDoc, ItemDoc FROM Link WHERE ItemDoc = 9552"));
        } finally {
            Session.getSession().setCurrentOrg(before);
            // Link rows are deleted before the documents they join.
            sql("DELETE FROM Link WHERE ItemDoc = 9552", "DELETE FROM Doc WHERE ID IN (9552, 9554)",
                    "DELETE FROM SendPacket WHERE ID = 9555", "DELETE FROM Org WHERE ID = 9553");
        }
    }
}
