/*
 * Opens the current module's HTML help page in the system's default handler, or tells the user
 * that it is missing.
 */
package com.priretec.ui.action;

import com.priretec.courier.app.Session;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.ui.UITools;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.io.File;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

/**
 * Действие вызова справки
 */

public class WebHelpHandler extends Handler {

    private static final String WIN_PATH = "rundll32";
    private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
    /**
     * Help files are looked up relative to the JVM's working directory.
     */
    private final File wrkDir = new File(System.getProperty("user.dir"));

    /**
     * Конструктор
     *
     * @param _acc
     */
    public WebHelpHandler(IActionAccess _acc) {
        super(_acc);
    }

    /**
     * Запуск хендлера
     */
    public void execute() {
        // If the organization has no module name, execute() does nothing.
        String moduleName = OrgLoaderService.getInstance().getModuleName(Session.getSession().getCurrentOrg());
        if(moduleName != null) {
            // e.g. working dir C:\app and module abc give C:\app\help\abc\index.html.
            String url = wrkDir.toString() + "\\help\\" + moduleName + "\\index.html";
            // The existence check comes first, so the user sees a message rather than a silent
            // launch failure.
            if(!new File(url).exists()) {
                JOptionPane.showMessageDialog(UITools.getComponentOwner(acc.getParentComponent()), "Отсутствуют файлы помощи для данного модуля", "Помощь", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            String cmd = WIN_PATH + " " + WIN_FLAG + " file://" + url;
            try {
                Runtime.getRuntime().exec(cmd);
            } catch(Exception ex) {
                // A launch failure is only logged; no dialog is shown to the user.
                Log.error("Ошибка запуска внешнего приложения (" + cmd + ")", ex);
            }
        }
    }
}
