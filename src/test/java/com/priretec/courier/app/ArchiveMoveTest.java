/*
 * Integration tests that create documents through the running application and move them with the
 * archive handler, the menu item or ArchiveProcess. They then query the archive installation's H2
 * database directly to check what arrived, and the system database to check that the source rows
 * are gone. One MainFrame, started once, is handed to the static helpers of DocumentJobsTest and
 * MainMenuJobsTest, so the tests depend on that shared state. Several tests insert fixture rows
 * with fixed IDs, or change shared settings, and undo them in finally blocks.
 */
package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.handlers.DeleteHandler;
import com.priretec.courier.action.handlers.AddSignHandler;
import com.priretec.courier.archive.config.ConfigFactory;
import com.priretec.courier.archive.helper.ArchiveHandler;
import com.priretec.courier.archive.process.ArchiveProcess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.link.Link;
import com.priretec.ui.SwingDriver;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The document selected in the main window is moved by the menu's archive handler into the
 * archive installation's database (home/archive): with its id, fields and history, into the archive
 * folder of the same organisation, with its attachment, signature and link; the document is then
 * removed from the system database.
 */
class ArchiveMoveTest {
    /**
     * Window returned by CourierTestHome.start(); the helper classes act on it through their own
     * static fields.
     */
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        frame = CourierTestHome.start();
        // DocumentJobsTest's helpers such as newLetter and select use their own static frame, so
        // it must point at this window before any test runs.
        DocumentJobsTest.frame = frame;
    }

    static Connection archiveDb() throws Exception {
        // Builds an H2 URL under the test home's archive/db folder; backslashes are replaced so a
        // Windows path still forms a valid URL. AUTO_SERVER=TRUE lets this connection open the
        // file while the application may also have it open.
        return DriverManager.getConnection("jdbc:h2:" + CourierTestHome.dir().getPath().replace('\\', '/')
                + "/archive/db/archive;MODE=MSSQLServer;AUTO_SERVER=TRUE", "sa", "");
    }

    /**
     * Binds arg as the only parameter and returns the first column of the first row.
     * String.valueOf turns a COUNT(*) into text such as "1" and a SQL NULL into "null". No row
     * gives Java null, so an assertEquals against an expected string fails instead of throwing.
     */
    static String archived(String sql, Object arg) throws Exception {
        try (Connection con = archiveDb(); PreparedStatement st = con.prepareStatement(sql)) {
            st.setObject(1, arg);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? String.valueOf(rs.getObject(1)) : null;
            }
        }
    }

    static void archive() throws Exception {
        // Runs the handler on the Swing event thread; the lambda returns null because onEdt takes
        // a value-returning block.
        SwingDriver.onEdt(() -> {
            new ArchiveHandler(frame).execute();
            return null;
        });
    }

    @Test
    void selectedDocumentMovesToTheArchiveDatabase() throws Exception {
        // The nanoTime suffix makes the subject unique, so the archive lookup by subject matches
        // only this run's letter.
        String subject = "в архив " + System.nanoTime();
        int id = DocumentJobsTest.newLetter(subject);
        DocumentJobsTest.select("Подготовка", id);
        // Creation events and destinations are counted before archiving, because the move deletes
        // these rows from the system database.
        String created = String.valueOf(CourierTestHome.rows("SELECT COUNT(*) FROM EventsHistory WHERE Doc = ? AND EventType = 1", id).get(0).get(0));
        String destinations = String.valueOf(CourierTestHome.rows("SELECT COUNT(*) FROM Destination WHERE Doc = ?", id).get(0).get(0));
        archive();
        assertEquals(String.valueOf(id), archived("SELECT Doc FROM DocField WHERE Name = 'Subject' AND ValueData = ?", subject));
        assertEquals("Archive", archived("SELECT T.SystemName FROM Doc D JOIN Folder F ON F.ID = D.Folder"
                + " JOIN FolderType T ON T.ID = F.FolderType WHERE D.ID = ?", id));
        assertEquals("LETTER", archived("SELECT T.SystemName FROM Doc D JOIN DocType T ON T.ID = D.DocType WHERE D.ID = ?", id));
        // The archive must hold the same number of type-1 events, and each of them must carry a
        // folder.
        assertEquals(created, archived("SELECT COUNT(*) FROM EventsHistory WHERE Doc = ? AND EventType = 1 AND Folder IS NOT NULL", id), "history copied");
        assertEquals(destinations, archived("SELECT COUNT(*) FROM Destination WHERE Doc = ?", id), "destinations copied");
        assertTrue(CourierTestHome.rows("SELECT ID FROM Doc WHERE ID = ?", id).isEmpty(), "source document removed");
        // the program works with its own database again
        assertEquals(0, Session.getSession().getId());
        assertSame(DBMS.getSystemDBMS(), DBMSObject.getDBMS());
    }

    @Test
    void letterWithRecipientTakesItsCorrespondentAlong() throws Exception {
        // Org 9350 is inserted as an external org (IsLocal 0). The finally block deletes its
        // destination rows before the org because they reference it.
        CourierTestHome.sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9350, 'ARCH_9350', 'Адресат архива', 1, 0)");
        try {
            int id = DocumentJobsTest.newLetter("адресату в архив " + System.nanoTime());
            DocumentFactory.getInstance().getDocument(id).setDestinations(List.of(new DocDestination(ExternalOrg.getExternalOrg(9350))));
            DocumentJobsTest.select("Подготовка", id);
            archive();
            // Passes only if the archive has an Org row with the same SystemName that the copied
            // destination points to.
            assertEquals("ARCH_9350", archived("SELECT O.SystemName FROM Destination D JOIN Org O ON O.ID = D.TargetOrg WHERE D.Doc = ?", id));
        } finally {
            CourierTestHome.sql("DELETE FROM Destination WHERE TargetOrg = 9350", "DELETE FROM Org WHERE ID = 9350");
        }
    }

    @Test
    void attachmentSignatureAndLinkGoAlong() throws Exception {
        // Prepares the signing key and password that AddSignHandler uses below.
        SignJobsTest.start();
        // The link target is created first and stays in the system database until the end of the
        // test.
        int other = DocumentJobsTest.newLetter("связанное с архивным " + System.nanoTime());
        int id = DocumentJobsTest.newLetter("с вложением в архив " + System.nanoTime());
        File file = File.createTempFile("archive", ".txt");
        Files.writeString(file.toPath(), "вложение", StandardCharsets.UTF_8);
        Doc doc = DocumentFactory.getInstance().getDocument(id);
        DocAttach attach = DocAttach.createDocAttach("BinaryFile");
        attach.setParamFromText("FileName", "archive.txt");
        attach.setDataFile(file);
        doc.getContent().getAttaches().addAttach(attach);
        DocumentFactory.getInstance().saveDocument(doc, false);
        // Saves one link whose owner is the letter being archived and whose item is the other
        // letter.
        Link.saveLinkList(List.of(new Link(doc, DocumentFactory.getInstance().getDocument(other), "LETTER", "ответ")).iterator());
        DocumentJobsTest.select("Подготовка", id);
        DocumentJobsTest.run(new AddSignHandler(frame, SignJobsTest.key));
        // The signing handler asks for the key password in a dialog; waitShowing then polls until
        // exactly one Sign row exists.
        SignJobsTest.password(SignJobsTest.KEY_PASSWORD);
        DocumentJobsTest.waitShowing(() -> CourierTestHome.rows("SELECT ID FROM Sign WHERE Doc = ?", id).size() == 1, "signed");
        // Signature length is captured so it can be compared with the archived copy.
        Object sign = CourierTestHome.rows("SELECT LENGTH(Data) FROM Sign WHERE Doc = ?", id).get(0).get(0);

        DocumentJobsTest.select("Подготовка", id);
        MainMenuJobsTest.frame = frame;
        // Uses the real "Документ" → "В архив" menu item instead of constructing ArchiveHandler,
        // so the menu wiring is exercised too.
        javax.swing.JMenuItem item = MainMenuJobsTest.item("Документ", "В архив");
        SwingDriver.onEdt(() -> {
            item.doClick();
            return null;
        });
        assertEquals("archive.txt", archived("SELECT P.ParamValue FROM Attach A JOIN AttachParam P ON P.Attach = A.ID"
                + " WHERE A.Doc = ? AND P.Name = 'FileName'", id));
        assertEquals(String.valueOf(sign), archived("SELECT LENGTH(Data) FROM Sign WHERE Doc = ?", id));
        // The anchor is "file:" followed by a path relative to the archive's Attach folder;
        // substring strips the prefix before the file is read.
        String anchor = archived("SELECT Anchor FROM Attach WHERE Doc = ?", id);
        assertEquals("вложение", Files.readString(new File(CourierTestHome.dir(), "archive/Attach" + anchor.substring("file:".length())).toPath(),
                StandardCharsets.UTF_8), "the attachment's data is stored in the archive installation");
        // Exactly one link owned by the archived letter must be copied.
        assertEquals("1", archived("SELECT COUNT(*) FROM Link WHERE OwnerDoc = ?", id));
        // the letter leaves the system database with its attachment
        assertTrue(CourierTestHome.rows("SELECT ID FROM Attach WHERE Doc = ?", id).isEmpty());

        // the link finds its letter once that letter is moved too
        DocumentJobsTest.select("Подготовка", other);
        archive();
        // The item side of the link must equal the other letter's id once both letters are in the
        // archive.
        assertEquals(String.valueOf(other), archived("SELECT ItemDoc FROM Link WHERE OwnerDoc = ?", id));
    }

    @Test
    void documentFromTheTrashGoesToTheArchivesTrash() throws Exception {
        int id = DocumentJobsTest.newLetter("из корзины " + System.nanoTime());
        DocumentJobsTest.select("Подготовка", id);
        // DeleteHandler asks for confirmation, which answerOptionPane answers. The wait then
        // checks folder 4, the folder this test treats as the trash.
        DocumentJobsTest.run(new DeleteHandler(frame));
        SwingDriver.answerOptionPane("");
        DocumentJobsTest.waitShowing(() -> CourierTestHome.rows("SELECT ID FROM Doc WHERE ID = ? AND Folder = 4", id).size() == 1, "in the trash");
        DocumentJobsTest.select("Корзина", id);
        archive();
        // The archive keeps the trash state: the folder type is Trash, not Archive.
        assertEquals("Trash", archived("SELECT T.SystemName FROM Doc D JOIN Folder F ON F.ID = D.Folder"
                + " JOIN FolderType T ON T.ID = F.FolderType WHERE D.ID = ?", id));
    }

    @Test
    void moduleUsersDocumentGoesToItsOrganisationsArchive() throws Exception {
        // The current org and user are saved so the finally block can restore the admin session
        // that other tests rely on.
        LocalOrg before = Session.getSession().getCurrentOrg();
        User admin = User.getCurrentUser();
        LocalOrg org = PensionModuleTest.pfrOrg();
        try {
            Session.getSession().setCurrentOrg(org);
            // Registers user pfr while the module org is current; the finally block switches back
            // to admin.
            assertTrue(User.registerUser("pfr", "pfr".toCharArray()));
            Doc doc = DocumentFactory.getInstance().createDocument("LETTER", true);
            doc.setFolder(org.getRootFolder().getSubFolder("Подготовка"));
            DocumentFactory.getInstance().saveDocument(doc, false);
            // Calls ArchiveProcess directly on the document, without the UI selection.
            new ArchiveProcess().execute(doc);
            // The join requires the folder's LocalOrg to equal the document's Org. The expected
            // value is the org SystemName and the folder type joined by a space.
            assertEquals("087-001-000400 Archive", archived("SELECT O.SystemName || ' ' || T.SystemName FROM Doc D"
                    + " JOIN Folder F ON F.ID = D.Folder AND F.LocalOrg = D.Org JOIN FolderType T ON T.ID = F.FolderType"
                    + " JOIN Org O ON O.ID = D.Org WHERE D.ID = ?", doc.getDBID()));
            assertTrue(CourierTestHome.rows("SELECT ID FROM Doc WHERE ID = ?", doc.getDBID()).isEmpty(), "source document removed");
        } finally {
            Session.getSession().setCurrentOrg(before);
            CommonModuleJobsTest.setUser(admin);
        }
    }

    @Test
    void typeTakesItsDefaultRecipientListAlong() throws Exception {
        // Fixed-id list that becomes the DOCISSUE type's default, so archiving that type has to
        // bring the list along.
        CourierTestHome.sql("INSERT INTO RecipientList (ID, Name, ToAll) VALUES (9351, 'Рассылка архива', 0)");
        Doc doc = DocumentFactory.getInstance().createDocument("DOCISSUE", true);
        try {
            doc.getType().setDefaultRecipientList(RecipientList.getRecipientList(9351));
            doc.setFolder(Session.getSession().getCurrentOrg().getRootFolder().getSubFolder("Подготовка"));
            DocumentFactory.getInstance().saveDocument(doc, false);
            new ArchiveProcess().execute(doc);
            assertEquals("Рассылка архива", archived("SELECT L.Name FROM DocType T JOIN RecipientList L ON L.ID = T.RecipientList"
                    + " WHERE T.SystemName = ?", "DOCISSUE"));
        } finally {
            doc.getType().setDefaultRecipientList(null);
            CourierTestHome.sql("DELETE FROM RecipientList WHERE ID = 9351");
            // Clears the list reference for every archived type, not only DOCISSUE.
            try (Connection con = archiveDb()) {
                // a type left pointing at a missing list would stop the archive from opening
                con.createStatement().executeUpdate("UPDATE DocType SET RecipientList = NULL");
            }
        }
    }

    @Test
    void noArchiveIsOpenedWithoutItsInstallationFolder() throws Exception {
        // ArchiveModel lives in the shared default config, so it is pointed at a missing folder
        // only inside try and restored in finally.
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
