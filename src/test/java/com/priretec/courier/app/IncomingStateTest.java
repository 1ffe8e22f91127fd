package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.process.IncomeDocProcess;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * Incoming processing on a fresh install: with no saved program state yet (prgstate.cfg) and no user
 * profile, the process starts with the default settings.
 */
class IncomingStateTest {
    @Test
    void processStartsWithoutSavedProgramState() throws Exception {
        CourierTestHome.start();
        File state = new File(CourierTestHome.dir(), "prgstate.cfg"), aside = new File(state.getPath() + ".aside");
        boolean had = state.renameTo(aside);
        try {
            assertTrue(new IncomeDocProcess("IncomeDocProcess").isProcessAll());
        } finally {
            if (had) aside.renameTo(state);
        }
    }
}
