package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Extended document attributes. Without their settings «В архив» moves a document
 * and logs nothing; with the shipped settings (home/config/extendedDocAttributes.xml, key
 * ExtendedDocAttributesPath: table ExtendedDocAttributes, attribute FILENAME) they load and the
 * document's attribute goes along into the archive database.
 */
class DocAttributesTest {

    static String log() throws Exception {
        File log = Msg.getCurrentLogFile();
        return log != null && log.isFile() ? Files.readString(log.toPath(), StandardCharsets.ISO_8859_1) : "";
    }

    @Test
    void archiveIsSilentWithoutSettingsAndTakesTheAttributesWithThem() throws Exception {
        ArchiveMoveTest.start();
        ConfigProp cfg = ConfigProp.getDefaultConfig();
        try {
            cfg.setProperty("ExtendedDocAttributesPath", new File(CourierTestHome.dir(), "config/none.xml").getPath());
            int plain = DocumentJobsTest.newLetter("без атрибутов " + System.nanoTime());
            DocumentJobsTest.select("Подготовка", plain);
            int before = log().length();
            ArchiveMoveTest.archive();
            assertEquals(String.valueOf(plain), ArchiveMoveTest.archived("SELECT ID FROM Doc WHERE ID = ?", plain));
            String logged = log().substring(before);
            assertFalse(logged.contains("Exception"), logged);
            assertNull(DocAttributesManager.getInstance());

            cfg.setProperty("ExtendedDocAttributesPath", new File(CourierTestHome.dir(), "config/extendedDocAttributes.xml").getPath());
            int id = DocumentJobsTest.newLetter("с атрибутом " + System.nanoTime());
            DocAttributesManager.getInstance().setParameters(id, Map.of("FILENAME", "IU_OBR_9540.xml"));
            DocumentJobsTest.select("Подготовка", id);
            ArchiveMoveTest.archive();
            assertEquals("IU_OBR_9540.xml", ArchiveMoveTest.archived("SELECT FileName FROM ExtendedDocAttributes WHERE DocID = ?", id));
        } finally {
            cfg.remove("ExtendedDocAttributesPath");
            // the other tests run without the settings, as the program starts without them
            Field instance = DocAttributesManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
