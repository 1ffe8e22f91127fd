/*
 * Reads a list of files one by one through an IFileReader, which passes each file's documents to
 * an ImportDocReadHandler that keeps the document count and the read errors. A progress indicator
 * shows which file is being read and how many are done. After the loop, whether it finished,
 * failed or was cancelled, the handler's errors are fired, document links are restored, and a
 * folder-changed message is published when SML work is on. User cancellation ends the task
 * quietly, and any other throwable is wrapped in TaskFailed.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.FolderContentChangedMessage;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.task.TaskFailed;
import com.priretec.util.DBMS;

import java.io.File;

public class ImportDocsTask extends CourierCoreTask implements IPIRunnable
{
  public static final String DESCRIPTION = "Импорт документов";
  /**
   * Closes the " (i из n" suffix built for each file's progress text.
   */
  static final char PARENTHESIS_END = ')';

  private File[] flist;
  private IFileReader reader;
  int docCount;
  private ImportDocReadHandler docReadHandler;


  public ImportDocsTask(File[] flist,  IFileReader reader)
  {
    this(flist, reader, LocalOrg.getCurrentOrg());
  }


  public ImportDocsTask(File[] flist,  IFileReader reader, LocalOrg localOrg)
  {
    super(DESCRIPTION);

    this.flist = flist;
    this.reader = reader;
    // The given org is set as the reader's file creator before any file is read.
    reader.setFileCreator(localOrg);
    docReadHandler = new ImportDocReadHandler();
  }


  public int getDocCount()
  {
    // The count comes from the read handler, so it grows as run reads files.
    return docReadHandler.getDocCount();
  }

  /**
   * The no-argument form reuses the inherited indicator field, so that field must already be set.
   */
  public void run() { run(indicator); }

  public void run(IProgressIndicator progressIndicator)
  {
    indicator = progressIndicator;

    // A null or empty list returns before the finally block, so no errors are fired, links are not
    // restored and no message is published.
    if ((flist == null) || (flist.length == 0))
      return;

    try {
      // Counts finished files; progress is set only after a file is read, so after the third of
      // five files the indicator shows 3.
      int rez = 0;

      try {
        indicator.setSize(flist.length);

        for (int i = 0; i < flist.length; i++) {
          StringBuffer sb = new StringBuffer("Обработка файла: ");

          sb.append(flist[i]);
          // For the second of five files the text reads "Обработка файла: <path> (2 из 5)".
          sb.append(" (").append(i + 1).append(" из ").append(flist.length);
          sb.append(PARENTHESIS_END);
          indicator.setProcessedInfo(sb.toString());
          reader.readFile(flist[i], flist[i].getName(), docReadHandler);
          indicator.setProgress(++rez);
        }
      }
      finally {
        // Runs after success, cancellation or failure, so errors from the files read so far are
        // always reported.
        fireTaskErrors(docReadHandler.getErrors());

        try {
          // Exceptions here are reported, and the folder message below is still published.
          Link.restoreLinks(DBMS.getSystemDBMS());
        } catch (Exception exc) { fireTaskError("Ошибка при восстановлении связей документов:", exc); }

        SMLManager smlManager = SMLManager.getInstance();

        if (smlManager.isWorkWithSML())
          smlManager.publishMessage(new FolderContentChangedMessage(Session.getDefaultFolder()));
      }
    }
    catch (EUserCancelled ex) {}
    catch (Throwable ex) { throw new TaskFailed(ex); }
  }
}
