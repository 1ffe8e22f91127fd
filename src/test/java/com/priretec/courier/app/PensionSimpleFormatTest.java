package com.priretec.courier.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.model.IFileReader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PF-02: the simple pension format of the import list (FileFormat row PFR) reads the one file of its zip into a
 * document of the general type, the detached signature files beside it going into the legacy sign block.
 */
class PensionSimpleFormatTest {
    @TempDir
    File dir;

    @Test
    void simpleFormatReadsTheFileOfItsZipIntoADocument() throws Exception {
        CourierTestHome.start();
        File zip = new File(dir, "9542.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("svedenia.xml"));
            z.write("<ФайлПФР/>".getBytes(UTF_8));
            z.putNextEntry(new ZipEntry("svedenia.xml.sgn1"));
            z.write(new byte[] {1, 2, 3});
        }
        IFileReader reader = DBExchangeFormat.getDBExchangeFormat("PFR").getExchangeFormat().getReader();
        reader.setFileCreator(PensionModuleTest.pfrOrg());
        List<Doc> read = new ArrayList<>();
        reader.readFile(zip, zip.getName(), new IDocReadHandler() {
            public void docReaded(Doc doc) {
                read.add(doc);
            }

            public void badDocReaded(Doc doc, List causeMessages) {
                fail(causeMessages.toString());
            }
        });

        assertEquals(1, read.size());
        Doc doc = read.get(0);
        assertEquals("NOTHING", doc.getType().getSystemName());
        assertEquals(1, doc.getContent().getAttaches().size());
        DocAttach attach = doc.getContent().getAttaches().getAttach(0);
        assertEquals("svedenia.xml", attach.getTextFromParam("FileName"));
        assertEquals("<ФайлПФР/>", Files.readString(attach.getDataFile().toPath(), UTF_8));
        try {
            assertArrayEquals(new byte[] {1, 0, 0, 0, 3, 0, 0, 0, 1, 2, 3},
                    (byte[]) CourierTestHome.rows("SELECT CAST(Data AS VARBINARY) FROM SignLegacy WHERE Doc = ?", doc.getDBID()).get(0).get(0));
        } finally {
            CourierTestHome.sql("DELETE FROM SignLegacy WHERE Doc = " + doc.getDBID());
        }
    }
}
