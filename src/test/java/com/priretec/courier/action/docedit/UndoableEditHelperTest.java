/*
 * Drives UndoableEditHelper through a proxy IEditActionAccess that answers only isDocReadOnly. The
 * helper fills a JMenu, the undo and redo actions are taken from it, and typing into a
 * FieldViewChar reaches the helper as an undoable-edit listener.
 */
package com.priretec.courier.action.docedit;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.view.docview.form.field.FieldViewChar;

import java.lang.reflect.Proxy;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * The editor's undo and redo: edits of a field are undone and redone through the Edit menu
 * actions, whose labels come from the package's message bundle; a read-only document keeps them
 * disabled.
 */
class UndoableEditHelperTest {

    /**
     * Any other method answers null; if a method with a primitive result were called, the proxy
     * would throw NullPointerException instead.
     */
    static IEditActionAccess access(boolean readOnly) {
        return (IEditActionAccess) Proxy.newProxyInstance(IEditActionAccess.class.getClassLoader(),
            new Class<?>[] { IEditActionAccess.class },
            (proxy, method, args) -> method.getName().equals("isDocReadOnly") ? readOnly : null);
    }

    static Action[] actions(UndoableEditHelper helper) {
        JMenu menu = new JMenu();
        // Item 0 is the separator, for which getItem returns null, so the actions are read from
        // items 1 and 2.
        helper.fillMenu(menu);
        // separator, undo, redo
        return new Action[] { menu.getItem(1).getAction(), menu.getItem(2).getAction() };
    }

    @Test
    void undoAndRedoFieldEdit() throws Exception {
        UndoableEditHelper helper = new UndoableEditHelper(access(false));
        Action[] actions = actions(helper);
        assertEquals("Отменить", actions[0].getValue(Action.NAME));
        assertEquals("Повторить", actions[1].getValue(Action.NAME));
        // Nothing has been edited yet, so undo starts disabled.
        assertFalse(actions[0].isEnabled());

        FieldViewChar field = new FieldViewChar();
        field.addUndoableEditListener(helper);
        ((JTextComponent) field.getComponent()).getDocument().insertString(0, "abc", null);
        assertTrue(actions[0].isEnabled());

        // Undo removes the inserted "abc", which leaves the field empty and enables redo.
        actions[0].actionPerformed(null);
        assertEquals("", field.getContent());
        assertTrue(actions[1].isEnabled());

        actions[1].actionPerformed(null);
        assertEquals("abc", field.getContent());
    }

    @Test
    void readOnlyDocumentKeepsUndoDisabled() throws Exception {
        UndoableEditHelper helper = new UndoableEditHelper(access(true));
        Action[] actions = actions(helper);
        FieldViewChar field = new FieldViewChar();
        field.addUndoableEditListener(helper);
        ((JTextComponent) field.getComponent()).getDocument().insertString(0, "abc", null);
        // Even after a real edit, the read-only flag keeps undo disabled.
        assertFalse(actions[0].isEnabled());
    }
}
