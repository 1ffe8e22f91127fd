package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.process.DocCheckResult;
import com.priretec.courier.proc.check.CheckGroup;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The pension document type VEDUPL names its checks in FORM/VEDUPL/Check: a payment
 * statement goes only with exactly one statement file attached.
 */
class PensionCheckTest {

    @Test
    void statementWithoutItsFileIsRefused() throws Exception {
        CourierTestHome.start();
        Doc doc = DocumentFactory.getInstance().createDocument("VEDUPL", true);
        CheckGroup checks = CheckGroup.getCheckGroup(doc.getType());

        DocCheckResult empty = checks.checkDoc(doc);
        assertTrue(empty.hasError(), "no file attached");
        assertTrue(empty.toString().contains("Минимальное кол-во вложений должно быть 1"), empty.toString());

        File f = File.createTempFile("vedupl", ".xml");
        Files.writeString(f.toPath(), "<ФайлПФР/>");
        DocAttach attach = DocAttach.createDocAttach("BinaryFile");
        attach.setDataFile(f);
        doc.getContent().getAttaches().addAttach(attach);
        assertFalse(checks.checkDoc(doc).hasError(), "one file attached");
    }
}
