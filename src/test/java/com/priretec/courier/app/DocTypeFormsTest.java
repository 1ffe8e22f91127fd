package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.DocEditDlg;
import com.priretec.courier.action.handlers.NewDocHandler;
import com.priretec.courier.doc.DocGroupParser;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.view.docview.form.DocEditForm;
import com.priretec.util.NamedGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * «Создать» offers each module's user the types it makes by hand, in the module's group of
 * Config/doctypegrouping.xml, and every document type opens in its edit form FORM/TYPE/Edit/TYPE.edit.
 */
class DocTypeFormsTest {
    @BeforeAll
    static void start() throws Exception {
        DocumentJobsTest.frame = CourierTestHome.start();
    }

    @Test
    void newMenuOffersEachModuleItsTypes() throws Exception {
        // group name -> user group of its users (README "Database") and the types made by hand
        Map<String, Object[]> expected = new LinkedHashMap<>();
        expected.put("Письма", new Object[] {1, List.of("LETTER")});
        expected.put("ПФР", new Object[] {400, List.of("VEDUPL", "PFR_ZAPROS", "NEWCLIENT")});
        expected.put("ФНС", new Object[] {250, List.of("MNS_DECLARATION", "MNS_OBRNP")});
        expected.put("Статистика", new Object[] {300, List.of("STAT_TEXT", "STAT_CARDRECORD")});
        expected.put("ЕГРЮЛ", new Object[] {320, List.of("EGRUL")});
        expected.put("Закупки", new Object[] {1, List.of("PURCHASE", "CONSPURCHASE", "CONSDEMAND", "REQUIREMENTSLIST",
                "PURCHASECARD", "DOCISSUE", "CONTEST", "DEMANDAGREEMENT", "REGKKON")});
        // the list of «Создать» as the main window builds it (MainFrameActionController.createDocTypes), for admin's types
        List<?> groups = new DocGroupParser().parseDocGroups(
                DocType.leaveTypesInList(DocType.getTypeList(), new String[] {"Output", "InputOutput"}), false);
        Map<String, Object[]> found = new LinkedHashMap<>();
        for (Object g : groups) {
            List<String> ids = new ArrayList<>();
            for (Object t : ((NamedGroup) g).getGroup()) {
                ids.add(((DocType) t).getID());
            }
            String name = ((NamedGroup) g).getName();
            Object[] module = expected.get(name);
            found.put(name, new Object[] {module == null ? null : module[0], ids});
            for (String id : ids) {
                assertEquals(1, CourierTestHome.rows("SELECT 1 FROM DocTypeAccess INNER JOIN DocType ON DocType.ID = DocTypeAccess.DocType"
                        + " WHERE DocType.SystemName = ? AND DocTypeAccess.UserGroup = ?", id, module[0]).size(), id + " for " + name);
            }
        }
        assertEquals(expected.keySet(), found.keySet());
        for (String name : expected.keySet()) {
            assertEquals(expected.get(name)[1], found.get(name)[1], name);
        }
    }

    @Test
    void everyTypeOpensInItsEditForm() throws Exception {
        for (Object t : DocType.getFullTypeList()) {
            DocType type = (DocType) t;
            assertNotNull(onEdt(() -> DocEditForm.getEditForm(type)), type.getID());
        }
    }

    /** The field of an editor dialog as a text component. */
    static JTextComponent field(DocEditDlg dlg, String name) throws Exception {
        return onEdt(() -> (JTextComponent) dlg.getEditPanel().getFieldView(name).getComponent());
    }

    /** Saves the document of the editor dialog with its button and closes it. */
    static int save(DocEditDlg dlg) throws Exception {
        click(dlg, "Сохранить");
        DocumentJobsTest.waitShowing(dlg::isContentActual, "document saved");
        int id = onEdt(() -> dlg.getEditPanel().getCurrentDoc().getDBID());
        SwingUtilities.invokeLater(dlg::closeWindow);
        waitFor(() -> !dlg.isShowing(), "editor closed");
        return id;
    }

    /**
     * A purchase card made from «Создать» is saved from its form; its button «Карта рассмотрения» opens the demand card filled
     * from it and linked with it, and the rule «Протокол вскрытия» on the demand card makes the opening protocol of both.
     */
    @Test
    void purchaseCardMadeByHandLeadsToTheOpeningProtocolOfItsDemandCard() throws Exception {
        DocumentJobsTest.run(new NewDocHandler(DocumentJobsTest.frame, DocType.getTypeForSystem("PURCHASECARD")));
        DocEditController card = DocumentJobsTest.editor(doc -> doc.getDBID() == 0 && doc.getType().getID().equals("PURCHASECARD"));
        type(DocumentJobsTest.field(card, "NamePurchase"), "Карта из меню");
        type(DocumentJobsTest.field(card, "ModePlacing"), "Открытый конкурс");
        click(card.getWindow(), "Сохранить");
        DocumentJobsTest.waitShowing(card::isContentActual, "card saved");
        int cardId = card.getEditPanel().getCurrentDoc().getDBID();

        click(card.getWindow(), "Карта рассмотрения");
        DocEditDlg demand = (DocEditDlg) waitDialog(d -> d instanceof DocEditDlg, "demand card");
        assertEquals("Карта из меню", field(demand, "NamePurchase").getText());
        type(field(demand, "NumberDoc"), "Т-25");
        type(field(demand, "SubjectAgreement"), "Вскрытие");
        int demandId = save(demand);
        DocumentJobsTest.close(card);
        assertEquals(List.of(List.of("PURCHASECARD", cardId)), CourierTestHome.rows("SELECT LinkType.SystemName, ItemDoc FROM Link"
                + " INNER JOIN LinkType ON LinkType.ID = Link.LinkType WHERE OwnerDoc = ?", demandId));

        RuleJobsTest.start();
        DocumentJobsTest.select("Подготовка", demandId);
        RuleJobsTest.rule("Протокол вскрытия");
        int protocolId = save((DocEditDlg) waitDialog(d -> d instanceof DocEditDlg, "opening protocol"));
        assertEquals(List.of(List.of(cardId), List.of(demandId)),
                CourierTestHome.rows("SELECT ItemDoc FROM Link WHERE OwnerDoc = ? ORDER BY ItemDoc", protocolId));
    }
}
