/*
 * Header UI that wraps the standard BasicTableHeaderUI mouse handler and forwards every mouse
 * event to it. The one exception is a press while a cell is being edited: the edit is stopped
 * first, and the press is dropped if the editor refuses.
 */
package com.priretec.ui.table;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;

public class AdvancedTableHeaderUI extends BasicTableHeaderUI {
    MouseInputListener mouseDelegate = null;

    protected MouseInputListener createMouseInputListener() {
    	// The standard listener is kept as the delegate; the wrapper is what gets installed on the
    	// header.
    	mouseDelegate = super.createMouseInputListener(); 
        return new TableMouseListener();
    }

    public class TableMouseListener implements MouseInputListener {
		public void mouseClicked(MouseEvent e) {
			if (mouseDelegate != null) {
				mouseDelegate.mouseClicked(e);
			}
		}
		public void mousePressed(MouseEvent e) {
            if (header.getTable().isEditing()) {
                try {
                	if (!header.getTable().getCellEditor().stopCellEditing() ) {
                		return;
                	}
                } catch (Exception es) {}
            }
         
			if (mouseDelegate != null) {
				mouseDelegate.mousePressed(e);
			}
		}
		public void mouseMoved(MouseEvent e) {
			if (mouseDelegate != null) {
				mouseDelegate.mouseMoved(e);
			}
		}
		public void mouseDragged(MouseEvent e) {
			if (mouseDelegate != null) {
				mouseDelegate.mouseDragged(e);
			}
		}
		public void mouseReleased(MouseEvent e) {
			if (mouseDelegate != null) {
				mouseDelegate.mouseReleased(e);
			}
		}
		public void mouseEntered(MouseEvent e) {
			if (mouseDelegate != null) {
				mouseDelegate.mouseEntered(e);
			}
		}
		public void mouseExited(MouseEvent e) {
			if (mouseDelegate != null) {
				mouseDelegate.mouseExited(e);
			}
		}
    }
}
