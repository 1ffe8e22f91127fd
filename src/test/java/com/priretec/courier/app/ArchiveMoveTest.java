package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.handlers.DeleteHandler;
import com.priretec.courier.archive.config.ConfigFactory;
import com.priretec.courier.archive.helper.ArchiveHandler;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.ui.SwingDriver;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * AC-25: the document selected in the main window is moved by the menu's archive handler into the
 * archive installation's database (home/archive): with its id, fields and history, into the archive
 * folder of the same organisation; the document stays in the system database.
 */
class ArchiveMoveTest {
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        frame = CourierTestHome.start();
        DocumentJobsTest.frame = frame;
    }

    static String archived(String sql, Object arg) throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + CourierTestHome.dir().getPath().replace('\\', '/')
                + "/archive/db/archive;MODE=MSSQLServer;AUTO_SERVER=TRUE", "sa", "");
                PreparedStatement st = con.prepareStatement(sql)) {
            st.setObject(1, arg);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? String.valueOf(rs.getObject(1)) : null;
            }
        }
    }

    static void archive() throws Exception {
        SwingDriver.onEdt(() -> {
            new ArchiveHandler(frame).execute();
            return null;
        });
    }

    @Test
    void selectedDocumentMovesToTheArchiveDatabase() throws Exception {
        String subject = "в архив " + System.nanoTime();
        int id = DocumentJobsTest.newLetter(subject);
        DocumentJobsTest.select("Подготовка", id);
        archive();
        assertEquals(String.valueOf(id), archived("SELECT Doc FROM DocField WHERE Name = 'Subject' AND ValueData = ?", subject));
        assertEquals("Archive", archived("SELECT T.SystemName FROM Doc D JOIN Folder F ON F.ID = D.Folder"
                + " JOIN FolderType T ON T.ID = F.FolderType WHERE D.ID = ?", id));
        assertEquals("LETTER", archived("SELECT T.SystemName FROM Doc D JOIN DocType T ON T.ID = D.DocType WHERE D.ID = ?", id));
        assertEquals(String.valueOf(CourierTestHome.rows("SELECT COUNT(*) FROM EventsHistory WHERE Doc = ? AND EventType = 1", id).get(0).get(0)),
                archived("SELECT COUNT(*) FROM EventsHistory WHERE Doc = ? AND EventType = 1 AND Folder IS NOT NULL", id), "history copied");
        assertFalse(CourierTestHome.rows("SELECT ID FROM Doc WHERE ID = ?", id).isEmpty(), "source document kept");
        assertEquals(String.valueOf(CourierTestHome.rows("SELECT COUNT(*) FROM Destination WHERE Doc = ?", id).get(0).get(0)),
                archived("SELECT COUNT(*) FROM Destination WHERE Doc = ?", id), "destinations copied");
        // the program works with its own database again
        assertEquals(0, Session.getSession().getId());
        assertSame(DBMS.getSystemDBMS(), DBMSObject.getDBMS());
    }

    @Test
    void letterWithRecipientTakesItsCorrespondentAlong() throws Exception {
        CourierTestHome.sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9350, 'ARCH_9350', 'Адресат архива', 1, 0)");
        try {
            int id = DocumentJobsTest.newLetter("адресату в архив " + System.nanoTime());
            DocumentFactory.getInstance().getDocument(id).setDestinations(List.of(new DocDestination(ExternalOrg.getExternalOrg(9350))));
            DocumentJobsTest.select("Подготовка", id);
            archive();
            assertEquals("ARCH_9350", archived("SELECT O.SystemName FROM Destination D JOIN Org O ON O.ID = D.TargetOrg WHERE D.Doc = ?", id));
        } finally {
            CourierTestHome.sql("DELETE FROM Destination WHERE TargetOrg = 9350", "DELETE FROM Org WHERE ID = 9350");
        }
    }

    @Test
    void documentFromTheTrashGoesToTheArchivesTrash() throws Exception {
        int id = DocumentJobsTest.newLetter("из корзины " + System.nanoTime());
        DocumentJobsTest.select("Подготовка", id);
        DocumentJobsTest.run(new DeleteHandler(frame));
        SwingDriver.answerOptionPane("");
        DocumentJobsTest.waitShowing(() -> CourierTestHome.rows("SELECT ID FROM Doc WHERE ID = ? AND Folder = 4", id).size() == 1, "in the trash");
        DocumentJobsTest.select("Корзина", id);
        archive();
        assertEquals("Trash", archived("SELECT T.SystemName FROM Doc D JOIN Folder F ON F.ID = D.Folder"
                + " JOIN FolderType T ON T.ID = F.FolderType WHERE D.ID = ?", id));
    }

    @Test
    void noArchiveIsOpenedWithoutItsInstallationFolder() throws Exception {
        ConfigProp cfg = ConfigProp.getDefaultConfig();
        String model = cfg.getProperty("ArchiveModel");
        cfg.setProperty("ArchiveModel", new java.io.File(CourierTestHome.dir(), "no-archive").getPath());
        try {
            assertNull(new ConfigFactory().openArchive());
        } finally {
            cfg.setProperty("ArchiveModel", model);
        }
    }
}
