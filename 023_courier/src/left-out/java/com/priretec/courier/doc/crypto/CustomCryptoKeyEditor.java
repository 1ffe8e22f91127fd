/*
 * Edits a user's crypto key as one row: a checkbox, a read-only text field showing the key name,
 * and a "..." button that opens CryptoKeyChooseDlg. The owning CryptoKeyEditor holds the value.
 * Picking and clearing a key go through its setValue, which calls back setCryptoKey to refresh the
 * text, and getCryptoKey reads the key from it. Unchecking the box clears the key and disables the
 * button; checking it only re-enables the button.
 */
package com.priretec.courier.doc.crypto;

import com.priretec.ui.IStateable;
import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.beans.EventHandler;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class CustomCryptoKeyEditor extends JComponent implements IStateable {
    private static final long serialVersionUID = -2321104625971910590L;
    /**
     * Field initializers run in declaration order, so this icon is loaded before the button below
     * is built with it.
     */
    private ImageIcon dotDotDotImage = UITools.loadImageIcon("com/priretec/courier/image/dotdotdot.gif");
    JCheckBox useKey = new JCheckBox();
    JTextField text = new JTextField();
    JButton button = new JButton(dotDotDotImage);
    private CryptoKey cryptoKey;
    private CryptoKeyEditor editor;
    private Properties prop;
    private String part;

    public CustomCryptoKeyEditor(CryptoKeyEditor _editor) {
        editor = _editor;
        init();
        text.setEditable(false);
        // The initial text, checkbox and button state all follow whether the owner already has a
        // key.
        if (editor.getCryptoKey() != null) {
            text.setText(editor.getCryptoKey().getName());
        }
        useKey.setSelected(editor.getCryptoKey() != null);
        setEnable(editor.getCryptoKey() != null);
    }

    private void init() {
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setToolTipText("Выбор ключа");
        // EventHandler calls chooseKey and useKeySelected by name through reflection, so they must
        // stay public, keep these names and take no parameters.
        button.addActionListener(EventHandler.create(ActionListener.class, this, "chooseKey"));
        useKey.setToolTipText("Задать ключ шифрования для пользователя");
        useKey.addActionListener(EventHandler.create(ActionListener.class, this, "useKeySelected"));
        setLayout(new GridBagLayout());
        // Columns: checkbox at 0, text at 1 taking all extra width (weightx 1.0), button at 2
        // filling its cell.
        add(useKey, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(text, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(button, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    public CryptoKey getCryptoKey() {
        return editor.getCryptoKey();
    }

    public void setCryptoKey(CryptoKey _cryptoKey) {
        // Compared by reference, so only a different object updates the text; null clears it.
        if (cryptoKey == _cryptoKey) {
            return;
        }
        cryptoKey = _cryptoKey;
        text.setText((cryptoKey == null) ? "" : cryptoKey.getName());
    }

    public void chooseKey() {
        Window owner = UITools.getComponentOwner(this);
        CryptoKeyChooseDlg dlg = new CryptoKeyChooseDlg(owner, "com.priretec.courier.doc.crypto.CryptoKeyChooseDlg.1", HelpManager.getHelpBroker("AdminHelpSet"));
        // The dialog's state lives under the prefix from restoreState plus ".CryptoKeyChooseDlg";
        // without remembered properties the dialog opens with its defaults and nothing is saved.
        if (prop != null) {
            dlg.restoreState(prop, part + ".CryptoKeyChooseDlg");
        }
        dlg.setVisible(true);
        if (prop != null) {
            dlg.saveState(prop, part + ".CryptoKeyChooseDlg");
        }
        // Status 1 means the user accepted; a null selection leaves the current key unchanged.
        if (dlg.getReturnStatus() == 1) {
            Object key = dlg.getCryptoKey();
            if (key != null) {
                editor.setValue(key);
            }
        }
    }

    private void setEnable(boolean value) {
        button.setEnabled(value);
    }

    /**
     * Nothing of its own is saved; restoreState only stores the properties for chooseKey.
     */
    public void saveState(Properties props, String partKey) {
    }

    public void restoreState(Properties _prop, String _part) {
        prop = _prop;
        part = _part;
    }

    public void useKeySelected() {
        if (!useKey.isSelected()) {
            editor.setValue(null);
            setEnable(false);
        } else {
            setEnable(true);
        }
    }

    /**
     * Routes the tooltip to the text field instead of this component.
     */
    public void setToolTipText(String toolTipText) {
        text.setToolTipText(toolTipText);
    }
}
