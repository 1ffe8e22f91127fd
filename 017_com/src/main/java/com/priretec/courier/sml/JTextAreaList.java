/*
 * A single-selection list whose cells are all drawn by one shared JTextAreaBoxCellRenderer.
 */
package com.priretec.courier.sml;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

final class JTextAreaList extends JList {

    public JTextAreaList(ListModel dataModel) {
        super(dataModel);
        initList();
    }

    private void initList() {
        setCellRenderer(new JTextAreaBoxCellRenderer());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    private final class JTextAreaListMouseAdapter extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            // Only a single left-button press repaints the list; double clicks and other buttons
            // are ignored.
            if ((1 == e.getClickCount())
                    && SwingUtilities.isLeftMouseButton(e)) {
                fireButton();
            }
        }
    }

    private void fireButton() {
        repaint();
    }

}
