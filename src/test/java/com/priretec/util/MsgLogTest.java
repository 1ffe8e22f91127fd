/*
 * Checks that Msg writes to a file whose name is a MessageFormat date pattern and creates its
 * directory. The clf logger and Msg share that file and the level filter. The MsgLogger backend
 * maps a level to the set of enabled importances.
 */
package com.priretec.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.priretec.clf.Importance;
import ru.priretec.clf.Log;

/** F8-06 / F41-01 / F41-02: messages and the clf logger go to the dated log file. */
class MsgLogTest {
    @TempDir
    File dir;

    /**
     * Puts back the default file pattern and DIAGNOSTIC level, because Msg settings are static and
     * would leak into later tests.
     */
    @AfterEach
    void restore() {
        Msg.setLogFileAndLevel("error{0,date,yyyyMMdd}.log", "UTF-8", Msg.DIAGNOSTIC);
    }

    @Test
    void msgAndLogWriteToTheConfiguredFile() throws Exception {
        Msg.setLogFileAndLevel(new File(dir, "Log/{0,date,yyyyMMdd}.log").getPath(), "UTF-8", Msg.WARNING);
        assertEquals(Msg.WARNING, Msg.getMsgLevel(), "level passed to setLogFileAndLevel");
        assertFalse(Msg.isDebugLevel());

        File log = Msg.getCurrentLogFile();
        assertTrue(log.getParentFile().isDirectory());
        Msg.logMessage("прямая запись");
        Log.getLogger(MsgLogTest.class).severe("ошибка через clf");
        Log.getLogger(MsgLogTest.class).info("below the level");
        Msg.message(Msg.ALERT, "alert message");

        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("прямая запись"), text);
        assertTrue(text.contains("ошибка через clf"), text);
        assertFalse(text.contains("below the level"), text);
        assertTrue(text.contains("alert message"), text);
    }

    @Test
    void msgBackendOfClfEnablesTheImportancesThatMsgShows() {
        MsgLogger logger = new MsgLogger();
        logger.initLogger("msg");
        // Setting WARNING enables WARNING and more serious importances such as SEVERE, but not
        // FINE.
        logger.setImportance(Importance.WARNING);
        assertTrue(logger.isEnabledFor(Importance.SEVERE));
        assertTrue(logger.isEnabledFor(Importance.WARNING));
        assertFalse(logger.isEnabledFor(Importance.FINE));
    }
}
