/*
 * A masked numeric field view over a FocusableNumericField, which serves directly as the
 * component. Only the ArgumentSet path configures it, passing the mask, group separator and
 * fraction separator to the field. Content is read and written as the field's raw text, and
 * insertions and removals in its document are reported through fireFieldViewChanged from
 * construction on.
 */
package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.view.docview.comp.FocusableNumericField;
import com.priretec.courier.view.docview.form.DocFieldView;
import com.priretec.courier.view.docview.form.ViewStyle;

import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;

public class FieldViewNumeric extends DocFieldView implements DocumentListener {

    protected FocusableNumericField numfield = createField();

    public FieldViewNumeric() {
        this(false);
    }
    
    /**
     * The listener is added here, so changes are reported even before any arguments are set;
     * setComp then picks the component.
     */
    protected FieldViewNumeric(boolean useScroll) {
        numfield.getDocument().addDocumentListener(this);
        setComp(useScroll);
    }

    /**
     * Always uses the field itself as the component; an override may act on useScroll.
     */
    protected void setComp(boolean useScroll) {
        comp = numfield;
    }
    
    protected FocusableNumericField createField() {
        return new FocusableNumericField();
    }

    public void setArguments(ArgumentSet as) {
        numfield.setMask(as.getMask(), as.groupDivisor(), as.fractionDivisor());
    }

    public void setArguments(Vector args) {
    }

    protected void formatField() {
    }

    public void setContent(String val) {
        numfield.setText(val);
    }

    public String getContent() {
        return numfield.getText();
    }
    
    public void setEditingEnabled(boolean b) {
        numfield.setEditable(isEditable() && b);
    }

    public void addUndoableEditListener(UndoableEditListener l) {
        numfield.addUndoableEditListener(l);
    }

    public void removeUndoableEditListener(UndoableEditListener l) {
        numfield.removeUndoableEditListener(l);
    }

    /**
     * Attribute changes are not reported; only text insertions and removals are.
     */
    public void changedUpdate(DocumentEvent e) {
    }

    public void insertUpdate(DocumentEvent e) {
        fireFieldViewChanged();
    }

    public void removeUpdate(DocumentEvent e) {
        fireFieldViewChanged();
    }
    
    public void fireFieldViewChanged() {
        super.fireFieldViewChanged();
    }
    
    /**
     * A null style is ignored entirely. Otherwise the field's horizontal alignment follows the
     * style's getAlignmentX, applied after the inherited style handling.
     */
    public void setStyle(ViewStyle s) {
        if (s == null) return;
        super.setStyle(s);
        numfield.setHorizontalAlignment(s.getAlignmentX());
    }

}
