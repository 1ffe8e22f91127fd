/*
 * Shows one error message beside the look-and-feel error icon, with only an OK button, in a dialog
 * titled "Ошибка" (error). The constructor stores the text before init builds the label from it,
 * then packs the dialog and centres it on the parent. It reports a return status of 0 and keeps no
 * saved state.
 */
package com.priretec.courier.admin;

import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class OrgLimitDlg extends OKCancelDlg {
    private static final long serialVersionUID = 3143548478205544807L;
    private String message;

    public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.OrgLimitDlg.helpID";

    public OrgLimitDlg(Window parent, String msg, String helpID, HelpBroker HB) {
        super(parent, "Ошибка", helpID, HB);

        // message must be set before init runs, because init reads it for the label.
        message = msg;
        init();
        pack();
        setLocationRelativeTo(parent);

    }

    /**
     * Returns 0 whichever way the dialog is closed.
     */
    @Override
    public int getReturnStatus() {
        return 0;
    }

    @Override
    public void saveState(Properties prop, String part) {

    }

    @Override
    public void restoreState(Properties prop, String part) {

    }

    /**
     * Replaces the base button panel with a centred panel that holds only the OK button. That
     * button is also the root pane's default button, so Enter presses it.
     */
    protected JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton b = createOKButton();
        buttonPanel.add(b);
        getRootPane().setDefaultButton(b);

        return buttonPanel;
    }

    private void init() {
        Container cnt = getContentPane();
        // If the look and feel has no error icon, the label shows the text alone.
        Icon icon = UIManager.getIcon("OptionPane.errorIcon");
        JLabel iconLabel = null;

        if (icon != null) {
            iconLabel = new JLabel(message, icon, SwingUtilities.LEFT);
        } else {
            iconLabel = new JLabel(message);
        }

        // A 15-pixel empty margin sits outside the look-and-feel message-area border.
        Border border = new CompoundBorder(new EmptyBorder(15, 15, 15, 15),
                UIManager.getBorder("OptionPane.messageAreaBorder"));
        iconLabel.setBorder(border);

        cnt.add(iconLabel, BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
    }
}
