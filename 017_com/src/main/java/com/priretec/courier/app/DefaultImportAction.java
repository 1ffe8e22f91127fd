/*
 * Lets the user pick one or more files and imports documents from them with the reader of the
 * exchange format attached to the active file filter. doAction repeats the chooser until it is
 * approved with a file or closed any other way, and passes the chosen files on only after an
 * approval. processFiles records the format class and folder, then runs an ImportDocsTask under a
 * progress dialog between beginPackedAction and endPackedAction. The result collector listens to
 * the task, and the imported count is shown at the end.
 */
package com.priretec.courier.app;

import com.priretec.courier.action.multiaction.ImportDocsTask;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.format.EUnknownDocFormat;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.ui.UITools;
import com.priretec.ui.action.MultiAction;
import com.priretec.ui.waitpls.ProgressDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class DefaultImportAction extends DefaultFileExchangeAction
{
  public DefaultImportAction(IMainActionAccess acc, MultiAction parent)
  {
    super(acc, parent, "Импорт из файла", "Импортировать документы");
  }

  protected void doAction(ProcessResultCollector resultCollector) throws Exception
  {
    // The "ImportPath" key is the same one processFiles passes to setCurrentFile once files are
    // chosen.
    JFileChooser chooser = getFileChooser("Выберите файл для импорта",
        "ImportPath", "");
    chooser.setMultiSelectionEnabled(true);
    File[] flist = null;
    boolean fileChoosed = false;
    int chooserResult = JFileChooser.CANCEL_OPTION;
    // repeat the dialog until files are chosen or the user cancels
    while (!fileChoosed)
    {
      chooserResult = chooser.showOpenDialog(acc.getParentComponent());
      if (chooserResult == JFileChooser.APPROVE_OPTION)
      {
        flist = chooser.getSelectedFiles();
        // If multi-selection yields an empty array but a single selected file exists, that file
        // alone is imported.
        if (flist.length == 0 && chooser.getSelectedFile() != null)
        {
          flist = new File[] {chooser.getSelectedFile()};
        }
        // An approved dialog with no file shows an error and the loop reopens the chooser.
        if (flist.length == 0)
        {
          JOptionPane.showMessageDialog(acc.getParentComponent(), "Выберите импортируемый файл(ы)",
              "Ошибка", JOptionPane.ERROR_MESSAGE);
        } else
        {
          fileChoosed = true;
        }
      } else
      {
        // Any other result, such as cancel, ends the loop, and the check below then skips the
        // import.
        fileChoosed = true;
      }
    }
    if (chooserResult == JFileChooser.APPROVE_OPTION)
    {
      // flist is non-empty here because an approval only leaves the loop with at least one file.
      processFiles(chooser, flist, resultCollector);
    }
  }

  private void processFiles(JFileChooser chooser, File[] flist, ProcessResultCollector resultCollector)
      throws EUnknownDocFormat
  {
    // The cast requires the active filter to be a DocFormatFileFilter, and its format supplies
    // both the recorded class name and the reader.
    DocFormatFileFilter ff = (DocFormatFileFilter) chooser.getFileFilter();
    setFormatClassName(ff.getFormat().getExchangeFormat().getClass().getName());
    // The folder of the first chosen file is stored under "ImportPath", and flist[0] exists
    // because doAction guarantees at least one file.
    setCurrentFile(flist[0].getParentFile(), "ImportPath", null);

    IFileReader reader = ff.getFormat().getExchangeFormat().getReader();
    String title = "Импорт документов";
    String message = "Импортируются документы...";
    Window owner = UITools.getComponentOwner(acc.getParentComponent());
    // ProgressDialog takes a Frame or a Dialog owner, so any owner that is not a Frame is cast to
    // Dialog.
    ProgressDialog dlg = owner instanceof Frame ? new ProgressDialog((Frame) owner, title,
        message) : new ProgressDialog((Dialog) owner, title, message);
    ImportDocsTask importDocsTask = new ImportDocsTask(flist, reader);
    // The collector is registered before the task runs so it receives its process events.
    importDocsTask.addProcessListener(resultCollector);
    // endPackedAction sits in finally, so the packed action is closed even if runWork throws.
    acc.beginPackedAction();
    try
    {
      dlg.runWork(importDocsTask);
    } finally
    {
      acc.endPackedAction();
    }
    // The count is read after runWork returns.
    String msg = new StringBuffer("Импортированно документов: ").append(importDocsTask.getDocCount()).toString();
    JOptionPane.showMessageDialog(acc.getParentComponent(), msg, "Импорт завершён",
        JOptionPane.INFORMATION_MESSAGE);
  }
}
