package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.EditLinkGroup;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Saving the taxpayer's appeal (form MNS_OBRNP, CreateAttObrNP on save) writes its appeal file from the
 * appeal's fields, listing the enclosures linked to it, with its description; the enclosures take its packet ID.
 */
class TaxAppealTest {

    private static final Charset CP1251 = Charset.forName("windows-1251");

    @Test
    void savingTheAppealWritesItsFileListingItsEnclosures() throws Exception {
        CourierTestHome.start();
        Doc appeal = DocumentFactory.getInstance().createDocument("MNS_OBRNP", true);
        Doc enclosure = DocumentFactory.getInstance().createDocument("MNS_ENCLOSURE501", true);
        try {
            for (String[] f : new String[][] {{"inn", "7701019640"}, {"kpp", "770101640"}, {"kno2", "9640"}, {"tema", "Сверка 9640"}}) {
                appeal.getField(f[0]).setValue(f[1]);
            }
            DocumentFactory.getInstance().saveDocument(appeal, false);
            File file = new File(CourierTestHome.dir(), "pril9640.txt");
            Files.writeString(file.toPath(), "приложение");
            DocAttach attach = DocAttach.createDocAttach("MNSприложениеПисьма");
            attach.setParamFromText("FileName", "pril9640.txt");
            attach.setDataFile(file);
            enclosure.getContent().getAttaches().addAttach(attach);
            DocumentFactory.getInstance().saveDocument(enclosure, false);
            MNSUtils.createLink(appeal, enclosure);
            DocumentFactory.getInstance().saveDocument(appeal, false);

            assertTrue(EditLinkGroup.getEditLinkGroup(appeal.getType()).processDocOnEvent(null, appeal.getContent(), "OnSave"));

            List<DocAttach> attaches = MNSUtils.getDocById(appeal.getDBID()).getContent().getAttachList();
            assertEquals(2, attaches.size());
            DocAttach main = attaches.get(0);
            String name = main.getData().getTextParam("FileName");
            assertTrue(name.startsWith("IU_OBRNP_9640_9640_7701019640770101640_") && name.endsWith(".xml"), name);
            String text = new String(Files.readAllBytes(main.getData().exportToFile().toPath()), CP1251);
            assertTrue(text.contains("ИдФайл=\"" + name.substring(0, name.length() - 4) + "\"") && text.contains("Тема=\"Сверка 9640\"")
                    && text.contains("КолФайл=\"1\"") && text.contains("<НаимПрил>pril9640.txt</НаимПрил>"), text);
            DocAttach descr = attaches.get(1);
            assertEquals("TR_PISRAS.xml", descr.getData().getTextParam("FileName"));
            assertTrue(new String(Files.readAllBytes(descr.getData().exportToFile().toPath()), CP1251).contains("<тема>Сверка 9640</тема>"));

            String packet = main.getData().getTextParam("PACKET_ID");
            assertEquals(packet, descr.getData().getTextParam("PACKET_ID"));
            assertEquals(packet, MNSUtils.getDocById(enclosure.getDBID()).getContent().getAttachList().get(0)
                    .getData().getTextParam("PACKET_ID"));
        } finally {
            sql("DELETE FROM Doc WHERE ID IN (" + appeal.getDBID() + ", " + enclosure.getDBID() + ")");
        }
    }
}
