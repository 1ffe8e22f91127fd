/*
 * A multi-line text field view backed by a FocusableTextArea, wrapped in a JScrollPane unless the
 * protected constructor is told otherwise. The argument setters store length, visible rows and
 * columns and an optional fixed size, and formatField applies them. The ArgumentSet path also
 * names an input filter, which is loaded by reflection into the area's SimpleDocument. Document
 * changes are reported through fireFieldViewChanged once formatField has registered the listener.
 */
package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.view.docview.comp.FocusableTextArea;
import com.priretec.courier.view.docview.comp.filters.Filter;
import com.priretec.courier.view.docview.comp.models.SimpleDocument;
import com.priretec.courier.view.docview.form.DocFieldView;

import java.awt.Event;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;

public class FieldViewLongChar extends DocFieldView implements DocumentListener {
    
    protected FocusableTextArea txtfield;
    protected int length, rows, columns;
    protected int frows, fcolumns;
    protected boolean fixed;
    protected String filterName = null;
    /**
     * Name of the last filter added, so the same mask is not added a second time when the filter
     * code runs again in formatField.
     */
    private String addedFilterName;

    public FieldViewLongChar() {
        this(true);
    }
    
    /**
     * The area is created before comp is chosen, and setDefaults runs last; it is overridable and
     * is called during construction.
     */
    protected FieldViewLongChar(boolean useScroll) {
        txtfield = createField();
        if (useScroll) {
            comp = new JScrollPane(txtfield);
        } else {
            comp = txtfield;
        }
        setDefaults();
    }

    protected FocusableTextArea createField() {
        return new FocusableTextArea();
    }

    /**
     * A zero size or length leaves that property of the area untouched in formatField.
     */
    protected void setDefaults() {
        length = 0;
        rows = 0;
        columns = 0;
        frows = 0;
        fcolumns = 0;
        fixed = false;
    }
    
    /**
     * A mask "Abc" loads the class com.priretec.courier.view.docview.comp.filters.AbcFilter and
     * adds a new instance of it to the document. Empty masks and masks starting with a digit load
     * nothing. Any failure is ignored and addedFilterName keeps its old value, so the next call
     * tries again.
     */
    public void setArguments(ArgumentSet as) {
        filterName = as.getMask();
        if (filterName != null && filterName.length() != 0 && !Character.isDigit(filterName.charAt(0))
                && !filterName.equals(addedFilterName)) {
            try {
                final Class c = Class.forName("com.priretec.courier.view.docview.comp.filters." + filterName + "Filter");
                ((SimpleDocument) txtfield.getDocument()).addFilter((Filter) c.newInstance());
                addedFilterName = filterName;
            } catch (Exception ed) {
            }
        }
        frows = (int) as.getSize().getHeight();
        fcolumns = (int) as.getSize().getWidth();
        fixed = as.limitLen();
        rows = (int) as.getViewSize().getHeight();
        columns = (int) as.getViewSize().getWidth();
        length = as.getLen();
        formatField();
    }

    /**
     * Accepted counts are 0, 1, 2, 3, 4 and 6, so 5 falls to the count error. Two arguments mean
     * columns then rows. Otherwise the order is length, columns, rows, fixed flag, fixed columns,
     * fixed rows: ["200","40","5"] gives length 200, 40 columns and 5 rows. This path leaves
     * filterName as it is.
     */
    public void setArguments(Vector args) {
        int nOfArgs = args.size();
        try {
            switch (nOfArgs) {
                case 6: //Фиксированные размеры поля
                    frows = Integer.parseInt((String) args.elementAt(5));
                    fcolumns = Integer.parseInt((String) args.elementAt(4));
                case 4: //Флаг о фиксированных размерах
                    String str = (String) args.elementAt(3);
                    if (str.equalsIgnoreCase("true")) fixed = true;
                    else if (str.equalsIgnoreCase("false")) fixed = false;
                    else throw new NumberFormatException();
                case 3: //Размеры видимой части поля
                    rows = Integer.parseInt((String) args.elementAt(2));
                    columns = Integer.parseInt((String) args.elementAt(1));
                // Ends the 3-, 4- and 6-argument paths, so they never reach the 2-argument case.
                case 1:
                    length = Integer.parseInt((String) args.elementAt(0));
                    break;
                case 2:
                    rows = Integer.parseInt((String) args.elementAt(1));
                    columns = Integer.parseInt((String) args.elementAt(0));
                case 0:
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Неверное количество аргументов поля LongChar: " + nOfArgs);
            }
            formatField();
        } catch (NumberFormatException exc) {
            String msg = "Неверные аргументы поля LongChar: ";
            for (int i = 0; i < nOfArgs; i++) {
                msg += (String) args.elementAt(i);
                if (i < nOfArgs - 1) msg += ", ";
            }
            throw new IllegalArgumentException(msg);
        } catch (IllegalArgumentException exc) {
            throw exc;
        }
    }

    protected void formatField() {
        if (filterName != null && filterName.length() != 0 && !Character.isDigit(filterName.charAt(0))
                && !filterName.equals(addedFilterName)) {
            try {
                final Class c = Class.forName("com.priretec.courier.view.docview.comp.filters." + filterName + "Filter");
                ((SimpleDocument) txtfield.getDocument()).addFilter((Filter) c.newInstance());
                addedFilterName = filterName;
            } catch (Exception ed) {
            }
        }
        // The listener is detached while the area is reconfigured, so document changes made by
        // these settings do not reach fireFieldViewChanged, and it is attached again afterwards.
        // This is also where it is first registered, since the constructor does not add it.
        txtfield.getDocument().removeDocumentListener(this);
        if (rows != 0) {
            txtfield.setRows(rows);
        }
        if (columns != 0) {
            txtfield.setColumns(columns);
        }
        if (length != 0) {
            txtfield.setLength(length, true);
        }
        // The fixed size uses frows and fcolumns as stored, even when they are still zero.
        if (fixed) {
            txtfield.setFixed(frows, fcolumns);
        }
        txtfield.getDocument().addDocumentListener(this);
    }
    
    public void setContent(String val) {
        txtfield.setText(val);
    }

    public String getContent() {
        return txtfield.getText();
    }

    /**
     * Editing is possible only when the view itself is editable and b is true.
     */
    public void setEditingEnabled(boolean b) {
        final boolean editable = isEditable() && b;
        txtfield.setEditable(editable);
    }

    public void addUndoableEditListener(UndoableEditListener l) {
        txtfield.getDocument().addUndoableEditListener(l);
    }

    public void removeUndoableEditListener(UndoableEditListener l) {
        txtfield.getDocument().removeUndoableEditListener(l);
    }

    /**
     * Ctrl+Enter while the area has focus runs the action through FieldLinkAction, and focus
     * events go to a FieldFocus built on the same action.
     */
    public void setLinkAction(Action action) {
        KeyStroke ctrlenter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, Event.CTRL_MASK);
        txtfield.registerKeyboardAction(new FieldLinkAction(action), ctrlenter, JComponent.WHEN_FOCUSED);
        txtfield.addFocusListener(new DocFieldView.FieldFocus(action));
    }

    public void changedUpdate(DocumentEvent e) {
        fireFieldViewChanged();
    }

    public void insertUpdate(DocumentEvent e) {
        fireFieldViewChanged();
    }

    public void removeUpdate(DocumentEvent e) {
        fireFieldViewChanged();
    }

}
