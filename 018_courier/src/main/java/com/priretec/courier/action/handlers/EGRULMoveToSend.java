/*
 * Menu handler that moves the selected documents on, choosing what to do from the first document's
 * folder and state. Sent, new incoming or delivered documents are archived after a yes/no
 * confirmation. Other incoming documents have responses created, and the rest are checked and
 * prepared for sending. The chosen worker runs under a progress dialog inside a packed action, and
 * collected errors are shown afterwards. Any exception is only logged.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.handlers.utils.CheckDocToSendMover;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.IPacketActionAccess;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.CommonArchDocsProcess;
import com.priretec.courier.process.CreateResponse;
import com.priretec.courier.process.DocListProcess;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class EGRULMoveToSend extends Handler
{
  public EGRULMoveToSend(IActionAccess acc)
  {
    super(acc);
  }

  /*
   *  (non-Javadoc)
   * @see com.priretec.ui.xmlmenu.handlers.Handler#execute()
   */
  @Override
  public void execute()
  {
    ProcessResultCollector collector = new ProcessResultCollector("Ошибки переноса документов");
    try
    {
      List<Doc> docList = ((IMultiDocActionAccess)acc).getSelectedDocs();
      if(docList.size() == 0)
        return ;

      // Only the first document decides the branch; the rest of the selection is processed the
      // same way whatever their own folder.
      String folderType = docList.get(0).getFolder().getType().getSystemName();

      // The branch fixes both the worker and the dialog texts. State 6 leads to archiving in any
      // folder, state 5 only in Income.
      final IPIRunnable worker;
      final String title;
      final String infoDesc;
      // состояние 5 - новый входящий, 6 - доставленный
      if(folderType.equalsIgnoreCase("Sended") || 
         (folderType.equalsIgnoreCase("Income") && docList.get(0).getState().getDBID() == 5)
         || docList.get(0).getState().getDBID() == 6)
      {
        title = "Архивирование документов";
        infoDesc = "Архивирование документов";
        // Any answer other than Yes, closing the dialog included, cancels before any work starts.
        if(JOptionPane.showConfirmDialog(acc.getParentComponent(), "Выполнить перемещение документов в архив?", "Внимание", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
          return ;
        worker = new Worker(collector, new CommonArchDocsProcess(true), docList);
      }
        else if(folderType.equalsIgnoreCase("Income"))
        {
          title = "Обработка документов";
          infoDesc = "Обработка документов";
          worker = new Worker(collector, new CreateResponse(), docList);
        }
      else
      {
        title = "Подготовка к отправке";
        infoDesc = "Подготовка к отправке";
        worker = new CheckDocToSendMover(collector, docList);
      }
      
      // The progress dialog is owned by the owner of the window that holds the parent component.
      ProgressDialog progressDialog = new ProgressDialog(UITools.getComponentOwner(acc.getParentComponent()).getOwner(), title, infoDesc);
      // The packed action is used only when the access supports it, and it is closed in finally
      // even if the work throws.
      if(acc instanceof IPacketActionAccess)
        ((IPacketActionAccess)acc).beginPackedAction();
      try
      {
        progressDialog.runWork(worker);
      }
      finally
      {
        if(acc instanceof IPacketActionAccess)
          ((IPacketActionAccess)acc).endPackedAction();
      }

      // Results are shown only after a normal run; if an exception occurs it is logged instead.
      collector.showResults(acc);
    }
    catch(Exception e)
    {
      Log.error("Ошибка перемещения документа", e);
    }
  }
  /**
   * Adapts a DocListProcess to the progress dialog's runnable interface for the selected
   * documents.
   */
  class Worker implements IPIRunnable
  {
    private final DocListProcess processor;
    private final List<Doc> docList;
    private final ProcessResultCollector collector;
    
    public Worker(ProcessResultCollector collector, DocListProcess processor, List<Doc> docList)
    {
      super();
      this.collector = collector;
      this.processor = processor;
      this.docList = docList;
    }

    public void run(IProgressIndicator pi) throws Throwable
    {
      // The collector is attached before execute, so it receives results for every document
      // processed.
      processor.addProcessListener(collector);
      processor.execute(pi, docList);
    }

  }
  
}
