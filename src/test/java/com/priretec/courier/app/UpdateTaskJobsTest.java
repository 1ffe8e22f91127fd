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
        File dir = Files.createTempDirectory(CourierTestHome.dir().toPath(), "upgrade").toFile();
        Files.writeString(new File(dir, "upgrade.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<upgrade name=\"t\" default=\"all\"><target name=\"all\">" + tasks + "</target></upgrade>");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        RUpdateJ rupdatej = new RUpdateJ();
        rupdatej.setUpdateFile(new File(dir, "upgrade.xml"));
        rupdatej.setAdditionalTasks(new File(System.getProperty("basedir", "."), "home/Config/updatetasks.properties")
                .getAbsolutePath());
        rupdatej.setLoggerStream(new PrintStream(log, true, "UTF-8"));
        rupdatej.setProperty("backup.dir", new File(dir, "backup").getPath());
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
}
