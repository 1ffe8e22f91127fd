/*
 * Swing dialog for viewing and editing one user's properties on several tabs: common attributes,
 * sign key access, organisation access, password, notification and work time, and, for an existing
 * user only, incoming-document processing and print routing. Pressing OK runs close, which applies
 * the attribute edits, validates them and then calls saveUser. saveUser stores the password behind
 * a wait dialog, copies a profile directory from a pattern directory, writes the user and its
 * settings, updates access lists and records history events. Shared flags link the pieces:
 * keysAccessChanged is set by propertyChange, passwordStored by SetPasswordWork, and userWasLocked
 * is taken once init has built the tabs.
 */
package com.priretec.courier.admin;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.action.handlers.UserMenuConstructorDlg;
import com.priretec.courier.admin.crypt.sign.SignKeyAccess;
import com.priretec.courier.admin.crypt.sign.SignKeyAccessListView;
import com.priretec.courier.admin.event.FolderTreeChangeEvent;
import com.priretec.courier.admin.event.MenuChangeEvent;
import com.priretec.courier.admin.event.SignKeysChangeEvent;
import com.priretec.courier.admin.income.IncomeDocProcessSetupPanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.security.UserPassword;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.process.IncomeDocProcess;
import com.priretec.courier.process.history.EventTypes;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.process.history.SystemHistoryEvent;
import com.priretec.courier.util.NotifierHelper;
import com.priretec.courier.util.WorkTimeHelper;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.ToolbaredPanel;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.AdvancedTableColumnModel;
import com.priretec.ui.table.SubVectorTableModel;
import com.priretec.ui.timetable.TimeTableMainPanel;
import com.priretec.ui.waitpls.WaitPleaseDlg;
import com.priretec.util.AccessManager;
import com.priretec.util.CFile;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObjectFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

/**
 * The dialog registers itself as the PropertyChangeListener of the sign key access view, so it
 * learns when that list is edited.
 */
public class UserPropertyDlg  extends OKCancelDlg implements PropertyChangeListener
{
    private static final long serialVersionUID = 1399679974179376501L;

    /**
     * The title is this prefix followed by the user's string form.
     */
    static final String TITLE = "Свойства пользователя ";
    private WorkTimeHelper workTimeHelper;
    private NotifierHelper notifierHelper;
    private User user;
    private boolean creationTime;
    private BeanPropertyPanel attribPanel;
    /**
     * orgs holds every non-locked local organisation, and accOrgs holds those the user may access.
     * copyAccOrgs is a snapshot of accOrgs taken at load time, and saveUser compares the two
     * lists. copyAccOrgs stays null if loading failed, which turns off the organisation checks and
     * writes.
     */
    private List<LocalOrg> orgs, accOrgs, copyAccOrgs;
    /**
     * This flag starts false and becomes true only through propertyChange. It decides whether
     * saveUser rewrites the user's SignKey access.
     */
    private boolean keysAccessChanged;
    private JTabbedPane mainTabPanel;
    private SignKeyAccessListView keysAccessView;
    /**
     * Lock state when the dialog opened; saveUser compares it with the final state to log a lock
     * or an unlock.
     */
    private boolean userWasLocked;
    private TimeTableMainPanel timeTablePanel;
    private NotifierPanel notifierPanel;
    private IncomeDocProcessSetupPanel autoSetup, manualSetup;
    private PrintRouteEdit printerRouteEdit;
    private UserPasswordPanel userPasswordPanel;
    /**
     * saveUser resets this to false before each save attempt, and SetPasswordWork sets it to true
     * only after the password is stored.
     */
    private boolean passwordStored;

