/*
 * Collects undoable edits in an UndoManager and offers Undo and Redo menu actions whose labels and
 * enabled state follow it. Each new edit, undo or redo refreshes the actions, and update refreshes
 * both on request. Either action is enabled only while the document is not read-only and the
 * manager has an edit to undo or redo.
 */
package com.priretec.courier.action.docedit;


import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class UndoableEditHelper
	implements javax.swing.event.UndoableEditListener {

    private final static String EDIT_PANEL_UNDO = MessagesKeys.UndoableEditHelper_undo;
    private final static String EDIT_PANEL_REDO = MessagesKeys.UndoableEditHelper_redo;

    private UndoManager undoMgr = new UndoManager();
    
    private UndoAction undoAction = new UndoAction();
    private RedoAction redoAction = new RedoAction();

    private final IEditActionAccess acc;

    public UndoableEditHelper(IEditActionAccess acc) {
        this.acc = acc;
    }

    public void undoableEditHappened(UndoableEditEvent evt) {
        // Adding an edit drops any edits that could be redone, so the redo action must refresh
        // too.
        undoMgr.addEdit(evt.getEdit());
        undoAction.update();
        redoAction.update();
    }
    
    void update() {
        undoAction.update();
        redoAction.update();
    }

    /**
     * A null menu is ignored; otherwise both actions follow a separator.
     */
    void fillMenu(javax.swing.JMenu menu) {
        if (menu != null) {
            menu.addSeparator();
            menu.add(undoAction);
            menu.add(redoAction);
        }
    }
    
    class UndoAction extends javax.swing.AbstractAction {

        UndoAction() {
            super(Messages.getString(EDIT_PANEL_UNDO));
            // Undo is bound to Alt+Backspace; redo uses Ctrl+Alt+Backspace.
            this.putValue(javax.swing.Action.ACCELERATOR_KEY, 
                javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_BACK_SPACE,
                    java.awt.event.InputEvent.ALT_MASK));
            this.setEnabled(false);
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            try {
                undoMgr.undo();
            } catch (CannotUndoException ex) {
                // A failed undo is only logged at debug level; the actions are still refreshed.
                com.priretec.util.Msg.message(com.priretec.util.Msg.DEBUG, "ex = '" + ex + '\'');
            }
            // Inside this class update is UndoAction's own method, so redo is refreshed by a
            // separate call.
            update();
            redoAction.update();
        }
        
        protected void update() {
            // The label is the manager's undo presentation name when undo is possible, otherwise
            // the default caption.
            String name = undoMgr.canUndo()
            	? undoMgr.getUndoPresentationName()
                : Messages.getString(EDIT_PANEL_UNDO);
            this.setEnabled(!acc.isDocReadOnly() && undoMgr.canUndo());
            this.putValue(javax.swing.Action.NAME, name);
        }
    }

    class RedoAction extends javax.swing.AbstractAction {

        RedoAction() {
            super(Messages.getString(EDIT_PANEL_REDO));
            int modifiers = java.awt.event.InputEvent.ALT_MASK | java.awt.event.InputEvent.CTRL_MASK;
            javax.swing.KeyStroke keyStroke = javax.swing.KeyStroke.
            		getKeyStroke(java.awt.event.KeyEvent.VK_BACK_SPACE, modifiers);
            this.putValue(javax.swing.Action.ACCELERATOR_KEY, keyStroke);
            this.setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            try {
                undoMgr.redo();
            } catch (CannotRedoException ex) {
            }
            update();
            undoAction.update();
        }

        protected void update() {
            String name = undoMgr.canRedo()
            	? undoMgr.getRedoPresentationName()
                : Messages.getString(EDIT_PANEL_REDO);
            this.setEnabled(!acc.isDocReadOnly() && undoMgr.canRedo());
            this.putValue(javax.swing.Action.NAME, name);
        }
    }

}
