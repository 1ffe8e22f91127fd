package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.EditLinkGroup;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.proc.process.ProcessGroup;
import com.priretec.courier.process.DocCheckResult;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The register's request processing, run on a received request (type EGRUL) by the incoming
 * processing group: a request that came in a packet named
 * EGRUL_<INN>_<KPP>_<number> passes when the subscriber of that number is registered with that INN
 * and KPP and has paid requests left; otherwise it takes the error state with the reason.
 */
class EGRULRequestTest {


    private int id;

    /**
     * Processes request id (its own document, the program keeps documents in a cache) of its
     * packet, for a subscriber registered as inn/kpp with paid requests
     */
    private List<List<Object>> process(int id, String inn, String kpp, int paid) throws Exception {
        this.id = id;
        CourierTestHome.start();
        sql("INSERT INTO Doc (ID, Folder, Org, DBCreator, DocType, Owner, State, Name) VALUES (" + id + ", 2, 1, 1, 320, 1, 1, 'Запрос')",
                "INSERT INTO ReceivePacket (ID, FromOrg, ToOrg, FileName) VALUES (" + id + ", 1, 1, 'EGRUL_7701_01_" + id + ".xml')",
                "INSERT INTO ReceivePacketDoc (Packet, Doc) VALUES (" + id + ", " + id + ")",
                "INSERT INTO EGRUL_ORG_PROPERTY (ID, INN, KPP, UID) VALUES (" + id + ", '" + inn + "', '" + kpp + "', '" + id + ".xml')",
                "INSERT INTO EGRUL_COUNT (ID, FIELD_COUNT) VALUES (1, " + paid + ")");
        ProcessGroup.getProcessGroup("income").processDoc(CommonUtils.getDocById(id));
        return CourierTestHome.rows("SELECT State, StateReason FROM Doc WHERE ID = ?", id);
    }

    @AfterEach
    void tearDown() throws Exception {
        sql("DELETE FROM ReceivePacketDoc WHERE Packet = " + id, "DELETE FROM ReceivePacket WHERE ID = " + id,
                "DELETE FROM Doc WHERE ID = " + id, "DELETE FROM EGRUL_ORG_PROPERTY WHERE ID = " + id,
                "DELETE FROM EGRUL_COUNT WHERE ID = 1");
    }

    @Test
    void registeredSubscriberWithPaidRequestsPasses() throws Exception {
        assertEquals(1, process(9340, "7701", "01", 3).get(0).get(0));
    }

    @Test
    void spentLimitIsAnError() throws Exception {
        assertEquals(Arrays.asList(Arrays.asList(6006, "Превышен лимит оплаченных запросов")), process(9341, "7701", "01", 0));
    }

    @Test
    void otherRegistrationIsAnError() throws Exception {
        assertEquals(Arrays.asList(Arrays.asList(6006, "Несоответствие ИНН/КПП в поступившем документе данным регистрации")),
                process(9342, "7702", "01", 3));
    }

    @Test
    void packetNameWithoutRegistrationIsAnError() throws Exception {
        id = 9343;
        CourierTestHome.start();
        sql("INSERT INTO Doc (ID, Folder, Org, DBCreator, DocType, Owner, State, Name) VALUES (9343, 2, 1, 1, 320, 1, 1, 'Запрос')",
                "INSERT INTO ReceivePacket (ID, FromOrg, ToOrg, FileName) VALUES (9343, 1, 1, 'EGRUL.xml')",
                "INSERT INTO ReceivePacketDoc (Packet, Doc) VALUES (9343, 9343)", "INSERT INTO EGRUL_COUNT (ID, FIELD_COUNT) VALUES (1, 3)");
        ProcessGroup.getProcessGroup("income").processDoc(CommonUtils.getDocById(9343));
        assertEquals(Arrays.asList(Arrays.asList(6006, "Несоответствие ИНН/КПП в поступившем документе данным регистрации")),
                CourierTestHome.rows("SELECT State, StateReason FROM Doc WHERE ID = ?", 9343));
    }

    /** The request's check (EGRUL/Check): one key field or group of fields must be filled. */
    @Test
    void requestWithoutKeyFieldsFailsItsCheck() throws Exception {
        CourierTestHome.start();
        Doc doc = DocumentFactory.getInstance().createDocument("EGRUL", true);
        DocCheckResult empty = CheckGroup.getCheckGroup(doc.getType()).checkDoc(doc);
        assertTrue(empty.toString().contains("Не заполнено ни одно ключевое поле запроса"), empty.toString());
        doc.getContent().getField("FULLNAME").setValue("ООО 9556");
        DocCheckResult named = CheckGroup.getCheckGroup(doc.getType()).checkDoc(doc);
        assertFalse(named.hasError(), named.toString());
    }

    /** The request's form (EGRUL/Edit) names the subscriber and its registration when it opens. */
    @Test
    void openedRequestNamesTheSubscriber() throws Exception {
        CourierTestHome.start();
        LocalOrg before = Session.getSession().getCurrentOrg();
        sql("INSERT INTO EGRUL_ORG_PROPERTY (ID, INN, KPP, UID) VALUES (9556, '7701009556', '770101001', '9556')");
        try {
            Session.getSession().setCurrentOrg(Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("EGRUL_Abonent"));
            Doc doc = DocumentFactory.getInstance().createDocument("EGRUL", true);
            EditLinkGroup.getEditLinkGroup(doc.getType()).processDocOnEvent(null, doc.getContent(), "OnActivateContent");
            assertEquals("Участник обмена ЕГРЮЛ 7701009556_770101001 9556", doc.getContent().getField("OrgName").getValue() + " "
                    + doc.getContent().getField("OrgSystemName").getValue() + " " + doc.getContent().getField("Uid").getValue());
        } finally {
            Session.getSession().setCurrentOrg(before);
            sql("DELETE FROM EGRUL_ORG_PROPERTY WHERE ID = 9556");
        }
    }
}
