/*
 * When the edited document's TEXTSUBJECT starts with "RE:", this finds the document's edit frame,
 * restores its saved state, disables the subject and category fields and shows the frame again.
 * Any exception is reported as a warning rather than thrown.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.util.Msg;

/**
 * Если тема документа начинается на "RE:", устанвливается неизменяемость полей.
 */
public class SetNotEditable extends AbstractEditProc
{

  public SetNotEditable() {
    super("Установка нередактируемости поля");
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
    Doc doc = dc.getOwnedDoc();
    try {
      // The length check keeps substring(0,3) from throwing on short subjects. A subject that is
      // exactly "RE:" has length 3, so it is skipped and its fields stay editable.
      if (doc.getContent().getField("TEXTSUBJECT").getValue().length()>3) {
        if (doc.getContent().getField("TEXTSUBJECT").getValue().substring(0,3).equals("RE:")) {
          DocEditController controller = DocEditController.findFrameForDoc(doc);
          controller.setModified(true);
          controller.restoreState(acc.getStateHolder(),"DocEditFrame");
          controller.getEditPanel().setEnabled("TEXTSUBJECT", false);
          controller.getEditPanel().setEnabled("TEXTCATEGORY", false);
          controller.setVisible(true);
        }
      }
    }
    catch (Exception ex) {
      Msg.message(Msg.WARNING,"Ошибка при установке нередактируемости поля! (3)" + ex);
    }
  }

}
