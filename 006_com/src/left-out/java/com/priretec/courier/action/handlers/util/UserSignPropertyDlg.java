/*
 * Shows the signature keys the given user can access, in a SignKeyAccessListView on a single tab,
 * and on OK saves the user. The dialog passes itself to the list view, and a "BeanListChanged"
 * property change sets a flag. Only when that flag is set does saving also write the key access
 * set through AccessManager, log a history event and announce a SignKeysChangeEvent. The
 * Properties given to restoreState are kept and reused by ChangeMenuAction for the menu editor's
 * layout. Two inner helpers act on the same user: ChangeMenuAction edits the user's menu file and
 * SetPasswordWork sets the user's password.
 */
package com.priretec.courier.action.handlers.util;

import com.priretec.courier.action.handlers.UserMenuConstructorDlg;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.admin.crypt.sign.SignKeyAccess;
import com.priretec.courier.admin.crypt.sign.SignKeyAccessListView;
import com.priretec.courier.admin.event.MenuChangeEvent;
import com.priretec.courier.admin.event.SignKeysChangeEvent;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.security.UserPassword;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.process.history.EventTypes;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.process.history.SystemHistoryEvent;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.ToolbaredPanel;
import com.priretec.ui.help.HelpManager;
import com.priretec.util.AccessManager;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;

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
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Диалог просмотра или редактирования подписей пользователя
 * (доступа пользователя к ключам подписи)
 */
public class UserSignPropertyDlg extends OKCancelDlg implements PropertyChangeListener {

  static final String TITLE = "Подписи пользователя ";
  private User user;
  /**
   * Set by propertyChange and never cleared, so once the list has changed every later OK rewrites
   * the user's key access.
   */
  private boolean keysAccessChanged;
  private SignKeyAccessListView keysAccessView;
  /**
   * Holds the Properties last passed to restoreState and is null before that call;
   * ChangeMenuAction saves and restores the menu editor's layout in it.
   */
  private Properties state;

  public UserSignPropertyDlg(Dialog parent, User user) throws Exception {
    super(parent,TITLE + user,"com.priretec.ui.OKCancelDlg.helpID",HelpManager.getHelpBroker("HelpSet"));
    this.user = user;
    // user must be assigned before init, because createSignPanel looks up keys by user; pack runs
    // after init so the window is sized to the tab and button panels.
    init();
    pack();
    setLocationRelativeTo(parent);
  }

  public UserSignPropertyDlg(Frame parent, User user) throws Exception {
    super(parent,TITLE + user,"com.priretec.ui.OKCancelDlg.helpID",HelpManager.getHelpBroker("HelpSet"));
    this.user = user;
    init();
    pack();
    setLocationRelativeTo(parent);
  }

  private void init() throws Exception {
    Container cnt = getContentPane();

    JTabbedPane mainTabPanel = new JTabbedPane();
    mainTabPanel.addTab("Подписи", createSignPanel());

    cnt.add(mainTabPanel, BorderLayout.CENTER);
    cnt.add(createButtonPanel(), BorderLayout.SOUTH);
  }


  /**
   * Opens the menu editor on ProfileDir, then the user's login name, then menu.xml, joined by the
   * platform separator; for login "op1" that is ProfileDir/op1/menu.xml on Unix-like systems.
   */
  class ChangeMenuAction implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      try {
        ConfigProp prop = ConfigFactory.getDefaultConfig();
        StringBuffer userMenuName = new StringBuffer(prop.getProperty("ProfileDir") );
        userMenuName.append(File.separator).append(user.getLoginName());
        userMenuName.append(File.separator).append("menu.xml");

