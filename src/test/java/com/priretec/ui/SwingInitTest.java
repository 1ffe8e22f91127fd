/*
 * Tests the Swing set-up stint: a properties file named by UserUIConfiguration must land in
 * UIManager, ToolTipDelay must set the shared tooltip manager's initial delay, and the stint must
 * install the arrow-key focus manager. A non-numeric delay must make execute throw
 * NumberFormatException. Both tests change process-wide Swing state that stays in place after they
 * end.
 */
package com.priretec.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.util.ConfigProp;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** F12-03: the Swing set-up stint applies the user's UI file and tooltip delay. */
class SwingInitTest {
    @TempDir
    Path dir;

    @Test
    void stintAppliesUserSettings() throws Exception {
        File ui = dir.resolve("ui.cfg").toFile();
        // Written in ISO-8859-1, the encoding Properties files use, with a colour in #RRGGBB form
        // and a plain integer.
        Files.write(ui.toPath(), "Label.foreground=#102030\nButton.textIconGap=7\n".getBytes("ISO-8859-1"));
        ConfigProp prop = new ConfigProp();
        prop.setProperty("UserUIConfiguration", ui.getPath());
        prop.setProperty("ToolTipDelay", "1234");

        SwingInit stint = new SwingInit(prop);
        // The stint reports one stage before it is run.
        assertEquals(1, stint.totalStages());
        stint.execute();

        // The hex text is read as red, green and blue bytes.
        assertEquals(new Color(0x10, 0x20, 0x30), UIManager.getColor("Label.foreground"));
        assertEquals(7, UIManager.getInt("Button.textIconGap"));
        assertEquals(1234, ToolTipManager.sharedInstance().getInitialDelay());
        assertTrue(KeyboardFocusManager.getCurrentKeyboardFocusManager() instanceof ArrowNavigationFocusManager);
    }

    @Test
    void badDelayStopsTheStint() {
        ConfigProp prop = new ConfigProp();
        prop.setProperty("ToolTipDelay", "fast");
        // No UI file is set here, so the failure can come only from parsing the delay.
        assertThrows(NumberFormatException.class, () -> new SwingInit(prop).execute());
    }
}
