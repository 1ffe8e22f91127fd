/*
 * Moves or deletes the documents selected in a multi-document view by wrapping a single MoveDoc or
 * DeleteDoc process in an ad hoc RuleDoc and running it through RuleDocInvoker. The message, title
 * and operation label are passed to the invoker as properties. Any exception is shown in an error
 * box with the operation's message.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.action.rule.RuleDoc;
import com.priretec.courier.action.rule.RuleDocInvoker;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.process.DeleteDoc;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.process.MoveDoc;
import com.priretec.ui.MsgBox;

import java.util.List;

public class MoveImpl
{
  static final String LABEL = "Операция:";

  public static void moveDocs(IMultiDocActionAccess acc, Folder targetFolder)
  {
    String message = "Ошибки при переносе документов";
    String title = "Перенос документов";

    // Any failure from invoke is shown over the view's parent component with the same message
    // text.
    try {
      invoke(acc, new MoveDoc(targetFolder), message, title, LABEL);
    }
    catch (Exception exc) {
      MsgBox.showErrorMessage(acc.getParentComponent(), message, exc);
    }
  }


  public static void deleteDocs(IMultiDocActionAccess acc)
  {
    String message = "Ошибки при удалении документов";
    String title = "Удаление документов";

    try {
      invoke(acc, new DeleteDoc(), message, title, LABEL);
    }
    catch (Exception exc) {
      MsgBox.showErrorMessage(acc.getParentComponent(), message, exc);
    }
  }


  private static void invoke(IMultiDocActionAccess acc, DocProcess process, String message, String title, String label) throws Exception
  {
    RuleDoc rule = new RuleDoc();
    RuleDocInvoker invoker = new RuleDocInvoker();

    rule.setName(title);
    rule.addProcess(process);

    invoker.setProperty(RuleDocInvoker.PROPERTY_MESSAGE, message);
    invoker.setProperty(RuleDocInvoker.PROPERTY_PROCESS_TITLE, title);
    invoker.setProperty(RuleDocInvoker.PROPERTY_PROCESS_LABEL, label);

    // A null or empty selection does nothing, and no packed action is begun.
    List docList = acc.getSelectedDocs();

    if ((docList != null) && (docList.size() > 0)) {
      // The invoker runs without registering an event and is given the view's action access.
      invoker.setRegisterEvent(false);
      invoker.setActionAccess(acc);
      // beginPackedAction is paired with endPackedAction in the finally block, so the packed
      // action is closed even when invoke throws.
      acc.beginPackedAction();
      try {
        invoker.invoke(rule, docList);
      }
      finally {
        acc.endPackedAction();
      }
    }
  }
}
