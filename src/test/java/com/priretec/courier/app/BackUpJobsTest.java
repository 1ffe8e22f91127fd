/*
 * Tests the backup program's jobs against one test home, which is started once for the class and
 * shared by every test. The tests cover the JAAS login, saving and renaming projects, zipping and
 * restoring a form folder, and backing up documents and event history with deletion and then
 * restoring them. They also cover removing a copy from the restore panel's tree and where a
 * document backup's period ends. The setup points the main backup directory at the BackUp folder
 * under the shared working folder before QueryHolder is initialised. Tests that change the current
 * organisation, a config property or a singleton put them back in finally blocks.
 */
package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.security.UserPassword;
import com.priretec.ui.SwingDriver;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.ConfigProp;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import java.security.URIParameter;
import javax.swing.JTree;
import javax.swing.text.Position;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.priretec.backup.About;
import ru.priretec.backup.MainFrameBuilder;
import ru.priretec.backup.Project;
import ru.priretec.backup.task.AbstractFileTask;
import ru.priretec.backup.task.backup.ConfigDirBackUpTask;
import ru.priretec.backup.task.backup.DocEventsHistoryBackUpTask;
import ru.priretec.backup.task.backup.DocumentsBackUpTask;
import ru.priretec.backup.task.backup.FormDirBackUpTask;
import ru.priretec.backup.task.restore.DocEventsHistoryRestoreTask;
import ru.priretec.backup.task.restore.DocumentsRestoreTask;
import ru.priretec.backup.task.restore.FormDirRestoreTask;
import ru.priretec.backup.utils.QueryHolder;
import ru.priretec.backup.view.RestoreTasksPanel;

/**
 * F40-01..F40-04: the backup program's login, its projects, a file backup and restore, and a
 * database backup of documents and history restored into the emptied tables; run in the main
 * client's session, as the backup program's stints set it up (queries, documents, dictionaries).
 */
class BackUpJobsTest {
    /**
     * Working folder of the test home, set once in start; the backup and restore tests build their
     * paths from it.
     */
    static File dir;

    @BeforeAll
    static void start() throws Exception {
        CourierTestHome.start();
        dir = CourierTestHome.dir();
        // The key is set before QueryHolder.init receives the default config, so init gets it with
        // the backup folder already in place. The form folder test relies on this when it expects
        // the zip in BackUp/FormDir.
        ConfigProp.getDefaultConfig().setProperty(AbstractFileTask.MAIN_BACKUP_DIR_KEY, new File(dir, "BackUp").getPath());
        QueryHolder.init(ConfigProp.getDefaultConfig());
    }

    /** Logs in through the backup program's JAAS entry; null when accepted, else the refusal. */
    static String login(String name, String password) throws Exception {
        // The login configuration is loaded from the login.config resource beside the backup
        // program's Main class. The entry CourierBackUP is then resolved from that file and not
        // from the JVM's default login configuration.
        Configuration cfg = Configuration.getInstance("JavaLoginConfig", new URIParameter(
                ru.priretec.backup.Main.class.getResource("/ru/priretec/backup/auth/login.config").toURI()));
        // Answers only name and password callbacks, filling them from the arguments; any other
        // callback type is left unanswered.
        LoginContext lc = new LoginContext("CourierBackUP", new Subject(), callbacks -> {
            for (Object c : callbacks) {
                if (c instanceof NameCallback) {
                    ((NameCallback) c).setName(name);
                } else if (c instanceof PasswordCallback) {
                    ((PasswordCallback) c).setPassword(password.toCharArray());
                }
            }
        }, cfg);
        // A refusal comes back as the LoginException's message, so callers compare the login
        // module's exact wording.
        try {
            lc.login();
            return null;
        } catch (LoginException e) {
            return e.getMessage();
        }
    }

