/*
 * Main window of the backup module, with a save tab and a restore tab. loadData registers the
 * restore panel as the backup panel's task-complete listener. MainFrameBuilder calls initActions,
 * initMenuBar, initToolBars, initViews and loadData in that order, and each step relies on fields
 * set by the earlier ones: the menus need the actions, initViews places the toolbar, and loadData
 * uses both panels. Switching tabs goes through setCurrentComponent, which rebuilds the toolbar
 * and the Project menu from the selected panel's actions and always ends them with Exit. Exiting
 * first offers to save changed backup projects.
 */
package ru.priretec.backup;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.AdvancedMenu;
import com.priretec.ui.AppFrame;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.AboutAction;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.ExitAction;
import com.priretec.ui.action.HelpAction;
import com.priretec.ui.action.MemoryInfoAction;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.ui.tab.ReactionTabbedPane;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.sql.DatabaseMetaData;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.help.HelpBroker;
import javax.swing.Action;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import ru.priretec.backup.utils.BackUpHelpInit;
import ru.priretec.backup.view.BackUpTasksPanel;
import ru.priretec.backup.view.IViewDefaults;
import ru.priretec.backup.view.RestoreTasksPanel;

public class MainFrame extends AppFrame implements IChangeComponent, IViewDefaults {
  private static final long serialVersionUID = 6225478865372967687L;

  public static final String MAIN_ICON_DIR = "com/priretec/courier/image/";

  public static final String PROJECT_MENU_LABEL = "Проект";
  public static final String HELP_MENU_LABEL = "Помощь";

  /**
   * These actions stay null until initActions runs, which must precede menu and toolbar creation.
   */
  private Action exitAction;
  private Action aboutAction;
  private Action helpAction;
  private Action memoryAction;
  
  private IconToolBar toolBar;
  private JMenuBar menuBar;
  
  private BackUpTasksPanel backUpPanel;
  private RestoreTasksPanel restorePanel;
  private AdvancedMenu projectMenu;
  
  public static final String MAIN_FRAME_DEFAULT_HELP_ID = "ru.priretec.backup.MainFrame.helpID";
  
  public MainFrame(String title, ConfigProp p, ConfigProp st) throws Exception {
    this(title, p, st, MAIN_FRAME_DEFAULT_HELP_ID, null);
  }

  public MainFrame(
    String title, ConfigProp p, ConfigProp st, String helpID, HelpBroker HB
  ) throws Exception {
    super(title, p, st, helpID, HB);
    ToolTipManager.sharedInstance().setEnabled(true);
    new BackUpHelpInit(p).execute();
  }

  void initActions() throws Exception {
    exitAction = new ExitAction(this, MAIN_ICON_DIR, "exit.gif");
    aboutAction = new AboutAction(this, MAIN_ICON_DIR, "inform.gif");
    helpAction = new HelpAction("BackUpHelpSet", MAIN_ICON_DIR, "help.gif");
    memoryAction = new MemoryInfoAction(this);
  }

  /**
   * The menu bar is built only once. On a repeat call, the existing bar is removed from the
   * layered pane and reinstalled with setJMenuBar. projectMenu starts empty and is filled by
   * setCurrentComponent.
   */
  void initMenuBar() {
    if (menuBar != null) {
      getRootPane().getLayeredPane().remove(menuBar);
    }
    if (menuBar == null) {
      menuBar = new JMenuBar();
      projectMenu = new AdvancedMenu(PROJECT_MENU_LABEL);
      projectMenu.setEnabled(true);
      menuBar.add(projectMenu);
      AdvancedMenu helpMenu = new AdvancedMenu(HELP_MENU_LABEL);
      helpMenu.setEnabled(true);
      JMenuItem item = new JMenuItem(helpAction);
      helpMenu.add(item);
      item = new JMenuItem(aboutAction);
      helpMenu.add(item);
      helpMenu.addSeparator();
      item = new JMenuItem(memoryAction);
      helpMenu.add(item);
      menuBar.add(helpMenu);
    }
    setJMenuBar(menuBar);
  }

  /**
   * The toolbar is created once with only Exit. It is placed into the content pane later, by
   * initViews.
   */
  void initToolBars() throws Exception {
    if (toolBar != null) {
      getRootPane().getLayeredPane().remove(toolBar);
    }
    if (toolBar == null) {
      toolBar = new IconToolBar();
      toolBar.add(exitAction);
    }
  }

