/*
 * Menu handler that runs the ImportSystem given at construction under a progress dialog and then
 * reports how many documents were imported. ImportRunner wraps the import in a packed action. In a
 * finally block it restores document links on the system DBMS and keeps any link error, so execute
 * can show that error after the count.
 */
package com.priretec.courier.app;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.exchange.ImportSystem;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.DBMS;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JOptionPane;

public class ImportHandler extends Handler
{
  private IMultiDocActionAccess macc;
  private ImportSystem esys;

  public ImportHandler(IActionAccess _acc, Object obj)
  {
    super(_acc);
    // acc must be an IMultiDocActionAccess and obj an ImportSystem, or the constructor throws
    // ClassCastException.
    macc = (IMultiDocActionAccess)_acc;
    esys = (ImportSystem) obj;
  }

  public void execute()
  {
    try
    {
        String title = "Импорт документов";
        String message = "Операция";
        Window owner = UITools.getComponentOwner(acc.getParentComponent());
        ProgressDialog dlg = (owner instanceof Frame) ?
                             new ProgressDialog((Frame) owner, title, message) :
                             new ProgressDialog((Dialog) owner, title, message);
        ImportRunner r = new ImportRunner(esys);
        dlg.runWork(r);
        // rez stays 0 if importDoc never returned a count.
        String[] msg = new String[] {"Импортированно документов: " + r.rez};
        JOptionPane.showMessageDialog(acc.getParentComponent(),
                                      msg,
                                      "Импорт завершён",
                                      JOptionPane.INFORMATION_MESSAGE);
        // A link restoration error is shown separately, after the count message.
        if (r.linkError != null)
          MsgBox.showErrorMessage(acc.getParentComponent(),
                                  "Ошибка при восстановлении связей документов:", r.linkError);

    } catch (Throwable ex)
    {
      MsgBox.showErrorMessage(acc.getParentComponent(),
                              "Ошибка при импорте документа:", ex);
    }
  }


  class ImportRunner implements IPIRunnable
  {
    private ImportSystem sys;
    /**
     * rez and linkError are package-visible so that execute can read them after runWork returns.
     */
    int rez;
    Exception linkError;

    public ImportRunner(ImportSystem _sys)
    {
      sys = _sys;
    }

    public void run(IProgressIndicator pi) throws Exception
    {
      macc.beginPackedAction();
      try
      {
        rez = sys.importDoc(pi);
      } finally
      {
        // Links are restored on the system DBMS even when the import fails. Errors there are
        // kept and reported after the import so endPackedAction still runs.
        try
        {
          Link.restoreLinks(DBMS.getSystemDBMS());
        } catch (Exception exc)
        {
          linkError = exc;
        }
        macc.endPackedAction();
      }
    }


  }

}