    @Test
    void onlyAdministratorsLogIn() throws Exception {
        // MERGE keyed on ID inserts or overwrites user 901, so repeated runs do not fail on a
        // duplicate. The user takes the group of user 1 and has IsAdmin 0, which makes it a
        // non-administrator.
        try (var con = CourierTestHome.db(); var st = con.prepareStatement(
                "MERGE INTO UserInfo (ID, LoginName, UserGroup, Name, IsAdmin, Markant, Password) KEY (ID) "
                + "VALUES (901, 'clerk', (SELECT UserGroup FROM UserInfo WHERE ID = 1), 'Clerk', 0, '', ?)")) {
            // The stored hash is built from the login name, the same Markant value written to the
            // row, and the password. Login can only succeed on it if the module hashes the same
            // three inputs.
            st.setString(1, UserPassword.hashPassword("clerk", "", "clerk".toCharArray()));
            st.executeUpdate();
        }
        try {
            // The first refusal is for a valid user without the administrator right; the second is
            // for a known administrator with a wrong password.
            assertEquals("У Вас нет полномочий для запуска модуля Резервного копирования", login("clerk", "clerk"));
            assertEquals("Неверное имя пользователя или пароль", login(CourierTestHome.USER, "wrong"));
        } finally {
            // Kept in finally so that the administrator's successful login is checked even when a
            // refusal assertion above fails.
            assertNull(login(CourierTestHome.USER, CourierTestHome.PASSWORD));
        }
    }

    @Test
    void projectIsSavedRenamedAndReopened() throws Exception {
        Project project = new Project("Еженедельный");
        project.addTask(new ConfigDirBackUpTask());
        project.addTask(new FormDirBackUpTask());
        // The project is saved under its first name before the rename. The rename itself is
        // followed by no further save call, yet getProjects must return only the new name.
        project.save();
        project.setName("Ежемесячный");
        List<Project> projects = Project.getProjects();
        Project reopened = projects.stream().filter(p -> p.getName().equals("Ежемесячный")).findFirst().orElseThrow();
        // Both tasks survive the round trip in the order they were added; the second is checked to
        // be the form folder task.
        assertEquals(2, reopened.getTaskList().size());
        assertInstanceOf(FormDirBackUpTask.class, reopened.getTaskList().get(1));
        assertTrue(projects.stream().noneMatch(p -> p.getName().equals("Еженедельный")));
        // A new project under a name already in use is refused with ProjectExistException.
        assertThrows(ru.priretec.backup.ProjectExistException.class, () -> new Project("Ежемесячный"));
    }

    @Test
    void formFolderIsSavedAndRestored() throws Exception {
        FormDirBackUpTask backup = new FormDirBackUpTask();
        backup.setSource(new File(dir, "FORM").getPath());
        // The period starts at the epoch (Date(0)), before any file's date.
        backup.setBeginDate(new Date(0));
        assertTrue(backup.execute(new NullProgressIndicator()));
        File zip = new File(backup.getDestination());
        assertTrue(zip.isFile(), zip.getPath());
        // The zip must land in BackUp/FormDir under the working folder, the directory configured
        // in start.
        assertTrue(zip.getParentFile().equals(new File(dir, "BackUp/FormDir")), zip.getPath());

        File desc = new File(dir, "FORM/LETTER.desc");
        String text = Files.readString(desc.toPath(), StandardCharsets.UTF_8);
        // The file is overwritten after the backup. Matching the original text after restore
        // proves that the restore replaces existing files with the zipped copies.
        Files.writeString(desc.toPath(), "changed", StandardCharsets.UTF_8);
        FormDirRestoreTask restore = new FormDirRestoreTask();
        restore.setSource(zip.getPath());
        restore.setDestination(new File(dir, "FORM").getPath());
        assertTrue(restore.execute(new NullProgressIndicator()));
        assertEquals(text, Files.readString(desc.toPath(), StandardCharsets.UTF_8));
        assertTrue(restore.getResultsDescription().contains("Восстановлено файлов"), restore.getResultsDescription());
    }

