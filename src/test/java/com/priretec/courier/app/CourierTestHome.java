package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.view.browsetree.BrowseTreeView;
import com.priretec.ui.LoginPromptDlg;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.DBMSObjectFactory;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.security.auth.login.Configuration;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Test support: a working folder made from home/ (paths in its settings made absolute, so the tests
 * run from any folder), its system database created by the update runner as README says, and the
 * main client started once in it through the login dialog as the seeded user admin.
 */
public final class CourierTestHome {
    static final String USER = "admin";
    static final String PASSWORD = "admin";

    private static File dir;
    private static MainFrame frame;

    private CourierTestHome() {
    }

    /** The working folder with a fresh database (made once per test run). */
    public static synchronized File dir() throws Exception {
        if (dir != null) {
            return dir;
        }
        File base = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
        File home = new File(base, "home");
        File d = Files.createTempDirectory("courier").toFile();
        for (String name : new String[] {"Config", "config", "FORM", "DictForm", "exchange", "Keys", "sql", "db.cfg",
                "courier.cfg", "RUpdateJ.cfg", "task.properties", "upgrade.xml", "archive"}) {
            copy(new File(home, name).toPath(), new File(d, name).toPath());
        }
        // the module folder groups are read from the working folder (FolderGroupService)
        copy(new File(home, "Config/folderGroupConfig.xml").toPath(), new File("Config/folderGroupConfig.xml").getAbsoluteFile().toPath());
        String path = d.getPath().replace('\\', '/');
        replace(new File(d, "upgrade.xml"), "value=\"../", "value=\"" + base.getPath().replace('\\', '/') + "/");
        replace(new File(d, "db.cfg"), "jdbc:h2:./", "jdbc:h2:" + path + "/");
        replace(new File(d, "config/dictdb.cfg"), "jdbc:h2:./", "jdbc:h2:" + path + "/");
        replace(new File(d, "archive/db.cfg"), "jdbc:h2:./", "jdbc:h2:" + path + "/");
        replace(new File(d, "archive/connect.sql"), "jdbc:h2:./", "jdbc:h2:" + path + "/");
        replace(new File(d, "config/quickref.xml"), "jdbc:h2:./", "jdbc:h2:" + path + "/");
        replace(new File(d, "exchange/imports.xml"), "rule=\"exchange/", "rule=\"" + path + "/exchange/");
        replace(new File(d, "exchange/imports.xml"), "baseCfgFile=\"exchange/", "baseCfgFile=\"" + path + "/exchange/");
        replace(new File(d, "exchange/imports.xml"), "configImportFile=\"exchange/", "configImportFile=\"" + path + "/exchange/");
        replace(new File(d, "exchange/importdb.xml"), "jdbc:h2:./", "jdbc:h2:" + path + "/");
        replace(new File(d, "config/dictreg.xml"), "cfgFile=\"config/", "cfgFile=\"" + path + "/config/");
        replace(new File(d, "Config/crypto.cfg"), "=Keys/", "=" + path + "/Keys/");
        new File(d, "Keys/Private").mkdirs();
        String[][] keys = {{"Database", "db.cfg"}, {"MenuDesc", "Config/menu.xml"},
            {"DocGroupDesc", "Config/doctypegrouping.xml"}, {"FormDir", "FORM"}, {"Attach.TypeList", "config/attaches.xml"},
            {"UserProgramState", "prgstate.cfg"}, {"TransportType.ConfigFileName", "config/transports.xml"},
            {"ProcessGroup.ConfigFileName", "config/process.xml"}, {"Import.ConfigFileName", "exchange/imports.xml"},
            {"Export.ConfigFileName", "exchange/exports.xml"}, {"CryptoConfig", "Config/crypto.cfg"},
            {"CryptoProviders", "config/providers.xml"}, {"GlobalConfigDir", "config"},
            {"JavaMail.Config", "config/mail.cfg"}, {"PluginsDesc", "config/plugins.xml"},
            {"Service.Tool", "Config/tools.xml"}, {"ChecksDocGroupDesc", "Config/checksdocgrouping.xml"},
            {"ArchGrouping.ConfigFileName", "config/archgrouping.xml"}, {"ProfileDir", "Config/Profiles"},
            {"FolderTableFormDir", "config/DocTable"}, {"DefaultMenu", "config/defaultmenu.xml"},
            {"ReportsDesc", "Config/reports.xml"}, {"Filters", "config/filter"}, {"Comparators", "config/DocComparator"},
            {"DictFormDir", "DictForm"}, {"ArchiveModel", "archive"},
            {"DocTableActions", "Config/DocTableActions.xml"}, {"SearchTableActions", "Config/SearchTableActions.xml"},
            {"SPRConfig", "Config/spr.xml"}};
        StringBuilder cfg = new StringBuilder("\n# test: absolute paths\n");
        for (String[] k : keys) {
            cfg.append(k[0]).append('=').append(path).append('/').append(k[1]).append('\n');
        }
        Files.writeString(new File(d, "courier.cfg").toPath(), cfg, StandardCharsets.UTF_8, java.nio.file.StandardOpenOption.APPEND);

        rupdate(d);
        dir = d;
        return dir;
    }

