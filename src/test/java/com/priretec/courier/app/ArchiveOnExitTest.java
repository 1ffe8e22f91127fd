/*
 * Drives the exit hook of DocArhiver against a started test home. Each test writes an archiver
 * config with a 30-day period and one folder, and empties ModelArchInfo. It then calls
 * isPermitToExit on a pool thread while the test thread finds and answers the question dialog. The
 * first test checks that answering records a row and that a second exit passes with no dialog. The
 * second checks that an aged letter ends in folder 6 with its archive date set, and that the
 * documents backup task then saves it.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.backup.DocArhiver;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.ConfigProp;

import java.awt.Dialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import ru.priretec.backup.task.AbstractFileTask;
import ru.priretec.backup.task.backup.DocumentsBackUpTask;
import ru.priretec.backup.utils.QueryHolder;

/**
 * On exit the archiving hook offers to archive once per period and remembers when it asked;
 * within the period it lets the user leave without asking. Archiving moves a document whose time has
 * come into the organisation's archive folder, whose entry sets its archive date, and the backup's
 * documents task takes it by that date.
 */
class ArchiveOnExitTest {

    @Test
    void archivingIsOfferedOncePerPeriod() throws Exception {
        // The returned frame is the one handed to isPermitToExit below.
        MainFrame frame = CourierTestHome.start();
        // PeriodRunArch 30 is the period the hook asks once within, and Хранилище is the only
        // folder listed.
        Files.writeString(new File(CourierTestHome.dir(), "config/ArchiverConfig.xml").toPath(),
                "<ArchFolders><PeriodRunArch>30</PeriodRunArch><Folders><Folder name=\"Хранилище\"/></Folders></ArchFolders>",
                StandardCharsets.UTF_8);
        DocArhiver hook = new DocArhiver();
        CourierTestHome.sql("DELETE FROM ModelArchInfo");

        // The hook shows a modal option pane, so it runs in the common pool and the test thread
        // stays free to find and click it.
        CompletableFuture<Boolean> first = CompletableFuture.supplyAsync(() -> hook.isPermitToExit(frame));
        // Matching on the message text keeps any other option pane from being taken for the
        // question.
        Dialog ask = waitDialog(d -> !findAll(d, JOptionPane.class).isEmpty()
                && "Выполнить архивирование документов?".equals(findAll(d, JOptionPane.class).get(0).getMessage()), "archive question");
        // Even No permits the exit (true) and leaves exactly one ModelArchInfo row for user ID 1.
        click(ask, "No");
        assertTrue(first.get(30, TimeUnit.SECONDS));
        assertEquals(1, CourierTestHome.rows("SELECT LastDate FROM ModelArchInfo WHERE UserNameID = ?", 1).size());

        // No dialog is answered here, so completing true within 30 seconds shows the question was
        // not asked again within the period.
        assertTrue(CompletableFuture.supplyAsync(() -> hook.isPermitToExit(frame)).get(30, TimeUnit.SECONDS));
    }

    @Test
    void archivedDocumentGetsItsArchiveDateAndIsBackedUp() throws Exception {
        MainFrame frame = CourierTestHome.start();
        // DocumentJobsTest's helpers use this static frame, so it must be set before newLetter is
        // called.
        DocumentJobsTest.frame = frame;
        Files.writeString(new File(CourierTestHome.dir(), "config/ArchiverConfig.xml").toPath(),
                "<ArchFolders><PeriodRunArch>30</PeriodRunArch><Folders><Folder name=\"Хранилище\"/></Folders></ArchFolders>",
                StandardCharsets.UTF_8);
        // nanoTime keeps the subject distinct between runs on the same home.
        int id = DocumentJobsTest.newLetter("в архив при выходе " + System.nanoTime());
        DocumentFactory.getInstance().getDocument(id).moveToFolder(Folder.getFolder(3));
        // last changed eleven days ago: past the type's keeping period of 7 days
        Timestamp changed = new Timestamp(System.currentTimeMillis() - 11 * 86400000L);
        // Written straight into Doc so the stored time is exactly changed, the value ArchDate is
        // compared with afterwards.
        try (var con = CourierTestHome.db(); var st = con.prepareStatement("UPDATE Doc SET LastModifyDate = ? WHERE ID = ?")) {
            st.setTimestamp(1, changed);
            st.setInt(2, id);
            st.executeUpdate();
        }
        // Drops the cached Doc so the next read loads the row with the new modify date.
        DocumentFactory.getInstance().removeDocumentFromCache(DocumentFactory.getInstance().getDocument(id));
        CourierTestHome.sql("DELETE FROM ModelArchInfo");

        CompletableFuture<Boolean> exit = CompletableFuture.supplyAsync(() -> new DocArhiver().isPermitToExit(frame));
        // Yes starts the archiving, so the wait is 60 seconds rather than 30 to cover the move as
        // well.
        click(waitDialog(d -> !findAll(d, JOptionPane.class).isEmpty(), "archive question"), "Yes");
        assertTrue(exit.get(60, TimeUnit.SECONDS));
        // The record this exit left is removed so it does not carry into later tests on the same
        // home.
        CourierTestHome.sql("DELETE FROM ModelArchInfo");
        // ArchDate equals the document's last modify time, not the time archiving ran.
        assertEquals(List.of(List.of(6, changed)), CourierTestHome.rows("SELECT Folder, ArchDate FROM Doc WHERE ID = ?", id));

        ConfigProp.getDefaultConfig().setProperty(AbstractFileTask.MAIN_BACKUP_DIR_KEY, new File(CourierTestHome.dir(), "BackUp").getPath());
        // QueryHolder is initialised from the same default config only after the backup directory
        // key is set in it.
        QueryHolder.init(ConfigProp.getDefaultConfig());
        DocumentsBackUpTask backup = new DocumentsBackUpTask();
        // The window runs from one day before changed up to changed itself. ArchDate = changed
        // lies on its end bound, so a count of 1 shows that bound is included.
        backup.setBeginDate(new Date(changed.getTime() - 86400000L));
        backup.setEndDate(changed);
        // The task's own report is the failure message, so a failed run shows why.
        assertTrue(backup.execute(new NullProgressIndicator()), backup.getResultsDescription());
        assertTrue(backup.getResultsDescription().contains("Сохранено документов: 1"), backup.getResultsDescription());
    }
}