        UserMenuConstructorDlg dlg = new
            UserMenuConstructorDlg(UserSignPropertyDlg.this,
                                   userMenuName.toString(),null, null);
        // The editor's layout is restored under the key "UserMenuConstructorDlg" before it is
        // shown and saved under the same key once setVisible returns.
        dlg.restoreState(state, "UserMenuConstructorDlg");
        dlg.setVisible(true);
        dlg.saveState(state, "UserMenuConstructorDlg");
        // Status 1 counts as OK, as in close; the menu change is announced only when the edited
        // user is the one currently logged in.
        if (dlg.getReturnStatus() == 1) {
          User currUser = Session.getSession().getCurrentUser();
          if (currUser.getLoginName().equals(user.getLoginName()) ) {
            StateFlags.getInstance().dataStructureChanged(
                new MenuChangeEvent(currUser));
          }
        }
      }
      catch (Throwable ex) {
        // Any Throwable, errors included, is shown in a message box instead of leaving the event
        // handler.
        MsgBox.showErrorMessage(
            UserSignPropertyDlg.this,"Ошибка при открытии диалога:",ex);
      }
    }
  }

  /**
   * Wraps each key returned for the user in a SignKeyAccess, and the dialog passes itself to the
   * view, which is the route by which propertyChange hears of edits.
   */
  private JComponent createSignPanel() throws Exception {
    List<SignKeyAccess> keyAccess = new ArrayList<SignKeyAccess>(1);
    for (SignKey key : Session.getCoreManager().getSignManager().getSignKeysByUser(user)) {
      keyAccess.add(new SignKeyAccess(key));
    }
    keysAccessView = new SignKeyAccessListView(
        keyAccess, this);
    return new ToolbaredPanel(keysAccessView);
  }

  protected void close(int returnStatus) {
    boolean result = true;
    // Only status 1 saves; if saving throws, the error is shown and super.close is skipped, so the
    // dialog stays open for another try or Cancel.
    if (returnStatus == 1) {
        try {
          saveUser();
        }
        catch (Exception e) {
          MsgBox.showErrorMessage(this,
              "Ошибка при установке атрибутов пользователя", e);
          result = false;
        }
    }
    if (result)
      super.close(returnStatus);
  }

  private void saveUser() throws Exception {
    // The user record is saved on every OK; the access write, history event and change event
    // follow in that order, and only when the flag is set.
    Session.getCoreManager().save(user);
    if (keysAccessChanged) {
      AccessManager.setAccess(DBMS.getSystemDBMS(), "SignKey", user,
                            keysAccessView.getSignKeyList());
      registerEvent(EventTypes.UserSignsAccessChange);
      StateFlags.getInstance().dataStructureChanged(new SignKeysChangeEvent(user));
    }
  }

  private void registerEvent(EventTypes evtType) {
    String name = user.getLoginName();
    // A null login name skips logging, and a logging failure is shown but not rethrown, so
    // saveUser still goes on to fire the change event.
    if (name != null) {
      try {
        SystemHistoryEvent event = new SystemHistoryEvent(
            evtType, name);
        EventsHistory.getInstance().registerEvent(event);
      }
      catch (Exception e) {
        MsgBox.showErrorMessage(
          this, "Ошибка при регистрации события редактирования", e);
      }
    }
  }

  public void saveState(Properties prop, String part) {
    // The list view's state is nested under part plus ".KeysAccessView"; for part "Dlg" it is
    // stored under "Dlg.KeysAccessView".
    keysAccessView.saveState(prop,  part + ".KeysAccessView");
    super.saveState(prop, part);
  }

  public void restoreState(Properties prop, String part) {
    state = prop;
    keysAccessView.restoreState(prop,  part + ".KeysAccessView");
    super.restoreState(prop, part);
  }

  public void propertyChange(PropertyChangeEvent evt) {
    // Property names other than "BeanListChanged" are ignored.
    if (evt.getPropertyName().equals("BeanListChanged"))
      keysAccessChanged = true;
  }

  class SetPasswordWork implements Runnable {
    private Window parentWindow;
    private char[] pwd;
    private int pwdLength;

    SetPasswordWork(Window parentWindow, char [] pwd, int pwdLength){
        this.parentWindow = parentWindow;
        this.pwd = pwd;
        this.pwdLength = pwdLength;
    }

    public void run() {
        try {
          // A zero length stores an empty password together with a markant from a new
          // SecureRandom, and pwd is not read in that case.
          if (pwdLength == 0) {
            Session.getCoreManager()
                .getUserManager()
                .setNewPassword(user,new char[0],
                                UserPassword.getMarkant(new SecureRandom()));
          }
          else {
            Session.getCoreManager()
                .getUserManager()
                .setNewPassword(user,pwd);
          }
          // The length is set only on the in-memory user object; run does not save the user.
          user.setPasswordLength(pwdLength);
          // Only a non-empty password gets the confirmation message.
          if (pwdLength != 0) {
            JOptionPane.showMessageDialog(parentWindow,
                              "Пароль установлен","Информация",
                                          JOptionPane.INFORMATION_MESSAGE);
          }
        }
        catch (Exception ex) {
          MsgBox.showErrorMessage(parentWindow,
              "Ошибка при сохранении пароля",ex);
        }
    }
  }

}
