/*
 * Swing action for a "..." button that opens a bean edit dialog on a property editor's current
 * value. If the dialog closes with OK, the same object is written back to the editor. Any failure
 * is reported in an error box instead of propagating.
 */
package com.priretec.beans;

import com.priretec.ui.IStateable;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyEditor;
import java.util.Properties;

import javax.swing.AbstractAction;

public class EditAction extends AbstractAction
  implements IStateable
{
  private PropertyEditor editor;
  private boolean editable;
  private Properties state;

  public EditAction(PropertyEditor _editor, boolean _editable)
  {
    super("...");
    putValue("ShortDescription", "Свойства");
    this.editor = _editor;
    this.editable = _editable;
  }

  public void saveState(Properties prop, String part)
  {
  }

  /**
   * Keeps a reference to the Properties store, so that later dialogs restore and save their
   * geometry in it.
   */
  public void restoreState(Properties prop, String part)
  {
    this.state = prop;
  }

  public void actionPerformed(ActionEvent evt)
  {
    // The dialog's parent is the window that owns the component which fired the event.
    Window parent = UITools.getComponentOwner((Component)evt.getSource());
    try {
      // The dialog edits this object in place, so setValue hands the editor back the same instance
      // it returned.
      Object bean = this.editor.getValue();
      BeanEditDlg dlg = new BeanEditDlg(parent, bean, this.editable, "com.priretec.beans.BeanEditDlg.1", null);

      if (this.state != null) {
        // The state key includes Class.toString(), which gives one saved geometry per bean class.
        dlg.restoreState(this.state, "BeanEditDlg." + bean.getClass());
      }
      dlg.setVisible(true);
      if (this.state != null) {
        dlg.saveState(this.state, "BeanEditDlg." + bean.getClass());
      }
      // Return status RET_OK means the dialog was closed with OK.
      if (dlg.getReturnStatus() == OKCancelDlg.RET_OK)
        this.editor.setValue(bean);
    }
    catch (Exception ex)
    {
      MsgBox.showErrorMessage(parent, "Ошибка при редактировании свойств", ex);
    }
  }
}
