/*
 * Wraps the standard table-header mouse handling so that a press on the header first tries to
 * commit any cell edit in progress, and drops the press if the editor refuses.
 */
package com.priretec.courier.view.docview.form;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;

public class DocTableHeaderUI extends BasicTableHeaderUI
{
    MouseInputListener mouseDelegate = null;
    protected MouseInputListener createMouseInputListener() {
        // Keeps the listener the basic UI would have installed, so every event can be forwarded to
        // it.
        mouseDelegate = super.createMouseInputListener();
        return new TableMouseListener();
    }

    public class TableMouseListener implements MouseInputListener{
	    public void mouseClicked( MouseEvent e){
            if (mouseDelegate != null) mouseDelegate.mouseClicked(e);
	    }
	    public void mousePressed( MouseEvent e){
	        if ( header.getTable().isEditing()){
	            try{
	                // A false result means the editor rejected its value, so the press is dropped
	                // and header actions such as column drag or resize do not start; exceptions
	                // here are ignored and the press goes on.
	                if ( header.getTable().getCellEditor().stopCellEditing() == false) return;
	            }catch(Exception ex) {}
	        }
            if (mouseDelegate != null) mouseDelegate.mousePressed(e);
	    }
	    public void mouseMoved( MouseEvent e){
            if (mouseDelegate != null) mouseDelegate.mouseMoved(e);
	    }
	    public void mouseDragged( MouseEvent e){
            if (mouseDelegate != null) mouseDelegate.mouseDragged(e);
	    }
	    public void mouseReleased( MouseEvent e){
            if (mouseDelegate != null) mouseDelegate.mouseReleased(e);
	    }
	    public void mouseEntered( MouseEvent e){
            if (mouseDelegate != null) mouseDelegate.mouseEntered(e);
	    }
	    public void mouseExited(MouseEvent e) {
            if (mouseDelegate != null) mouseDelegate.mouseExited(e);
	    }
    }
}
