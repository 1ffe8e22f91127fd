package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.exchange.ImportSystem;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

/**
 * The insurance fund's report import of exchange/imports.xml: the Form-4 files chosen in
 * its file dialog become documents FSS_F4 with the year and period of the file name and the file
 * attached; an empty file is refused with its message.
 */
class FSSImportTest {

    /** Runs the import and chooses the files in its dialog; gives the number of documents made */
    private static CompletableFuture<Integer> importFiles(File... files) throws Exception {
        CourierTestHome.start();
        new File("Import/FSS").mkdirs();
        // one correspondent for the time of the import: the import gives the only one as the default destination
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9330, 'FSS_9330', 'ФСС', 0)");
        ImportSystem system = ImportSystem.getImportSystem("Расчеты 4-ФСС");
        CompletableFuture<Integer> run = CompletableFuture.supplyAsync(() -> {
            try {
                return system.importDoc(new NullProgressIndicator());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        java.awt.Dialog dialog = waitDialog(d -> "Выбор файлов отчетности ФСС".equals(d.getTitle()), "file dialog");
        onEdt(() -> {
            JFileChooser chooser = findAll(dialog, JFileChooser.class).get(0);
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
        });
        return run.whenComplete((n, e) -> call(() -> sql("DELETE FROM Org WHERE ID = 9330")));
    }


    private interface Step {
        void run() throws Exception;
    }

    private static void call(Step step) {
        try {
            step.run();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void form4FileBecomesADocument() throws Exception {
        File file = Files.createTempDirectory("fss").resolve("7701000001_2026_3.xml").toFile();
        Files.writeString(file.toPath(), "<Форма4/>");

        assertEquals(1, importFiles(file).get(60, TimeUnit.SECONDS));

        List<List<Object>> docs = CourierTestHome.rows("SELECT ID FROM Doc WHERE DocType = 300");
        assertEquals(1, docs.size());
        Object id = docs.get(0).get(0);
        assertEquals(Arrays.asList(Arrays.asList("PERIOD", "3"), Arrays.asList("YEAR", "2026")), CourierTestHome.rows(
                "SELECT Name, ValueData FROM DocField WHERE Doc = ? AND Name IN ('YEAR', 'PERIOD') ORDER BY Name", id));
        assertEquals(1, CourierTestHome.rows("SELECT ID FROM Attach WHERE Doc = ? AND AttachType = 300", id).size());
    }

    @Test
    void emptyFileIsRefused() throws Exception {
        File file = Files.createTempDirectory("fss").resolve("7701000002_2026_1.xml").toFile();
        Files.writeString(file.toPath(), "");

        CompletableFuture<Integer> run = importFiles(file);
        answerOptionPane("Размер добавляемого файла равен нулю");

        assertEquals(0, run.get(60, TimeUnit.SECONDS));
        assertTrue(CourierTestHome.rows("SELECT Doc FROM DocField WHERE Name = 'FILENAME' AND ValueData = ?",
                file.getName()).isEmpty());
    }
}
