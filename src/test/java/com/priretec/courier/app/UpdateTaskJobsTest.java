package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.si.transport.DUNAccessContext;
import com.priretec.courier.si.transport.file.FileAccessContext;
import com.priretec.openapi.rupdatej.RUpdateJ;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.DBMS;
import com.priretec.util.DBVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The main client's update tasks, named in home/Config/updatetasks.properties, run from an
 * upgrade.xml by the update runner with the system database as the updater hands it on.
 */
class UpdateTaskJobsTest {

    @BeforeAll
    static void start() throws Exception {
        CourierTestHome.start();
    }

    static String run(String tasks) throws Exception {
        return run(Files.createTempDirectory(CourierTestHome.dir().toPath(), "upgrade").toFile(), tasks);
    }

    /** Runs the tasks from an upgrade.xml in dir, the upgrade folder as the updater names it. */
    static String run(File dir, String tasks) throws Exception {
        Files.writeString(new File(dir, "upgrade.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<upgrade name=\"t\" default=\"all\"><target name=\"all\">" + tasks + "</target></upgrade>");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        RUpdateJ rupdatej = new RUpdateJ();
        rupdatej.setUpdateFile(new File(dir, "upgrade.xml"));
        rupdatej.setAdditionalTasks(new File(System.getProperty("basedir", "."), "home/Config/updatetasks.properties")
                .getAbsolutePath());
        rupdatej.setLoggerStream(new PrintStream(log, true, "UTF-8"));
        rupdatej.setProperty("backup.dir", new File(dir, "backup").getPath());
        rupdatej.setProperty("upgrade.dir", dir.getPath());
        rupdatej.setProperty("courier.dir", CourierTestHome.dir().getPath());
        Map<Object, Object> beans = new HashMap<>();
        beans.put("courier.database", DBMS.getSystemDBMS());
        rupdatej.setUserBeans(beans);
        // the project's base folder is the upgrade folder, as in the updater, unless the system property names one
        String basedir = System.clearProperty("basedir");
        try {
            rupdatej.execute();
        } finally {
            if (basedir != null) {
                System.setProperty("basedir", basedir);
            }
        }
        return log.toString(StandardCharsets.UTF_8);
    }

    /** An algorithm is looked up by its algorithm name, as documents name it: a second run adds none. */
    @Test
    void signAlgorithmIsAddedOnce() throws Exception {
        String task = "<AddSignAlg name=\"ГОСТ\" algname=\"GOST3411withGOST3410EL\" cryptoprovider=\"\""
                + " privatekeyfactory=\"PriretecSignKF\" publickeystore=\"PriretecSignKS\"/>";
        String log = run(task);
        log += run(task);

        assertEquals(List.of(List.of("ГОСТ", "PriretecSignKF")),
                CourierTestHome.rows("SELECT Name, PrivateKF FROM SignAlg WHERE AlgName = 'GOST3411withGOST3410EL'"), log);
    }

    /**
     * UpdateDB runs each of the upgrade's scripts named for the database (Versioning: Main 1.0) whose version range
     * fits, each with its own CONNECT, raises the version that the login and About box read, and keeps the scripts'
     * names in Config of the program's folder.
     */
    @Test
    void databaseUpdateRunsItsScriptsAndRaisesTheVersion() throws Exception {
        File dir = Files.createTempDirectory(CourierTestHome.dir().toPath(), "upgrade").toFile();
        File scripts = new File(dir, "Database/Update");
        scripts.mkdirs();
        for (String to : List.of("1", "2")) {
            Files.writeString(new File(scripts, "main_1.0-1." + to + ".sql").toPath(),
                    "CONNECT SystemDBMS();\nCREATE TABLE UpdateDBProbe" + to + " (ID INT);\nCOMMIT;\n");
        }
        String log = run(dir, "<UpdateDB toversion=\"Main.1.1\"/>");

        assertEquals("Main.1.1", new DBVersion(DBMS.getSystemDBMS(), "StructureVersion").getDBVersion(), log);
        assertEquals(List.of(List.of(0L, 0L)),
                CourierTestHome.rows("SELECT COUNT(*), (SELECT COUNT(*) FROM UpdateDBProbe2) FROM UpdateDBProbe1"));
        String done = Files.readString(new File(CourierTestHome.dir(), "Config/dbupdate.log").toPath());
        assertTrue(done.contains("main_1.0-1.1.sql=Done") && done.contains("main_1.0-1.2.sql=Done"), done);
    }

    /** UpdateDB compares whole versions: database 1.5 with target 1.6 runs main_1.0-2.0.sql. */
    @Test
    void databaseUpdateRunsAScriptWhoseRangeSpansMajors() throws Exception {
        List<Object> version = CourierTestHome.rows("SELECT StructureMajor, StructureMinor FROM Versioning").get(0);
        File dir = Files.createTempDirectory(CourierTestHome.dir().toPath(), "upgrade").toFile();
        File scripts = new File(dir, "Database/Update");
        scripts.mkdirs();
        Files.writeString(new File(scripts, "main_1.0-2.0.sql").toPath(),
                "CONNECT SystemDBMS();\nCREATE TABLE UpdateDBProbe3 (ID INT);\nCOMMIT;\n");
        CourierTestHome.sql("UPDATE Versioning SET StructureMajor = 1, StructureMinor = 5");
        try {
            String log = run(dir, "<UpdateDB toversion=\"Main.1.6\"/>");

            String done = Files.readString(new File(CourierTestHome.dir(), "Config/dbupdate.log").toPath());
            assertTrue(done.contains("main_1.0-2.0.sql=Done"), log + done);
        } finally {
            CourierTestHome.sql("UPDATE Versioning SET StructureMajor = " + version.get(0) + ", StructureMinor = " + version.get(1));
        }
    }

    /** An update folder that cannot be listed fails the task, and the version stays where it was. */
    @Test
    void databaseUpdateWithoutAListableFolderKeepsTheVersion() throws Exception {
        String before = new DBVersion(DBMS.getSystemDBMS(), "StructureVersion").getDBVersion();
        File dir = Files.createTempDirectory(CourierTestHome.dir().toPath(), "upgrade").toFile();
        new File(dir, "Database").mkdirs();
        Files.writeString(new File(dir, "Database/Update").toPath(), "not a folder");
        assertThrows(Exception.class, () -> run(dir, "<UpdateDB toversion=\"Main.9.9\"/>"));

        assertEquals(before, new DBVersion(DBMS.getSystemDBMS(), "StructureVersion").getDBVersion());
    }

    /** SqlRun ends a line comment at its line: the statement's later lines still run. */
    @Test
    void sqlScriptRunsTheLinesAfterALineComment() throws Exception {
        File dir = Files.createTempDirectory(CourierTestHome.dir().toPath(), "upgrade").toFile();
        Files.writeString(new File(dir, "probe.sql").toPath(), "CREATE TABLE SqlRunProbe (ID INT);\n"
                + "INSERT INTO SqlRunProbe (ID) VALUES (1), (2);\nDELETE FROM SqlRunProbe -- the first row\nWHERE ID = 1;\n");
        String log = run(dir, "<SqlRun filename=\"${upgrade.dir}/probe.sql\"/>");

        assertEquals(List.of(List.of(2)), CourierTestHome.rows("SELECT ID FROM SqlRunProbe"), log);
    }

    /** UpdateTransports adds a network access of the organisation with the type's default context and its values. */
    @Test
    void transportUpdateAddsANetworkAccess() throws Exception {
        File dir = Files.createTempDirectory(CourierTestHome.dir().toPath(), "upgrade").toFile();
        Files.writeString(new File(dir, "transports.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<transports><add orgName=\"ORG\" name=\"Папка обновления\" transportName=\"Общая папка\"><context>"
                + "<param name=\"exchangePoint\" value=\"route/upd\"/></context></add></transports>");
        try {
            String log = run(dir, "<UpdateTransports filename=\"transports.xml\"/>");

            NetworkAccess access = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(
                    Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("ORG")).stream()
                    .filter(a -> "Папка обновления".equals(a.getName())).findFirst().orElseThrow(() -> new AssertionError(log));
            assertEquals(new File("route/upd"), ((FileAccessContext) access.getContext()).getExchangePoint());
        } finally {
            CourierTestHome.sql("DELETE FROM NetworkAccess WHERE Name = 'Папка обновления'");
        }
    }

    /** UpdateDUNPhonesTask with numbers to add and none to delete adds them, with the matched phone's prefix. */
    @Test
    void dunPhonesUpdateAddsNumbersWithoutADeleteList() throws Exception {
        File dir = Files.createTempDirectory(CourierTestHome.dir().toPath(), "upgrade").toFile();
        Files.writeString(new File(dir, "transports.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<transports><add orgName=\"ORG\" name=\"Сервер с дозвоном\" transportName=\"SMTP-9563\"><context/><duncontext>"
                + "<param name=\"phoneList\" value=\"8495111\"/></duncontext></add></transports>");
        CourierTestHome.sql("INSERT INTO TransportNetwork (ID, Name, TypeName) VALUES (9563, 'SMTP-9563', 'SMTP')");
        try {
            String log = run(dir, "<UpdateTransports filename=\"transports.xml\"/>")
                    + run("<UpdateDUNPhonesTask ifexists=\"495111\" addphones=\"222\"/>");

            NetworkAccess access = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(
                    Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("ORG")).stream()
                    .filter(a -> "Сервер с дозвоном".equals(a.getName())).findFirst().orElseThrow(() -> new AssertionError(log));
            assertEquals(List.of("8495111", "8222"), ((DUNAccessContext) access.getContext()).getPhoneList().getList(), log);
        } finally {
            CourierTestHome.sql("DELETE FROM NetworkAccess WHERE Name = 'Сервер с дозвоном'", "DELETE FROM TransportNetwork WHERE ID = 9563");
        }
    }

    /** UpdateRuleTypes adds the operation titles and route types of its file. */
    @Test
    void ruleTypesUpdateAddsTitlesAndRouteTypes() throws Exception {
        File dir = Files.createTempDirectory(CourierTestHome.dir().toPath(), "upgrade").toFile();
        Files.writeString(new File(dir, "ruletypes.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ruletypes><add>"
                + "<rule><param name=\"name\" value=\"Сверить\"/><param name=\"hotkey\" value=\"ctrl F7\"/></rule>"
                + "<ruleroutetype><param name=\"name\" value=\"Сверка\"/>"
                + "<param name=\"executor\" value=\"com.priretec.courier.process.MoveDoc\"/></ruleroutetype></add></ruletypes>");
        String log = run(dir, "<UpdateRuleTypes filename=\"ruletypes.xml\"/>");

        assertEquals(List.of(List.of("ctrl F7")), CourierTestHome.rows("SELECT Hotkey FROM RuleTitle WHERE Name = 'Сверить'"), log);
        assertEquals(List.of(List.of("com.priretec.courier.process.MoveDoc")),
                CourierTestHome.rows("SELECT Executor FROM RouteType WHERE Name = 'Сверка'"));
    }

    /** A client file that describes no organisation is read and leaves the update running. */
    @Test
    void clientFileWithoutOrganisationsIsAccepted() throws Exception {
        File dir = Files.createTempDirectory(CourierTestHome.dir().toPath(), "upgrade").toFile();
        Files.writeString(new File(dir, "client.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<documents/>");

        String log = run(dir, "<UpdateClient filename=\"client.xml\"/>");
        assertTrue(log.contains("Обновление организаций..."), log);
    }

    /**
     * The client file of an upgrade renames the local organisation named by its system name, and its
     * root folder, and sets its exchange agreement (settings in Config/orgUpdate.xml of the working folder).
     */
    @Test
    void clientFileRenamesTheLocalOrganisation() throws Exception {
        String name = "UP02_" + System.nanoTime();
        int id = 880000 + (int) (System.nanoTime() % 10000);
        File cfg = new File("Config/orgUpdate.xml");
        boolean ownCfg = !cfg.exists();
        CourierTestHome.sql("INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent,"
                + " LocalOrg, FirstIndex, LastIndex) VALUES (" + id + ", " + id + ", 0, 0, 'Old', ' ', 1, 1, NULL, " + id + ", 1, 2)",
                "INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal, RootFolder, DefaultFolder, TrashFolder)"
                + " VALUES (" + id + ", '" + name + "', 'Old', -1, 1, " + id + ", " + id + ", " + id + ")");
        try {
            if (ownCfg) {
                cfg.getParentFile().mkdirs();
                Files.copy(new File(CourierTestHome.dir(), "Config/orgUpdate.xml").toPath(), cfg.toPath());
            }
            File dir = Files.createTempDirectory(CourierTestHome.dir().toPath(), "upgrade").toFile();
            Files.writeString(new File(dir, "client.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<documents><document><fieldlist><field name=\"SystemName\">" + name + "</field>"
                    + "<field name=\"Name\">Новое имя</field><field name=\"Format\">Default</field></fieldlist></document></documents>");
            String log = run(dir, "<UpdateClient filename=\"client.xml\"/>");

            assertEquals(List.of(List.of("Новое имя", 1)),
                    CourierTestHome.rows("SELECT Name, ExchangeAgreement FROM Org WHERE ID = ?", id), log);
            assertEquals(List.of(List.of("Новое имя")), CourierTestHome.rows("SELECT Name FROM Folder WHERE ID = ?", id), log);
        } finally {
            if (ownCfg) {
                cfg.delete();
                cfg.getParentFile().delete();
            }
            CourierTestHome.sql("DELETE FROM LocalOrgAccess WHERE Org = " + id, "DELETE FROM FolderAccess WHERE Folder = " + id,
                    "DELETE FROM Org WHERE ID = " + id, "DELETE FROM Folder WHERE ID = " + id);
        }
    }

    /** A dictionary table update reads each row's key and values under the document fields its config maps them to. */
    @Test
    void clientFileFillsADictionaryTableThroughTheFieldMapping() throws Exception {
        String name = "UP03_" + System.nanoTime();
        int id = 870000 + (int) (System.nanoTime() % 10000);
        File cfg = new File("Config/orgUpdate.xml");
        byte[] old = cfg.exists() ? Files.readAllBytes(cfg.toPath()) : null;
        CourierTestHome.sql("INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent,"
                + " LocalOrg, FirstIndex, LastIndex) VALUES (" + id + ", " + id + ", 0, 0, 'Old', ' ', 1, 1, NULL, " + id + ", 1, 2)",
                "INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal, RootFolder, DefaultFolder, TrashFolder)"
                + " VALUES (" + id + ", '" + name + "', 'Old', -1, 1, " + id + ", " + id + ", " + id + ")");
        try {
            cfg.getParentFile().mkdirs();
            Files.writeString(cfg.toPath(), "<orgUpdate><dictTableUpdate name=\"org_attrib\" systemNameField=\"SYSTEMNAME\" doc=\"attrs\">"
                    + "<keyField name=\"KPP\"/><field dict=\"KPP\" doc=\"kpp\"/><field dict=\"INN\" doc=\"inn\"/></dictTableUpdate></orgUpdate>");
            File dir = Files.createTempDirectory(CourierTestHome.dir().toPath(), "upgrade").toFile();
            Files.writeString(new File(dir, "client.xml").toPath(), "<documents><document><fieldlist><field name=\"SystemName\">" + name
                    + "</field><field name=\"Name\">Old</field><field name=\"Format\">Default</field>"
                    + "<field name=\"attrs\"><row kpp=\"770101001\" inn=\"7701000250\"/></field></fieldlist></document></documents>");
            String log = run(dir, "<UpdateClient filename=\"client.xml\"/>");

            try (java.sql.Connection con = java.sql.DriverManager.getConnection("jdbc:h2:" + CourierTestHome.dir().getPath().replace('\\', '/')
                    + "/dict;MODE=MSSQLServer;AUTO_SERVER=TRUE", "sa", "");
                    java.sql.ResultSet rs = con.createStatement().executeQuery("SELECT KPP, INN FROM qref_org_attrib WHERE SYSTEMNAME = '" + name + "'")) {
                assertTrue(rs.next(), log);
                assertEquals("770101001 7701000250", rs.getString(1) + " " + rs.getString(2), log);
            }
        } finally {
            if (old != null) {
                Files.write(cfg.toPath(), old);
            } else {
                cfg.delete();
                cfg.getParentFile().delete();
            }
            TaxPacketTest.dictionary("DELETE FROM qref_org_attrib WHERE SYSTEMNAME = '" + name + "'");
            CourierTestHome.sql("DELETE FROM LocalOrgAccess WHERE Org = " + id, "DELETE FROM FolderAccess WHERE Folder = " + id,
                    "DELETE FROM Org WHERE ID = " + id, "DELETE FROM Folder WHERE ID = " + id);
        }
    }

    /**
     * The key task looks a certificate's crypto key up by its reference and algorithm: a key stored under a module's
     * old algorithm is not taken for the agreement's key (the certificate itself needs the native store, not here).
     */
    @Test
    void keyTaskTakesNoOtherAlgorithmsKeyForTheAgreementKey() throws Exception {
        CourierTestHome.sql("INSERT INTO CryptoAlg (ID, Name, Provider, AlgName, PrivateKF, PublicKS) VALUES (9601, 'old', '', 'OLD', '', '')",
                "INSERT INTO CryptoKey (ID, Name, Algorithm, PublicKeyRef, PrivateKeyRef) VALUES (9601, '.cert', 9601, 'ref-9601', '')");
        try {
            var task = new com.priretec.courier.update.tasks.AddKeys() {
                com.priretec.courier.doc.crypto.CryptoKey key(int alg) throws Exception {
                    return getCryptoKey("cert", "ref-9601", Session.getCoreManager().getCryptoManager().getCryptoAlgorithm(alg));
                }
            };
            assertEquals(9601, task.key(9601).getDBID());
            assertEquals(1, task.key(1).getAlgorithm().getDBID());
        } finally {
            CourierTestHome.sql("DELETE FROM CryptoKey WHERE ID = 9601", "DELETE FROM CryptoAlg WHERE ID = 9601");
        }
    }

    /** A client file whose organisation cannot be saved, here for an unknown exchange agreement, fails the update. */
    @Test
    void clientFileWithAnOrganisationThatCannotBeSavedFailsTheUpdate() throws Exception {
        String name = "UP04_" + System.nanoTime();
        int id = 860000 + (int) (System.nanoTime() % 10000);
        File cfg = new File("Config/orgUpdate.xml");
        byte[] old = cfg.exists() ? Files.readAllBytes(cfg.toPath()) : null;
        CourierTestHome.sql("INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent,"
                + " LocalOrg, FirstIndex, LastIndex) VALUES (" + id + ", " + id + ", 0, 0, 'Old', ' ', 1, 1, NULL, " + id + ", 1, 2)",
                "INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal, RootFolder, DefaultFolder, TrashFolder)"
                + " VALUES (" + id + ", '" + name + "', 'Old', -1, 1, " + id + ", " + id + ", " + id + ")");
        try {
            cfg.getParentFile().mkdirs();
            Files.writeString(cfg.toPath(), "<orgUpdate/>");
            File dir = Files.createTempDirectory(CourierTestHome.dir().toPath(), "upgrade").toFile();
            Files.writeString(new File(dir, "client.xml").toPath(), "<documents><document><fieldlist><field name=\"SystemName\">" + name
                    + "</field><field name=\"Name\">Old</field><field name=\"Format\">NoSuchFormat</field></fieldlist></document></documents>");

            assertThrows(UpdateException.class, () -> run(dir, "<UpdateClient filename=\"client.xml\"/>"));
        } finally {
            if (old != null) {
                Files.write(cfg.toPath(), old);
            } else {
                cfg.delete();
                cfg.getParentFile().delete();
            }
            CourierTestHome.sql("DELETE FROM LocalOrgAccess WHERE Org = " + id, "DELETE FROM FolderAccess WHERE Folder = " + id,
                    "DELETE FROM Org WHERE ID = " + id, "DELETE FROM Folder WHERE ID = " + id);
        }
    }
}
