/*
 * A text field whose content lives in a NumericDocument. The field's own document is replaced by
 * that one at construction. Focus changes ask it to switch between its focused and unfocused form,
 * and mask changes are handed to it and used to size the columns. Text is read back through the
 * document's toString, and edits go through replaceSelection, which removes and inserts on that
 * document directly.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.ui.field.NumericDocument;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;

public class NumberField extends JTextField {
    private String mask = null;
    boolean mondatoryFormat = true;


    /**
     * The doc field initializer runs right after super(10) returns, so doc is non-null here. A
     * null or empty mask skips setMask, so the columns stay at 10.
     */
    public NumberField(String maskStr) {
        super(10);
        super.setDocument(doc);
        addFocusListener(new FocusListener() {

            public void focusLost(FocusEvent e) {
                // The document is asked to switch only when the user can edit. The formatting flag
                // brackets that call, and invalidate plus repaint run in every case so the redrawn
                // text follows the new focus state.
                formatting = true;
                if (isEditable() && isEnabled())
                    doc.toFocus(false);
                formatting = false;
                invalidate();
                repaint();
            }

            public void focusGained(FocusEvent e) {
                formatting = true;
                if (isEditable() && isEnabled())
                    doc.toFocus(true);
                formatting = false;
                invalidate();
                repaint();
            }

        });
        if (maskStr != null && maskStr.length() > 0)
            setMask(maskStr, ' ', '.');
    }

    public void setText(String s) {
        super.setText(s);
    }

    /**
     * Returns the document's toString, so callers get whatever form the NumericDocument produces
     * rather than what the superclass would read from the model.
     */
    public String getText() {
        return getDocument().toString();
    }

    public void formatText() {
    }

    public NumberField(int len) {
        // Passes len followed by 'i' as the mask, e.g. 7 gives "7i"; the no-arg constructor passes
        // 10.
        this("" + len + "i");
    }

    public NumberField() {
        this(10);
    }

    public void setMondatoryFormat(boolean b) {
        mondatoryFormat = b;
    }


    public void setMask(String newMask) {
        setMask(newMask, NumberMask.THREAD_CHAR, NumberMask.POINT_CHAR);
    }

    public void replaceSelection(String content) {
        try {
            Caret caret = super.getCaret();
            int start = Math.min(caret.getDot(), caret.getMark());
            int end = Math.max(caret.getDot(), caret.getMark());
            // len is taken before the removal so the code can tell how many characters the
            // document actually dropped.
            int len = doc.getLength();
            int selLen = end - start;
            if (start != end)
                doc.remove(start, selLen);

            // selLen now counts characters removed beyond the selection. With len 8, selection
            // 2..4 and a new length of 5, it is 8-5-2=1, so the insert goes to 1. If that extra
            // count exceeds start, start is raised to it and the insert lands at 0.
            selLen = len - doc.getLength() - selLen;
            if (selLen > start)
                start = selLen;

            doc.insertString(start - selLen, content, null);
        } catch (Exception ex) {
            super.replaceSelection(content);
        }
    }

    public void setMask(String newMask, char grp, char ptr) {
        formatting = true;
        mask = newMask;
        ((NumericDocument) getDocument()).setMask(mask, grp, ptr);
        // The column count comes from the length the document reports for the new mask.
        int l = ((NumericDocument) getDocument()).getDocLen();
        super.setColumns(l);
        formatting = false;
    }

    public String getMask() {
        return mask;
    }

    public int getLength() {
        return doc.getDocLen();
    }


    /**
     * Key strokes mapped to editor-kit actions: Ctrl+Insert copies, Shift+Insert pastes and
     * Shift+Delete cuts.
     */
    static final KeyBinding[] addBindings = new KeyBinding[]{
            new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK),
                    DefaultEditorKit.copyAction),
            new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK),
                    DefaultEditorKit.pasteAction),
            new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK),
                    DefaultEditorKit.cutAction),
    };

    /**
     * Returns the document's text as toString gives it; s is not read.
     */
    public String getFormatText(String s) {
        return doc.toString();
    }

    protected NumericDocument doc = new NumericDocument();
    /**
     * Raised while a focus change or a mask change reformats the document.
     */
    protected boolean formatting = false;
}