    @Test
    void documentsAndHistoryAreRestoredIntoEmptiedTables() throws Exception {
        Doc doc = DocumentFactory.getInstance().createDocument("LETTER", true);
        doc.setName("Backed up letter");
        DocumentFactory.getInstance().saveDocument(doc, false);
        doc.setArchDate(new Date());
        int id = doc.getDBID();
        // These columns are compared before and after. The history query is ordered by ID, so the
        // list comparison also checks that the event order comes back unchanged.
        String docRow = "SELECT ID, Folder, Org, DocType, Owner, State, Name FROM Doc WHERE ID = ?";
        String historyRows = "SELECT SessionID, EventType, Doc, EventTime, UserInfo, EventValue FROM EventsHistory WHERE Doc = ? ORDER BY ID";
        List<List<Object>> before = CourierTestHome.rows(docRow, id);
        List<List<Object>> history = CourierTestHome.rows(historyRows, id);
        assertEquals(1, before.size());
        assertFalse(history.isEmpty());
        // An extended attribute row is added by hand. After the backup it is deleted separately,
        // and the final assertion expects the restore to bring it back.
        CourierTestHome.sql("INSERT INTO ExtendedDocAttributes (DocID, FileName) VALUES (" + id + ", 'IU_OBR_9540.xml')");

        // the task's settings panel, as the program shows it, offers the period
        assertTrue(SwingDriver.text(SwingDriver.onEdt(() -> (Container) new DocumentsBackUpTask().getConfigurationPanel()))
                .contains("Начало периода"));
        DocumentsBackUpTask docs = new DocumentsBackUpTask();
        DocEventsHistoryBackUpTask events = new DocEventsHistoryBackUpTask();
        // Both tasks use a period starting 86,400,000 ms (one day) before now and have deletion
        // enabled. A false result fails with the task's own results description.
        for (AbstractFileTask t : new AbstractFileTask[] {docs, events}) {
            t.setBeginDate(new Date(System.currentTimeMillis() - 86400000L));
            t.setDeleteData(true);
            assertTrue(t.execute(new NullProgressIndicator()), t.getResultsDescription());
        }
        // With deletion on, the document's row and its history must be gone from the tables before
        // the restore.
        assertTrue(CourierTestHome.rows(docRow, id).isEmpty());
        assertTrue(CourierTestHome.rows(historyRows, id).isEmpty());
        CourierTestHome.sql("DELETE FROM ExtendedDocAttributes WHERE DocID = " + id);

        // restored with the organisation the backup program's window makes current (none before it)
        LocalOrg current = LocalOrg.getCurrentOrg();
        // The current organisation is cleared so that the only one set during the restore is the
        // one made current by the backup program's main frame builder.
        LocalOrg.setCurrentOrg(null);
        try {
            new MainFrameBuilder(About.TITLE, About.ICON_IMAGE, ConfigProp.getDefaultConfig()).execute();
            // the extended attributes' settings the program finds in its working folder
            ConfigProp.getDefaultConfig().setProperty("ExtendedDocAttributesPath", new File(dir, "config/extendedDocAttributes.xml").getPath());
            DocumentsRestoreTask docsBack = new DocumentsRestoreTask();
            docsBack.setSource(docs.getDestination());
            assertTrue(docsBack.execute(new NullProgressIndicator()), docsBack.getResultsDescription());
        } finally {
            // Restores the organisation saved above through the session, even when the restore
            // fails.
            Session.getSession().setCurrentOrg(current);
            ConfigProp.getDefaultConfig().remove("ExtendedDocAttributesPath");
            // The static field instance is set back to null, so the manager created while
            // ExtendedDocAttributesPath pointed at the test file is not left in place.
            Field instance = DocAttributesManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // Only the backup program's main frames opened by the builder are disposed; other
            // windows stay open.
            for (Window w : Window.getWindows()) {
                if (w instanceof ru.priretec.backup.MainFrame) {
                    w.dispose();
                }
            }
        }
        // History is restored after the documents and outside the organisation block; it needs no
        // current organisation set.
        DocEventsHistoryRestoreTask eventsBack = new DocEventsHistoryRestoreTask();
        eventsBack.setSource(events.getDestination());
        assertTrue(eventsBack.execute(new NullProgressIndicator()), eventsBack.getResultsDescription());
        // Rows must come back identical, including the original ID, folder, owner and state.
        assertEquals(before, CourierTestHome.rows(docRow, id));
        assertEquals(history, CourierTestHome.rows(historyRows, id));
        assertEquals(List.of(List.of("IU_OBR_9540.xml")), CourierTestHome.rows("SELECT FileName FROM ExtendedDocAttributes WHERE DocID = ?", id));
    }

