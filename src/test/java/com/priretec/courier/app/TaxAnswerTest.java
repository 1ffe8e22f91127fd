package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.legacy.exchange.MNSFileFormatMain190R;
import com.priretec.courier.format.model.IExchangeFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The confirmation packet the tax office sends for a sent declaration (same document flow ID) is read by
 * the exchange format MNS190R; its MNSDocProperty row's class (the answer-document format) reads the delivery
 * advice in it and moves the declaration to state 3 (Доставлен).
 */
class TaxAnswerTest {
    @TempDir
    File dir;

    @Test
    void confirmationMovesTheSentDeclarationOn() throws Exception {
        CourierTestHome.start();
        LocalOrg before = Session.getSession().getCurrentOrg();
        LocalOrg mns = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001");
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9520, '7720', 'ИФНС 7720', 0)");
        String flow = "TX01-9520-" + System.nanoTime();
        List<Integer> made = new ArrayList<>();
        try {
            Session.getSession().setCurrentOrg(mns);
            ExternalOrg office = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("7720");
            Doc declaration = DocumentFactory.getInstance().createDocument("MNS_DECLARATION", true);
            File xml = new File(dir, "NO_PRIB_7720_7720_7701000250770101001_20260101_1.xml");
            Files.writeString(xml.toPath(), "<Файл/>");
            DocAttach attach = DocAttach.createDocAttach("MNS");
            attach.setParamFromText("FileName", xml.getName());
            attach.setDataFile(xml);
            attach.getData().setTextParam("PACKET_ID", flow);
            declaration.getContent().getAttaches().addAttach(attach);
            DocumentFactory.getInstance().saveDocument(declaration, false);
            made.add(declaration.getDBID());
            declaration.setState(DocState.getDocStateByID(2));

            File packet = new File(dir, "ON_7720.zip");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(packet))) {
                zip.putNextEntry(new ZipEntry("packageDescription.xml"));
                zip.write(("<packageDescription documentsID=\"" + flow + "\" exchangeType=\"Декларация\" exchangeTypeID=\"1\""
                        + " transactionType=\"ПодтверждениеДатыОтправки\" transactionTypeID=\"3\"><document documentID=\"A1\""
                        + " documentType=\"подтверждение\" codeDocument=\"3\" contentsType=\"xml\" fileName=\"answerDoc.xml\""
                        + " zipped=\"false\" crypted=\"false\"><contentProperty fileName=\"A1.bin\"/></document></packageDescription>")
                        .getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("A1.bin"));
                zip.write("<Файл><Документ><СвИзвещП ДатаПолуч=\"15.12.2026\" ВремяПолуч=\"10.20.30\"/></Документ></Файл>"
                        .getBytes(StandardCharsets.UTF_8));
            }
            IExchangeFormat format = DBExchangeFormat.getDBExchangeFormat("MNS190R").getExchangeFormat();
            List<Doc> read = new ArrayList<>();
            format.getReader().setFileCreator(office);
            format.getReader().readFile(packet, packet.getName(), new IDocReadHandler() {
                public void docReaded(Doc d) {
                    read.add(d);
                }

                public void badDocReaded(Doc d, List causeMessages) {
                    fail(causeMessages.toString());
                }
            });
            for (Doc d : read) {
                made.add(d.getDBID());
            }
            assertEquals("MNS_CONFIRMATION", read.get(0).getType().getSystemName());
            assertEquals(List.of(List.of(3)), CourierTestHome.rows("SELECT State FROM Doc WHERE ID = ?", declaration.getDBID()));
        } finally {
            Session.getSession().setCurrentOrg(before);
            for (Integer id : made) {
                sql("DELETE FROM Link WHERE OwnerDoc = " + id + " OR ItemDoc = " + id, "DELETE FROM Doc WHERE ID = " + id);
            }
            sql("DELETE FROM Org WHERE ID = 9520");
        }
    }

    /**
     * A document packet of the tax office (row of the document format) becomes the office's document, and
     * the format makes the delivery advice addressed back to the office: its notice (IzOn) names the received file
     * and carries the taxpayer's KPP of the document.
     */
    @Test
    void officeDocumentGetsItsDeliveryAdvice() throws Exception {
        CourierTestHome.start();
        LocalOrg before = Session.getSession().getCurrentOrg();
        LocalOrg mns = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001");
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9524, '7724', 'ИФНС 7724', 0)");
        String flow = "TX01-9524-" + System.nanoTime();
        String name = "ON_DOC_7724_7701000250770101001_20261215_1.xml";
        try {
            Session.getSession().setCurrentOrg(mns);
            ExternalOrg office = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("7724");
            File packet = new File(dir, "FNS_7724.zip");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(packet))) {
                zip.putNextEntry(new ZipEntry("packageDescription.xml"));
                zip.write(("<packageDescription documentsID=\"" + flow + "\" exchangeType=\"Документ\" exchangeTypeID=\"5\""
                        + " transactionType=\"ДокументНО\" transactionTypeID=\"1\"><document documentID=\"D1\""
                        + " documentType=\"документ\" codeDocument=\"1\" contentsType=\"xml\" fileName=\"" + name + "\""
                        + " zipped=\"false\" crypted=\"false\"><contentProperty fileName=\"D1.bin\"/></document></packageDescription>")
                        .getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("D1.bin"));
                zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Файл><Документ><СвНП><НПЮЛ ИННЮЛ=\"7701000250\" КПП=\"770101099\"/>"
                        + "</СвНП></Документ></Файл>").getBytes(StandardCharsets.UTF_8));
            }
            IExchangeFormat format = DBExchangeFormat.getDBExchangeFormat("MNS190R").getExchangeFormat();
            List<Doc> read = new ArrayList<>();
            format.getReader().setFileCreator(office);
            format.getReader().readFile(packet, packet.getName(), new IDocReadHandler() {
                public void docReaded(Doc d) {
                    read.add(d);
                }

                public void badDocReaded(Doc d, List causeMessages) {
                    fail(causeMessages.toString());
                }
            });
            assertEquals("MNS_DOC", read.get(0).getType().getSystemName());
            List<Doc> advices = new ArrayList<>();
            for (List<Object> row : CourierTestHome.rows("SELECT D.ID FROM Doc D JOIN DocType T ON T.ID = D.DocType"
                    + " JOIN Destination S ON S.Doc = D.ID WHERE T.SystemName = 'MNS_DELIVERYADVICE' AND S.TargetOrg = 9524")) {
                advices.add(DocumentFactory.getInstance().getDocument((Integer) row.get(0)));
            }
            assertEquals(1, advices.size());
            String notice = Files.readString(advices.get(0).getContent().getAttachList().get(0).getData()
                    .getDataFile().toPath(), java.nio.charset.Charset.forName("windows-1251"));
            assertTrue(notice.contains("ИмяПостФайла=\"ON_DOC_7724_7701000250770101001_20261215_1\""), notice);
            assertTrue(notice.contains("КПП=\"770101099\""), notice);
            assertTrue(notice.contains("<КодНО>7724</КодНО>"), notice);
        } finally {
            Session.getSession().setCurrentOrg(before);
            sql("DELETE FROM Link WHERE OwnerDoc IN (SELECT ID FROM Doc WHERE Org = 9524) OR ItemDoc IN (SELECT ID FROM Doc WHERE Org = 9524)",
                    "DELETE FROM Doc WHERE ID IN (SELECT A.Doc FROM Attach A JOIN AttachParam P ON P.Attach = A.ID"
                            + " WHERE P.Name = 'PACKET_ID' AND P.ParamValue = '" + flow + "')",
                    "DELETE FROM Doc WHERE Org = 9524", "DELETE FROM Org WHERE ID = 9524");
        }
    }

    /**
     * An error message on a sent packet (row of the error format) rejects only the documents that its copy of
     * the original packet description lists (by the file ID of their attachment), not every document of the flow.
     */
    @Test
    void errorRejectsOnlyTheListedDocument() throws Exception {
        CourierTestHome.start();
        LocalOrg before = Session.getSession().getCurrentOrg();
        LocalOrg mns = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001");
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9526, '7726', 'ИФНС 7726', 0)");
        String flow = "TX01-9526-" + System.nanoTime();
        List<Integer> made = new ArrayList<>();
        try {
            Session.getSession().setCurrentOrg(mns);
            ExternalOrg office = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("7726");
            for (String id : new String[] {"DA-" + flow, "DB-" + flow}) {
                Doc declaration = DocumentFactory.getInstance().createDocument("MNS_DECLARATION", true);
                File xml = new File(dir, id + ".xml");
                Files.writeString(xml.toPath(), "<Файл/>");
                DocAttach attach = DocAttach.createDocAttach("MNS");
                attach.setParamFromText("FileName", xml.getName());
                attach.setDataFile(xml);
                attach.getData().setTextParam("PACKET_ID", flow);
                attach.getData().setTextParam("ID_FILE", id);
                declaration.getContent().getAttaches().addAttach(attach);
                DocumentFactory.getInstance().saveDocument(declaration, false);
                made.add(declaration.getDBID());
                declaration.setState(DocState.getDocStateByID(2));
            }

            File packet = new File(dir, "ERR_7726.zip");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(packet))) {
                zip.putNextEntry(new ZipEntry("packageDescription.xml"));
                zip.write(("<packageDescription documentsID=\"" + flow + "\" exchangeType=\"Декларация\" exchangeTypeID=\"1\""
                        + " transactionType=\"СообщениеОбОшибке\" transactionTypeID=\"4\">"
                        + "<document documentID=\"E1\" documentType=\"описаниеПакета\" codeDocument=\"5\" contentsType=\"xml\""
                        + " fileName=\"исходный_packageDescription.xml\" zipped=\"false\" crypted=\"false\"><contentProperty fileName=\"E1.bin\"/></document>"
                        + "<document documentID=\"E2\" documentType=\"сообщениеОбОшибке\" codeDocument=\"4\" contentsType=\"xml\""
                        + " fileName=\"error.xml\" zipped=\"false\" crypted=\"false\"><contentProperty fileName=\"E2.bin\"/></document>"
                        + "</packageDescription>").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("E1.bin"));
                zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><packageDescription documentsID=\"" + flow + "\">"
                        + "<document documentID=\"DA-" + flow + "\" documentType=\"декларация\"/></packageDescription>")
                        .getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("E2.bin"));
                zip.write("<Ошибка/>".getBytes(StandardCharsets.UTF_8));
            }
            IExchangeFormat format = DBExchangeFormat.getDBExchangeFormat("MNS190R").getExchangeFormat();
            format.getReader().setFileCreator(office);
            format.getReader().readFile(packet, packet.getName(), new IDocReadHandler() {
                public void docReaded(Doc d) {
                }

                public void badDocReaded(Doc d, List causeMessages) {
                    fail(causeMessages.toString());
                }
            });
            assertEquals(List.of(List.of(4)), CourierTestHome.rows("SELECT State FROM Doc WHERE ID = ?", made.get(0)));
            assertEquals(List.of(List.of(2)), CourierTestHome.rows("SELECT State FROM Doc WHERE ID = ?", made.get(1)));
        } finally {
            Session.getSession().setCurrentOrg(before);
            for (Integer id : made) {
                sql("DELETE FROM Link WHERE OwnerDoc = " + id + " OR ItemDoc = " + id, "DELETE FROM Doc WHERE ID = " + id);
            }
            sql("DELETE FROM Link WHERE OwnerDoc IN (SELECT ID FROM Doc WHERE Org = 9526)", "DELETE FROM Doc WHERE Org = 9526",
                    "DELETE FROM Org WHERE ID = 9526");
        }
    }

    /**
     * The delivery advice on a 2-NDFL protocol takes its name from the received file up to "NDFL2", the
     * underscores left out.
     */
    @Test
    void adviceOnA2NdflProtocolIsNamedAfterItsFile() {
        assertEquals("NONDFL2", new MNSFileFormatMain190R()
                .prepareAnswerFileNameFor2NDFLProtocol("NO_NDFL2_7701_7701_7701000250770101001_20261215_1.xml"));
    }
}
