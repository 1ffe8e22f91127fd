/*
 * Tests of the VEDUPL checks. One runs the document type's CheckGroup on a new statement before
 * and after a single file is attached; the other runs CheckXMLFile with its per-file check
 * replaced, recording each file's contents to show every attachment is passed, in order.
 */
package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.process.DocCheckResult;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.stdproc.check.CheckXMLFile;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.priretec.pens.CheckPFRXMLParam;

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

        // A new statement has no attachments, so the group must report an error whose text names
        // the minimum of one attachment; the full result is shown if it does not.
        DocCheckResult empty = checks.checkDoc(doc);
        assertTrue(empty.hasError(), "no file attached");
        assertTrue(empty.toString().contains("Минимальное кол-во вложений должно быть 1"), empty.toString());

        // The file holds only an empty root element; with it attached as the only file the group
        // must report no error.
        File f = File.createTempFile("vedupl", ".xml");
        Files.writeString(f.toPath(), "<ФайлПФР/>");
        DocAttach attach = DocAttach.createDocAttach("BinaryFile");
        attach.setDataFile(f);
        doc.getContent().getAttaches().addAttach(attach);
        assertFalse(checks.checkDoc(doc).hasError(), "one file attached");
    }

    @Test
    void xmlCheckTakesEveryAttachment() throws Exception {
        CourierTestHome.start();
        Doc doc = DocumentFactory.getInstance().createDocument("VEDUPL", true);
        // Two PFR attachments with different contents let the recorded list show both how many
        // files are visited and in what order.
        for (String text : List.of("<a/>", "<b/>")) {
            File f = File.createTempFile("vedupl", ".xml");
            Files.writeString(f.toPath(), text);
            DocAttach attach = DocAttach.createDocAttach("PFR");
            attach.setParamFromText("FileName", f.getName());
            attach.setDataFile(f);
            doc.getContent().getAttaches().addAttach(attach);
        }
        List<String> checked = new ArrayList<>();
        new CheckXMLFile() { // the library check itself needs Windows (README)
            // The override only reads the file handed to it and returns null; the recorded texts
            // must equal the attachments' contents in the order they were added.
            protected CheckPFRXMLParam checkFile(File to) throws Exception {
                checked.add(Files.readString(to.toPath()));
                return null;
            }
        }.checkDoc(doc.getContent());
        assertEquals(List.of("<a/>", "<b/>"), checked);
    }
}