    /** The copy removed is the one selected in the tree, though another copy was clicked before. */
    @Test
    void removeDeletesTheSelectedCopy() throws Exception {
        File folder = new File(dir, "BackUp/FormDir");
        folder.mkdirs();
        // Two empty zip files in the form folder backup directory become the two copies the
        // restore panel lists.
        File clicked = new File(folder, "clicked.zip"), selected = new File(folder, "selected.zip");
        assertTrue(clicked.createNewFile() && selected.createNewFile());
        SwingDriver.onEdt(() -> {
            RestoreTasksPanel panel = new RestoreTasksPanel(Map.of("actionToolTip", "", "actionIcon", "fromarchive.gif"));
            panel.setTaskList(List.of(new FormDirRestoreTask()));
            JTree tree = SwingDriver.findAll(panel, JTree.class).get(0);
            // The first row is expanded so the copies become visible rows; getNextMatch only
            // searches visible rows by name prefix.
            tree.expandRow(0);
            tree.setSelectionPath(tree.getNextMatch("clicked", 0, Position.Bias.Forward));
            // The click is delivered straight to the tree's listeners on the event thread, with
            // click count 1 at (1,1), while clicked.zip is selected.
            for (MouseListener l : tree.getMouseListeners()) {
                l.mouseClicked(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            }
            // The selection moves without another click, so remove must act on the current
            // selection and not on the last clicked node.
            tree.setSelectionPath(tree.getNextMatch("selected", 0, Position.Bias.Forward));
            panel.remove();
            return null;
        });
        assertFalse(selected.exists());
        // delete returning true proves clicked.zip still existed and also removes it.
        assertTrue(clicked.delete());
    }

    /** The period ends at the midnight after its last day: a document archived the next morning is neither saved nor deleted. */
    @Test
    void documentArchivedTheMorningAfterThePeriodStays() throws Exception {
        Doc doc = DocumentFactory.getInstance().createDocument("LETTER", true);
        doc.setName("Next morning letter");
        DocumentFactory.getInstance().saveDocument(doc, false);
        java.util.Calendar morning = java.util.Calendar.getInstance();
        // The document's archive date becomes 06:00 eight days ago; minutes and seconds stay those
        // of now.
        morning.add(java.util.Calendar.DATE, -8);
        morning.set(java.util.Calendar.HOUR_OF_DAY, 6);
        doc.setArchDate(morning.getTime());
        int id = doc.getDBID();
        try {
            DocumentsBackUpTask docs = new DocumentsBackUpTask();
            // The period ends one day before the archive time. Example: archived on day D at 06:mm
            // gives a begin of D-2 06:mm and an end of D-1 06:mm. The period then closes at the
            // midnight starting D, six hours before the archive date.
            docs.setBeginDate(new Date(morning.getTimeInMillis() - 2 * 86400000L));
            docs.setEndDate(new Date(morning.getTimeInMillis() - 86400000L));
            docs.setDeleteData(true);
            // The task's result is not asserted; only the document row's survival is checked.
            docs.execute(new NullProgressIndicator());
            assertEquals(1, CourierTestHome.rows("SELECT ID FROM Doc WHERE ID = ?", id).size(), docs.getResultsDescription());
        } finally {
            // The document is removed even if the assertion fails, so later backup periods do not
            // meet it.
            DocumentFactory.getInstance().deleteDocument(doc, false);
        }
    }

    /** A document whose attachment file is lost fails the backup and stays in the database. */
    @Test
    void documentWithALostAttachmentFileIsNeitherSavedNorDeleted() throws Exception {
        Doc doc = DocumentFactory.getInstance().createDocument("LETTER", true);
        doc.setName("Lost attachment letter");
        File f = File.createTempFile("lost", ".txt");
        Files.writeString(f.toPath(), "text");
        DocAttach attach = DocAttach.createDocAttach("BinaryFile");
        attach.setParamFromText("FileName", "lost.txt");
        attach.setDataFile(f);
        doc.getContent().getAttaches().addAttach(attach);
        DocumentFactory.getInstance().saveDocument(doc, false);
        doc.setArchDate(new Date());
        int id = doc.getDBID();
        // The file that the attachment's data file points to after saving is deleted, so the
        // backup cannot read it.
        assertTrue(attach.getDataFile().delete());
        DocumentsBackUpTask docs = new DocumentsBackUpTask();
        docs.setBeginDate(new Date(System.currentTimeMillis() - 86400000L));
        docs.setDeleteData(true);
        // Any exception counts. The row check after it shows that deletion with deleteData set did
        // not happen for the failed document.
        assertThrows(Exception.class, () -> docs.execute(new NullProgressIndicator()));
        assertEquals(1, CourierTestHome.rows("SELECT ID FROM Doc WHERE ID = ?", id).size());
        DocumentFactory.getInstance().deleteDocument(doc, false);
    }
}
