/*
 * Exercises AttachFileRepositoryImpl against a temporary attachment folder. A store is created,
 * written, read back and deleted, after which it can no longer be found, and an anchor with a
 * parent step is refused before any file appears. The attach folder setting lives in the shared
 * ConfigRepository singleton, so each test points it at the JUnit temporary directory first and
 * clears it afterwards.
 */
package com.priretec.courier.doc.attach.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file repository keeps an attachment's data in a file under the attachment folder named by
 * the anchor, and never outside that folder.
 */
class AttachFileRepositoryTest {

    @TempDir
    Path dir;

    private final AttachFileRepositoryImpl repository = new AttachFileRepositoryImpl(new RepositoryTools());

    @BeforeEach
    void pointAttachFolderHere() {
        ConfigRepository.getInstance().setAttachDir(dir.resolve("Attach").toString());
    }

    @AfterEach
    void restoreAttachFolder() {
        // The folder is read again from the settings on next use.
        ConfigRepository.getInstance().setAttachDir(null);
    }

    /**
     * Sets only the fields these calls depend on: the anchor, whose path after "file:/" becomes
     * the file path under the Attach folder, and the declared length.
     */
    private static AttachStore store(String anchor, int length) {
        AttachStore store = new AttachStore();
        store.setAnchor(anchor);
        store.setFileLength(length);
        return store;
    }

    @Test
    void dataIsWrittenAndReadUnderTheAnchor() throws Exception {
        byte[] data = "содержимое".getBytes(StandardCharsets.UTF_8);
        AttachStore store = store("file:/202601/7.report-1.txt", data.length);

        // createData returns true the first time and false for an anchor whose file already
        // exists.
        assertTrue(repository.createData(null, store));
        assertFalse(repository.createData(null, store), "an anchor already in use is not created again");
        // The write returns the number of bytes copied: "содержимое" has 10 Cyrillic letters of
        // two UTF-8 bytes each, so 20 bytes in all.
        assertEquals(data.length, repository.writeDataToReposiory(null, store, new ByteArrayInputStream(data), data.length));
        assertTrue(new File(dir.toFile(), "Attach/202601/7.report-1.txt").isFile());

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        assertEquals(data.length, repository.readDataFromReposiory(null, store, os));
        assertEquals("содержимое", os.toString(StandardCharsets.UTF_8));

        // Once the data is deleted, haveData is false and a read throws FileNotFoundException
        // instead of returning zero.
        repository.deleteDataFromRepository(store);
        assertFalse(repository.haveData(null, store));
        assertThrows(FileNotFoundException.class, () -> repository.readDataFromReposiory(null, store, new ByteArrayOutputStream()));
    }

    @Test
    void anchorLeavingTheAttachFolderIsRefused() {
        // The anchor climbs one level above the Attach folder. The refusal is checked both by the
        // exception and by the absence of outside.txt beside Attach in the temporary directory.
        AttachStore store = store("file:/../outside.txt", 0);
        assertThrows(FileNotFoundException.class, () -> repository.createData(null, store));
        assertFalse(new File(dir.toFile(), "outside.txt").exists());
    }
}
