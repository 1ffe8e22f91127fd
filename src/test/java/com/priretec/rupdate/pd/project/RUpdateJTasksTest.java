/*
 * Drives RUpdateJ in process on upgrade scripts written into a temporary folder, the same way the
 * updater program runs them. run writes upgrade.xml, points RUpdateJ at it with no additional
 * tasks, and captures both the log text and the progress events. Relative paths in the scripts
 * resolve against that folder, so the tests read results through tmp. The tests cover the file
 * tasks, property substitution, exec and script tasks, target ordering with if and unless,
 * failures, and rollback. BackupManager is a shared singleton, so it is cleaned after each test,
 * and the runner's basedir system property is hidden for each test and put back afterwards.
 */
package com.priretec.rupdate.pd.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.diffutils.ZipPatchGenerator;
import com.priretec.openapi.rupdatej.RUpdateJ;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Update scripts run through RUpdateJ, as the updater program runs them.
 */
class RUpdateJTasksTest {

    @TempDir
    Path tmp;

    /**
     * Receives everything RUpdateJ logs; read back as UTF-8 since the messages are Cyrillic.
     */
    ByteArrayOutputStream log = new ByteArrayOutputStream();

    /**
     * Each event is stored as "name=value", keeping order.
     */
    List<String> progress = new ArrayList<>();

    /** system properties win over the script's own basedir; the test runner sets one */
    String runnerBasedir;

    @BeforeEach
    void hideRunnerBasedir() {
        // clearProperty returns the old value, which is kept so clearBackups can restore it; a
        // null result means there was nothing to restore.
        runnerBasedir = System.clearProperty("basedir");
    }

    @AfterEach
    void clearBackups() throws Exception {
        // Runs whether or not the test passed, so backups from one test cannot be rolled back in
        // another.
        BackupManager.getInstance().cleanup();
        if (runnerBasedir != null) {
            System.setProperty("basedir", runnerBasedir);
        }
    }

