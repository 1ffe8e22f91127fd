/*
 * Runs the updater against the shared test home. The test builds an upgrade folder holding a file
 * to copy, an SQL script and an upgrade.xml, empties upgrade.log, rewrites RUpdateJ.cfg to
 * absolute paths, installs the config and resets JAAS. The updater runs on a background thread
 * while the test fills and confirms the login dialog through SwingDriver. It then waits for the
 * run to end and checks the log entry, the copied file, the inserted row and that no stages
 * remain.
 */
package com.priretec.courier.update;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.app.CourierTestHome;
import com.priretec.ui.LoginPromptDlg;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.security.auth.login.Configuration;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The updater as ./start update runs it: an upgrade folder made by hand under Upgrade is run after
 * the login, with the tasks of Config/updatetasks.properties, and recorded in upgrade.log.
 */
class UpdaterTest {

    @Test
    void runsHandMadeUpgradeAndRecordsIt() throws Exception {
        File home = CourierTestHome.dir();
        String path = home.getPath().replace('\\', '/');
        // The folder name is what the updater records in upgrade.log, as the first assertion
        // checks.
        File upgrade = new File(home, "Upgrade/01-01-2020.001");
        new File(upgrade, "files").mkdirs();
        Files.writeString(new File(upgrade, "files/note.txt").toPath(), "note", StandardCharsets.UTF_8);
        // The script's table and its single row with ID 7 are checked after the run.
        Files.writeString(new File(upgrade, "probe.sql").toPath(),
                "CREATE TABLE UpgradeProbe (ID INT);\nINSERT INTO UpgradeProbe (ID) VALUES (7);\n", StandardCharsets.UTF_8);
        // the task names come from Config/updatetasks.properties
        Files.writeString(new File(upgrade, "upgrade.xml").toPath(),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<upgrade name=\"probe\" default=\"all\">\n"
                + "<description value=\"probe\"/>\n<target name=\"all\">\n"
                + "<copy src=\"${upgrade.dir}/files\" dest=\"" + path + "/Probe\" filename=\"note.txt\"/>\n"
                + "<SqlRun filename=\"${upgrade.dir}/probe.sql\"/>\n"
                + "</target>\n</upgrade>\n", StandardCharsets.UTF_8);
        // with no upgrade.log the updater takes every folder found as installed already
        new File(home, "upgrade.log").createNewFile();
        // Every "=Config/" value becomes an absolute path under home, so it resolves whatever the
        // working directory is.
        File cfg = new File(home, "Config/RUpdateJ.cfg");
        Files.writeString(cfg.toPath(), Files.readString(cfg.toPath()).replace("=Config/", "=" + path + "/Config/"));

        // Starts from the home's courier.cfg and overrides the three upgrade paths with absolute
        // ones.
        ConfigProp prop = new ConfigProp(new File(home, "courier.cfg").getPath());
        prop.put("Upgrade.dir", path + "/Upgrade");
        prop.put("Upgrade.LogFile", path + "/upgrade.log");
        prop.put("Upgrade.config", path + "/Config/RUpdateJ.cfg");
        ConfigProp.setDefaultConfig(prop);
        // Clears the JAAS config property and the cached Configuration, so the setupJAAS call in
        // run is not shadowed by an earlier test's setting.
        System.clearProperty("java.security.auth.login.config");
        Configuration.setConfiguration(null);

        UpgradeStint stint = new UpgradeStint(prop);
        // The one hand-made folder is the only stage.
        assertEquals(1, stint.totalStages());
        // The window is built on the event thread, and onEdt hands the instance back.
        TestUpdater main = onEdt(() -> new TestUpdater(prop, "com/priretec/courier/image/startup.jpg",
                "com/priretec/courier/image/startup.jpg", "com/priretec/courier/image/ccje.gif",
                "#000000,#808080,#FFFF00,#808080", stint, "Обновление"));
        // run is called off the event thread because it waits for the login the test thread
        // supplies.
        CompletableFuture<Void> run = CompletableFuture.runAsync(() -> {
            try {
                main.run();
            } catch (Exception e) {
                // Wraps the checked exception so that run.get rethrows it.
                throw new IllegalStateException(e);
            }
        });
        LoginPromptDlg dlg = (LoginPromptDlg) waitDialog(d -> d instanceof LoginPromptDlg, "login dialog");
        // The first text field takes the user name and the first password field the password; both
        // are looked up on the event thread.
        type(onEdt(() -> findAll(dlg, JTextField.class).get(0)), "admin");
        type(onEdt(() -> findAll(dlg, JPasswordField.class).get(0)), "admin");
        click(dlg, "OK");
        // Waits up to 120 seconds; a failure inside run surfaces here.
        run.get(120, TimeUnit.SECONDS);
        // dispose runs on the event thread.
        onEdt(() -> main.close());

        assertEquals("01-01-2020.001", Files.readString(new File(home, "upgrade.log").toPath()).trim());
        assertEquals("note", Files.readString(new File(home, "Probe/note.txt").toPath()));
        assertEquals(7, ((Number) CourierTestHome.rows("SELECT ID FROM UpgradeProbe").get(0).get(0)).intValue());
        // After the run the stint reports no further upgrades.
        assertFalse(stint.isMoreUpgrades());
    }

    /** The updater's Main, started as its main method starts it. */
    static class TestUpdater extends Main {
        /**
         * Passes every argument unchanged to Main.
         */
        TestUpdater(ConfigProp prop, String splash, String defSplash, String icon, String colors, UpgradeStint stint,
                String title) throws Exception {
            super(prop, splash, defSplash, icon, colors, stint, title);
        }

        /**
         * Calls setupJAAS, initLoginInfo with no arguments, init and startup in that order; the
         * login dialog the test waits for appears during these calls.
         */
        void run() throws Exception {
            setupJAAS(Main.class.getClassLoader());
            initLoginInfo(new String[0]);
            init();
            startup();
        }

        /**
         * Exposes dispose so the test can close the window on the event thread.
         */
        void close() {
            dispose();
        }
    }
}
