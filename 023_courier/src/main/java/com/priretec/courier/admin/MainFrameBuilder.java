/*
 * Builds and shows the administrator main window as a staged startup step: it restores saved
 * program state, creates the frame with a composed title and an icon, loads the frame's data,
 * restores its size, and only then makes it visible. Each step is announced through nextStage with
 * an index from 0 to 3, matching the four stages reported by totalStages. All stages use the same
 * session state holder.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.ui.AppFrame;
import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

/**
 * Builder for main frame of module administrator
 */
public class MainFrameBuilder extends AbstractStint {

    private static final int TOTAL_STAGES = 4;

    private String defaultIconPath;
    private ConfigProp prop;

    public MainFrameBuilder(String defaultIconPath, ConfigProp prop) {
        this.defaultIconPath = defaultIconPath;
        this.prop = prop;
    }

    @Override
    public int totalStages() {
        return TOTAL_STAGES;
    }

    @Override
    public void execute() throws Exception {
        nextStage("Загрузка состояния...", 0);
        // The state holder restored here is the same one passed to the new frame and to
        // restoreState below, so this stage must run first.
        AppFrame.restoreProgramState(Session.getSession().getStateHolder());

        nextStage("Загрузка главного окна администратора...", 1);
        MainFrame frame = new MainFrame(createTitle(), prop, Session.getSession().getStateHolder(), "com.priretec.courier.admin.MainFrame.1", HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
        // Uses the AdminIconImage property if set, otherwise the icon path given to the
        // constructor.
        String iconImage = prop.getProperty("AdminIconImage", defaultIconPath);
        frame.setIconImage(UITools.loadImageIcon(iconImage).getImage());

        nextStage("Загрузка данных...", 2);
        frame.loadData();

        nextStage("Настройка размеров главного окна...", 3);
        // Sizes are restored under the key "AdminFrame" after data loading, and setVisible comes
        // last, so the window is not shown before it is filled and sized.
        frame.restoreState(Session.getSession().getStateHolder(), "AdminFrame");

        frame.setVisible(true);
    }

    /**
     * Example: with no title property, ModelName "Mail" and current user "admin", the result is
     * the built-in default title followed by " - Mail (admin)"; without ModelName the " - Mail"
     * part is omitted.
     */
    private String createTitle() {
        String registeredUser = Session.getSession().getCurrentUser().getName();
        String moduleName = prop.getProperty("ModelName");
        StringBuffer result = new StringBuffer(prop.getProperty(AdminSystemProperties.AdminTitle.name(), "Администратор системы ПОЧТОВИК JE"));
        if (moduleName != null) {
            result.append(" - ").append(moduleName);
        }
        result.append(" (").append(registeredUser).append(')');
        return result.toString();
    }
}
