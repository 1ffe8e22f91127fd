/*
 * Each update test writes its inputs into a JUnit temp folder, runs an upgrade.xml through
 * RUpdateJ with the task list home/task.properties, and checks the files left behind. The
 * organisation test instead saves an upgrade task through OrgUpgradeTaskSAXDriver and inspects the
 * XML it writes. The basedir system property is removed before each test and put back after it,
 * but its value still locates the task list.
 */
package com.priretec.courier.update.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.courier.update.tasks.xml.OrgUpgradeTaskSAXDriver;
import com.priretec.openapi.rupdatej.RUpdateJ;
import com.priretec.util.xml.SAXTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The common modules' update tasks, named in home/task.properties, run from an upgrade.xml through
 * the update runner.
 */
public class UpdateTasksTest {

    /**
     * The upgrade.xml and every relatively named src and dest live here; the assertions expect
     * relative names to resolve under this folder.
     */
    @TempDir
    Path tmp;

    private String runnerBasedir;
    private File tasks;

    @BeforeEach
    public void hideRunnerBasedir() {
        // clearProperty returns the old value, which is kept both for restoring and for finding
        // the task list now that the property is gone.
        runnerBasedir = System.clearProperty("basedir");
        tasks = new File(runnerBasedir != null ? runnerBasedir : ".", "home/task.properties").getAbsoluteFile();
    }

    @AfterEach
    public void restoreRunnerBasedir() {
        // The property is put back only when it was set before, so a run that started without
        // basedir ends without it.
        if (runnerBasedir != null) {
            System.setProperty("basedir", runnerBasedir);
        }
    }

    @Test
    public void unZipRusUnpacksDosNamedArchiveAndKeepsFilesWhenNotOverwriting() throws Exception {
        // Entry names are encoded in Cp866, so the Cyrillic folder and file names come out right
        // only if UnZipRUS reads that code page.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tmp.resolve("upd.zip").toFile()), Charset.forName("Cp866"));
        zos.putNextEntry(new ZipEntry("Отчёты/новый.txt"));
        zos.write("новый".getBytes(StandardCharsets.UTF_8));
        zos.putNextEntry(new ZipEntry("старый.txt"));
        zos.write("из архива".getBytes(StandardCharsets.UTF_8));
        zos.close();
        Files.createDirectories(tmp.resolve("out"));
        // out/старый.txt already exists with different text, so overwrite="false" must leave it
        // alone.
        Files.writeString(tmp.resolve("out/старый.txt"), "свой");

        String log = run("<upgrade name=\"t\" default=\"all\"><target name=\"all\">"
                + "<UnZipRUS src=\"upd.zip\" dest=\"out\" overwrite=\"false\"/></target></upgrade>");

        assertEquals("новый", Files.readString(tmp.resolve("out/Отчёты/новый.txt")), log);
        // The existing file keeps its own text, while the new entry is still unpacked into a new
        // subfolder.
        assertEquals("свой", Files.readString(tmp.resolve("out/старый.txt")));
    }

    @Test
    public void unZipRusRefusesEntryOutsideTarget() throws Exception {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tmp.resolve("bad.zip").toFile()), Charset.forName("Cp866"));
        // If written as named, this entry would land in tmp, next to out rather than inside it.
        zos.putNextEntry(new ZipEntry("../вне.txt"));
        zos.write(1);
        zos.close();

        String log = run("<upgrade name=\"t\" default=\"all\"><target name=\"all\">"
                + "<UnZipRUS src=\"bad.zip\" dest=\"out\"/></target></upgrade>");

        assertFalse(Files.exists(tmp.resolve("вне.txt")));
        // The task's refusal shows in the log, and no file is created outside out.
        assertTrue(log.contains("за пределы"), log);
    }

    @Test
    public void modifiFileAppendsToTheFileInEachSubfolder() throws Exception {
        // base has one subfolder, org1, holding the file to change.
        Files.createDirectories(tmp.resolve("base/org1"));
        Files.writeString(tmp.resolve("base/org1/list.txt"), "один\n");
        Files.writeString(tmp.resolve("add.txt"), "два\n");

        // With scansubfolders set, list.txt in org1 is modified; with an empty search, the lines
        // of add.txt end up after the existing text, as the assertion checks.
        String log = run("<upgrade name=\"t\" default=\"all\"><target name=\"all\">"
                + "<ModifiFile basedir=\"" + tmp.resolve("base") + "\" scansubfolders=\"true\" modififile=\"list.txt\""
                + " addfile=\"" + tmp.resolve("add.txt") + "\" search=\"\"/></target></upgrade>");

        assertEquals("один\nдва\n", Files.readString(tmp.resolve("base/org1/list.txt")), log);
    }

    /** The organisation setup file names the users given access to the organisation when no users group is named. */
    @Test
    public void orgSetupFileKeepsUserAccessWithoutAUsersGroup() throws Exception {
        OrgProperty org = new OrgProperty();
        org.setLocalOrg(true);
        org.setReplaceOrg("");
        org.setOrgSystemName("ORG");
        org.setOrgName("Организация");
        org.setExchangeAgreement("Default");
        org.setUsersGroupName("");
        // Two user names joined by a semicolon, which the driver must write unchanged into the
        // userSystemName attribute.
        org.setUsersSystemName("ivanov;petrov");
        org.setAbonentGroupName("");
        // the certificate file is only named here: reading it needs the native certificate store
        org.addSign(new SignProperty() {
            @Override
            public File getCertFile() {
                return new File("org.cer");
            }
        });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The task is saved to memory as UTF-8, so the XML can be searched as a string.
        SAXTools.save(new OrgUpgradeTaskSAXDriver(List.of(org), tmp.toString()), out, "UTF-8");

        String xml = out.toString(StandardCharsets.UTF_8);
        assertTrue(xml.contains("<orgUserAccess userSystemName=\"ivanov;petrov\""), xml);
    }

    private String run(String body) throws Exception {
        Files.writeString(tmp.resolve("upgrade.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        RUpdateJ rupdatej = new RUpdateJ();
        rupdatej.setUpdateFile(tmp.resolve("upgrade.xml").toFile());
        // The task list path was resolved before basedir was cleared.
        rupdatej.setAdditionalTasks(tasks.getPath());
        rupdatej.setLoggerStream(new PrintStream(log, true, "UTF-8"));
        rupdatej.setProperty("backup.dir", tmp.resolve("backup").toString());
        try {
            rupdatej.execute();
        } catch (Exception e) {
            // A failure of execute is appended to the log instead of thrown, and String.valueOf
            // writes null for a missing message.
            log.write(String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
        return log.toString("UTF-8");
    }
}
