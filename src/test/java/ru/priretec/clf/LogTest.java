/*
 * Tests the Log facade over log4j. Loggers are cached by name, and an importance set on a parent
 * reaches a child that already exists. Messages with {0} parameters and with exceptions reach
 * log4j at the mapped levels. The second test uses the java.util.logging backend L14 and checks
 * that level ALL is read back as FINEST.
 */
package ru.priretec.clf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

/** F41-01: the logging facade over log4j; levels set on a parent reach cached child loggers. */
class LogTest {
    @Test
    void levelsInheritAndMessagesReachLog4j() {
        StringWriter out = new StringWriter();
        // The appender is attached to the log4j logger "clftest" only, so output from the child
        // reaches it through the parent; "%p %m%n" writes the level and message on each line,
        // which gives the text matched at the end.
        Logger.getLogger("clftest").addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));
        Log parent = Log.getLogger("clftest");
        Log child = Log.getLogger("clftest.child");
        assertSame(child, Log.getLogger("clftest.child"));
        // The child's importance is read once before the parent changes, so the later checks show
        // a parent's change reaching a child already in use.
        child.getImportance();

        parent.setImportance(Importance.WARNING);
        assertFalse(child.isLoggable(Importance.INFO));
        child.info("hidden");
        child.warning("value {0}", 5);
        child.severe("failed", new IllegalStateException("cause text"));

        parent.setImportance(Importance.FINE);
        assertTrue(child.isLoggable(Importance.FINE));
        assertTrue(child.isDebugEnabled());

        String text = out.toString();
        assertFalse(text.contains("hidden"), text);
        assertTrue(text.contains("WARN value 5"), text);
        // severe maps to log4j FATAL and warning to WARN. The exception is appended to the message
        // after ": " in its toString form.
        assertTrue(text.contains("FATAL failed: java.lang.IllegalStateException: cause text"), text);
    }

    /** The java.util.logging backend: a level of ALL lets every importance through. */
    @Test
    void julLevelAllGivesTheLowestImportance() {
        java.util.logging.Logger jul = java.util.logging.Logger.getLogger("clftest.jul");
        jul.setLevel(java.util.logging.Level.ALL);
        L14 logger = new L14();
        logger.initLogger("clftest.jul");
        assertEquals(Importance.FINEST, logger.getImportance());
    }
}
