/*
 * Checks the manager choice and the session event messenger. An empty default config yields an
 * EmptySMLManager that reports no locking. With WorkWithSML on and a JNDI file naming a context
 * factory class that does not exist, the DefaultSMLManager constructor throws with the program's
 * localised message. A listener added again after an error hears the next error.
 */
package com.priretec.courier.sml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.courier.Messages;
import com.priretec.courier.sml.event.SMLSessionErrorEvent;
import com.priretec.courier.sml.event.SMLSessionEvtMessenger;
import com.priretec.courier.sml.event.SMLSessionListener;
import com.priretec.courier.sml.event.SMLSessionSaverEvent;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Lock and message server: without the WorkWithSML setting the program works on its own (no
 * locks); with it, a server that cannot be reached stops the manager with the program's message.
 */
class SMLManagerTest {
    @TempDir
    File dir;

    @Test
    void withoutTheSettingTheProgramWorksWithoutTheServer() {
        // A fresh empty config, so WorkWithSML is absent when getInstance chooses.
        ConfigProp.setDefaultConfig(new ConfigProp());
        SMLManager manager = SMLManager.getInstance();
        assertTrue(manager instanceof EmptySMLManager);
        assertFalse(manager.isWorkWithSML());
        // Without a server, any document, here ID 1, reports as not locked.
        assertFalse(manager.checkDocumentLockingByID(1));
    }

    @Test
    void anUnreachableServerStopsTheManager() throws Exception {
        // The JNDI file names a factory class that does not exist, so the naming context cannot be
        // built.
        File jndi = new File(dir, "jndi.properties");
        Writer w = new FileWriter(jndi);
        try {
            w.write("java.naming.factory.initial=no.such.ContextFactory\n");
        } finally {
            w.close();
        }
        ConfigProp cfg = new ConfigProp();
        cfg.setProperty("WorkWithSML", "true");
        cfg.setProperty("JNDIContextFile", jndi.getPath());
        // The config is passed to the constructor directly rather than installed as the default.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new DefaultSMLManager(cfg));
        // The exception message is exactly the resource string, not the underlying naming error.
        assertEquals(Messages.getString("SMLManager.ERR_SYSTEM_INIT_NAME"), e.getMessage());
    }

    @Test
    void aListenerAddedAfterASessionErrorIsToldOfTheNextOne() {
        SMLSessionEvtMessenger messenger = new SMLSessionEvtMessenger();
        List<String> told = new ArrayList<>();
        SMLSessionListener listener = new SMLSessionListener() {
            public void sessionSaverCreated(SMLSessionSaverEvent evt) {
            }

            public void sessionErrorOccure(SMLSessionErrorEvent evt) {
                // getIssue returns the text given to fireSessionErrorListener.
                told.add(evt.getIssue());
            }
        };
        messenger.addSessionListener(listener);
        messenger.fireSessionErrorListener("первая");
        // the listeners are dropped after an error
        messenger.addSessionListener(listener);
        messenger.fireSessionErrorListener("вторая");
        // Both issues are heard in order, which takes the second addSessionListener call.
        assertEquals(List.of("первая", "вторая"), told);
    }
}
