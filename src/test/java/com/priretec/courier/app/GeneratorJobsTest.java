package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ru.priretec.courier.doc.generator.MainAdminPanel;
import ru.priretec.courier.doc.generator.TextGenerator;
import ru.priretec.courier.doc.generator.view.DocumentsGeneratorView;

/**
 * The generator panel (the tab the admin client shows) creates text documents in bulk (F43).
 */
class GeneratorJobsTest {

    static long textDocs() throws Exception {
        return ((Number) CourierTestHome.rows("SELECT COUNT(*) FROM Doc INNER JOIN DocType ON Doc.DocType = DocType.ID"
                + " WHERE DocType.SystemName = ?", "TEXT").get(0).get(0)).longValue();
    }

    @Test
    void documentsTabCreatesTenTextDocumentsInTheChosenFolder() throws Exception {
        CourierTestHome.start();
        long before = textDocs();
        MainAdminPanel panel = onEdt(MainAdminPanel::new);
        JFrame host = onEdt(() -> {
            JFrame f = new JFrame("generator");
            f.add(panel);
            f.pack();
            f.setVisible(true);
            return f;
        });
        try {
            onEdt(() -> findAll(panel, JTabbedPane.class).get(0).setSelectedIndex(1));
            DocumentsGeneratorView view = onEdt(() -> findAll(panel, DocumentsGeneratorView.class).get(0));
            // the destination folder as the panel's saved state names it
            Properties state = new Properties();
            state.put("Test.DocumentsGenerator.FolderEditor", "Своя организация\\Подготовка");
            onEdt(() -> view.restoreState(state, "Test"));
            TextGenerator text = onEdt(() -> findAll(view, TextGenerator.class).get(0));
            onEdt(() -> findAll(text, JCheckBox.class).get(0).doClick());
            type(onEdt(() -> findAll(text, JTextField.class).get(0)), "10");

            SwingUtilities.invokeLater(() -> ((Action) panel.getActionList().getActionList().get(0)).actionPerformed(null));
            DocumentJobsTest.waitShowing(() -> textDocs() == before + 10, "ten text documents");
            assertEquals(before + 10, ((Number) CourierTestHome.rows("SELECT COUNT(*) FROM Doc INNER JOIN DocField ON DocField.Doc = Doc.ID"
                    + " INNER JOIN Folder ON Doc.Folder = Folder.ID WHERE DocField.Name = 'PRICH' AND Folder.Name = ?",
                    "Подготовка").get(0).get(0)).longValue());
        } finally {
            onEdt(host::dispose);
        }
    }
}
