/*
 * Opens a modal window that hosts an AbonentsPanel and disposes itself when the panel's close
 * action runs or the window is closed. init builds the panel with a CloseAction, loads its lists,
 * adds it, starts the help service with the session config and packs the window. Saving and
 * restoring state pass through to both the panel and the base dialog, in mirror order.
 */
package com.priretec.courier.action.handlers.util;

import com.priretec.courier.admin.AdminHelpInit;
import com.priretec.courier.app.Session;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.action.IconAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Properties;

public class AbonentsDialog extends StateableJDlg
{
    private AbonentsPanel mainPanel;

    /**
     * Resource folder passed to IconAction together with the exit.gif name.
     */
    private static final String ICON_DIR = "com/priretec/courier/image/";

        public AbonentsDialog ( Window parent, String title)
            throws Exception
        {
                super(parent, title, true);
                init(parent);
        }

        private void init( Component parent) throws Exception
        {
                setDefaultCloseOperation(DISPOSE_ON_CLOSE);

                setLocationRelativeTo( parent);
                // loadData needs the panel's list views, which its constructor has just created.
                mainPanel = new AbonentsPanel(new CloseAction());
                mainPanel.loadData();
                getContentPane().add(mainPanel, BorderLayout.CENTER);

                //Подключение службы помощи
                new AdminHelpInit( Session.getSession().getConfig()).execute();

                pack();
        }

        public void saveState( Properties prop, String part)
        {
                mainPanel.saveState(prop, part);
                super.saveState(prop, part);
        }

        public void restoreState( Properties prop, String part)
        {
                super.restoreState(prop, part);
                mainPanel.restoreState(prop, part);
        }

        class CloseAction extends IconAction
        {
            CloseAction()
            { super( "Закрыть", "Закрыть окно", ICON_DIR, "exit.gif"); }

            public void actionPerformed( ActionEvent evt)
            { closeWindow(); }
        }


        public void closeWindow()
        {
                dispose();
        }
}
