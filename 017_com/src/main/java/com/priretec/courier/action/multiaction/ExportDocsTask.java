/*
 * Writes a given list of documents as files into an output directory, choosing a single-document
 * or multi-document producer from the naming object's exchange format. run locks the documents,
 * passes the locking result to fireTaskErrors, then has the producer write the files while this
 * task acts as its write handler; docWrited is called back for each written document to mark it
 * exported and advance the progress indicator.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.courier.format.EUnknownDocFormat;
import com.priretec.courier.format.handler.IDocWriteHandler;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IDocFormatedFileName;
import com.priretec.courier.format.model.IFileProducer;
import com.priretec.courier.format.model.MultiDocFileProducer;
import com.priretec.courier.format.model.SingleDocFileFormat;
import com.priretec.courier.format.model.SingleDocFileProducer;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.task.TaskFailed;

import java.io.File;
import java.util.List;

/**
 * Задание на экспорт документов.
 *
 * @see IDocWriteHandler
 */
public class ExportDocsTask extends CourierCoreTask implements IPIRunnable, IDocWriteHandler {

    private List docs;
    private int docsExported;
    private File outputDir;
    private IDocFormatedFileName naming;

    public ExportDocsTask(File outputDir, List docs, IDocFormatedFileName naming) {
        super("Экспорт документов");
        this.outputDir = outputDir;
        this.docs = docs;
        this.naming = naming;
    }

    public ExportDocsTask(File file, boolean keepOriginalFileName, File outputDir, DBExchangeFormat format, List docs) {
        super("Экспорт документов");
        this.outputDir = outputDir;
        this.docs = docs;
        // Naming is derived from the given file's name and the keepOriginalFileName flag.
        this.naming = new AdvancedUniqueFileName(file.getName(), keepOriginalFileName, null, format);
    }

    public void run() {
        this.run(indicator);
    }

    public void run(IProgressIndicator progressIndicator) {
        try {
            // The given indicator replaces the field, so docWrited reports progress and checks
            // cancellation on it.
            this.indicator = progressIndicator;
            // Reset so each run counts only its own documents.
            this.docsExported = 0;
            IFileProducer producer = this.getFileProducer();
            List list = DocumentFactory.getInstance().lockingDocumentList(docs);
            fireTaskErrors(list);
            this.indicator.setSize(docs.size());
            try {
                // No sender or receiver organization is passed for an export.
                producer.makeFiles(outputDir, null, null, docs, this);
            }
            finally {
                // Unlocking in finally runs even when the producer fails or the user cancels.
                DocumentFactory.getInstance().unlockingOnlyClosedDocumentList(docs);
            }
        }
        catch(EUserCancelled ex) {
        }
        catch(Throwable ex) {
            throw new TaskFailed(ex);
        }
    }

    private IFileProducer getFileProducer() throws EUnknownDocFormat {
        IDocFileFormat writer = naming.getFileFormat().getExchangeFormat().getFileFormat();
        // Formats that are SingleDocFileFormat get a producer writing one document per file; every
        // other format gets the multi-document producer.
        return writer instanceof SingleDocFileFormat ? new SingleDocFileProducer(writer, naming)
                : new MultiDocFileProducer(writer, naming);
    }

    public void docWrited(Doc doc, Org from, Org to, String fname) throws Exception {
        doc.setExported(true);
        this.docsExported++;
        indicator.setProcessedInfo(fname);
        indicator.setProgress(this.docsExported);
        // This is checked after each document, so cancelling stops the producer between documents.
        if(indicator.isCancelled()) {
            throw new EUserCancelled("Отмена пользователем");
        }
    }

    public int getDocsExported() {
        return docsExported;
    }
}
