/*
 * Tests for insurer registration cards and the payment-details request, each run against the test
 * home started by CourierTestHome.start(). The two import tests insert Org, AbonentGroup and
 * AbonentGroupOrgs rows, run the import procedure through a no-op ExecutionContext, then read back
 * the single DocType 416 document and compare its fields. Their finally blocks delete what they
 * inserted, children before parents, so a failed assertion leaves no rows behind. The third test
 * creates a PFR_ZAPROS document, fires its OnSave edit-link handling and reads the attached
 * request file back through JAXB.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.EditLinkGroup;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.format.legacy.xml.jaxb.Zapros;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ru.priretec.core.xml.Jaxb;
import ru.priretec.courier.auto.server.ExecutionContext;
import ru.priretec.pens.PensUtil;

/**
 * The registration card of an insurer (type NEWCLIENT, FORM/NEWCLIENT): the import "Карты страхователей ПФР"
 * creates one for each insurer of a UPFR's correspondent group, with the insurer's and the UPFR's names; the
 * request for payment details (PFR_ZAPROS) is filled on creation and its form writes the request file on save.
 */
class PensionCardTest {

    @Test
    void importCreatesTheCardOfAnInsurerOfItsUpfrGroup() throws Exception {
        // The test home is started first; the inserts below and the procedure both work against
        // it.
        CourierTestHome.start();
        // The insurer's SystemName is the UPFR's '095-043' followed by '009544', and only the
        // insurer is put into group 9543, whose name equals the UPFR org's name; the card is
        // expected to split the insurer's SystemName and to carry the UPFR's system name and name.
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9543, '095-043', 'УПФР 9543', 1, 0)",
                "INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9544, '095-043-009544', 'Страхователь 9544', 1, 0)",
                "INSERT INTO AbonentGroup (ID, Name) VALUES (9543, 'УПФР 9543')",
                "INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES (9543, 9544)");
        try {
            // The procedure reports progress through this context; both overloads do nothing, so
            // no progress UI is involved.
            ExecutionContext context = new ExecutionContext() {
                public void progress(String message) {
                }

                public void progress(String message, int current, int total) {
                }
            };
            // The procedure is built by PensionProcedureTest with the import system name as its
            // only parameter; its summary text must count exactly one imported card.
            assertEquals("Импортировано: 1", PensionProcedureTest.procedure(Map.of("importSystem", "Карты страхователей ПФР"))
                    .execute(context, new Object[0]));

            // Cards are found by DocType 416 alone, so exactly one row is expected only because
            // finally deletes every document of that type after each test.
            List<List<Object>> cards = rows("SELECT ID FROM Doc WHERE DocType = 416");
            assertEquals(1, cards.size());
            Doc card = PensUtil.getDoc((Integer) cards.get(0).get(0));
            // Expected in order: region 095, district 043 and number 009544 split from
            // '095-043-009544', the insurer's name, the UPFR's system name and name, and transport
            // type CSCP.
            assertEquals(List.of("095", "043", "009544", "Страхователь 9544", "095-043", "УПФР 9543", "CSCP"),
                    List.of(card.getField("REGION_S").getValue(), card.getField("RAYON_S").getValue(),
                            card.getField("REGNUM_S").getValue(), card.getField("NAME_S").getValue(),
                            card.getField("SYSTEMNAME_U").getValue(), card.getField("NAME_U").getValue(),
                            card.getField("transport_type").getValue()));
        } finally {
            // Documents go first, then the group membership, the group and both orgs, so no row is
            // deleted while another still refers to it.
            sql("DELETE FROM Doc WHERE DocType = 416", "DELETE FROM AbonentGroupOrgs WHERE AbonentGroup = 9543",
                    "DELETE FROM AbonentGroup WHERE ID = 9543", "DELETE FROM Org WHERE ID IN (9543, 9544)");
        }
    }

    @Test
    void importFindsTheUpfrGroupOfAnInsurerInSeveralGroups() throws Exception {
        CourierTestHome.start();
        // Insurer 9548 belongs to two groups: the UPFR's group 9547 and group 9549, named 'ФСС
        // 9549', which matches no inserted UPFR org; the card must still name UPFR 9547.
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9547, '095-047', 'УПФР 9547', 1, 0)",
                "INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9548, '095-047-009548', 'Страхователь 9548', 1, 0)",
                "INSERT INTO AbonentGroup (ID, Name) VALUES (9547, 'УПФР 9547')",
                "INSERT INTO AbonentGroup (ID, Name) VALUES (9549, 'ФСС 9549')",
                "INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES (9547, 9548)",
                "INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES (9549, 9548)");
        try {
            ExecutionContext context = new ExecutionContext() {
                public void progress(String message) {
                }

                public void progress(String message, int current, int total) {
                }
            };
            // the insurer's second group, listed after the UPFR's by name, names no UPFR (an error would wait for an answer)
            assertEquals("Импортировано: 1", assertTimeoutPreemptively(Duration.ofSeconds(60), () -> PensionProcedureTest
                    .procedure(Map.of("importSystem", "Карты страхователей ПФР")).execute(context, new Object[0])));

            // Again exactly one card; only the UPFR fields are compared, since they are what the
            // second group could affect.
            List<List<Object>> cards = rows("SELECT ID FROM Doc WHERE DocType = 416");
            assertEquals(1, cards.size());
            Doc card = PensUtil.getDoc((Integer) cards.get(0).get(0));
            assertEquals(List.of("095-047", "УПФР 9547"),
                    List.of(card.getField("SYSTEMNAME_U").getValue(), card.getField("NAME_U").getValue()));
        } finally {
            // The IN lists cover both groups, so the membership row of group 9549 is removed too.
            sql("DELETE FROM Doc WHERE DocType = 416", "DELETE FROM AbonentGroupOrgs WHERE AbonentGroup IN (9547, 9549)",
                    "DELETE FROM AbonentGroup WHERE ID IN (9547, 9549)", "DELETE FROM Org WHERE ID IN (9547, 9548)");
        }
    }

    @Test
    void requestIsFilledOnCreationAndWrittenToItsFileOnSave() throws Exception {
        CourierTestHome.start();
        // The request is expected to be filled on creation: KodOtveta gets '1' and REGNUM the
        // current organisation's system name.
        Doc request = DocumentFactory.getInstance().createDocument("PFR_ZAPROS", true);
        assertEquals("1", request.getField("KodOtveta").getValue());
        String regnum = request.getField("REGNUM").getValue();
        assertEquals(Session.getSession().getCurrentOrg().getSystemName(), regnum);

        // Runs the form's OnSave handling directly with no editor window (null first argument); it
        // must report true and leave the request file attached to the content.
        assertTrue(EditLinkGroup.getEditLinkGroup(request.getType()).processDocOnEvent(null, request.getContent(), "OnSave"));

        // The first attachment is taken as the request file; its attach type must be PFRЗапрос.
        DocAttach attach = request.getContent().getAttachList().get(0);
        assertEquals("PFRЗапрос", attach.getAttachType().getSystemName());
        // Unmarshals the file into Zapros and checks it carries the same REGNUM and answer code 1
        // as the document; the answer code is cast to int so it equals the Integer 1 inside
        // List.of.
        Zapros zapros = Jaxb.read(Zapros.class, attach.getDataFile());
        assertEquals(List.of(regnum, 1), List.of(zapros.getOrgSysName(), (int) zapros.getAnswerCode()));
    }
}
