/*
 * Saves UPGRADE documents and passes them through the income process group, then checks the file
 * system and the UpgradeInfo table. One test gives the document an attachment and a DE date and
 * expects the attachment's content in the upgrade folder; the other gives neither and expects the
 * group to throw and no folder to appear.
 */
package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.proc.process.ProcessGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * A received document of type UPGRADE goes through the income process group of config/process.xml:
 * its attachment becomes an upgrade folder under Upgrade, named by its execution date and number,
 * and the version is recorded.
 */
class ReceivedUpgradeTest {

    @Test
    void upgradeDocumentIsStoredAsUpgradeFolder() throws Exception {
        CourierTestHome.start();
        File zip = File.createTempFile("upgrade", ".zip");
        // The attachment holds the text "zip", not a real archive; the stored copy is compared
        // with it as text.
        Files.writeString(zip.toPath(), "zip", StandardCharsets.UTF_8);
        Doc doc = DocumentFactory.getInstance().createDocument("UPGRADE", true);
        // Number 12 and DE 03.02.20 give the folder 03-02-2020.012: the date with dashes and a
        // four-digit year, the number padded to three digits.
        doc.getField("ND").setValue("12");
        doc.getField("DD").setValue("01.02.20");
        doc.getField("DE").setValue("03.02.20");
        doc.getField("VERSION").setValue("2.5");
        DocAttach attach = DocAttach.createDocAttach("BinaryFile");
        attach.setParamFromText("FileName", "patch.zip");
        attach.setDataFile(zip);
        doc.getContent().getAttaches().addAttach(attach);
        // received documents are stored before the income processing runs
        DocumentFactory.getInstance().saveDocument(doc, false);

        ProcessGroup.getProcessGroup("income").processDoc(doc);

        // Upgrade.dir from the session config, or Upgrade relative to the working directory when
        // unset; the attachment keeps its FileName inside the folder.
        File stored = new File(Session.getSession().getConfig().getProperty("Upgrade.dir", "Upgrade"), "03-02-2020.012/patch.zip");
        assertEquals("zip", Files.readString(stored.toPath()));
        // The recorded value, read from the first row of UpgradeInfo, is the folder name, not the
        // VERSION field.
        assertEquals("03-02-2020.012", CourierTestHome.rows("SELECT LastUpgrade FROM UpgradeInfo").get(0).get(0));
    }

    @Test
    void upgradeDocumentWithoutAttachmentIsRefused() throws Exception {
        CourierTestHome.start();
        // No DE is set, so the folder checked below is built from DD 01.02.20 and number 13.
        Doc doc = DocumentFactory.getInstance().createDocument("UPGRADE", true);
        doc.getField("ND").setValue("13");
        doc.getField("DD").setValue("01.02.20");
        doc.getField("VERSION").setValue("2.6");
        DocumentFactory.getInstance().saveDocument(doc, false);

        // Any Exception type is accepted; only its message is checked.
        Exception e = assertThrows(Exception.class, () -> ProcessGroup.getProcessGroup("income").processDoc(doc));
        assertTrue(e.getMessage().contains("без вложеных документов"), e.getMessage());
        assertFalse(new File(Session.getSession().getConfig().getProperty("Upgrade.dir", "Upgrade"), "01-02-2020.013").exists());
    }
}
