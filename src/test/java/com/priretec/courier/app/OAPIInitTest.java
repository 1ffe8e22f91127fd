/*
 * Runs the OAPIInit start-up stint against a plugins.xml written to a temporary folder, with a
 * listener that collects error messages. A kerneloapi class named in the file is started through
 * its static getInstance and counted in started. An empty plugins element produces one error
 * message and starts nothing.
 */
package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.util.ConfigProp;
import com.priretec.util.startup.StintListenerAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start-up stint calls the kernel that plugins.xml names, and says when none is named. */
class OAPIInitTest {
    /**
     * This count is static and shared across both runs; the second run asserts that it stays at 1,
     * so no kernel was started again.
     */
    static int started;

    /** A kernel as the plug-in file names one: a class with a static getInstance. */
    public static class Kernel {
        public static Kernel getInstance() {
            started++;
            return new Kernel();
        }
    }

    @TempDir
    File dir;

    /**
     * Each call overwrites the same file in the temporary folder, which the PluginsDesc property
     * points to.
     */
    List<String> run(String plugins) throws Exception {
        File file = new File(dir, "plugins.xml");
        Files.writeString(file.toPath(), plugins, StandardCharsets.UTF_8);
        ConfigProp prop = new ConfigProp();
        prop.setProperty("PluginsDesc", file.getPath());
        List<String> errors = new ArrayList<>();
        OAPIInit stint = new OAPIInit(prop);
        stint.addStintListener(new StintListenerAdapter() {
            public void error(String msg, Throwable ex) {
                errors.add(msg);
            }
        });
        // Errors are delivered to the listener during execute and returned to the caller as
        // messages, not thrown.
        stint.execute();
        return errors;
    }

    @Test
    void namedKernelIsStartedAndAMissingOneIsReported() throws Exception {
        assertEquals(List.of(), run("<plugins><kerneloapi className='" + Kernel.class.getName() + "'/></plugins>"));
        assertEquals(1, started);

        assertEquals(List.of("Ошибка инициализации подключаемых модулей"), run("<plugins/>"));
        assertEquals(1, started);
    }
}
