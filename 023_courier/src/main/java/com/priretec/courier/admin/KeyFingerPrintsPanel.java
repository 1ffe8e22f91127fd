/*
 * Shows two hexadecimal fingerprints of an encoded key, one computed with MD5 and one with SHA1,
 * as labels stacked in a titled-border panel.
 */
package com.priretec.courier.admin;

import com.priretec.crypto.util.FingerPrints;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class KeyFingerPrintsPanel extends JPanel {

    private static final long serialVersionUID = -6786400364790535775L;

    public KeyFingerPrintsPanel(byte[] encodedKey) throws Exception {
        super(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(""));
        GridBagConstraints cnst = new GridBagConstraints();
        // Each label fills its own row.
        cnst.gridwidth = GridBagConstraints.REMAINDER;
        cnst.anchor = GridBagConstraints.EAST;
        cnst.fill = GridBagConstraints.HORIZONTAL;
        cnst.insets = new Insets(5, 5, 5, 5);
        cnst.weighty = 1.0D;
        // One constraints object is reused for both labels; GridBagLayout keeps its own copy on
        // each add, so both labels get the same settings.
        FingerPrints fp = new FingerPrints("MD5", encodedKey);
        JLabel label = new JLabel((new StringBuilder()).append("\u041E\u0442\u043F\u0435\u0447\u0430\u0442\u043E\u043A MD5:  ").append(fp.toHexString()).toString());
        add(label, cnst);
        fp = new FingerPrints("SHA1", encodedKey);
        label = new JLabel((new StringBuilder()).append("\u041E\u0442\u043F\u0435\u0447\u0430\u0442\u043E\u043A SHA1: ").append(fp.toHexString()).toString());
        add(label, cnst);
    }
}
