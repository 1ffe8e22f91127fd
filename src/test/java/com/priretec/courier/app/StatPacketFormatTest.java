/*
 * Reads an unencrypted, unsigned packet from a statistics authority through the reader of that
 * authority's exchange agreement format, then checks the documents stored. The test adds org 9595
 * with exchange agreement 300, plus two StatDocProperty rows of exchange type 'тест9595' that map
 * packet document types to local types, a main flag and attachment types. It zips a description
 * and two content files and feeds the packet through a DecrypterDocReadHandler whose listener
 * collects errors. Packet records, documents, properties and the org are removed in finally.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.multiaction.DecrypterDocReadHandler;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.process.DocProcessResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.priretec.courier.proc.DecryptProcessListener;

/**
 * A packet of the statistics authority, unencrypted and unsigned, read by the packet format of
 * the authority's exchange agreement as the StatDocProperty rows of its exchange type describe it: the
 * report becomes the main document, with the report file, the unsigned attachment and the packet
 * description as its attachments.
 */
class StatPacketFormatTest {
    @TempDir
    File dir;

    @Test
    void packetIsReadIntoAReportWithItsAttachments() throws Exception {
        CourierTestHome.start();
        // the format writes the packet description under TMP of the working directory, as the program home holds it
        new File("TMP").mkdirs();
        // Row 9596 maps 'отчет' to STAT_REPORT as the main document with attachment type Stat. Row
        // 9597 maps 'приложение' to a non-main type with StatNotSign.
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9595, 'STAT_9595', 'Росстат', 300, 0)",
                "INSERT INTO StatDocProperty (ID, JEDocType, StatDocType, isMainDoc, TypeExchange, AttachType, ClassName) VALUES"
                + " (9596, 'STAT_REPORT', 'отчет', 1, 'тест9595', 'Stat', 'com.priretec.courier.format.legacy.exchange.StatFileFormatWithNotWrite'),"
                + " (9597, 'STAT_REPORT_NOT_SIGN_ATTACH', 'приложение', 0, 'тест9595', 'StatNotSign', 'com.priretec.courier.format.legacy.exchange.StatFileFormatWithNotWrite')");
        try {
            // типДокументооборота equals the TypeExchange of both rows. Each документ names its
            // zip entry in содержимое имяФайла and the file name to store in исходноеИмяФайла.
            String description = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<пакет версияФормата=\"1.0\" типДокументооборота=\"тест9595\" типТранзакции=\"отчет\" идентификаторДокументооборота=\"p9595\">"
                    + "<отправитель идентификаторСубъекта=\"STAT_9595\" типСубъекта=\"органСтатистики\"/>"
                    + "<получатель идентификаторСубъекта=\"PRIRETEC.01300300\" типСубъекта=\"респондент\"/>"
                    + "<документ идентификаторДокумента=\"d1\" типДокумента=\"отчет\" типСодержимого=\"xml\" сжат=\"false\""
                    + " зашифрован=\"false\" исходноеИмяФайла=\"0601001_9595.xml\"><содержимое имяФайла=\"report.bin\"/></документ>"
                    + "<документ идентификаторДокумента=\"d2\" типДокумента=\"приложение\" типСодержимого=\"txt\" сжат=\"false\""
                    + " зашифрован=\"false\" исходноеИмяФайла=\"note9595.txt\"><содержимое имяФайла=\"note.bin\"/></документ>"
                    + "</пакет>";
            File packet = new File(dir, "packet9595_" + System.nanoTime() + ".zip");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(packet))) {
                // The entry names report.bin and note.bin match the имяФайла values in the
                // description.
                for (String[] entry : new String[][] {{"packageDescription.xml", description}, {"report.bin", "<отчет/>"},
                        {"note.bin", "приложение"}}) {
                    zip.putNextEntry(new ZipEntry(entry[0]));
                    zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            ExternalOrg authority = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("STAT_9595");
            StringBuilder errors = new StringBuilder();
            // Both listener methods append to one builder, so an empty string after reading means
            // neither was called.
            DecrypterDocReadHandler handler = new DecrypterDocReadHandler(authority, Session.getSession().getCurrentOrg(),
                    new DecryptProcessListener(new IProcessListener() {
                        public void registerTaskError(String msg, Exception ex) {
                            errors.append(msg).append(ex);
                        }

                        public void registerTaskError(DocProcessResult result) {
                            errors.append(result);
                        }
                    }));
            handler.setCurrentFile(packet);
            IFileReader reader = authority.getExchangeAgreement().getFileFormat().getExchangeFormat().getReader();
            reader.setFileCreator(authority);
            reader.readFile(packet, packet.getName(), handler);

            assertEquals("", errors.toString());
            // One main document of type 310 in 'Входящие' holds three attachments, ordered by file
            // name: the report under its original name with type Stat, then the note and the
            // packet description, both with StatNotSign.
            assertEquals(Arrays.asList(Arrays.asList("Входящие", "0601001_9595.xml", "Stat"),
                    Arrays.asList("Входящие", "note9595.txt", "StatNotSign"),
                    Arrays.asList("Входящие", "packageDescription.xml", "StatNotSign")), CourierTestHome.rows(
                    "SELECT Folder.Name, AttachParam.ParamValue, AttachType.SystemName FROM Doc, Folder, Attach, AttachParam, AttachType"
                    + " WHERE Doc.Org = 9595 AND Doc.DocType = 310 AND Folder.ID = Doc.Folder AND Attach.Doc = Doc.ID"
                    + " AND AttachType.ID = Attach.AttachType AND AttachParam.Attach = Attach.ID AND AttachParam.Name = 'FileName'"
                    + " ORDER BY AttachParam.ParamValue"));
        } finally {
            // Packet document rows are deleted before their packets, since they are found through
            // the packets' IDs.
            sql("DELETE FROM ReceivePacketDoc WHERE Packet IN (SELECT ID FROM ReceivePacket WHERE FromOrg = 9595)",
                    "DELETE FROM ReceivePacket WHERE FromOrg = 9595", "DELETE FROM Doc WHERE Org = 9595",
                    "DELETE FROM StatDocProperty WHERE ID IN (9596, 9597)", "DELETE FROM Org WHERE ID = 9595");
        }
    }
}
