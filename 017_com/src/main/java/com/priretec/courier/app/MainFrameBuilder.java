package com.priretec.courier.app;

import com.priretec.courier.doc.User;
import com.priretec.ui.StateRestorer;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

import java.awt.EventQueue;

/**
 * Строитель главного окна приложения
 */
public class MainFrameBuilder extends AbstractStint {

    /**
     * Value returned by totalStages(). execute() reports each stage to nextStage with a zero-based
     * index.
     */
    private static final int TOTAL_STAGES = 8;

    /**
     * Свойства программы
     */
    private ConfigProp prop;

    /**
     * Путь к иконке по умолчанию
     */
    private String defaultIconPath;

    /**
     * Конструктор
     * @param defaultIconPath путь к иконке по умолчанию
     * @param prop свойства программы
     */
    public MainFrameBuilder(String defaultIconPath, ConfigProp prop) {
        this.prop = prop;
        this.defaultIconPath = defaultIconPath;
    }

    /**
     * Сколько этапов
     * @return количество этапов
     */
    public int totalStages() {
        return TOTAL_STAGES;
    }

    /**
     * Исполнение
     * @throws Exception
     */
    public void execute() throws Exception {
        // Zero-based stage number. It is incremented before every stage after the first.
        int index = 0;

        // Восстанавливаем состояние пользователя
        nextStage("Загрузка состояния...", index);        
        ConfigProp state;
        // If the UserProgramState section cannot be read, an empty ConfigProp is used, so startup
        // goes on instead of failing.
        try {
            state = prop.getProperties("UserProgramState");
        } catch (Exception e) {
            state = new ConfigProp();
        }
        MainFrame.restoreProgramState(state);

        // Строим главное окно
        nextStage("Загрузка главного окна приложения...", ++index);
        String registeredUser = User.getCurrentUser().getName();
        String moduleName = prop.getProperty("ModelName");
        // Example: Title is absent, ModelName is "M" and the user is "u". The result is "КОМИТА
        // КУРЬЕР JE - M (u)". Without ModelName it is "КОМИТА КУРЬЕР JE (u)".
        StringBuffer title = new StringBuffer(
            prop.getProperty("Title", "КОМИТА КУРЬЕР JE")
        );
        if (moduleName != null) {
            title.append(" - ").append(moduleName);
        }
        title.append(" (").append(registeredUser).append(')');

        // Окно создаётся скрытым, показывается в конце
        MainFrame frame = new MainFrame(title.toString(), prop, state);
        String iconImage = prop.getProperty("IconImage", defaultIconPath);
        frame.setIconImage(UITools.loadImageIcon(iconImage).getImage());

        // Строим действия
        nextStage("Инициализация действий...", ++index);
        frame.initActions();

        // Строим главное меню
        nextStage("Создание главного меню...", ++index);
        frame.initMenuBar();

        // Строим инструментальные панели
        nextStage("Создание инструментальных панелей...", ++index);
        frame.initToolBars();

        // Строим компоненты просмотра
        nextStage("Создание компонентов просмотра...", ++index);
        frame.initViews();

        // Загрузка данных
        nextStage("Загрузка данных...", ++index);
        frame.loadData();

        // Настраиваем размеры и показ
        nextStage("Настройка размеров главного окна...", ++index);
        // Waits until StateRestorer has run on the event dispatch thread, so the saved layout is
        // applied before the frame is shown. invokeAndWait throws an Error if called from that
        // thread, so execute() must run elsewhere.
        EventQueue.invokeAndWait(new StateRestorer(frame, state, "MainFrame"));
        frame.setVisible(true);
    }
    
}