    /**
     * Pass creationTime as true for a user not yet saved; it changes which tabs are built and
     * which checks and events apply on save.
     */
    public UserPropertyDlg(Window parent, User user, boolean creationTime, String helpID, HelpBroker helpBroker) throws Exception
    {
        super(parent, TITLE + user, helpID, helpBroker);
        this.user = user;
        this.creationTime = creationTime;
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.UserPropertyDlg.helpID";
    
    /**
     * The order of tabs matters because a BadParameterException carries a tab index that close
     * selects by position. The income processing tab is added only for an existing user, so
     * autoSetup, manualSetup and printerRouteEdit stay null while a user is being created.
     */
    private void init() throws Exception
    {
        Container cnt = getContentPane();
        workTimeHelper = new WorkTimeHelper(user);
        notifierHelper = new NotifierHelper(user);
        mainTabPanel = new JTabbedPane();
        mainTabPanel.addTab("Общие", createCommonAttributesPanel());
        mainTabPanel.addTab("Подписи", createSignPanel());
        mainTabPanel.addTab("Организации", createOrgsPanel());

        userPasswordPanel = new UserPasswordPanel(this, user, creationTime);                
        mainTabPanel.addTab("Пароль", new JScrollPane(userPasswordPanel));

        mainTabPanel.addTab("Оповещение", createNotifyPanel());
        if (!creationTime)
            mainTabPanel.addTab("Обработка входящих", createSetupIncomePanel());
        cnt.add(mainTabPanel, BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
        // Read after every panel is built and before any edit is applied, so it holds the stored
        // lock state.
        userWasLocked = user.isLocked();
    }

    private JComponent createCommonAttributesPanel() throws Exception
    {
        JPanel panel = new JPanel(new BorderLayout());
        // Edits in this panel reach the user only through applyChanges in close, and
        // rollbackChanges undoes them when validation fails.
        attribPanel = new BeanPropertyPanel(user, creationTime);
        stateableHolder.registryStateable(attribPanel, "UserAttributes");
        panel.add(attribPanel, BorderLayout.CENTER);
        JPanel changePanel = new JPanel(new GridLayout(1, 1));
        JPanel menuPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        menuPanel.setBorder(BorderFactory.createTitledBorder("Настройки меню"));
        JButton button = new JButton("Настройки меню");
        button.setToolTipText("Задать настройки меню пользователя");
        button.addActionListener(new ChangeMenuAction());
        // The button is disabled while a user is being created, so menu settings are edited only
        // for an existing login name.
        button.setEnabled(!creationTime);
        menuPanel.add(button);
        changePanel.add(menuPanel);
        panel.add(changePanel, BorderLayout.SOUTH);
        return new JScrollPane(panel);
    }

    /**
     * Opens the menu editor for the user's login name, then saves that dialog's state once
     * setVisible returns.
     */
    class ChangeMenuAction implements ActionListener
    {

        public void actionPerformed(ActionEvent evt)
        {
            try
            {
                UserMenuConstructorDlg dlg = new UserMenuConstructorDlg(UserPropertyDlg.this, user.getLoginName(), 
                        "com.priretec.courier.admin.UserMenuConstructorDlg.1",
                        HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
                dlg.restoreState(stateHolder, "UserMenuConstructorDlg");
                dlg.setVisible(true);
                dlg.saveState(stateHolder, "UserMenuConstructorDlg");
                // A MenuChangeEvent is raised only when the edited user is the one
                // logged in, so their own menu rebuilds.
                if (dlg.getReturnStatus() == RET_OK)
                {
                    User currUser = Session.getSession().getCurrentUser();
                    if (currUser.getLoginName().equals(user.getLoginName()))
                        StateFlags.getInstance().dataStructureChanged(new MenuChangeEvent(currUser));
                }
            }
            catch (Throwable ex)
            {
                // Any Throwable, including errors, is caught and shown, so a failing menu editor
                // never reaches the property dialog.
                MsgBox.showErrorMessage(UserPropertyDlg.this, "Ошибка при открытии диалога:",
                        ex);
            }
        }
    }

    private JComponent createSignPanel() throws Exception
    {
        List<SignKeyAccess> keyAccess = new ArrayList<SignKeyAccess>();
        // Each key listed for this user is wrapped in a SignKeyAccess entry for the list view.
        List<SignKey> keys = Session.getCoreManager().getSignManager().getSignKeysByUser(user);
        Iterator<SignKey> it = keys.iterator();
        while(it.hasNext())
        {
            keyAccess.add(new SignKeyAccess(it.next()));
        }
        // Passing this dialog as the listener is what lets the view's "BeanListChanged" events set
        // keysAccessChanged.
        keysAccessView = new SignKeyAccessListView(keyAccess, this);
        stateableHolder.registryStateable(keysAccessView, "KeysAccessView");
        return new ToolbaredPanel(keysAccessView);
    }

    private static String[] orgColNames = { "Организация", "Доступ" };
    private static String[] orgColTips = { "Наименование организации", "Доступ к папкам" };

    private JComponent createOrgsPanel()
    {
        try
        {
            // If either call fails, the error is shown and copyAccOrgs stays null. The table is
            // then built with whatever lists were loaded, possibly null.
            accOrgs = Session.getCoreManager().getOrgManager().getLocalOrgsByUser(user);
            orgs = Session.getCoreManager().getOrgManager().getNotLockedLocalOrgList();
            copyAccOrgs = new ArrayList<LocalOrg>(accOrgs);
        }
        catch (Exception e)
        {
            MsgBox.showErrorMessage(this, "Ошибка при чтении списка организаций", e);
        }
        // The table model is given both the full organisation list and the user's subset, which
        // back the "Организация" and "Доступ" columns.
        SubVectorTableModel<LocalOrg> svTableModel = new SubVectorTableModel<LocalOrg>(orgColNames, orgColTips, orgs,
                accOrgs);
        AdvancedTable<LocalOrg> orgsAccessView = new AdvancedTable<LocalOrg>(svTableModel);
        stateableHolder.registryStateable(orgsAccessView, "OrgsAccessView");
        orgsAccessView.setColumnModel(new AdvancedTableColumnModel(svTableModel.getColumnsInfo()));
        orgsAccessView.setToolTipText("Доступ к папкам организаций");
        ListSelectionModel smodel = orgsAccessView.getSelectionModel();
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return new JScrollPane(orgsAccessView);
    }

    private JComponent createNotifyPanel() throws Exception
    {
        JPanel panel = new JPanel(new BorderLayout());        
        // The notifier comes from notifierHelper, and saveUser later stores
        // notifierPanel.getConfiguredNotifier() through the same helper.
        notifierPanel = new NotifierPanel(notifierHelper.getNotifier(), this);
        panel.add(notifierPanel, BorderLayout.NORTH);
        // The work time table is later saved from timeTablePanel.getSelected().
        timeTablePanel = new TimeTableMainPanel(workTimeHelper.getWorkTimeTable());
        panel.add(timeTablePanel, BorderLayout.CENTER);
        return new JScrollPane(panel);
    }

    private JComponent createSetupIncomePanel() throws Exception
    {
        JTabbedPane result = new JTabbedPane();

        // The two panels differ only in configID, "IncomeDocProcess" or "IncomeDocProcessManual",
        // and each is keyed by the user's login name at build time.
        autoSetup = createSetupIncomePanel("IncomeDocProcess");
        stateableHolder.registryStateable(autoSetup, "SetupIncomeDocProcessDlg");

        manualSetup = createSetupIncomePanel("IncomeDocProcessManual");
        stateableHolder.registryStateable(manualSetup, "SetupIncomeDocProcessManualDlg");

        result.addTab("Автоматическая", null, autoSetup,
        "Параметры автоматической обработки входящих документов");
        result.addTab("Ручная", null, manualSetup,
        "Параметры ручной обработки входящих документов");
        result.addTab("Маршрутизация печати", null, createPrinterRoutePanel(),
        "Назначение принтера для печати принятых документов");
        return result;
    }

    private IncomeDocProcessSetupPanel createSetupIncomePanel(String configID) throws Exception
    {
        // The config is bound to the login name as it was when the dialog opened; saveUser resets
        // it to the current name before saving.
        IncomeDocProcess cfg = new IncomeDocProcess(user.getLoginName(), configID);
        return new IncomeDocProcessSetupPanel(cfg);
    }

    /**
     * If PrintRouteEdit cannot be built, an empty panel takes its place and printerRouteEdit stays
     * null, so close skips its applyChanges.
     */
    private Component createPrinterRoutePanel()
    {
        Component result;
        try
        {
            printerRouteEdit = new PrintRouteEdit(user);
            stateableHolder.registryStateable(printerRouteEdit, "PrintRouteEdit");
            result = printerRouteEdit;
        }
        catch (Exception ex)
        {
            MsgBox.showErrorMessage(this, "Ошибка отображения настроек маршрутизации", ex);
            result = new JPanel();
        }
        return result;
    }

    /**
     * Checks run in order: illegal symbols in the login name, a length limit of 255 for login name
     * and name, emptiness of both, the reserved login name and a user group that must be set. The
     * first failing check throws.
     */
    private void checkUser() throws BadParameterException
    {
        UserInputField.checkIllegalSymbols(user.getLoginName(),
                " имя доступа ");
        UserInputField.checkWrongSize(user.getLoginName(), 255,
        "имя доступа");
        UserInputField.checkWrongSize(user.getName(), 255, "имя");

        UserInputField.checkNameEmpty(user.getLoginName(), "имя доступа");
        UserInputField.checkNameEmpty(user.getName(), "имя");

        // The comparison ignores case, so "pattern" or "Pattern" is rejected as well.
        if (user.getLoginName().equalsIgnoreCase("PATTERN"))
            throw new BadParameterException("Вы указали имя доступа, совпадающее \n с зарезервированным словом.");

        if (null == user.getUserGroup())
            throw new BadParameterException("Вы забыли указать группу пользователей.");
    }

    /**
     * Only OK triggers validation and saving. When either fails, result stays false and the dialog
     * stays open; any other return status closes at once.
     */
    protected void close(int returnStatus)
    {

        boolean result = true;

        if (returnStatus == RET_OK)
        {
            try
            {
                // Taken before applyChanges, because that call may change the login name and the
                // password check needs the old one.
                String previousLoginName = user.getLoginName();
                
                attribPanel.applyChanges(user);
                
                if (printerRouteEdit != null)
                {
                    printerRouteEdit.applyChanges();
                }
                
                try
                {
                    checkTrimmedUserName();
                    checkLoginForUniqueness();
                    checkUser();
                    // isLastAdmin runs on the user after the edits are applied. For a last admin
                    // whose admin flag was cleared, unableToDisableLastAdmin restores the flag,
                    // unlocks the user and throws before unableToBlockLastAdmin runs.
                    if (Session.getCoreManager().getUserManager().isLastAdmin(user))
                    {
                        unableToDisableLastAdmin();
                        unableToBlockLastAdmin();
                    }
                                        
                    // Runs only after the other checks pass, right before saveUser.
                    userPasswordPanel.checkPassword(previousLoginName);

                    saveUser();
                }
                catch (BadParameterException e)
                {
                    // Selects the tab named by the exception, for example 2 for the organisations
                    // tab when saveUser finds no organisation access.
                    mainTabPanel.setSelectedIndex(e.getTabIndex());
                    JOptionPane.showMessageDialog(this, e.getMessage(), "Ошибка",
                            JOptionPane.ERROR_MESSAGE);
                    // The attribute edits are undone so the user object matches what was stored,
                    // and the user can then correct the form.
                    attribPanel.rollbackChanges(user);
                    result = false;
                }
            }
            catch (Exception e)
            {
                MsgBox.showErrorMessage(this, "Ошибка при установке атрибутов пользователя", e);
                // Any other failure, including one from saveUser, also keeps the dialog open.
                result = false;
            }
        }

        if (result)
            super.close(returnStatus);
    }

    private void saveUser() throws Exception
    {
        Properties prop = Session.getSession().getConfig();
        File patternDir = new File(prop.getProperty("PatternDir"));
        // The pattern directory is required only when creating a user, since an existing profile
        // is copied only if missing.
        if (creationTime && !patternDir.exists())
            throw new BadParameterException(new StringBuffer("Ошибка конфигурации.\nОтсутствует каталог ").append(patternDir).toString());
        
        // The user must keep at least one organisation. The second argument 2 is the position of
        // the organisations tab, so close selects that tab.
        if (copyAccOrgs != null && accOrgs.size() == 0)
            throw new BadParameterException("Ошибка конфигурации.\n" + "У пользователя должен быть доступ хотя бы к одной организации!", 2);
        
        // Password limits are copied to the user before saving, whether or not a new password was
        // entered.
        user.setDayLimit(userPasswordPanel.getDayLimit());
        user.setExpirePasswordDay(userPasswordPanel.getExpirePasswordDay());

        passwordStored = false;
        if (userPasswordPanel.isPasswordSet())
        {
            WaitPleaseDlg wp = new WaitPleaseDlg(this, "Пароль", "Сохранение пароля...");
            // SetPasswordWork runs inside the wait dialog, and the wait dialog is disposed once
            // runWork returns.
            wp.runWork(new SetPasswordWork(wp, userPasswordPanel.getPassword(), userPasswordPanel.getPasswordLength()));
            wp.dispose();
        }
        
        saveUser(prop, patternDir);
    }

    private void checkLoginForUniqueness()
            throws Exception
    {
        // Only a new login name is checked; an existing user's name is not checked here.
        if (creationTime)
        {
            if (Session.getCoreManager().getUserManager().isLoginNameExists(user.getLoginName()))
                throw new BadParameterException("Данное имя доступа уже используется "
                        + "или ранее использовалось в системе.");
        }
    }

    /**
     * This method changes the user and then throws, setting admin back to true and locked to false
     * before reporting the error.
     */
    private void unableToDisableLastAdmin()
            throws Exception
    {
        if (!user.isAdmin())
        {
            user.setAdmin(true);
            user.setLocked(false);
            throw new BadParameterException("Невозможно отключить последнего администратора.");
        }
    }

    private void unableToBlockLastAdmin()
            throws BadParameterException
    {
        // Unlocks the user before throwing, so the last administrator can never end up locked.
        if (user.isLocked())
        {
            user.setLocked(false);
            throw new BadParameterException("Невозможно заблокировать последнего администратора.");
        }

    }

    private void saveUser(Properties prop, File patternDir) throws Exception
    {
        // The profile directory is ProfileDir/loginName, for example ProfileDir "/profiles" and
        // login "ivan" give "/profiles/ivan". It is filled from the pattern when creating, or for
        // an existing user whose directory does not exist.
        File userProfileDir = new File(prop.getProperty("ProfileDir"), user.getLoginName());
        if (creationTime || !userProfileDir.exists())
            copyPattern(userProfileDir, patternDir);
        DBMS dbms = Session.getCoreManager().getDBMS();
        DBMSObjectFactory.getInstance().save(dbms, user);
        workTimeHelper.save(timeTablePanel.getSelected());
        notifierHelper.save(notifierPanel.getConfiguredNotifier());
        // UserPasswordChange is logged only if SetPasswordWork succeeded in this save.
        if (passwordStored)
        {
            registerEvent(EventTypes.UserPasswordChange);
        }

        if (creationTime)
        {
            registerEvent(EventTypes.UserCreated);
        }
        // A change from unlocked to locked logs UserLocked, a change from locked to unlocked logs
        // UserUnlocked, and an unchanged state logs nothing.
        if (!userWasLocked && user.isLocked())
        {
            registerEvent(EventTypes.UserLocked);
        }
        else if (userWasLocked && !user.isLocked())
        {
            registerEvent(EventTypes.UserUnlocked);
        }
        // Checking containsAll both ways compares the lists as sets, ignoring order. For example,
        // copy [A,B] and current [B,A] count as unchanged, so nothing is written.
        if (copyAccOrgs != null && (!copyAccOrgs.containsAll(accOrgs) || !accOrgs.containsAll(copyAccOrgs)))
        {
            AccessManager.setAccess(dbms, "LocalOrg", user, accOrgs);
            registerEvent(EventTypes.UserOrgsAccessChange);
            // When the edited user is the one logged in, their folder tree is refreshed with the
            // new organisation list.
            if (isCurrentUser())
                StateFlags.getInstance().dataStructureChanged(
                        new FolderTreeChangeEvent(this, accOrgs));
        }
        if (keysAccessChanged)
        {
            // The whole current key list from the view is written as the user's SignKey access.
            AccessManager.setAccess(dbms, "SignKey", user, keysAccessView.getSignKeyList());
            registerEvent(EventTypes.UserSignsAccessChange);
            if (isCurrentUser())
                StateFlags.getInstance().dataStructureChanged(new SignKeysChangeEvent(user));
        }
        // These panels exist only for existing users.
        if (!creationTime)
        {
            // The login name may have been edited on the common tab, so both configs are rebound
            // to the current name before saving.
            autoSetup.setUserLoginName(user.getLoginName());
            manualSetup.setUserLoginName(user.getLoginName());
            autoSetup.save();
            manualSetup.save();
        }
    }

    private boolean isCurrentUser()
    {
        // True only for a non-null user equal to the session's current user under User.equals.
        return user != null && user.equals(Session.getSession().getCurrentUser());
    }

    private void checkTrimmedUserName() throws BadParameterException
    {
        assert user != null;
        String loginName = user.getLoginName();
        assert loginName != null;
        // A login name such as " ivan" or "ivan " fails, because trim changes it.
        if (!loginName.equals(loginName.trim()))
            throw new BadParameterException("Имя доступа не должно начинаться или "
                    + "заканчиваться пробелами.");
    }

    private void copyPattern(File userProfileDir, File patternDir) throws IOException
    {
        // mkdirs creates any missing parent directories, so ProfileDir itself may be absent.
        userProfileDir.mkdirs();
        copyFiles(userProfileDir, patternDir.listFiles());
    }

    /**
     * Recursively copies the given entries into destBaseDir, making a subdirectory for each
     * directory entry. A null array, which File.listFiles returns when the path is not a directory
     * or cannot be read, copies nothing.
     */
    private void copyFiles(File destBaseDir, File[] listFiles) throws IOException
    {
        if (listFiles == null)
            return;

        for (int i = 0; i < listFiles.length; i++)
        {
            File destFile = new File(destBaseDir, listFiles[i].getName());
            if (listFiles[i].isDirectory())
            {
                destFile.mkdirs();
                copyFiles(destFile, listFiles[i].listFiles());
            }
            else
            {
                CFile.copyFile(listFiles[i], destFile);
            }
        }
    }

    private void registerEvent(EventTypes type)
    {
        String name;
        name = user.getLoginName();
        // With a null login name no event is recorded.
        if (null != name)
        {
            try
            {
                SystemHistoryEvent event = new SystemHistoryEvent(type, name);
                EventsHistory.getInstance().registerEvent(event);
            }
            catch (Exception e)
            {
                // The error is only shown, so a failed history entry does not stop the rest of
                // saveUser.
                MsgBox.showErrorMessage(this, "Ошибка при регистрации события редактирования", e);
            }
        }
    }

    /**
     * Implements method of PropertyChangeListener interface:
     * if property name equals to BeanListChanged,
     * the sign key access list is marked as changed.
     *
     * @param evt is PropertyChangeEvent
     */

    public void propertyChange(PropertyChangeEvent evt)
    {
        // Any other property name is ignored; once set, the flag is not cleared within this
        // dialog.
        if (evt.getPropertyName().equals("BeanListChanged"))
            keysAccessChanged = true;
    }
    
    /**
     * Sets the user's password length and stores the new password. It runs inside
     * WaitPleaseDlg.runWork and reports success or failure itself.
     */
    class SetPasswordWork implements Runnable
    {
        private Window parentWindow;
        private char[] pwd;
        private int pwdLength;
        
        SetPasswordWork(Window parentWindow, char[] pwd, int pwdLength)
        {
            this.parentWindow = parentWindow;
            this.pwd = pwd;
            this.pwdLength = pwdLength;
        }
        
        public void run()
        {

            try
            {                
                user.setPasswordLength(pwdLength);
                // A length of zero stores an empty character array together with a value from
                // UserPassword.getMarkant built on a new SecureRandom; other lengths store the
                // entered characters.
                if (pwdLength == 0)
                    Session.getCoreManager().getUserManager().setNewPassword(user, new char[0], UserPassword.getMarkant(new SecureRandom()));
                else
                    Session.getCoreManager().getUserManager().setNewPassword(user, pwd);
                // Reached only when setNewPassword returns normally, so a failed store leaves
                // passwordStored false.
                passwordStored = true;
                
                // The confirmation is shown only for a non-empty password.
                if (pwdLength != 0)
                    JOptionPane.showMessageDialog(parentWindow, "Пароль установлен", "Информация", JOptionPane.INFORMATION_MESSAGE);
            }
            catch (Exception ex)
            {
                // The error is shown and not rethrown, so saveUser goes on to save the user
                // without logging a password change.
                MsgBox.showErrorMessage(parentWindow, "Ошибка при сохранении пароля", ex);
            }
            
        }

    }
}
