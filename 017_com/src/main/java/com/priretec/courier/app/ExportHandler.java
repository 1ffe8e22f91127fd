/*
 * Menu handler that exports the documents selected in the current view through the ExportSystem
 * given at construction. execute runs an ExportRunner in a progress dialog. The runner calls
 * exportDocs inside a packed action, catches ProcessException to keep its per-document result
 * list, and then announces each document's state change over SML when SML is enabled. Back in
 * execute, a summary string returned by the export is shown as an information message; otherwise a
 * non-empty error list opens a result frame.
 */
package com.priretec.courier.app;

import com.priretec.courier.action.multiaction.DocProcessResultFrame;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.ExportSystem;
import com.priretec.courier.process.ProcessException;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.DocStateChangedMessage;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class ExportHandler extends Handler
{
  private IMultiDocActionAccess macc;
  private ExportSystem esys;

  public ExportHandler(IActionAccess _acc, Object obj)
  {
    super(_acc);
    // obj must be an ExportSystem and acc an IMultiDocActionAccess, or the constructor throws
    // ClassCastException.
    esys = (ExportSystem) obj;
    macc = (IMultiDocActionAccess)acc;
  }

  public void execute()
  {
    try
    {
      // The selected documents are read once, before the dialog opens.
      ExportRunner r = new ExportRunner(esys, macc.getSelectedDocs());
      String title = "Экспорт документов";
      String message = "Документ";
      Window owner = UITools.getComponentOwner(acc.getParentComponent());
      ProgressDialog dlg = (owner instanceof Frame) ?
                           new ProgressDialog( (Frame) owner, title, message) :
                           new ProgressDialog( (Dialog) owner, title, message);
      dlg.runWork(r);

      // A non-null summary takes precedence; after a ProcessException exportDocs never returned,
      // so result is null and the error list is checked instead.
      if(r.result != null)
      {
        String[] msg = new String[] {r.result};
        JOptionPane.showMessageDialog(acc.getParentComponent(),
                                      msg,
                                      "Экспорт завершён",
                                      JOptionPane.INFORMATION_MESSAGE);
      }
      else if(r.processResult != null && r.processResult.size() != 0)
      {
        DocProcessResultFrame resultFrame;
        if(owner instanceof Frame)
          resultFrame  = new DocProcessResultFrame((Frame)owner, "Произошли следующие ошибки при экспорте документов",
                                                   r.processResult, macc.getCurrentFolder());
        else
          resultFrame  = new DocProcessResultFrame((Dialog)owner, "Произошли следующие ошибки при экспорте документов",
                                                   r.processResult, macc.getCurrentFolder());
        resultFrame.restoreState( acc.getStateHolder(), "DocProcessResultFrame");
        resultFrame.setVisible(true);
        resultFrame.toFront();
      }

    } catch (Throwable ex)
    {
      MsgBox.showErrorMessage(acc.getParentComponent(),
                              "Ошибка при экспорте документа:", ex);
    }
  }


  class ExportRunner implements IPIRunnable
  {
    private ExportSystem esys;
    private List doclist;
    /**
     * result and processResult are package-visible so that execute can read them once runWork
     * returns.
     */
    String result;
    List processResult;
    public ExportRunner(ExportSystem _esys, List _doclist)
    {
      esys = _esys;
      doclist = _doclist;
    }

    public void run(IProgressIndicator pi)
    {
      try
      {
        macc.beginPackedAction();
        try
        {
          result = esys.exportDocs(pi, doclist.iterator(), doclist.size());
        }
        catch (ProcessException pex)
        {
          processResult = pex.getProcessResultList();
        }
        finally
        {

          // Послать сообщение об изменении состояния каждого документа
          SMLManager smlManager = SMLManager.getInstance();
          // State messages go out for every document in the list, whether or not the export
          // succeeded.
          if (smlManager.isWorkWithSML())
          {
            for(Iterator iter = doclist.iterator(); iter.hasNext();)
            {
              smlManager.publishMessage( new DocStateChangedMessage( (Doc) iter.next()) );
            }
          }

          // endPackedAction comes after publishing, so the packed action covers the messages as
          // well.
          macc.endPackedAction();
        }
      }catch(Throwable ex)
      {
        // Any other error, including one from publishing, is shown here and not rethrown, so
        // execute finds neither field set and shows nothing further.
        MsgBox.showErrorMessage(pi.getParentComponent(),
                                "Ошибка при экспорте документа:", ex);
      }
    }
  }
}
