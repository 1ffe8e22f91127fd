/*
 * Checks ConfigProp loading end to end. A system property points ConfigFactory.loadConfig at a
 * main file, and one of that file's keys names a second file. Variables are supplied after
 * loading, and ${...} references are expanded when a value is read. The config is then saved and
 * reloaded to show that escapes survive and that values are stored unexpanded. A second test picks
 * a language-specific file variant by Locale.
 */
package com.priretec.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** F8-04: configuration files, files named by keys, substitution and locale variants. */
class ConfigPropTest {
    @TempDir
    File dir;

    /**
     * Writes the text in the platform default charset and returns the file, so each test builds
     * its config files inside the JUnit temp directory.
     */
    private File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(Charset.defaultCharset()));
        return f;
    }

    @Test
    void readsFileAndTheFileItNames() throws Exception {
        File db = write("db.cfg", "Database.Driver=org.h2.Driver\n");
        write("courier.cfg", "# comment\n; comment too\n=ignored\n\n"
                + "Database=" + db.getPath() + "\n"
                + "Home = ${root}/home \n"
                + "Log.File=${Home}/log.txt\n"
                + "a\\=b=c\\td\n"
                + "Count=12\nFlag=Yes\n");
        // loadConfig finds the main file through this system property. The finally block clears it
        // so later tests do not inherit it.
        System.setProperty("courierCfg", new File(dir, "courier.cfg").getPath());
        try {
            ConfigProp cfg = ConfigFactory.loadConfig();
            cfg.setVariables(Collections.singletonMap("root", "/r"));
            assertEquals("/r/home", cfg.getProperty("Home"));
            // Two levels: ${Home} gives "${root}/home", that becomes "/r/home", and "/log.txt" is
            // appended.
            assertEquals("/r/home/log.txt", cfg.getProperty("Log.File"), "nested substitution");
            // The escaped \= keeps "=" inside the key "a=b", and \t in the value becomes a real
            // tab.
            assertEquals("c\td", cfg.getProperty("a=b"));
            assertEquals(12, cfg.getProperty("Count", 0));
            assertTrue(cfg.getProperty("Flag", false));
            assertEquals(5, cfg.getProperty("Missing", 5));
            // The six keys are Database, Home, Log.File, a=b, Count and Flag.
            assertEquals(6, cfg.size(), "comment and empty-key lines skipped");
            assertEquals("org.h2.Driver", cfg.getProperties("Database", "db.cfg").getProperty("Database.Driver"));

            File saved = new File(dir, "saved.cfg");
            cfg.save(saved.getPath(), "header");
            // Reloads with the File constructor, not through ConfigFactory, so only the saved text
            // is tested.
            ConfigProp again = new ConfigProp(saved);
            assertEquals("c\td", again.getProperty("a=b"), "escapes survive save and load");
            assertEquals("${root}/home", again.get("Home"), "saved unexpanded");
        } finally {
            System.clearProperty("courierCfg");
        }
    }

    @Test
    void picksLocaleVariant() throws Exception {
        write("menu.cfg", "Title=base\n");
        write("menu_ru.cfg", "Title=ru\n");
        String base = new File(dir, "menu").getPath();
        assertEquals("ru", ConfigProp.loadLocaleConfig(base, new Locale("ru", "RU")).getProperty("Title"));
        assertEquals("base", ConfigProp.loadLocaleConfig(base, Locale.ENGLISH).getProperty("Title"));
    }
}
