/*
 * A multi-line text field view over a FocusableTextArea, wrapped in a FieldViewScrollPane unless
 * the protected constructor is told otherwise. Both argument setters store length, visible rows
 * and columns and an optional fixed size. formatField then applies them while the area is detached
 * from this view's document listener. Once formatField has run, every document change is passed on
 * through fireFieldViewChanged.
 */
package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.view.docview.comp.FocusableTextArea;
import com.priretec.courier.view.docview.form.DocFieldView;

import java.awt.Event;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;

public class FieldViewLongString extends DocFieldView implements DocumentListener {
    
    /**
     * Created in the field initializer, before the constructor body, so an override of createField
     * runs before the subclass's own fields are initialised.
     */
    protected FocusableTextArea txtfield = createField();
    protected int length, rows, columns;
    protected int frows, fcolumns;
    protected boolean fixed;

    public FieldViewLongString() {
        this(true);
    }
    
    protected FieldViewLongString(boolean useScroll) {
        if (useScroll) {
            comp = new FieldViewScrollPane(txtfield);
        } else {
            comp = txtfield;
        }
        setDefaults();
    }

    protected FocusableTextArea createField() {
        return new FocusableTextArea();
    }

    protected void setDefaults() {
        length = 0;
        rows = 0;
        columns = 0;
        frows = 0;
        fcolumns = 0;
        fixed = false;
    }

    /**
     * Counts 0, 1, 2, 3, 4 and 6 are accepted. Two arguments are columns then rows. Otherwise the
     * order is length, columns, rows, fixed flag "true"/"false", fixed columns, fixed rows, and
     * the 3-, 4- and 6-argument paths stop after the length. ["80","2"] gives 80 columns and 2
     * rows and leaves length alone.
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

    /**
     * The fixed size comes from getSize, the visible area from getViewSize, and limitLen turns
     * fixed sizing on.
     */
    public void setArguments(ArgumentSet as) {
        frows = (int) as.getSize().getHeight();
        fcolumns = (int) as.getSize().getWidth();
        fixed = as.limitLen();
        rows = (int) as.getViewSize().getHeight();
        columns = (int) as.getViewSize().getWidth();
        length = as.getLen();
        formatField();
    }

    /**
     * The listener is removed before the changes and added back afterwards, so document changes
     * made while applying the sizes do not reach fireFieldViewChanged. The first call is what
     * registers it. A zero length, row or column count leaves that property as it is.
     */
    protected void formatField() {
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
        // frows and fcolumns are applied as stored, even if they are zero.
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
     * Editable only when the view itself is editable and b is true.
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
