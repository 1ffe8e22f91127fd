/*
 * Plain text document bound to one text component, holding the state its subclasses share: one
 * listener, an allowEdit flag, an ordered filter list and a success flag that completed inserts
 * and removes set to true. Row and column queries measure the component's rendered layout through
 * its UI's modelToView and return -1 when the lookup throws.
 */
package com.priretec.courier.view.docview.comp.models;

import com.priretec.courier.view.docview.comp.filters.Filter;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.plaf.TextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.View;

public class SimpleDocument extends PlainDocument {

    protected IDocumentListener textListener = null;
    protected JTextComponent component;
    protected boolean success;
    protected boolean allowEdit = true;
    protected Vector filters = new Vector();

    public SimpleDocument(JTextComponent component) {
        super();
        this.component = component;
    }

    public void addIDocumentListener(IDocumentListener listener) {
        // Replaces any earlier listener; only one is held.
        textListener = listener;
    }

    public void setAllowEdit (boolean allow) {
        allowEdit = allow;
    }

    public void addFilter (Filter filter) {
        // Null filters and ones already present by equals are ignored.
        if (filter == null || filters.contains(filter)) return;
        filters.addElement(filter);
    }

    public void removeFilter (int index) {
        try {
            // An out-of-range index is ignored.
            filters.removeElementAt(index);
        } catch (Exception exc) {
            return;
        }
    }

    public boolean checkFilters (StringBuffer text) {
        int numFilters = filters.size();
        if (numFilters < 1) return true;

        for (int i = 0; i < numFilters; i++) {
            Filter filter = (Filter) filters.elementAt(i);
            // The first filter that rejects the text stops the check; an empty list accepts
            // everything.
            if (!filter.isEnabled(text)) return false;
        }
        return true;
    }

    public int rowCount() {
        TextUI ui = component.getUI();
        View rootView = ui.getRootView(component);
        float preferredHeight = rootView.getPreferredSpan(View.Y_AXIS);
        int lineCount = -1;
        try {
            Rectangle bounds = ui.modelToView(component, component.getCaretPosition());
            // Lines are the view's preferred height divided by the height of the caret's line box;
            // for example, 80 pixels over 16 gives 5.
            lineCount = (int)(preferredHeight / bounds.height);
        } catch (Exception exc) {}
        return lineCount;
    }

    public int getRow(int offset) {
        TextUI ui = component.getUI();
        int row = -1;
        try {
            Rectangle bounds = ui.modelToView(component, offset);
            // The row is the character's top edge over its line height, so y 32 with height 16 is
            // row 2.
            row = bounds.y / bounds.height;
        } catch (Exception exc) {}
        return row;
    }

    public int currentRow() {
        return getRow(component.getCaretPosition());
    }

    public int columnCount(int row) {
        TextUI ui = component.getUI();
        int count = -1;
        int length = getLength();
        try {
            count = 0;
            for (int i = 0; i < length; i++ ) {
                Rectangle r = ui.modelToView(component, i);
                // Counts non-newline characters on the given visual row by locating every offset
                // in the document.
                if (row == r.y / r.height && !getText(i,1).equals("\n"))
                    count++;
            }
        } catch (Exception exc) {}
        return count;
    }

    public int columnCount() {
        return columnCount(currentRow());
    }

    public void insertString (int offs, String str, AttributeSet a)
                            throws BadLocationException {
        super.insertString(offs, str, a);
        // Set only after the base call returns, so a BadLocationException leaves success
        // unchanged.
        success = true;
    }

    public void remove (int offs, int len) throws BadLocationException {
        super.remove(offs, len);
        success = true;
    }
}
