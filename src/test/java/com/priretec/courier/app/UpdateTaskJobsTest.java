package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.openapi.rupdatej.RUpdateJ;
import com.priretec.util.DBMS;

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
 * UP-01: the main client's update tasks, named in home/Config/updatetasks.properties, run from an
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
        Map<Object, Object> beans = new HashMap<>();
        beans.put("courier.database", DBMS.getSystemDBMS());
        rupdatej.setUserBeans(beans);
        rupdatej.execute();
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
     * UP-02: the client file of an upgrade renames the local organisation named by its system name, and its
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
}
