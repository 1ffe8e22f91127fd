/*
 * A single-line numeric entry field that swaps the inherited fixed-length document for a
 * NumericDocument, applies a default mask, and sizes its columns from the length the document
 * reports for that mask. When the field is editable and enabled, focus changes tell the document
 * whether the field holds focus. requestFocus records whether the caret sits at or past the end,
 * and the focus listener then moves a caret with no selection to the end. Undoable edits from the
 * document come back to the field, which relays them to its own listeners.
 */
package com.priretec.courier.view.docview.comp;

import com.priretec.ui.field.NumericDocument;

import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
* A {@link FocusableTextField} with a formatting document <code>NumericDocument</code>.
*/
public class FocusableNumericField extends FocusableTextField
    {
    //
    // Members
    //
    private char hotKey;
    /**
     * Cached pixel width of one column; 0 means not yet computed (see getColumnWidth).
     */
    private int columnWidth;
    protected boolean allowEdit;
    /**
     * Set by requestFocus when the caret is at or past the document end; the focus listener reads
     * it and clears it.
     */
    protected boolean caretAtEnd;
    private NumericDocument doc;
    private String oldText;

    //
    // Key bindings
    //
    static final JTextComponent.KeyBinding[] addBindings =
        {
        // Copy, paste and cut.
        new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_MASK),
            "copy-to-clipboard"),
        new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.SHIFT_MASK),
            "paste-from-clipboard"),
        new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.SHIFT_MASK),
            "cut-to-clipboard")
        };

    //  Constructs
    public FocusableNumericField()
        {

        // The superclass constructor installs its own fixed-length document and calls setLength,
        // which dispatches to this class's override that does nothing; that document is replaced
        // below.
        super(10);

        hotKey = 0;
        allowEdit = true;
        columnWidth = 0;
        caretAtEnd = false;
        doc = new NumericDocument();
        super.setDocument(doc);
        // Registering the field on the new document is what lets its edits reach
        // fireUndoableEditHappened.
        doc.addUndoableEditListener(this);
        super.addFocusListener(new FieldFocusListener());
        // Applies the default mask with a space and '.' passed as grp and ptr; setMask also resets
        // the column count from the document.
        setMask("10i", (char)32, '.');

        }

    /**
     * Edits the document directly so the insertion point can follow how many characters the remove
     * actually took. After the selection is removed, removed is reset to the excess: characters
     * that vanished beyond those selected, or a negative value if fewer went. The content is then
     * inserted at p0 minus that excess. Example: selection 3..5 in 10 characters, document now 7
     * long, so the excess is 10 - 7 - 2 = 1 and the insert goes at 2. Any exception falls back to
     * the standard replacement.
     */
    public void replaceSelection(String content) {
        try {
            Caret caret = getCaret();
            int p0 = Math.min(caret.getDot(), caret.getMark());
            int p1 = Math.max(caret.getDot(), caret.getMark());
            int beforeLength = doc.getLength();
            int removed = p1 - p0;
            if (p0 != p1) {
                doc.remove(p0, removed);
            }
            removed = beforeLength - doc.getLength() - removed;
            // When the excess is larger than p0, p0 takes the excess, so the insert offset p0 -
            // removed becomes 0 rather than negative.
            if (removed > p0) {
                p0 = removed;
            }
            doc.insertString(p0 - removed, content, null);
        } catch (Exception ex) {
            super.replaceSelection(content);
        }
    };

    public FocusableNumericField(String s, int columns)
        {
        this();
        setText(s);
        }

    /**
     * The column count follows getDocLen, so the field's width tracks whatever mask is set.
     */
    public void setMask(String mask, char grp, char ptr)
        {
        ((NumericDocument)getDocument()).setMask(mask, grp, ptr);
        int l = ((NumericDocument)getDocument()).getDocLen();
        super.setColumns(l);
        }

    /**
     * Sets the document's focus state before the focus request, only if the field is editable and
     * enabled. Afterwards it stores in caretAtEnd whether the caret is at or past the document
     * length, which focusGained then uses.
     */
    public void requestFocus()
        {
        if (isEditable() && isEnabled())
            toFocus(true);
        super.requestFocus();
        if (getCaret().getDot() >= ((NumericDocument)getDocument()).getLength())
            caretAtEnd = true;
        else
            caretAtEnd = false;
        }

    /**
     * The text comes from the document's toString, not from the standard content read.
     */
    public String getText()
        {
        return getDocument().toString();
        }

    public void setHotKey(char c)
        {
        hotKey = c;
        }

    public char getHotKey()
        {
        return hotKey;
        }

    /**
     * Accepts every request and changes nothing, so the superclass's maximum-length handling never
     * runs for this field.
     */
    public boolean setLength(int l, boolean todo)
        {
        return true;
        }

    public void setAllowEdit(boolean e)
        {
        allowEdit = e;
        }

    public boolean getAllowEdit()
        {
        return allowEdit;
        }

    /**
     * Type codes follow the case labels. With 1 (previous) and 2 (next), focus may leave only from
     * the start or end of the text. With 3 (up) and 4 (down), it always may. Any other code keeps
     * focus.
     */
    public boolean canGoAway(int type)
        {
        int offs = getCaretPosition();
        int length = getDocument().getLength();
        switch (type)
            {
            // PREVIOUS
            case 1:
                if (offs == 0)
                    return true;
                break;
            // NEXT
            case 2:
                if (offs == length)
                    return true;
                break;
            // UP
            case 3:
                return true;
            // DOWN
            case 4:
                return true;
            }
        return false;
        }

    public String toString()
        {
        return getClass() + " " + getText();
        }

    /**
     * Beeps and returns true whatever document is passed.
     */
    public boolean noValidate(Document d)
        {
        getToolkit().beep();
        return true;
        }

    /** Not implemented.
     */
    public void format()
        {
        }

    /** Always false.
     */
    public boolean isFormatting()
        {
        return false;
        }

    public void addUndoableEditListener(UndoableEditListener l)
        {
        listenerList.add(UndoableEditListener.class, l);
        }

    public void removeUndoableEditListener(UndoableEditListener l)
        {
        listenerList.remove(UndoableEditListener.class, l);
        }

    /**
     * The listener array holds class and listener pairs, so the loop steps by two from the last
     * pair and notifies the most recently added listener first.
     */
    public void fireUndoableEditHappened(UndoableEditEvent ue)
        {
        Object alisteners[] = listenerList.getListenerList();
        for (int i = alisteners.length - 2; i >= 0; i -= 2)
            if (alisteners[i] == UndoableEditListener.class)
                ((UndoableEditListener)alisteners[i + 1]).undoableEditHappened(ue);

        }

    /**
     * Relays every edit from the document; unlike the superclass version, it does not look at the
     * formatting flag.
     */
    public void undoableEditHappened(UndoableEditEvent ue)
        {
        fireUndoableEditHappened(ue);
        }

    /**
     * Computes 1.2 times the width of '0' in the current font, truncated, on first use and then
     * keeps it. A 7-pixel '0' gives 8 (8.4 truncated).
     */
    protected int getColumnWidth()
        {
        if (columnWidth == 0)
            {
            FontMetrics m = getFontMetrics(getFont());
            columnWidth = (int)(m.charWidth('0') * 1.2D);
            }
        return columnWidth;
        }
    
    private void toFocus(boolean toFocus)
        {
        doc.toFocus(toFocus);
        }

    class FieldFocusListener implements FocusListener
        {

        /**
         * Raises formatting while it works. If requestFocus found the caret at the end and nothing
         * is selected, the caret goes to the end of the document as it stands after toFocus; the
         * flag is then cleared.
         */
        public void focusGained(FocusEvent e)
            {
            formatting = true;
            oldText = getText();
            if (isEditable() && isEnabled())
                {
                toFocus(true);
                }
            if (caretAtEnd && getCaret().getDot() == getCaret().getMark())
                {
                getCaret().setDot(((NumericDocument)getDocument()).getLength());
                caretAtEnd = false;
                }
            formatting = false;
            invalidate();
            repaint();
            }

        /**
         * Tells the document focus is gone (only when editable and enabled) and drops any pending
         * move to the end, then revalidates and repaints.
         */
        public void focusLost(FocusEvent e)
            {
            formatting = true;
            if (isEditable() && isEnabled())
                {
                toFocus(false);
                }
            caretAtEnd = false;
            formatting = false;
            invalidate();
            repaint();
            }

        public FieldFocusListener()
            {
            }
        }

    }