  /**
   * Each panel is registered with stateableHolder under a fixed name. Calling setCurrentComponent
   * for the backup panel fills the toolbar and menu for the initially shown tab. If panel creation
   * throws, the error is only logged and the window is assembled with whichever tabs were added.
   */
  void initViews() {
    Container cnt = getContentPane();
    JPanel mainPanel = new JPanel(new BorderLayout());
    ReactionTabbedPane tp = new ReactionTabbedPane(this);
    
    try {
      backUpPanel = createBackUpPanel();
      stateableHolder.registryStateable(backUpPanel, "BackUpPanel");
      tp.addTab("Сохранение", null, backUpPanel, "Сохранение данных");
      restorePanel = createRestorePanel();
      stateableHolder.registryStateable(restorePanel, "RestorePanel");
      tp.addTab("Восстановление", null, restorePanel, "Восстановление данных");
      tp.registerChangeListener();
      setCurrentComponent(backUpPanel);
    }
    catch(Exception ex) {
      Msg.logStackTrace(ex);
    }
    mainPanel.add(tp, BorderLayout.CENTER);

    cnt.add(toolBar, BorderLayout.NORTH);
    cnt.add(mainPanel, BorderLayout.CENTER);
  }

  void loadData() throws Exception {
    List<LocalOrg> orgs = Session.getCoreManager().getOrgManager().getLocalOrgList();
    // As in the main client, the first local org becomes current: restored documents are created under it.
    if (!orgs.isEmpty())
      Session.getSession().setCurrentOrg(orgs.get(0));
    // Linking here needs both panels, so this runs only after initViews has created them.
    backUpPanel.setTaskCompleteListener(restorePanel);
    backUpPanel.setProjectList();
    // The restore tab lists TaskManager's default restore tasks, while the backup tab loads its
    // own project list.
    restorePanel.setTaskList(TaskManager.getDefaultRestoreTaskList());
  }

  /**
   * The map keys are read by the panel: tooltip, icon file name, progress dialog title and the
   * prefix of the dialog's information text.
   */
  private BackUpTasksPanel createBackUpPanel() throws Exception {
    Map<String, String> params = new HashMap<String, String>();
    params.put("actionToolTip", "Начать выполнение резервирования данных");
    params.put("actionIcon", "toarchive.gif");
    params.put("dialogTitle", "Сохранение данных");
    params.put("dialogInfo", "Резервируем ");
    return new BackUpTasksPanel(params);
  }

  private RestoreTasksPanel createRestorePanel() throws Exception {
    Map<String, String> params = new HashMap<String, String>();
    params.put("actionToolTip", "Начать выполнение восстановления данных");
    params.put("actionIcon", "fromarchive.gif");
    params.put("dialogTitle", "Восстановление данных");
    params.put("dialogInfo", "Восстанавливаем ");
    return new RestoreTasksPanel(params);
  }

  public void showAbout() {
    About.showAbout(this);
  }
   
  /**
   * Yes saves and then continues to exit. If the save throws, the error is shown and the exit is
   * abandoned. No exits without saving. Cancel or closing the dialog keeps the program running.
   */
  @Override
  protected void exitProgram() {
    if (backUpPanel.isProjectsChanged()) {
      int ret = JOptionPane.showConfirmDialog(this,
                    "Проекты не были сохранены!\nСохранить?", "Вопрос",
                    JOptionPane.YES_NO_CANCEL_OPTION);
      switch(ret) {
        case JOptionPane.YES_OPTION:
          try {
            backUpPanel.saveProjects();
            // This break leaves the switch, not a loop, so control reaches super.exitProgram after
            // a successful save.
            break;
          } 
          catch(Exception ex) {
            Msg.logStackTrace(ex);
            showErrorMessage("Ошибка при сохранении проекта:", ex);
            return;
          }
        case JOptionPane.NO_OPTION:
          break;
        case JOptionPane.CANCEL_OPTION:
        case JOptionPane.CLOSED_OPTION:
          return;
      }
    }
    super.exitProgram();
    // The process is ended explicitly after the superclass has done its exit handling.
    System.exit(0);  
  } // exitProgram  
  
  /**
   * MainFrameBuilder reads the same UserProgramState key to restore state; this method supplies
   * prgstate.cfg when the key is absent.
   */
  protected String getProgramStateFileName() {
    return prop.getProperty("UserProgramState", "prgstate.cfg");
  }

  private void showErrorMessage(String msg, Exception ex) {
    MsgBox.showErrorMessage(getParentComponent(), msg, ex);
  }

  /**
   * Any failure to reach the database metadata is swallowed, and the method returns null.
   */
  public DatabaseMetaData getMainDBInfo() {
    DatabaseMetaData result = null;
    try {
      result = Session.getCoreManager().getDBMS().getInfo();
    }
    catch(Throwable ignore) {}
    return result;
  }
  
  /**
   * Does nothing before initToolBars has created the toolbar. projectMenu already exists by then,
   * because initMenuBar runs first. A component that is not an IReactionContent gets only the Exit
   * action, with no separator.
   */
  public void setCurrentComponent(Component comp) {
    if(toolBar != null) {
      toolBar.removeAll();
      toolBar.repaint();
      projectMenu.removeAll();
      if (comp instanceof IReactionContent) {
        ActionList actionList = ((IReactionContent) comp).getActionList();
        actionList.addToToolBar(toolBar);
        actionList.addToMenu(projectMenu);
        toolBar.addSeparator();
        projectMenu.addSeparator();
      }
      toolBar.add(exitAction);
      projectMenu.add(exitAction);
    }
  }
}
