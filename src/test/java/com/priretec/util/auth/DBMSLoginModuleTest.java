/*
 * Runs the start-up sequence around a JAAS login configured from base/login.config under the name
 * DBMSLogin. The login reads the Database key of the default config, opens the database with the
 * user from that file, and checks the structure version. It installs the connection as the system
 * DBMS and adds a DBMSCredential to the subject. Stints before the login run without a subject,
 * and stints after it run as the logged-in subject. All stints report stages to one listener with
 * a single running number. Logout destroys the credential and clears the system DBMS.
 */
package com.priretec.util.auth;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.H2Support;
import com.priretec.util.startup.AbstractStint;
import com.priretec.util.startup.JAASAppStartup;
import com.priretec.util.startup.JAASCallbackAdapter;
import com.priretec.util.startup.StintGroup;
import com.priretec.util.startup.StintListenerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.security.auth.login.AccountNotFoundException;
import java.security.URIParameter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** F8-05 / F8-08: start-up stints around a JAAS login that opens the system database. */
class DBMSLoginModuleTest {
    @TempDir
    File dir;
    Configuration jaas;
    List<String> events = new ArrayList<String>();

    @BeforeEach
    void prepare() throws Exception {
        // Builds the schema once, then sets the minor version to 3, so the database reads as
        // Main.1.3 against an expected Main.1.0.
        DBMS dbms = H2Support.open(dir);
        dbms.executeUpdateQuery("UPDATE Versioning SET StructureMinor = 3");
        dbms.closeConnection();
        // Loads the JAAS configuration from the test resource, not from system-wide settings.
        jaas = Configuration.getInstance("JavaLoginConfig",
                new URIParameter(getClass().getClassLoader().getResource("base/login.config").toURI()));
    }

    @AfterEach
    void logout() throws Exception {
        // The system DBMS is static, so it is closed and cleared even when a test fails before
        // logout.
        if (DBMS.getSystemDBMS() != null) {
            DBMS.getSystemDBMS().closeConnection();
            DBMS.setSystemDBMS(null);
        }
    }

    /** courier.cfg names db.cfg under the Database key. */
    private void writeConfigs(String user) throws Exception {
        ConfigProp db = H2Support.dbConfig(dir);
        // Only the user differs between tests. "nobody" is used where the database must refuse the
        // configured login.
        db.setProperty("Database.Prop.user", user);
        File dbCfg = new File(dir, "db.cfg");
        // Saves the database settings with no header, so the login reads them from file, like a
        // real installation.
        db.save(dbCfg.getPath(), null);
        ConfigProp main = new ConfigProp();
        main.setProperty("Database", dbCfg.getPath());
        // The login module finds db.cfg through the Database key of this default config.
        ConfigFactory.setDefaultConfig(main);
    }

    /**
     * A stint that reports a set number of stages and records the subject it ran under.
     */
    class Stage extends AbstractStint {
        final String name;
        final int stages;
        Subject seen;

        Stage(String name, int stages) {
            this.name = name;
            this.stages = stages;
        }

        public int totalStages() {
            return stages;
        }

        public void execute() {
            seen = Subject.getSubject(AccessController.getContext());
            for (int i = 0; i < stages; i++) {
                // Reports each stage with a local index. The startup adds an offset so the
                // listener sees one running count.
                nextStage(name, i);
            }
        }
    }

    @Test
    void startupLogsInWithConfiguredUserAndRunsStints() throws Exception {
        writeConfigs("sa");
        Stage before = new Stage("before", 2);
        Stage after = new Stage("after", 1);
        StintGroup beforeAuth = new StintGroup();
        beforeAuth.addStint(before);
        StintGroup afterAuth = new StintGroup();
        afterAuth.addStint(after);
        StintListenerAdapter listener = new StintListenerAdapter() {
            public void nextStage(String desc, int n) {
                events.add(n + ":" + desc);
            }

            public void warning(String msg) {
                events.add("warning");
            }
        };
        // The same adapter passes the login's own progress and warnings to the listener.
        LoginContext context = new LoginContext("DBMSLogin", null, new JAASCallbackAdapter(listener), jaas);
        JAASAppStartup startup = new JAASAppStartup(beforeAuth, afterAuth, context);
        startup.addStintListener(listener);
        // Two before-login stages, one for the login itself and one after-login stage give 4.
        assertEquals(4, startup.totalStages());

        startup.execute();

        // Numbers run 0 to 3 across the groups, with the login stage in between. No "warning"
        // entry appears, because only the minor version differs.
        assertEquals("[0:before, 1:before, 2:Регистрация пользователя..., 3:after]", events.toString(),
                "minor version difference gives no warning");
        assertNotNull(DBMS.getSystemDBMS());
        assertNull(before.seen);
        assertNotNull(after.seen, "after-login stints run as the logged-in subject");
        // The subject's private credentials hold the connection that became the system DBMS.
        DBMSCredential credential = after.seen.getPrivateCredentials(DBMSCredential.class).iterator().next();
        assertSame(DBMS.getSystemDBMS(), credential.getDBMS());

        // Logout must destroy the credential and clear the static system DBMS.
        context.logout();
        assertTrue(credential.isDestroyed());
        assertNull(DBMS.getSystemDBMS());
    }

    @Test
    void differentMajorVersionWarnsButLogsIn() throws Exception {
        // The schema already exists from prepare, so a plain connection is enough to change the
        // major version.
        DBMS dbms = new DBMS(H2Support.dbConfig(dir));
        dbms.openConnection();
        dbms.executeUpdateQuery("UPDATE Versioning SET StructureMajor = 2");
        dbms.closeConnection();
        writeConfigs("sa");
        StintListenerAdapter listener = new StintListenerAdapter() {
            public void warning(String msg) {
                events.add(msg);
            }
        };
        LoginContext context = new LoginContext("DBMSLogin", new Subject(), new JAASCallbackAdapter(listener), jaas);
        context.login();
        assertEquals(1, events.size());
        // The warning names both the stored Main.2.3 and the expected Main.1.0, and the login
        // still succeeds.
        assertTrue(events.get(0).contains("Main.2.3") && events.get(0).contains("Main.1.0"), events.get(0));
        context.logout();
    }

    @Test
    void asksForCredentialsWhenConfiguredUserIsRefused() throws Exception {
        // The configured user is refused, so the module must ask the handler for a name and
        // password.
        writeConfigs("nobody");
        final List<String> asked = new ArrayList<String>();
        CallbackHandler handler = new CallbackHandler() {
            public void handle(Callback[] callbacks) {
                for (Callback cb : callbacks) {
                    // Only DBMSLoginCallback is answered. Any other callbacks are left unanswered.
                    if (cb instanceof DBMSLoginCallback) {
                        asked.add("db");
                        ((DBMSLoginCallback) cb).setName("sa");
                        ((DBMSLoginCallback) cb).setPassword(new char[0]);
                    }
                }
            }
        };
        LoginContext context = new LoginContext("DBMSLogin", new Subject(), handler, jaas);
        context.login();
        assertEquals(1, asked.size());
        assertNotNull(DBMS.getSystemDBMS());
        assertFalse(DBMS.getSystemDBMS().isClosed());
        context.logout();
    }

    @Test
    void cancelledPromptFailsTheLogin() throws Exception {
        writeConfigs("nobody");
        // The handler answers nothing, so the login fails with LoginException and no system DBMS
        // is left installed.
        LoginContext context = new LoginContext("DBMSLogin", new Subject(), callbacks -> { }, jaas);
        assertThrows(LoginException.class, context::login);
        assertNull(DBMS.getSystemDBMS());
    }
}
