package com.priretec.courier.admin;

import com.priretec.ui.StateableJDlg;
import com.priretec.ui.action.IconAction;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.help.HelpBroker;

/**
 * Dialog that hosts MainPanel, wires the panel's close action to dispose the dialog, and forwards
 * loadData to the panel.
 */
public class MainDialog extends StateableJDlg {

    private static final long serialVersionUID = -6866205687219209943L;

    private static final String HELP_ID =
        "com.priretec.courier.admin.MainDialog.helpID";

    protected MainPanel mainPanel;

    public MainDialog(Window parent, String title, HelpBroker hb)
        throws Exception {
        // The dialog uses its own fixed HELP_ID; the caller supplies only the parent, title and
        // help broker.
        super(parent, title, true, HELP_ID, hb);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setLocationRelativeTo(parent);
        mainPanel = new MainPanel(new CloseAction());
        stateableHolder.registryStateable(mainPanel, ".MainPanel");
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        // pack sizes the dialog to its content, so it has to come after the panel is added.
        pack();
    }

    public void loadData() throws Exception {
        mainPanel.loadData();
    }

    class CloseAction extends IconAction {

        private static final long serialVersionUID = 846233289544914514L;

        CloseAction() {
            super("Закрыть", "Закрыть окно", "com/priretec/courier/image/", "exit.gif");
        }
        /**
         * Both this action and the window's close button end in dispose.
         */
        public void actionPerformed(ActionEvent evt) {
            closeWindow();
        }

    }

    public void closeWindow() {
        dispose();
    }

}
