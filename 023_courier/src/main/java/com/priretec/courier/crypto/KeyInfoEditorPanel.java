/*
 * Panel whose constructor only sets a four-row, two-column grid layout.
 */
package com.priretec.courier.crypto;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class KeyInfoEditorPanel extends JPanel {

    public KeyInfoEditorPanel() {
        init();
    }


    private void init() {
        super.setLayout(new GridLayout(4, 2));
    }
}
