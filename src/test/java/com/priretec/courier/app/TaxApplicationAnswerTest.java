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
 * The delivery notice the tax office sends on a sent application (MNS_ZVLRPOK) or bank notice
 * (MNS_BANK_NOTICE) of the same document flow is read by the format of its MNSDocProperty row
 * (MNSFileFormatAnswerDocZVLRPOK190R, MNSFileFormatAnswerDocBankNotice229): the sent document gets the receipt
 * time and state 3 (Доставлен).
 */
class TaxApplicationAnswerTest {
    @TempDir
    File dir;

    @Test
    void deliveryNoticeMovesTheSentApplicationAndBankNoticeOn() throws Exception {
        CourierTestHome.start();
        LocalOrg before = Session.getSession().getCurrentOrg();
        LocalOrg mns = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001");
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9641, '9641', 'ИФНС 9641', 0)");
        List<Integer> made = new ArrayList<>();
        try {
            Session.getSession().setCurrentOrg(mns);
            ExternalOrg office = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("9641");
            for (String[] kind : new String[][] {{"MNS_ZVLRPOK", "Заявление", "2"}, {"MNS_BANK_NOTICE", "СообщениеБанка", "3"}}) {
                String flow = "TX01-9641-" + System.nanoTime();
                Doc sent = DocumentFactory.getInstance().createDocument(kind[0], true);
                File xml = new File(dir, kind[0] + "_9641.xml");
                Files.writeString(xml.toPath(), "<Файл/>");
                DocAttach attach = DocAttach.createDocAttach("MNS");
                attach.setParamFromText("FileName", xml.getName());
                attach.setDataFile(xml);
                attach.getData().setTextParam("PACKET_ID", flow);
                sent.getContent().getAttaches().addAttach(attach);
                DocumentFactory.getInstance().saveDocument(sent, false);
                made.add(sent.getDBID());
                sent.setState(DocState.getDocStateByID(2));

                File packet = new File(dir, "ON_9641_" + kind[2] + ".zip");
                try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(packet))) {
                    zip.putNextEntry(new ZipEntry("packageDescription.xml"));
                    zip.write(("<packageDescription documentsID=\"" + flow + "\" exchangeType=\"" + kind[1] + "\" exchangeTypeID=\""
                            + kind[2] + "\" transactionType=\"ПодтверждениеДатыОтправки\" transactionTypeID=\"3\"><document"
                            + " documentID=\"A1\" documentType=\"извещениеОПолучении\" codeDocument=\"2\" contentsType=\"xml\""
                            + " fileName=\"answerDoc.xml\" zipped=\"false\" crypted=\"false\"><contentProperty fileName=\"A1.bin\"/>"
                            + "</document></packageDescription>").getBytes(StandardCharsets.UTF_8));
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
                assertEquals(List.of(List.of(3)), CourierTestHome.rows("SELECT State FROM Doc WHERE ID = ?", sent.getDBID()), kind[0]);
            }
        } finally {
            Session.getSession().setCurrentOrg(before);
            for (Integer id : made) {
                sql("DELETE FROM Link WHERE OwnerDoc = " + id + " OR ItemDoc = " + id, "DELETE FROM Doc WHERE ID = " + id);
            }
            sql("DELETE FROM Org WHERE ID = 9641");
        }
    }
}
