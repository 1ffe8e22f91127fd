/*
 * Reads the first entry of a zip archive as XML and saves each parsed holder of type T to the
 * database in a single transaction, returning how many were saved. XMLDataReader parses the stream
 * and passes each holder to an IDataHandler, which saves it and counts it.
 */
package ru.priretec.backup.task.restore;

import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.DBMS;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ru.priretec.backup.utils.DataHolder;
import ru.priretec.backup.xml.IDataHandler;
import ru.priretec.backup.xml.XMLDataReader;

class EventsRestoreWorker<T extends DataHolder> {
    private String fileName;
    protected DBMS db;

    EventsRestoreWorker(DBMS db, String fileName) {
        this.db = db;
        this.fileName = fileName;
    }

    int execute(IProgressIndicator ip) throws Exception {
        // A one-element array lets the anonymous handler increment the count from inside its
        // method.
        final int[] count = {0};
        // A null indicator is replaced by NullProgressIndicator, so the calls below need no null
        // checks.
        final IProgressIndicator indicator = ip == null ? new NullProgressIndicator() : ip;
        indicator.setProcessedInfo("Открытие файла архива...");
        ZipFile zip = new ZipFile(new File(fileName));
        XMLDataReader<T> reader = new XMLDataReader<T>();
        IDataHandler<T> dataHandler = new IDataHandler<T>() {
            @Override
            public void register(T dataHolder) {
                indicator.checkCancelled();
                try {
                    dataHolder.save(db);
                    count[0]++;
                } catch (Exception e) {
                    // register cannot throw checked exceptions, so a save failure is wrapped,
                    // propagates out of runParse and skips the commit.
                    throw new RuntimeException(e);
                }
            }
        };


        try {
            db.openTransaction();
        } catch (Exception e) {
            zip.close();
            throw e;
        }
        try {
            Enumeration<? extends ZipEntry> enumeration = zip.entries();
            indicator.setSize(zip.size());
            int progress = 1;
            try {
                // Only the first entry is parsed; an empty archive makes nextElement throw
                // NoSuchElementException.
                ZipEntry ze = enumeration.nextElement();
                indicator.setProcessedInfo("Чтение файла архива и запись данных в базу...");
                reader.runParse(zip.getInputStream(ze), dataHandler);
                indicator.setProgress(progress++);
            }
            finally {
                // The zip is closed before the commit, whether or not parsing succeeded.
                zip.close();
            }
            db.commitTransaction();
        }
        finally {
            db.closeTransaction();
        }
        indicator.setProcessedInfo("Готово!");
        return count[0];
    }
}
