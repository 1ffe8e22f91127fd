/*
 * A dialog that hosts a menu wizard panel and can be owned by a frame or by another dialog.
 * initComponents takes the default-menu path from the config, falling back to
 * "config/defaultmenu.xml". It refuses a null or empty user menu name. On OK, close asks the panel
 * to write the user menu, and state calls nest the panel's keys under the dialog's part.
 */
package com.priretec.courier.admin;

import com.priretec.courier.action.handlers.MenuWizardPanel;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Properties;

/**
 * Диалог настройки меню пользователя
 *
 */
public class UserMenuConstructorDlg extends OKCancelDlg 
{
    public UserMenuConstructorDlg(Frame parent, String _userMenuName) throws Exception
    {
        super(parent, TITLE);
        userMenuName=_userMenuName;
        initComponents();
        pack();
        setLocationRelativeTo(parent);
    }

    public UserMenuConstructorDlg(Dialog parent, String _userMenuName) throws Exception
    {
        super(parent, TITLE);
        userMenuName=_userMenuName;
        initComponents();
        pack();
        setLocationRelativeTo(parent);
    }

    private void initComponents() throws Exception
    {
        ConfigProp prop = ConfigProp.getDefaultConfig();
        String defMenuName=
            prop.getProperty("DefaultMenu", "config/defaultmenu.xml");
        // A null or empty name throws before any component is added, so the constructor fails and
        // no dialog is usable.
        if(userMenuName!=null && !userMenuName.equals(""))
        {
          wPanel = new MenuWizardPanel(defMenuName, userMenuName);
          getContentPane().add(wPanel, BorderLayout.CENTER);
          getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
        }
        else
        {
            throw new Exception("Не найден файл с описанием пользовательского меню");
        }
    }
    
    protected void close(int retStatus)
    {
        // Only the OK status writes the menu. A failed write is reported and logged but does not
        // stop the dialog from closing.
        if(retStatus==RET_OK)
        {
            try
            {
              wPanel.writeUserMenu();
            }
            catch(Exception ex)
            {
              Msg.message(Msg.ALERT, "Ошибка при сохранении меню");
              Msg.logStackTrace(ex);
            }
        }
        super.close(retStatus);
    }

    public void saveState(Properties prop, String part)
    {
      // The panel is saved before the dialog's own state. On restore the order is reversed, so the
      // dialog is restored first.
      wPanel.saveState(prop, part+".MenuWizardPanel");
      super.saveState(prop, part);
    }

    public void restoreState(Properties prop, String part)
    {
      super.restoreState(prop, part);
      wPanel.restoreState(prop, part+".MenuWizardPanel");
    }

    private String userMenuName;
    private MenuWizardPanel wPanel;
    
    private static final String TITLE = "Настройка меню пользователя";
}
