/*
 * Lets an administrator view and change which signing keys a user may access, in a single
 * "Подписи" tab built from the user's keys. The key list view reports edits through
 * propertyChange, which only raises a flag. On OK, close calls saveUser, which always saves the
 * user but writes key access rights, records a history event and broadcasts a key-change event
 * only when that flag is set. restoreState keeps the Properties object that the nested menu action
 * later reuses. The nested classes open the user's menu editor and set a password or a random
 * marker for a blank one.
 */
package com.priretec.courier.action.handlers.util;

import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.admin.UserMenuConstructorDlg;
import com.priretec.courier.admin.event.MenuChangeEvent;
import com.priretec.courier.admin.event.SignKeysChangeEvent;
import com.priretec.courier.admin.sign.SignKeyAccess;
import com.priretec.courier.admin.crypt.sign.SignKeyAccessListView;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.ToolbaredPanel;
import com.priretec.util.AccessManager;
import com.priretec.util.ConfigProp;
import com.priretec.util.StringTools;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Диалог работы с подписями пользователя
 * 
 */
public class UserSignPropertyDlg extends OKCancelDlg implements PropertyChangeListener {

    /**
     * The constructors append the user's string form to this prefix to build the window title.
     */
    static final String TITLE = "Подписи пользователя ";
    private User user;
    /**
     * Set to true by propertyChange and never cleared here, so after any list edit every later OK
     * rewrites the access rights.
     */
    private boolean keysAccessChanged;
    private JTabbedPane mainTabPanel;
    private SignKeyAccessListView keysAccessView;
    /**
     * Null until restoreState runs; ChangeMenuAction restores and saves the menu editor's layout
     * through this same object.
     */
    private Properties state;

