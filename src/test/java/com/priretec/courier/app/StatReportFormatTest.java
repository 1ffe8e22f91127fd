package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.multiaction.DecrypterDocReadHandler;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.format.legacy.STATExchangeFormatPriretecReport;
import com.priretec.courier.format.legacy.stat.STATFileFormatPriretecReportDefault;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.process.DocProcessResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.priretec.courier.proc.DecryptProcessListener;

/**
 * The statistics authority's answer to a sent report, read by the report-package format of
 * the authority's exchange agreement as StatDocProperty describes it: the answer document with its
 * protocol comes into the incoming folder, linked to the report, which takes the state "delivered". A report
 * none of whose files is one to sign gets no packet name, with the format's own error.
 */
class StatReportFormatTest {
    @TempDir
    File dir;

    @Test
    void answerToASentReportIsReadIntoIncomingAndTheReportIsDelivered() throws Exception {
        CourierTestHome.start();
        String report = "0601001_01300300_2026_" + System.nanoTime() + ".xml";
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9370, 'STAT_9370', 'Росстат', 301, 0)",
                "INSERT INTO Doc (ID, Folder, Org, DBCreator, DocType, Owner, State, Name) VALUES (9371, 2, 1, 9371, 310, 1, 2, 'Отчет')",
                "INSERT INTO Attach (ID, Doc, SortOrder, AttachType) VALUES (9371, 9371, 0, 310)",
                "INSERT INTO AttachParam (Attach, Name, ParamValue) VALUES (9371, 'FileName', '" + report + "')");
        try {
            File answer = new File(dir, report + ".zip");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(answer))) {
                zip.putNextEntry(new ZipEntry(report + ".prt"));
                zip.write("Отчет принят".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            ExternalOrg authority = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("STAT_9370");
            StringBuilder errors = new StringBuilder();
            DecrypterDocReadHandler handler = new DecrypterDocReadHandler(authority, Session.getSession().getCurrentOrg(),
                    new DecryptProcessListener(new IProcessListener() {
                        public void registerTaskError(String msg, Exception ex) {
                            errors.append(msg).append(ex);
                        }

                        public void registerTaskError(DocProcessResult result) {
                            errors.append(result);
                        }
                    }));
            handler.setCurrentFile(answer);
            IFileReader reader = authority.getExchangeAgreement().getFileFormat().getExchangeFormat().getReader();
            reader.setFileCreator(authority);
            reader.readFile(answer, answer.getName(), handler);

            assertEquals("", errors.toString());
            assertEquals(Arrays.asList(Arrays.asList("Входящие", report + ".prt")), CourierTestHome.rows(
                    "SELECT Folder.Name, AttachParam.ParamValue FROM Doc, Folder, Attach, AttachParam WHERE Doc.Org = 9370"
                    + " AND Doc.DocType = 311 AND Folder.ID = Doc.Folder AND Attach.Doc = Doc.ID"
                    + " AND AttachParam.Attach = Attach.ID AND AttachParam.Name = 'FileName'"));
            assertEquals(1, CourierTestHome.rows("SELECT Link.ID FROM Link, Doc WHERE Link.ItemDoc = 9371 AND Link.OwnerDoc = Doc.ID"
                    + " AND Doc.Org = 9370 AND Doc.DocType = 311").size());
            assertEquals(Arrays.asList(Arrays.asList(3)), CourierTestHome.rows("SELECT State FROM Doc WHERE ID = 9371"));
        } finally {
            sql("DELETE FROM Link WHERE ItemDoc = 9371",
                    "DELETE FROM ReceivePacketDoc WHERE Packet IN (SELECT ID FROM ReceivePacket WHERE FromOrg = 9370)",
                    "DELETE FROM ReceivePacket WHERE FromOrg = 9370", "DELETE FROM Doc WHERE Org = 9370",
                    "DELETE FROM Doc WHERE ID = 9371", "DELETE FROM Org WHERE ID = 9370");
        }
    }

    @Test
    void reportWithoutAFileToSignGetsNoPacketName() throws Exception {
        CourierTestHome.start();
        File note = new File(dir, "note.txt");
        Files.writeString(note.toPath(), "приложение");
        Doc report = DocumentFactory.getInstance().createDocument("STAT_REPORT", true);
        DocAttach attach = DocAttach.createDocAttach("StatFile");
        attach.setParamFromText("FileName", "note.txt");
        attach.setDataFile(note);
        report.getContent().getAttaches().addAttach(attach);
        Exception e = assertThrows(Exception.class, () -> new STATExchangeFormatPriretecReport().getProducer()
                .makeFiles(dir, Session.getSession().getCurrentOrg(), null, new ArrayList<>(List.of(report)), null));
        assertEquals("Ошибка получения имени файла аттача !!!", e.getMessage());
    }

    @Test
    void answerReceivedInTheAfternoonKeepsItsHour() throws Exception {
        CourierTestHome.start();
        Doc answer = DocumentFactory.getInstance().createDocument("STAT_ANSWER", true);
        STATFileFormatPriretecReportDefault.setFields(answer, "0601001_01300300_2026_1.xml.prt",
                new GregorianCalendar(2026, 11, 18, 15, 30).getTime());
        assertEquals("18.12.2026 15:30", answer.getContent().getField("RECEIVEDDATE").getValue());
    }
}
