/*
 * A compact Swing field for choosing a signing key: a read-only text field shows the key name, and
 * a button beside it opens SignKeyChooseDlg. The chosen key goes to the wrapped SignKeyEditor
 * through setValue, and getSignKey reads the key back from that editor. restoreState only records
 * the Properties and prefix. actionPerformed then uses them to restore the dialog's own state
 * before each opening and to save it afterwards.
 */
package com.priretec.courier.doc.sign;

import com.priretec.ui.IStateable;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

    public class CustomSignKeyEditor extends JComponent implements ActionListener, IStateable {

        /**
         * Loaded once per instance when the object is built and used as the button's icon.
         */
        private ImageIcon dotDotDotImage = UITools.loadImageIcon("com/priretec/courier/image/dotdotdot.gif");

        JTextField text  = new JTextField();
        JButton button = new JButton(dotDotDotImage);
        private SignKey       signKey;
        private SignKeyEditor editor;
        private Properties    prop;
        private String        part;

        public CustomSignKeyEditor(SignKeyEditor _editor) {

            editor = _editor;
            init();
            // The name is only displayed; a new key arrives through the chooser dialog, not by
            // typing.
            text.setEditable(false);
            if (editor.getSignKey() != null) {
                text.setText(editor.getSignKey().getName());
            }
        }

        private void init() {
            // Zero margins keep the button as small as its icon.
            button.setMargin(new Insets(0,0,0,0));
            button.addActionListener(this);

            setLayout(new GridBagLayout());
            // The text field in column 0 takes all extra horizontal space (weightx 1.0), while the
            // button in column 1 has zero weight and keeps its preferred width.
            add(text, new GridBagConstraints(
                0, 0, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            add(button, new GridBagConstraints(
                1, 0, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        }

        public SignKey getSignKey() {
            return editor.getSignKey();
        }

        public void setSignKey(SignKey _signKey) {
            // The same reference means nothing changed, so the text is not reset.
            if (signKey == _signKey) {
                return;
            }

            signKey = _signKey;
            text.setText(signKey.getName());
        }

        public void actionPerformed(ActionEvent e) {
            // The dialog needs an owner window; any owner that is not a Dialog is cast to Frame.
            Window w = UITools.getComponentOwner(this);

            SignKeyChooseDlg dlg;
            if (w instanceof Dialog) {
                dlg = new SignKeyChooseDlg((Dialog) w);
            } else {
                dlg = new SignKeyChooseDlg((Frame) w);
            }

            // The state key is the stored prefix plus ".SignKeyChooseDlg", so prefix "main" gives
            // "main.SignKeyChooseDlg". Without an earlier restoreState call, prop is null, the
            // dialog opens in its default state and nothing is saved.
            if (prop != null) {
                dlg.restoreState(prop, part + ".SignKeyChooseDlg");
            }

            dlg.setVisible(true);

            if (prop != null) {
                dlg.saveState(prop, part + ".SignKeyChooseDlg");
            }

            // Only return status 1 together with a non-null key updates the editor; any other way
            // of closing keeps the current key.
            if (dlg.getReturnStatus() == 1) {

                Object key = dlg.getSignKey();
                if (key != null) {
                    editor.setValue(key);
                }
            }
        }

        public void saveState(Properties _prop, String _part) {
        }

        /**
         * Only remembers where dialog state lives; nothing is read at this point.
         */
        public void restoreState(Properties _prop, String _part) {
            prop = _prop;
            part = _part;
        }

    }
