/*
 * Hosts an AbonentsPanel inside a dialog. Both constructors pass the parent and title to the
 * superclass with true, then run one shared init that builds the panel, loads its lists, runs
 * AdminHelpInit and packs. The panel's Close toolbar action disposes the dialog, and saving and
 * restoring window state is forwarded to the panel.
 */
package com.priretec.courier.action.handlers.util;

import com.priretec.courier.admin.AdminHelpInit;
import com.priretec.courier.app.Session;
import com.priretec.ui.StateableJDlg;
import com.priretec.util.ConfigProp;
import com.priretec.ui.action.IconAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.WindowConstants;

public class AbonentsDialog extends StateableJDlg
{
    private AbonentsPanel mainPanel;

    public AbonentsDialog(final Frame parent, final String title) throws Exception
    {
        super(parent, title, true);

        init(parent);
    }

    public AbonentsDialog(final Dialog parent, final String title) throws Exception
    {
        super(parent, title, true);

        init(parent);
    }

    private void init(final Component parent) throws Exception
    {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setLocationRelativeTo( parent );
        // The CloseAction holds this dialog, so the panel's Close button ends in closeWindow.
        mainPanel = new AbonentsPanel(new CloseAction(this));
        mainPanel.loadData();
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        new AdminHelpInit(ConfigProp.getDefaultConfig()).execute();
        pack();
    }

    public void saveState(final Properties prop, final String part)
    {
        // Panel state is written before the superclass state; restoreState reads them back in the
        // reverse order.
        mainPanel.saveState(prop, part);
        super.saveState(prop, part);
    }

    public void restoreState(final Properties prop, final String part)
    {
        super.restoreState(prop, part);
        mainPanel.restoreState(prop, part);
    }

    static class CloseAction extends IconAction
    {
        private final AbonentsDialog dialog;
        CloseAction(AbonentsDialog dialog)
        {
            super("Закрыть", "Закрыть окно", Session.COURIER_ICON_DIR, "exit.gif");
            this.dialog = dialog;
        }

        public void actionPerformed(final ActionEvent evt)
        {
            dialog.closeWindow();
        }
    }

    public void closeWindow()
    {
        // Disposing is all that closing does; closing the window directly does the same because of
        // DISPOSE_ON_CLOSE.
        this.dispose();
    }
}
