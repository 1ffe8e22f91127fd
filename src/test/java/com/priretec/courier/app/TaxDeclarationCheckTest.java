package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.process.DocCheckResult;
import com.priretec.courier.proc.check.CheckGroup;

import org.junit.jupiter.api.Test;

/**
 * The tax document type MNS_DECLARATION names its in-fill check in
 * FORM/MNS_DECLARATION/Check: a declaration without the payer's INN is refused with the check's
 * message.
 */
class TaxDeclarationCheckTest {

    @Test
    void declarationWithoutInnIsRefused() throws Exception {
        CourierTestHome.start();
        Doc doc = DocumentFactory.getInstance().createDocument("MNS_DECLARATION", true);
        CheckGroup checks = CheckGroup.getCheckGroup(doc.getType());
        doc.getContent().getField("kno").setValue("7701");

        DocCheckResult noInn = checks.checkDoc(doc);
        assertTrue(noInn.hasError(), "no INN");
        assertTrue(noInn.toString().contains("Необходимо заполнить поле: ИНН"), noInn.toString());

        doc.getContent().getField("INN").setValue("7701234567");
        assertFalse(checks.checkDoc(doc).hasError(), checks.checkDoc(doc).toString());
    }
}