    /**
     * Each call overwrites upgrade.xml but keeps appending to log and progress, so assertions
     * after several runs see all of them.
     */
    void run(String body) throws Exception {
        Files.writeString(tmp.resolve("upgrade.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
        RUpdateJ rupdatej = new RUpdateJ();
        rupdatej.setUpdateFile(tmp.resolve("upgrade.xml").toFile());
        // An empty string means no extra task definitions are loaded, only the built-in tasks.
        rupdatej.setAdditionalTasks("");
        rupdatej.setLoggerStream(new PrintStream(log, true, "UTF-8"));
        // Backups go under tmp, so the rollback test restores from files JUnit later deletes.
        rupdatej.setProperty("backup.dir", tmp.resolve("backup").toString());
        rupdatej.setPropertyChangeListener(evt -> progress.add(evt.getPropertyName() + "=" + evt.getNewValue()));
        rupdatej.execute();
    }

    String read(String name) throws Exception {
        return Files.readString(tmp.resolve(name));
    }

    /**
     * Arguments alternate entry name and UTF-8 text, e.g. "x.txt", "old" makes one entry; an odd
     * count fails with an index error on the missing text.
     */
    static void zip(File file, String... namesAndTexts) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Returns null for an absent entry, so callers can tell missing from empty.
     */
    static String entry(File zip, String name) throws Exception {
        try (ZipFile zf = new ZipFile(zip)) {
            ZipEntry ze = zf.getEntry(name);
            if (ze == null) {
                return null;
            }
            try (InputStream in = zf.getInputStream(ze)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
    }

    @Test
    void fileTasksCopyZipUnzipAndPatch() throws Exception {
        Files.createDirectories(tmp.resolve("src/sub"));
        Files.writeString(tmp.resolve("src/a.txt"), "A");
        Files.writeString(tmp.resolve("src/sub/b.txt"), "B");
        Files.writeString(tmp.resolve("src/skip.txt"), "S");
        Files.writeString(tmp.resolve("src/other.dat"), "D");
        zip(tmp.resolve("lib.zip").toFile(), "x.txt", "old", "y.txt", "keep");
        zip(tmp.resolve("lib-new.zip").toFile(), "x.txt", "new", "y.txt", "keep");
        // The patch turns lib.zip into lib-new.zip: only x.txt differs.
        new ZipPatchGenerator(tmp.resolve("lib.zip").toString(), tmp.resolve("lib-new.zip").toString(),
                tmp.resolve("lib.patch").toString()).generate();

        // zip takes absolute ${basedir} paths while unzip and patch use relative ones, so both
        // forms are exercised.
        run("<upgrade name=\"files\" default=\"main\">\n"
                + " <property name=\"srcdir\" value=\"src\"/>\n"
                + " <target name=\"main\">\n"
                + "  <Mkdir dir=\"out/empty\"/>\n"
                + "  <copy src=\"${srcdir}\" dest=\"out/copy\" includes=\"**/*.txt\" excludes=\"skip.txt\"/>\n"
                + "  <zip src=\"${basedir}/out/copy\" filename=\"${basedir}/arch.zip\"/>\n"
                + "  <unzip src=\"arch.zip\" dest=\"unpacked\"/>\n"
                + "  <patch filename=\"lib.zip\" patchname=\"lib.patch\"/>\n"
                + " </target>\n"
                + "</upgrade>\n");

        assertTrue(Files.isDirectory(tmp.resolve("out/empty")));
        assertEquals("B", read("out/copy/sub/b.txt"));
        assertFalse(Files.exists(tmp.resolve("out/copy/skip.txt")));
        assertFalse(Files.exists(tmp.resolve("out/copy/other.dat")));
        assertEquals("A", entry(tmp.resolve("arch.zip").toFile(), "a.txt"));
        assertEquals("B", read("unpacked/sub/b.txt"));
        // The patch rewrites lib.zip in place: x.txt now holds the new text and the unchanged
        // y.txt survives.
        assertEquals("new", entry(tmp.resolve("lib.zip").toFile(), "x.txt"));
        assertEquals("keep", entry(tmp.resolve("lib.zip").toFile(), "y.txt"));
        // One size event with the task count of the target (5, Mkdir to patch), then one progress
        // event as each task ends.
        assertEquals(List.of("size=5", "progress=1", "progress=2", "progress=3", "progress=4", "progress=5"), progress);
        String text = log.toString("UTF-8");
        assertTrue(text.contains("Закончили обработку задания: patch"), text);
        assertTrue(text.contains("Обновление успешно завершено."), text);
    }

    @Test
    void propertiesReachOutExecAndScripts() throws Exception {
        Files.writeString(tmp.resolve("vars.cfg"), "greeting = привет\n");
        // The script reads the projectProperies map handed in by the task; basedir and greeting
        // come from it.
        Files.writeString(tmp.resolve("s.bsh"),
                "new java.io.File(projectProperies.get(\"basedir\"), \"bsh-\" + projectProperies.get(\"greeting\")).mkdir();\n");
        run("<upgrade name=\"misc\" default=\"main\">\n"
                + " <property file=\"${basedir}/vars.cfg\"/>\n"
                + " <target name=\"main\">\n"
                + "  <out filename=\"out.txt\" message=\"${greeting}, ${user}\"/>\n"
                + "  <property name=\"user\" value=\"мир\"/>\n"
                + "  <exec command=\"mkdir ${basedir}/by-exec\" breakonerror=\"true\"/>\n"
                + "  <BSHScript filename=\"${basedir}/s.bsh\"/>\n"
                + "  <script language=\"javascript\" code=\"project.setProperty('done', 'yes');\"/>\n"
                + "  <out filename=\"out2.txt\" message=\"${done}\"/>\n"
                + " </target>\n"
                + "</upgrade>\n");

        assertEquals("привет, мир", read("out.txt"));
        assertTrue(Files.isDirectory(tmp.resolve("by-exec")));
        assertTrue(Files.isDirectory(tmp.resolve("bsh-привет")));
        assertEquals("yes", read("out2.txt"));
    }

    @Test
    void changePropertyEditsTheFileInTheBaseDir() throws Exception {
        Files.writeString(tmp.resolve("app.cfg"), "port = 80\n");
        run("<upgrade default=\"a\">\n"
                + " <target name=\"a\"><ChangeProperty filename=\"app.cfg\" search=\"port\" replace=\"8080\"/></target>\n"
                + "</upgrade>\n");
        // Everything after "port" is replaced, leaving "port =8080"; trim drops only the trailing
        // line break.
        assertEquals("port =8080", read("app.cfg").trim());
    }

    @Test
    void targetsRunDependenciesFirstAndHonourIfAndUnless() throws Exception {
        Files.writeString(tmp.resolve("marker"), "");
        // all depends on b then a, and b depends on a; a runs once, first, and unused is never
        // reached, giving "a b all ".
        run("<upgrade name=\"order\" default=\"all\">\n"
                + " <target name=\"all\" depends=\"b, a\"><out filename=\"seq\" message=\"all \"/></target>\n"
                + " <target name=\"b\" depends=\"a\"><out filename=\"seq\" message=\"b \"/></target>\n"
                + " <target name=\"a\"><check file=\"marker\" property=\"has.marker\"/><out filename=\"seq\" message=\"a \"/></target>\n"
                + " <target name=\"unused\"><out filename=\"seq\" message=\"unused \"/></target>\n"
                + "</upgrade>\n");
        assertEquals("a b all ", read("seq"));

        Files.delete(tmp.resolve("seq"));
        // check sets has.marker because marker exists, so the if target runs and the unless target
        // is skipped.
        run("<upgrade name=\"cond\" default=\"all\">\n"
                + " <target name=\"check\"><check file=\"marker\" property=\"has.marker\"/></target>\n"
                + " <target name=\"with\" depends=\"check\" if=\"has.marker\"><out filename=\"seq\" message=\"with \"/></target>\n"
                + " <target name=\"without\" depends=\"check\" unless=\"has.marker\"><out filename=\"seq\" message=\"without \"/></target>\n"
                + " <target name=\"all\" depends=\"with, without\"/>\n"
                + "</upgrade>\n");
        assertEquals("with ", read("seq"));
    }

    @Test
    void elementNestedInTaskIsIgnored() throws Exception {
        // out appends to seq, and the unknown <note/> inside it is passed over instead of failing
        // like an unknown task.
        run("<upgrade default=\"a\">\n"
                + " <target name=\"a\"><out filename=\"seq\" message=\"1 \"><note/></out><out filename=\"seq\" message=\"2\"/></target>\n"
                + "</upgrade>\n");
        assertEquals("1 2", read("seq"));
    }

    @Test
    void brokenScriptsFailTheRun() throws Exception {
        // Two targets that depend on each other are rejected before any task runs.
        UpdateException cycle = assertThrows(UpdateException.class, () -> run("<upgrade default=\"a\">\n"
                + " <target name=\"a\" depends=\"b\"/><target name=\"b\" depends=\"a\"/>\n"
                + "</upgrade>\n"));
        assertTrue(cycle.getMessage().contains("Циклическая зависимость"), cycle.getMessage());

        UpdateException unknown = assertThrows(UpdateException.class, () -> run("<upgrade default=\"a\">\n"
                + " <target name=\"a\"><nosuchtask/></target>\n"
                + "</upgrade>\n"));
        assertTrue(unknown.getMessage().contains("nosuchtask"), unknown.getMessage());

        // A missing source zip fails the run; the log still gets the closing failure line.
        assertThrows(UpdateException.class, () -> run("<upgrade default=\"a\">\n"
                + " <target name=\"a\"><unzip src=\"missing.zip\" dest=\"x\"/></target>\n"
                + "</upgrade>\n"));
        assertTrue(log.toString("UTF-8").contains("Обновление завершено по ошибке."));
    }

    @Test
    void rollbackRestoresOverwrittenFilesAndRemovesNewOnes() throws Exception {
        Files.createDirectories(tmp.resolve("src"));
        Files.createDirectories(tmp.resolve("dest"));
        Files.writeString(tmp.resolve("src/old.txt"), "new content");
        Files.writeString(tmp.resolve("src/added.txt"), "added");
        Files.writeString(tmp.resolve("dest/old.txt"), "old content");

        // overwrite="true" replaces dest/old.txt; BackupManager records the old file and the newly
        // added one.
        run("<upgrade default=\"a\">\n"
                + " <target name=\"a\"><copy src=\"src\" dest=\"dest\" overwrite=\"true\"/></target>\n"
                + "</upgrade>\n");
        assertEquals("new content", read("dest/old.txt"));

        // Rollback after a finished run copies back the saved original and deletes files the copy
        // created.
        BackupManager.getInstance().rollback();

        assertEquals("old content", read("dest/old.txt"));
        assertFalse(Files.exists(tmp.resolve("dest/added.txt")));
    }
}
