/*
 * Writes a scan-folders config, points the default config's ScanExistsDoc.xmlConfig at it and runs
 * the main window's init, which must show a report dialog for the letter left in Подготовка.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.util.ConfigFactory;

import java.awt.Dialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Documents left in a folder named in the scan settings are reported when the main window opens. */
class ScanFoldersHookTest {

    @BeforeAll
    static void start() throws Exception {
        DocumentJobsTest.start();
    }

    @Test
    void lettersLeftInPreparationAreReported() throws Exception {
        // At least one LETTER must lie in Подготовка for the count to be 1 or more.
        DocumentJobsTest.newLetter("Забытое письмо");
        File cfg = new File(CourierTestHome.dir(), "scanfolders.xml");
        // The report is header, body and footer; ${org}, ${folder} and ${doc_count} are filled in
        // when it is shown.
        Files.writeString(cfg.toPath(), "<config><folders><folder name=\"Подготовка\" doctypes=\"LETTER\"/></folders>"
                + "<message><header content=\"Организация ${org}:\"/><body content=\"в папке ${folder} документов: ${doc_count}\"/>"
                + "<footer content=\"Отправьте их.\"/></message></config>", StandardCharsets.UTF_8);
        ConfigFactory.getDefaultConfig().setProperty("ScanExistsDoc.xmlConfig", cfg.getPath());
        try {
            // init is queued on the event thread, so the dialog is waited for instead.
            SwingUtilities.invokeLater(DocumentJobsTest.frame::init);
            // Picked by title and by holding a JTextArea, so a Внимание! dialog without text is
            // not taken.
            Dialog dlg = waitDialog(d -> "Внимание!".equals(d.getTitle()) && !findAll(d, JTextArea.class).isEmpty(), "scan report");
            String text = onEdt(() -> findAll(dlg, JTextArea.class).get(0).getText());
            onEdt(() -> dlg.dispose());
            // (?s) lets .+ match any organisation name; the count starts with 1 to 9, and each of
            // the three parts ends with a newline.
            assertTrue(text.matches("(?s)Организация .+:\nв папке Подготовка документов: [1-9][0-9]*\nОтправьте их.\n"), text);
        } finally {
            // Removed so a later init in another test does not read this config.
            ConfigFactory.getDefaultConfig().remove("ScanExistsDoc.xmlConfig");
        }
    }
}
