/*
 * Tests build small zip archives with zip() in a per-test JUnit folder, run the patch generator
 * and the patcher through their command-line main methods, and read archives back with content()
 * to compare them. The first test makes a patch from two archives, applies it to the old one and
 * expects the same entries as the new one. The second runs the generator in its "-path" form over
 * two folder trees. The third expects a patch holding only a data entry to be refused with
 * IOException, leaving the old archive byte for byte as it was.
 */
package com.priretec.diffutils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipPatchTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so archives from one
     * test never reach another.
     */
    @TempDir
    Path tmp;

    /**
     * The arguments alternate entry name and UTF-8 text, so ("a.txt", "1", "b.txt", "same") gives
     * two entries; an odd count fails on namesAndTexts[i + 1]. The stream is closed before the
     * file is returned, so the caller always gets a complete archive.
     */
    static File zip(File file, String... namesAndTexts) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /**
     * The TreeMap orders entries by name, so two maps are equal under assertEquals whatever order
     * the archives store their entries in.
     */
    static Map<String, String> content(File file) throws IOException {
        Map<String, String> result = new TreeMap<>();
        try (ZipFile zf = new ZipFile(file)) {
            for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements();) {
                ZipEntry ze = e.nextElement();
                // Folder entries are skipped, so only file data counts in a comparison.
                if (!ze.isDirectory()) {
                    try (InputStream in = zf.getInputStream(ze)) {
                        result.put(ze.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            }
        }
        return result;
    }

    @Test
    void patchMadeFromTwoArchivesTurnsOldIntoNew() throws Exception {
        // "1" -> "2" keeps the size, so the change is found by CRC; c.txt is deleted, d.txt added
        File oldZip = zip(tmp.resolve("old.zip").toFile(), "a.txt", "1", "b.txt", "same", "dir/c.txt", "gone");
        File newZip = zip(tmp.resolve("new.zip").toFile(), "a.txt", "2", "b.txt", "same", "dir/d.txt", "added");
        // The test does not create the "out" folder, so the generator is expected to create the
        // patch's parent folder.
        File patch = tmp.resolve("out/patch.zip").toFile();

        ZipPatchGeneratorRunner.main(new String[] {oldZip.getPath(), newZip.getPath(), patch.getPath()});

        Map<String, String> patchContent = content(patch);
        // The patch holds the changed a.txt and the added dir/d.txt, but not the unchanged b.txt.
        assertEquals("2", patchContent.get("a.txt"));
        assertEquals("added", patchContent.get("dir/d.txt"));
        assertFalse(patchContent.containsKey("b.txt"));

        // Only the old archive and the patch are passed, and the next assertion reads oldZip, so
        // the patcher rewrites the old archive in place.
        ZipPatcherRunner.main(new String[] {oldZip.getPath(), patch.getPath()});

        assertEquals(content(newZip), content(oldZip));
    }

    @Test
    void pathFormPatchesArchivesCopiesChangedDllsAndListsAddedAndDeleted() throws Exception {
        // createDirectories returns the "sub" path, and getParent gives the tree root, so one call
        // makes both folders.
        File oldDir = Files.createDirectories(tmp.resolve("old/sub")).getParent().toFile();
        File newDir = Files.createDirectories(tmp.resolve("new/sub")).getParent().toFile();
        // Each tree gets a changed archive in a subfolder, a changed non-archive file, and an
        // archive found in only one of the trees.
        zip(new File(oldDir, "sub/lib.jar"), "x.class", "old");
        zip(new File(newDir, "sub/lib.jar"), "x.class", "new");
        Files.writeString(oldDir.toPath().resolve("native.dll"), "v1");
        Files.writeString(newDir.toPath().resolve("native.dll"), "v2");
        zip(new File(oldDir, "gone.zip"), "g", "g");
        zip(new File(newDir, "added.zip"), "n", "n");
        File patchDir = Files.createDirectories(tmp.resolve("patch")).toFile();

        ZipPatchGeneratorRunner.main(new String[] {"-path", oldDir.getPath(), newDir.getPath(), patchDir.getPath()});

        // A changed archive comes out under the same relative subfolder with a "patch_" prefix and
        // holds the new entry.
        assertEquals("new", content(new File(patchDir, "sub/patch_lib.jar")).get("x.class"));
        // A changed file that is not an archive is copied whole, with the same prefix.
        assertEquals("v2", Files.readString(patchDir.toPath().resolve("patch_native.dll")));
        // Each list holds one name, ended by a lone carriage return and no line feed.
        assertEquals("added.zip\r", Files.readString(patchDir.toPath().resolve("filesToAdd.txt")));
        assertEquals("gone.zip\r", Files.readString(patchDir.toPath().resolve("filesToDelete.txt")));
    }

    @Test
    void patchWithoutCommandFileIsRejectedAndLeavesArchiveAlone() throws Exception {
        File oldZip = zip(tmp.resolve("old.zip").toFile(), "a.txt", "1");
        // The bytes are kept so the whole file can be compared after the failed run.
        byte[] before = Files.readAllBytes(oldZip.toPath());
        File badPatch = zip(tmp.resolve("bad.zip").toFile(), "a.txt", "2");

        assertThrows(IOException.class, () -> new ZipPatcher(oldZip.getPath(), badPatch.getPath()).run());

        // A byte-for-byte match shows the refused patch wrote nothing, and the next line shows the
        // archive still opens with its entry.
        assertArrayEquals(before, Files.readAllBytes(oldZip.toPath()));
        assertTrue(content(oldZip).containsKey("a.txt"));
    }
}
