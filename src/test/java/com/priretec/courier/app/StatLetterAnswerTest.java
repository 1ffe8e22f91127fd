package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.doc.Doc;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * ST-05: the rule "Ответить (Статистика)" of the Rules menu, on a letter received from the statistics
 * authority, makes the answer: a letter with the subject "RE: ...", the text as its attachment, linked
 * to the received letter and addressed to its sender, opened in an editor.
 */
class StatLetterAnswerTest {

    @Test
    void receivedLetterIsAnswered() throws Exception {
        RuleJobsTest.start();
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9559, 'STAT_9559', 'Росстат 9559', 300, 0)",
                "INSERT INTO Doc (ID, Folder, Org, DBCreator, DocType, Owner, State, Name) VALUES (9558, 2, 9559, 9558, 313, 1, 12, 'Письмо')",
                "INSERT INTO DocField (Doc, Name, ValueData) VALUES (9558, 'TEXTSUBJECT', 'Вопрос 9558'), (9558, 'PRICH', 'Текст 9558')");
        try {
            DocumentJobsTest.select("Подготовка", 9558);
            RuleJobsTest.rule("Ответить (Статистика)");
            AtomicReference<DocEditController> answer = new AtomicReference<>();
            DocumentJobsTest.waitShowing(() -> onEdt(() -> {
                for (Object c : Collections.list(DocEditController.getFrameList())) {
                    Doc d = ((DocEditController) c).getDoc();
                    if ("RE: Вопрос 9558".equals(d.getField("TEXTSUBJECT").getValue()) && ((DocEditController) c).getWindow().isShowing()) {
                        answer.set((DocEditController) c);
                    }
                }
                return answer.get() != null;
            }), "editor of the answer");
            int id = answer.get().getDoc().getDBID();
            onEdt(() -> {
                answer.get().dispose();
                return null;
            });
            assertEquals(List.of(List.of("Текст 9558", "Ответ")), rows("SELECT P.ValueData, C.ValueData FROM DocField P, DocField C"
                    + " WHERE P.Doc = ? AND P.Name = 'PRICH' AND C.Doc = P.Doc AND C.Name = 'TEXTCATEGORY'", id));
            assertEquals(List.of(List.of(9558)), rows("SELECT ItemDoc FROM Link WHERE OwnerDoc = ?", id));
            assertEquals(List.of(List.of(9559)), rows("SELECT TargetOrg FROM Destination WHERE Doc = ?", id));
            assertEquals(List.of(List.of("письмо.txt")), rows("SELECT ParamValue FROM AttachParam, Attach"
                    + " WHERE AttachParam.Attach = Attach.ID AND Attach.Doc = ? AND AttachParam.Name = 'FileName'", id));
        } finally {
            sql("DELETE FROM Doc WHERE ID IN (SELECT OwnerDoc FROM Link WHERE ItemDoc = 9558)", "DELETE FROM Link WHERE ItemDoc = 9558",
                    "DELETE FROM Doc WHERE ID = 9558", "DELETE FROM Org WHERE ID = 9559");
        }
    }
}
