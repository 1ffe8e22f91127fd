/*
 * Menu action that loads the default mail config and shows EMailConfigDlg over the owner window,
 * restoring and saving its state. It then writes the config back to the settings file.
 */
package ru.priretec.notify.transport;

import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.IconAction;

import java.awt.Window;
import java.awt.event.ActionEvent;

public class EditEmailConfigAction extends IconAction {

  private static final long serialVersionUID = 3154084785222537030L;

  private IActionAccess acc;

  public EditEmailConfigAction(final IActionAccess _acc) {
    super("Настройки...", "Настройки почтовой подсистемы");
    acc = _acc;
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    try {
      EMailConfig config = EMailConfig.getDefaultConfig();
      Window parent = UITools.getComponentOwner(acc.getParentComponent());
      EMailConfigDlg dlg = new EMailConfigDlg(parent, config, "ru.priretec.notify.transport.EMailConfigDlg.1", null);
      dlg.restoreState(acc.getStateHolder(), "EMailConfigDlg");
      dlg.setVisible(true);
      dlg.saveState(acc.getStateHolder(), "EMailConfigDlg");
      // This runs whichever button closed the dialog; after Cancel no panel changes were applied,
      // so the file is rewritten with the loaded values.
      EMailConfig.setDefaultConfig(config);
    } catch (Throwable ex) {
      MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при редактировании настроек JavaMail", ex);
    }
  }

}
