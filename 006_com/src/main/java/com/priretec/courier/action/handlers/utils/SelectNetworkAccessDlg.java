/*
 * Builds an OK/Cancel dialog where the user picks one network access from the given list, enters a
 * password and ticks whether to save it, send and receive. The getters return the current state of
 * each control rather than a stored copy.
 */
package com.priretec.courier.action.handlers.utils;

import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

/**
 * Выбор способа связи организации перед обменом: способ связи, пароль,
 * сохранение пароля, отправка и приём.
 */
public class SelectNetworkAccessDlg extends OKCancelDlg {
    private final JComboBox networkAccessBox;
    private final JPasswordField passwordField = new JPasswordField(20);
    private final JCheckBox savePasswordBox = new JCheckBox("Сохранить пароль");
    /**
     * Send and receive both start ticked, so leaving them untouched means a full exchange.
     */
    private final JCheckBox sendBox = new JCheckBox("Отправка", true);
    private final JCheckBox receivingBox = new JCheckBox("Приём", true);

    public SelectNetworkAccessDlg(Window owner, List<NetworkAccess> networkAccessList, String helpID, HelpBroker hb) {
        super(owner, "Выбор способа связи", helpID, hb);
        // The combo box keeps the list order and preselects the first entry; an empty list leaves
        // nothing selected, so getNetworkAccess returns null.
        networkAccessBox = new JComboBox(networkAccessList.toArray());
        // Zero rows means rows are added as needed; each row is a label or control on the left and
        // its partner on the right, with 5-pixel gaps.
        JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel("Способ связи:"));
        panel.add(networkAccessBox);
        panel.add(new JLabel("Пароль:"));
        panel.add(passwordField);
        panel.add(savePasswordBox);
        // This empty label fills the right cell of the save-password row, so send and receive
        // share the next row.
        panel.add(new JLabel());
        panel.add(sendBox);
        panel.add(receivingBox);
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
        pack();
    }

    public NetworkAccess getNetworkAccess() {
        // The cast holds because the combo box items come only from the NetworkAccess list passed
        // to the constructor.
        return (NetworkAccess) networkAccessBox.getSelectedItem();
    }

    public String getPassword() {
        // Copies the characters into a new String on each call; an empty field gives an empty
        // string, not null.
        return new String(passwordField.getPassword());
    }

    public boolean isSavePassword() {
        return savePasswordBox.isSelected();
    }

    public boolean isSend() {
        return sendBox.isSelected();
    }

    public boolean isReceiving() {
        return receivingBox.isSelected();
    }
}
