package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.util.ConfigFactory;

import java.awt.Dialog;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * When the main window opens it calls the registered open hooks; the update reminder asks
 * for an update check once the date set for the next one has passed.
 */
class OpenHooksTest {

    @Test
    void updateReminderShowsWhenNextCheckDateHasPassed() throws Exception {
        MainFrame frame = CourierTestHome.start();
        ConfigFactory.getDefaultConfig().setProperty("CheckNextUpdateDate", "01.01.2020");
        try {
            SwingUtilities.invokeLater(frame::init);
            Dialog dlg = waitDialog(d -> "Внимание!".equals(d.getTitle()) && !findAll(d, JEditorPane.class).isEmpty(), "update reminder");
            String text = onEdt(() -> {
                javax.swing.text.Document doc = findAll(dlg, JEditorPane.class).get(0).getDocument();
                return doc.getText(0, doc.getLength());
            });
            assertTrue(text.contains("Необходимо проверить наличие обновления"), text);
            onEdt(() -> dlg.dispose());
        } finally {
            ConfigFactory.getDefaultConfig().remove("CheckNextUpdateDate");
        }
    }
}
