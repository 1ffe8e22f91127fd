/*
 * Builds the main window in four reported stages: restore saved program state, create the frame,
 * queue its data load, then restore its size and show it.
 */
package ru.priretec.courier.doc.generator;

import com.priretec.ui.AppFrame;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

/**
 * Класс последовательной загрузки главного окна программы по стадиям
 */
public class MainFrameBuilder extends AbstractStint {
    
    private static final int TOTAL_STAGES = 4;
    
    // Заголовок главного окна
    private String title;
    // Настройки программы
    private ConfigProp prop;
    private String iconImageName;
    
    public MainFrameBuilder(String title, String iconImageName, ConfigProp prop) {
        this.title = title;
        this.prop = prop;
        this.iconImageName = iconImageName;
    }
    
    public int totalStages() {
        return TOTAL_STAGES;
    }
    
    public void execute() throws Exception {
        nextStage("Загрузка состояния...", 0); // стадия с шагом 0
        ConfigProp state;
        try {
            // If the state section cannot be read, an empty ConfigProp is used so startup
            // continues with defaults.
            state = prop.getProperties("UserProgramState");
        } catch (Exception e) {
            state = new ConfigProp();
        }
        AppFrame.restoreProgramState(state);
        
        nextStage("Загрузка главного окна ...", 1); // стадия с шагом 1
        final MainFrame frame = new MainFrame(title, this.iconImageName, prop, state);

        nextStage("Загрузка данных...", 2);
        // This only schedules the load on the event thread, so the next stages run before the
        // lists are filled.
        frame.loadData();
        
        nextStage("Настройка размеров главного окна...", TOTAL_STAGES - 1);
        frame.restoreState(state, "DocGeneratorFrame");
        
        frame.setVisible(true);
        
        // Writes the frame's current state back into the same state object right after the frame
        // is shown.
        frame.saveState(state, "DocGeneratorFrame");
    }
}
