/*
 * A table column edited with a combo box built from the column arguments and rendered with a label
 * that uses the same model. When the model is a ComboBoxReferModel, the stored cell value is a
 * return value. Both renderer and editor look it up to find the matching ReferItem to show or
 * select, and the editor hands back that item's return field when editing stops. Other models pass
 * values through unchanged.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.comp.models.ComboBoxReferModel;
import com.priretec.courier.view.docview.comp.models.ReferItem;
import com.priretec.courier.view.docview.form.ViewStyle;
import com.priretec.courier.view.docview.form.field.ArgumentSet;
import com.priretec.courier.view.docview.form.field.FieldViewComboBox;
import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.border.Border;

public class ListTableColumn extends StyledTableColumn {
    JComboBox editor;
    ExCellRenderer renderer;
    static Class objectClass;

public ListTableColumn(ColumnViewTemplate t, int index){
    super(t, index);
    setArguments(t.getArgs());
}

public Class getColumnClass() {
        // Resolves the Object class once and caches it in the static field for all instances.
        return objectClass != null ? objectClass : (ListTableColumn.objectClass = ListTableColumn.classForName("java.lang.Object"));
    }

public void setArguments(ArgumentSet as) {
    super.setArguments(as);
        try {
            FieldViewComboBox cbx = new FieldViewComboBox();
            cbx.setSource(as);
            editor = (JComboBox)cbx.getComponent();
            renderer = new ExCellRenderer();
            // Sharing the editor's model keeps the shown items in step with the items that can be
            // chosen.
            renderer.setModel(editor.getModel());
            super.setCellEditor(new ExCellEditor(editor));
            super.setCellRenderer(renderer);
        } catch (Exception el) {
        }
    }

/**
 * Expects setArguments to have set both renderer and editor. The border and the style go on both,
 * but only the renderer also takes the style's alignment.
 */
protected void setupCellStyle(Border border, ViewStyle style){
    renderer.setBorder(border);
    editor.setBorder(border);
    if(style != null){
        style.applyStyle(renderer);
        style.applyStyle(editor);
        renderer.setAlignmentX(style.getAlignmentX());
        renderer.setHorizontalAlignment(style.getAlignmentX());
        renderer.setAlignmentY(style.getAlignmentY());
        renderer.setVerticalAlignment(style.getAlignmentY());
    }
}
/**
 * Wraps a missing class as a NoClassDefFoundError with the original exception as its cause.
 */
static Class classForName(String className) {
    try {
        return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
}
static class ExCellRenderer extends StringTableCellRenderer {
        private ComboBoxModel model;

public ExCellRenderer(){
}
public void setModel(ComboBoxModel model){
            this.model = model;
}
public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected, boolean hasFocus,int row, int column){
                Object showValue = translate(value);
                return super.getTableCellRendererComponent(table,showValue, isSelected, hasFocus, row, column);
            }

/**
 * A value with no matching item still becomes a ReferItem wrapping the raw value with an empty
 * first argument, so refer models always render a ReferItem.
 */
private Object translate(Object value) {
            Object result = value;
                if (model instanceof ComboBoxReferModel) {
                    result = ((ComboBoxReferModel) model).findItemByValue(value);
                    if(result == null) result = new ReferItem("", value);
                }
                return result;
            }
}
static class ExCellEditor extends DefaultCellEditor {

public ExCellEditor(JComboBox combo) {
                super(combo);
            }
public boolean stopCellEditing() {
                // Refuses to stop while the popup list is open, so the table keeps editing until
                // the list closes.
                return !((JComboBox) editorComponent).isPopupVisible()
                        && super.stopCellEditing();
            }

public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column){
                // Translates the stored value first so the combo box selects the matching item.
                Object val = translate(value);
                return super.getTableCellEditorComponent(table, val, isSelected, row, column);
}

/**
 * Reverses translate: for refer models the selected ReferItem is unwrapped to its return field, so
 * the table stores the return value rather than the item; for other models the selection goes
 * through as is.
 */
public Object getCellEditorValue() {
                ComboBoxModel model = ((JComboBox) editorComponent).getModel();
                Object result = super.getCellEditorValue();
                if(result != null){
                    if (model instanceof ComboBoxReferModel) {
                        result = ((ReferItem) result).getReturnField();
                    }
                }
                return result;
            }

private Object translate(Object value) {
                ComboBoxModel model = ((JComboBox) editorComponent).getModel();
                Object result = value;
                if (model instanceof ComboBoxReferModel) {
                    result = ((ComboBoxReferModel) model).findItemByValue(value);
                    if(result == null) result = new ReferItem("", value);
                }
                return result;
            }
        }
}
