/*
 * Lets an administrator edit one user's menu in a dialog with a MenuWizardPanel in the centre and
 * OK/Cancel buttons below. The panel gets two absolute paths: the default menu file and that
 * user's menu.xml, kept in a folder named after the login inside the profiles directory. The panel
 * is registered with stateableHolder under the name "MenuWizardPanel". Closing with OK asks the
 * panel to write the user menu.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.util.ConfigHelper;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.Msg;

import java.awt.Window;
import java.io.File;

import javax.help.HelpBroker;

public class UserMenuConstructorDlg extends OKCancelDlg
{
    private static final long serialVersionUID = 8743603721367752249L;
    private static final String TITLE = "Настройка меню пользователя";
    private String userLogin;
    private MenuWizardPanel wPanel;
    public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.UserMenuConstructorDlg.helpID";
//---
    public UserMenuConstructorDlg(Window parent, String userLogin,
        String helpID, HelpBroker HB) 
    throws Exception
    {
        super(parent, TITLE, helpID, HB);
        // Must be assigned before initComponents, which builds the user's menu path from it.
        this.userLogin = userLogin;
        initComponents();
        // Packing only after initComponents has added both panels sizes the dialog to fit them.
        pack();
        setLocationRelativeTo(parent);
    }
//---
    private void initComponents() throws Exception
    {
        ConfigHelper configHelper = ConfigHelper.getInstance();
        File profilesDir = configHelper.getConfigFile("ProfileDir", "Profiles");
        // Имя файла меню пользователя
        StringBuffer name = new StringBuffer(userLogin)
            .append(File.separator).append("menu.xml");
        // For login "ivanov" this resolves to <profiles dir>/ivanov/menu.xml as an absolute path.
        String userMenuName = new File(profilesDir, name.toString()).getAbsolutePath();
        // Имя файла с меню по умолчанию
        String defMenuName = configHelper.getConfigFile(
            "DefaultMenu", "defaultmenu.xml").getAbsolutePath();
        
        // Панель мастера меню регистрируется в stateHolder вручную
        wPanel = new MenuWizardPanel(defMenuName, userMenuName);
        stateableHolder.registryStateable(wPanel, "MenuWizardPanel"); 
        getContentPane().add(wPanel, "Center");
        getContentPane().add(createButtonPanel(), "South");
    }
//---
    protected void close(int retStatus)
    {
        // Status RET_OK means OK, and only then is the menu written. A failed write is reported and
        // logged, but the dialog still closes.
        if ( retStatus == RET_OK )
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
        // Runs on every close, for Cancel too.
        super.close(retStatus);
    }
}
