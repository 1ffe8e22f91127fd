package com.priretec.courier.admin;

import com.priretec.courier.app.About;
import com.priretec.courier.app.Session;
import com.priretec.courier.util.ConfigHelper;
import com.priretec.ui.AppFrame;
import com.priretec.ui.action.IconAction;
import com.priretec.util.ConfigProp;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.sql.DatabaseMetaData;

import javax.help.HelpBroker;

/**
 * Top-level administrator window that hosts MainPanel and forwards loadData to it. It also
 * supplies the frame hooks for exiting, the about box, database metadata and the path of the
 * program state file.
 */
public class MainFrame extends AppFrame {

    private static final long serialVersionUID = 8153938285310487838L;

    /**
     * Field initialisers run after the super constructor returns, so mainPanel is already set when
     * the constructor body registers and adds it.
     */
    protected MainPanel mainPanel = new MainPanel(new CloseAction());

    public static final String HELP_ID =
        "com.priretec.courier.admin.MainFrame.helpID";

    public MainFrame(String title, ConfigProp prop, ConfigProp state,
            String helpID, HelpBroker hb)
        throws Exception {
        super(title, prop, state, helpID, hb);
        stateableHolder.registryStateable(mainPanel, ".MainPanel");
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        pack();
    }

    void loadData() throws Exception {
        mainPanel.loadData();
    }

    class CloseAction extends IconAction {

        private static final long serialVersionUID = 7758055026335241636L;

        CloseAction() {
            super("Закрыть", "Закрыть окно", "com/priretec/courier/image/", "exit.gif");
        }
        /**
         * closeWindow comes from AppFrame; this action only delegates to it.
         */
        public void actionPerformed(ActionEvent evt) {
            closeWindow();
        }

    }

    /**
     * Ends the JVM with status 0 after the superclass exit handling.
     */
    protected void exitProgram() {
        super.exitProgram();
        System.exit(0);
    }

    public void showAbout() {
        About.showAbout(this);
    }

    /**
     * Returns null instead of throwing when the session, manager or database cannot supply
     * metadata; any Throwable is swallowed, so callers must check for null.
     */
    public DatabaseMetaData getMainDBInfo() {
        DatabaseMetaData result = null;
        try {
            result = Session.getCoreManager().getDBMS().getInfo();
        } catch (Throwable ignore) {
            // database info unavailable, null is returned
        }
        return result;
    }

    /**
     * Asks ConfigHelper for the file under the UserProgramState key, passing prgstate.cfg as the
     * file name, and returns its absolute path.
     */
    protected String getProgramStateFileName() {
        return ConfigHelper.getInstance().getConfigFile(
                "UserProgramState", "prgstate.cfg").getAbsolutePath();
    }

}
