/*
 * Startup stint that builds and shows the backup module's main window in eight reported stages. It
 * restores saved program state, calls MainFrame's init steps in the order they depend on each
 * other, loads data, and finally sizes and shows the window.
 */
package ru.priretec.backup;

import com.priretec.ui.AppFrame;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

public class MainFrameBuilder extends AbstractStint {
  /**
   * Must match the stage indices 0 to 7 passed to nextStage below.
   */
  private static final int TOTAL_STAGES = 8;

  private ConfigProp prop;
  private String title;
  private String defaultIconPath;

  public MainFrameBuilder(
    String _title, String _defaultIconPath, ConfigProp _prop
  ) {
    prop = _prop;
    defaultIconPath = _defaultIconPath;
    title = _title;
  }
  
  public int totalStages() {
    return TOTAL_STAGES;
  }
  
  public void execute() throws Exception {
    MainFrame frame;
    ConfigProp state;

    nextStage("Загрузка состояния...", 0);
    // If UserProgramState is missing or unreadable, an empty ConfigProp is used, and the window
    // starts with default settings.
    try {
      state = new ConfigProp(prop.getProperty("UserProgramState"));
    }
    catch(Exception e) {
      state = new ConfigProp();
    }
    AppFrame.restoreProgramState(state);

    nextStage("Загрузка главного окна приложения...", 1);
    frame = new MainFrame(title, prop, state);
    
    String iconPath = prop.getProperty("IconImage", defaultIconPath);
    // An IconImage setting in the configuration overrides the default icon path.
    frame.setIconImage(UITools.loadImageIcon(iconPath).getImage());

    nextStage("Инициализация действий...", 2);
    frame.initActions();

    nextStage("Создание главного меню...", 3);
    frame.initMenuBar();

    nextStage("Создание инструментальных панелей...", 4);
    frame.initToolBars();

    nextStage("Создание компонентов просмотра...", 5);
    frame.initViews();

    nextStage("Загрузка данных...", 6);
    frame.loadData();

    nextStage("Настройка размеров главного окна...", 7);
    // restoreState runs after pack, so state saved under "BackUpMainFrame" is applied on top of
    // the packed layout.
    frame.pack();
    frame.restoreState(state, "BackUpMainFrame");

    frame.setVisible(true);
  }
  
}