    /** ./start rupdate in the working folder. */
    static void rupdate(File d) throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"),
                "com.priretec.rupdate.pd.app.Main").directory(d).redirectErrorStream(true)
                .redirectOutput(new File(d, "rupdate.txt")).start();
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue(), Files.readString(new File(d, "update.log").toPath()));
    }

    /** The main window, started once: the login dialog is answered with the seeded user. */
    static synchronized MainFrame start() throws Exception {
        if (frame != null) {
            return frame;
        }
        ConfigProp prop = new ConfigProp(new File(dir(), "courier.cfg").getPath());
        ConfigProp.setDefaultConfig(prop);
        // the database and login.config of this working folder, not ones that another test installed
        DBMS.setSystemDBMS(null);
        System.clearProperty("java.security.auth.login.config");
        Configuration.setConfiguration(null);
        Thread.currentThread().setContextClassLoader(Main.class.getClassLoader());
        TestMain app = onEdt(() -> new TestMain(prop));
        CompletableFuture<Void> run = CompletableFuture.runAsync(() -> {
            try {
                app.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        LoginPromptDlg dlg = (LoginPromptDlg) waitDialog(d -> d instanceof LoginPromptDlg, "login dialog");
        type(onEdt(() -> findAll(dlg, JTextField.class).get(0)), USER);
        type(onEdt(() -> findAll(dlg, JPasswordField.class).get(0)), PASSWORD);
        click(dlg, "OK");
        long end = System.currentTimeMillis() + 120000;
        while (onEdt(() -> mainFrame()) == null && !run.isDone()) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && !(w instanceof LoginPromptDlg)) {
                    fail("message during start: " + text((Dialog) w));
                }
            }
            assertTrue(System.currentTimeMillis() < end, "main window shown in time");
            Thread.sleep(100);
        }
        run.get(60, TimeUnit.SECONDS);
        frame = onEdt(() -> mainFrame());
        assertNotNull(frame, "main window shown");
        return frame;
    }

    private static MainFrame mainFrame() {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MainFrame && f.isShowing()) {
                return (MainFrame) f;
            }
        }
        return null;
    }

    /** Main as the start command runs it (no arguments: the user logs in through the dialog). */
    static class TestMain extends Main {
        TestMain(ConfigProp prop) {
            super(prop, "Курьер");
        }

        void run() throws Exception {
            setupJAAS(Main.class.getClassLoader());
            initLoginInfo(new String[0]);
            try {
                init();
                startup();
            } finally {
                // as the start command does: the splash frame goes once the start is over
                dispose();
            }
        }
    }

    static Connection db() throws Exception {
        return DriverManager.getConnection("jdbc:h2:" + dir().getPath().replace('\\', '/')
                + "/db/main;MODE=MSSQLServer;AUTO_SERVER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", "sa", "");
    }

    /** Runs statements that change the test database, one after another. */
    public static void sql(String... statements) throws Exception {
        try (Connection con = db(); java.sql.Statement st = con.createStatement()) {
            for (String statement : statements) {
                st.executeUpdate(statement);
            }
        }
    }

    /**
     * What the call reads, as it is read again after the admin client's Корреспонденты tab empties the object cache (a
     * correspondent group's Добавить): other objects than the cached ones, read over a connection of its own, which
     * leaves the cache of the other tests as it is.
     */
    static <T> T readAgain(java.util.concurrent.Callable<T> read) throws Exception {
        DBMS system = DBMSObject.getDBMS();
        DBMS own = new DBMS(new ConfigProp(new File(dir(), "db.cfg").getPath()));
        own.openConnection();
        try {
            DBMSObject.setDBMS(own);
            return read.call();
        } finally {
            DBMSObject.setDBMS(system);
            own.closeConnection();
        }
    }

    static <T extends DBMSObject> T readAgain(Class<T> cls, int id) throws Exception {
        return readAgain(() -> DBMSObjectFactory.getInstance().getDBMSObject(DBMSObject.getDBMS(), cls, id));
    }

    /** Rows of a query with parameters, each row as a list of its column values. */
    public static List<List<Object>> rows(String sql, Object... args) throws Exception {
        try (Connection con = db(); PreparedStatement st = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            List<List<Object>> result = new ArrayList<>();
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    List<Object> row = new ArrayList<>();
                    for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                        row.add(rs.getObject(c));
                    }
                    result.add(row);
                }
            }
            return result;
        }
    }

    /** Selects the folder of the given name in the folder tree and waits for its document list. */
    static void openFolder(MainFrame frame, String name) throws Exception {
        BrowseTreeView tree = onEdt(() -> findAll(frame, BrowseTreeView.class).get(0));
        onEdt(() -> {
            for (int i = 0; i < tree.getRowCount(); i++) {
                tree.expandRow(i);
            }
            for (int i = 0; i < tree.getRowCount(); i++) {
                TreePath path = tree.getPathForRow(i);
                // the tree shows a folder with its document count: "Name (3)"
                String label = String.valueOf(path.getLastPathComponent());
                if (label.equals(name) || label.startsWith(name + " (")) {
                    tree.setSelectionPath(path);
                    return;
                }
            }
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < tree.getRowCount(); i++) {
                rows.append('[').append(tree.getPathForRow(i).getLastPathComponent()).append(']');
            }
            fail("no folder " + name + " in " + rows);
        });
        SwingUtilities.invokeLater(() -> new ReloadDocListHandler(frame).execute());
        waitFor(() -> !frame.getAction("StopGatheringAction").isEnabled(), "document list of " + name);
    }

    /**
     * Selects the document with the id in the document list once the list has stopped loading;
     * false when the list does not show it in time.
     */
    static boolean selectDoc(MainFrame frame, int id) throws Exception {
        JTable table = onEdt(() -> findAll(frame, StorageView.class).get(0).getFolderView());
        for (int attempt = 0; attempt < 5; attempt++) {
            try {
                waitFor(() -> {
                    if (frame.getAction("StopGatheringAction").isEnabled()) {
                        return false;
                    }
                    for (int row = 0; row < table.getRowCount(); row++) {
                        table.setRowSelectionInterval(row, row);
                        Doc doc = frame.getCurrentDoc();
                        if (doc != null && doc.getDBID() == id) {
                            return true;
                        }
                    }
                    return false;
                }, "document " + id);
            } catch (AssertionError e) {
                return false;
            }
            Thread.sleep(500);
            // a list that was still being reloaded drops the selection
            if (onEdt(() -> frame.getCurrentDoc() != null && frame.getCurrentDoc().getDBID() == id)) {
                return true;
            }
        }
        return false;
    }

    private static void copy(Path from, Path to) throws Exception {
        if (!Files.exists(from)) {
            return;
        }
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(t);
                } else {
                    Files.createDirectories(t.getParent());
                    Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void replace(File f, String what, String with) throws Exception {
        String s = Files.readString(f.toPath(), StandardCharsets.UTF_8);
        Files.writeString(f.toPath(), s.replace(what, with), StandardCharsets.UTF_8);
    }
}
