/*
 * Modal OK/Cancel dialog around an ExBeanPropertyPanel. The dialog listens to the panel's
 * action-access events to enable or disable its buttons. On OK it applies the panel's changes to
 * the bean and stays open if applying fails. The creation flag selects a creation title and passes
 * creation mode to the panel.
 */
package com.priretec.beans;

import com.priretec.ui.ActionAccess;
import com.priretec.ui.ActionAccessEvent;
import com.priretec.ui.ActionAccessListener;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.Container;
import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JButton;

public class ExBeanEditDlg extends OKCancelDlg
  implements ActionAccessListener
{
  private static final long serialVersionUID = -6557773306537419148L;
  public static final String DEFAULT_HELP_ID = "com.priretec.beans.ExBeanEditDlg.helpID";
  protected ExBeanPropertyPanel propertyPanel;
  protected JButton okButton;
  protected JButton cancelButton;
  private Object bean;

  public ExBeanEditDlg(Window parent, Object bean, boolean editable, String helpID, HelpBroker hb)
    throws Exception
  {
    this(parent, bean, editable, false, helpID, hb);
  }

  /**
   * A creation dialog uses a fixed title. Any other dialog puts bean.toString() in the title, so
   * bean must be non-null in that case.
   */
  public ExBeanEditDlg(Window parent, Object bean, boolean editable, boolean creation, String helpID, HelpBroker hb)
    throws Exception
  {
    super(parent, creation ? "Создание" : new StringBuilder().append("Редактирование: ").append(bean.toString()).toString(), helpID, hb);
    this.bean = bean;
    init(editable, creation);
    setLocationRelativeTo(parent);
  }

  protected void init(boolean editable, boolean creation)
    throws Exception
  {
    Container cnt = getContentPane();

    this.propertyPanel = new ExBeanPropertyPanel(this.bean, creation);
    // Registering the panel lets the dialog's state handling save and restore the panel as well.
    this.stateableHolder.registryComponent(this.propertyPanel);
    cnt.add(this.propertyPanel, "Center");
    cnt.add(createButtonPanel(), "South");
    pack();

    // The listener is added after the panel is built, so the initial button states are read
    // directly from actionAccess below.
    this.propertyPanel.addActionAccessListener(this);
    // OK is enabled only when the dialog is editable and the panel currently allows OK. Cancel
    // follows the panel alone.
    this.okButton.setEnabled(editable ? this.propertyPanel.actionAccess(0) : false);
    this.cancelButton.setEnabled(this.propertyPanel.actionAccess(1));
  }

  /**
   * Caches the button so that init and stateChanged can enable it later.
   */
  protected JButton createOKButton() {
    if (this.okButton == null) {
      this.okButton = super.createOKButton();
    }
    return this.okButton;
  }

  protected JButton createCancelButton() {
    if (this.cancelButton == null) {
      this.cancelButton = super.createCancelButton();
    }
    return this.cancelButton;
  }

  /**
   * If applyChanges throws, the error is shown and the method returns before super.close, so the
   * dialog stays open with the user's input intact.
   */
  protected void close(int retStatus)
  {
    if (retStatus == RET_OK) {
      try {
        this.propertyPanel.applyChanges(this.bean);
      }
      catch (Exception ex) {
        MsgBox.showErrorMessage(this, "Ошибка", ex);
        return;
      }
    }
    super.close(retStatus);
  }

  /**
   * Events with any other action id fall through the switch and change nothing.
   */
  public void stateChanged(ActionAccessEvent e)
  {
    switch (e.getActionId())
    {
    case ActionAccess.OK:
      this.okButton.setEnabled(e.isAccess());
      break;
    case ActionAccess.CANCEL:
      this.cancelButton.setEnabled(e.isAccess());
    }
  }
}
