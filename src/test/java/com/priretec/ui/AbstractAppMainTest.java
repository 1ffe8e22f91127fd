/*
 * Builds a TestMain on the event thread and follows its start-up path: the constructor reads the
 * version from a manifest and shows the splash, init and startup run the stints, and
 * requestAuthentication opens a login dialog owned by the splash. TestMain overrides three hooks:
 * where the version comes from (a jar made in the temporary folder), which stints run (only
 * SwingInit) and the login config path. The test types a name and password, checks the returned
 * credentials, and disposes the main object.
 */
package com.priretec.ui;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.util.ConfigProp;
import com.priretec.util.startup.IStint;
import com.priretec.util.startup.StintGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** F12-01: the start-up base shows the splash, reads its version, runs the stints and asks for a login. */
class AbstractAppMainTest {
    @TempDir
    Path dir;

    /**
     * Inner class, so the hooks can use the test's dir.
     */
    class TestMain extends AbstractAppMain {
        TestMain(ConfigProp prop) {
            // the first splash image is missing: the default one is shown instead
            super(prop, "ui/nosplash.gif", "com/priretec/ui/image/mouse.jpg",
                    "com/priretec/ui/image/small/add.gif", "#000000,#FFFFFF,#0000FF,#FFFFFF", "Тест");
        }

        @Override
        protected URLConnection getThisClassURLConnection() {
            try {
                File jar = dir.resolve("app.jar").toFile();
                Manifest mf = new Manifest();
                mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
                mf.getMainAttributes().putValue("Application-Version", "7.1");
                mf.getMainAttributes().putValue("Application-Build", "42");
                new JarOutputStream(new FileOutputStream(jar), mf).close();
                return new URL("jar:" + jar.toURI() + "!/").openConnection();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected IStint createStartupSequence() {
            // A group with a single stint, so the splash text shown after startup comes from
            // SwingInit.
            StintGroup group = new StintGroup();
            group.addStint(new SwingInit(prop));
            return group;
        }

        @Override
        protected String getLoginModuleFilePath() {
            return "ui/login.config";
        }
    }

    @Test
    void startUpRunsStintsAndAsksForLogin() throws Exception {
        ConfigProp prop = new ConfigProp();
        // Built on the event thread, since the constructor creates and shows the splash.
        TestMain main = onEdt(() -> new TestMain(prop));
        // Set during construction from the manifest of the jar made above.
        assertEquals("7.1", prop.getProperty("Application-Version"));
        assertEquals("42", prop.getProperty("Application-Build"));
        assertTrue(main.splash.isShowing());

        // init must come before startup.
        main.init();
        main.startup();
        assertTrue(text(main.splash).contains("Настройка Swing..."), "stint stage shown on the splash");

        // requestAuthentication blocks until the modal dialog closes, so it runs off the test
        // thread while the test fills in the dialog.
        CompletableFuture<PasswordAuthentication> auth = CompletableFuture.supplyAsync(main::requestAuthentication);
        LoginPromptDlg dlg = (LoginPromptDlg) waitDialog(d -> d instanceof LoginPromptDlg, "login prompt");
        // The login dialog is owned by the splash.
        assertSame(main.splash, dlg.getOwner());
        type(onEdt(() -> findAll(dlg, JTextField.class).get(0)), "operator");
        type(onEdt(() -> findAll(dlg, JPasswordField.class).get(0)), "1234");
        click(dlg, "OK");
        PasswordAuthentication pa = auth.get();
        assertEquals("operator", pa.getUserName());
        assertArrayEquals("1234".toCharArray(), pa.getPassword());

        onEdt(main::dispose);
        // dispose also clears the splash reference.
        assertNull(main.splash);
    }
}