    /**
     * Конструктор диалога.
     *
     * @param parent Родитель.
     * @param user Редактируемый пользователь.
     * @param creationTime Не используется.
     * @throws Exception
     */
    public UserSignPropertyDlg(Dialog parent, User user, boolean creationTime) throws Exception {
        // init must build the components before pack, because pack sizes the window to them; the
        // window is then centred on the parent.
        super(parent, new StringBuffer(TITLE).append(user).toString());
        this.user = user;
        init();
        pack();
        setLocationRelativeTo(parent);
    }
    /**
     * Конструктор диалога.
     *
     * @param parent Родитель.
     * @param user Редактируемый пользователь.
     * @param creationTime Не используется.
     * @throws Exception
     */
    public UserSignPropertyDlg(Frame parent, User user, boolean creationTime) throws Exception {
        // Same steps as the Dialog-parent constructor, for a Frame parent.
        super(parent, new StringBuffer(TITLE).append(user).toString());
        this.user = user;
        init();
        pack();
        setLocationRelativeTo(parent);
    }
    /**
     * Создание диалога.
     * @throws Exception
     */
    private void init() throws Exception {
        // Основные атрибуты
        Container cnt = getContentPane();
        mainTabPanel = new JTabbedPane();
        mainTabPanel.addTab("Подписи", createSignPanel());
        cnt.add(mainTabPanel, BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
    }
    /**
     * Обработчик кнопки по изменению меню.
     */
    class ChangeMenuAction implements ActionListener {

        /**
         * Builds the profile menu path, e.g. ProfileDir "/prof" and login "ivan" give
         * "/prof/ivan/menu.xml" with a "/" separator.
         */
        public void actionPerformed(ActionEvent evt) {

            try {
                ConfigProp prop = ConfigProp.getDefaultConfig();
                StringBuffer userMenuName = new StringBuffer(prop.getProperty("ProfileDir"));
                userMenuName.append(File.separator).append(user.getLoginName());
                userMenuName.append(File.separator).append("menu.xml");
                UserMenuConstructorDlg dlg = new UserMenuConstructorDlg(UserSignPropertyDlg.this, userMenuName.toString());
                dlg.restoreState(state, "UserMenuConstructorDlg");
                dlg.setVisible(true);
                // The editor's layout is stored under the same key it was restored from.
                dlg.saveState(state, "UserMenuConstructorDlg");
                if (dlg.getReturnStatus() == OKCancelDlg.RET_OK){
                   User currUser = User.getCurrentUser();
                   // A menu reload is broadcast only when the edited user is the one logged in;
                   // otherwise OK changes the file alone.
                   if (currUser.getLoginName().equals(user.getLoginName())){
                       //Перегружаем меню
                       StateFlags.getInstance().dataStructureChanged(new MenuChangeEvent(currUser));
                   }
                }
            }
            catch (Throwable ex) {
                // Catching Throwable makes any failure, including errors, appear as a message
                // instead of leaving the listener.
                MsgBox.showErrorMessage(UserSignPropertyDlg.this, "Ошибка при открытии диалога:", ex);
            }
        }
    }
    /**
     * Панель закладки с подписями.
     *
     * @return
     * @throws Exception
     */
    private JComponent createSignPanel() throws Exception {
        // Each SignKey of the user is wrapped in a SignKeyAccess; passing this as the listener
        // routes list edits to propertyChange.
        List keyAccess = new ArrayList();
        Iterator it = SignKey.getSignKeysByUser(user).iterator();
        while (it.hasNext()) {
            SignKey key = (SignKey) it.next();
            keyAccess.add(new SignKeyAccess(key));
        }
        keysAccessView = new SignKeyAccessListView(keyAccess, this);
        return new ToolbaredPanel(keysAccessView);
    }
    /**
     * Завершение работы диалога.
     *
     * @param returnStatus
     */
    protected void close(int returnStatus) {
        boolean result = true;
        // Only status 1 triggers a save; a failed save sets result to false.
        if (returnStatus == 1) {
            try {
                saveUser();
            }
            catch (Exception e) {
                MsgBox.showErrorMessage(this, "Ошибка при установке атрибутов пользователя", e);
                result = false;
            }
        }
        if (result) {
            // The dialog closes only when saving succeeded or was not requested, so after a save
            // error it stays open for another attempt; any status other than RET_OK closes without
            // saving.
            super.close(returnStatus);
        }
    }
    /**
     * Сохранение информации о пользователе.
     *
     * @throws Exception
     */
    private void saveUser() throws Exception {
        // If save throws, the access rights, history and event steps are skipped and close keeps
        // the dialog open.
        user.save();
        if (keysAccessChanged) {
            // Writes access of type "SignKey" for the user, using the whole current list from the
            // view rather than only the changed entries.
            AccessManager.setAccess("SignKey", user, keysAccessView.getSignKeyList());
            registerEvent(EventType.USERSIGNSACCESSCHANGE);
            StateFlags.getInstance().dataStructureChanged(new SignKeysChangeEvent(user));
        }
    }
    /**
     * Регистрация события в истории событий.
     *
     * @param evtID
     */
    private void registerEvent(int evtID) {
        String name = user.getLoginName();
        // A user without a login name gets no history record; a recording failure is shown but not
        // rethrown, so saving still counts as successful.
        if (name != null) {
            try {
                EventsHistory.addSystemHistoryRecord(Session.getSessionID(), evtID, User.getCurrentUser().getLoginName(), name);
            }
            catch (Exception e) {
                MsgBox.showErrorMessage(this, "Ошибка при регистрации события редактирования", e);
            }
        }
    }
    // ----- Методы управления состоянием диалога -----
    public void saveState(Properties prop, String part) {
        // Sub-keys are prefixed with the dialog's part, e.g. part "Dlg" gives
        // "Dlg.KeysAccessView".
        keysAccessView.saveState(prop, new StringBuffer(part).append(".KeysAccessView").toString());
        super.saveState(prop, part);
    }
    public void restoreState(Properties prop, String part) {
        state = prop;
        keysAccessView.restoreState(prop, new StringBuffer(part).append(".KeysAccessView").toString());
        super.restoreState(prop, part);
    }
    // ----- Обработка событий -----
    public void propertyChange(PropertyChangeEvent evt) {
        // Any other property name is ignored.
        if (evt.getPropertyName().equals("BeanListChanged")) {
            keysAccessChanged = true;
        }
    }
    /**
     * Класс задачи по установке пароля пользователя.
     */
    class SetPasswordWork implements Runnable {

        private Window parentWindow;
        private char[] pwd;
        /**
         * Zero selects the blank-password path; any other value is stored as the password length.
         */
        private int pwdLength;

        SetPasswordWork(Window parentWindow, char[] pwd, int pwdLength) {
            this.parentWindow = parentWindow;
            this.pwd = pwd;
            this.pwdLength = pwdLength;
        }

        public void run() {

            try {
                // For a blank password, a random marker is stored instead, and pwd is not read.
                if (pwdLength == 0) {
                    user.setBlankPassword(getMarkant());
                }
                else {
                    user.setNewPassword(pwd);
                }
                // The length is stored on both paths, so zero records that the password is blank.
                user.setPasswordLength(pwdLength);
                // The confirmation appears only for a non-empty password; failures from either
                // path go to the error message below.
                if (pwdLength != 0) {
                    JOptionPane.showMessageDialog(parentWindow,
                        "Пароль установлен",
                        "Информация",
                        JOptionPane.INFORMATION_MESSAGE);
                }
            }
            catch (final Exception ex) {
                MsgBox.showErrorMessage(parentWindow, "Ошибка при сохранении пароля", ex);
            }
        }

        /**
         * Формирование начальной случайной строки(маркант).
         *
         * @return
         */
        private String getMarkant() {

            // Eight bytes from SecureRandom, rendered as hex, give an unpredictable marker for
            // each blank password.
            Random random = new SecureRandom();
            byte[] randomBytes = new byte[8];
            random.nextBytes(randomBytes);
            return StringTools.toHexString(randomBytes);
        }
    };
}
