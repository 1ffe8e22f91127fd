package com.priretec.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** F8-12: an external program runs, its exit code comes back and its output is copied. */
class ExecutorTest {
    @Test
    void runsProgramAndCopiesOutput() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        Executor executor = new Executor(new PrintStream(out, true), new PrintStream(err, true));
        assertEquals(3, executor.exec(new String[] {"sh", "-c", "echo out; echo err >&2; exit 3"}));
        // the copying threads are not joined by exec
        for (int i = 0; i < 100 && (out.size() == 0 || err.size() == 0); i++) {
            Thread.sleep(20);
        }
        assertEquals("out\n", out.toString());
        assertEquals("err\n", err.toString());
    }
}
