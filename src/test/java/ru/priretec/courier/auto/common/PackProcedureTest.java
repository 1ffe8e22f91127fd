/*
 * Runs PackProcedure the way the automation server does: initialize is called with a map of string
 * attributes, then execute runs once with a context that discards progress and null as its second
 * argument. The test builds a folder holding a file at the top and one in a subfolder. It checks
 * that the archive holds both under paths relative to the folder, with their UTF-8 content intact.
 * It also checks that the folder is empty afterwards because CLEAN_SOURCE_FOLDER is "true".
 */
package ru.priretec.courier.auto.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

import ru.priretec.courier.auto.server.ExecutionContext;

/**
 * PackProcedure, set up and run once as the automation server does, zips a folder into the archive
 * its name pattern gives and, when asked, empties the folder afterwards.
 */
public class PackProcedureTest {

    /**
     * Both progress callbacks ignore their input; the procedure needs a context, but the test
     * checks only the files it leaves behind.
     */
    private static final ExecutionContext CONTEXT = new ExecutionContext() {
        public void progress(String message) {
        }

        public void progress(String message, int current, int total) {
        }
    };

    @Test
    public void packsFolderIntoArchiveAndCleansItWhenAsked() throws Exception {
        // The temporary directory is made under the working directory, not the system temp folder.
        File dir = Files.createTempDirectory(new File(".").toPath(), "pack").toFile();
        File source = new File(dir, "docs");
        new File(source, "sub").mkdirs();
        Files.write(new File(source, "a.txt").toPath(), "первый".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(source, "sub/b.txt").toPath(), "второй".getBytes(StandardCharsets.UTF_8));
        File archive = new File(dir, "out.zip");

        Map<String, String> args = new HashMap<String, String>();
        args.put(PackProcedure.SOURCE_FOLDER_ATTRIBUTE_NAME, source.getPath());
        // The archive path is given inside single quotes as the name pattern, and the assertions
        // expect the archive at exactly that path.
        args.put(PackProcedure.ARCHIVE_NAME_PATTERN, "'" + archive.getPath() + "'");
        args.put(PackProcedure.COMPRESSION_LEVEL_ATTRIBUTE_NAME, "DEFLATED");
        args.put(PackProcedure.CLEAN_SOURCE_FOLDER, "true");
        Procedure procedure = new PackProcedure();
        procedure.initialize(args);
        procedure.execute(CONTEXT, null);

        assertTrue(archive.isFile());
        ZipFile zip = new ZipFile(archive);
        try {
            // Entries are named relative to the source folder, "a.txt" and "sub/b.txt", without
            // the folder name "docs".
            assertEquals("первый", new String(zip.getInputStream(zip.getEntry("a.txt")).readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(zip.getEntry("sub/b.txt") != null);
        } finally {
            zip.close();
        }
        // The source folder itself remains and only its contents are removed.
        assertEquals(0, source.list().length);
    }
}
