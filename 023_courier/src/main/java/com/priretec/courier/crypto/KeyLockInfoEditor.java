/*
 * Property editor and table renderer for a numeric lock value. The editor maps the value onto a
 * combo box index over CryptoKeyInfo.LOCKED_DESCRIPTIONS, while the renderer reduces it to 0 or 1
 * before looking up its description.
 */
package com.priretec.courier.crypto;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class KeyLockInfoEditor extends PropertyEditorSupport implements TableCellRenderer
{
    private JComboBox editor = new JComboBox(CryptoKeyInfo.LOCKED_DESCRIPTIONS);
    private DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();


    public KeyLockInfoEditor() {
    }


    @Override
    public boolean supportsCustomEditor() {
        return true;
    }


    @Override
    public Component getCustomEditor() {
        return editor;
    }

    @Override
    public void setValue(Object value) {
        // Null or non-numeric input selects index 1, and values above 6 become 7, so 9 selects 7;
        // negative values pass through unchanged to setSelectedIndex.
        int ivalue = 1;
        if (value != null && value instanceof Number) {
            ivalue = ((Number)value).intValue();
        }
        if (ivalue > 6) ivalue = 7;
        editor.setSelectedIndex(ivalue);
    }


    @Override
    public Object getValue() {
        // Returns the selected index boxed as an Integer, or -1 when nothing is selected.
        return editor.getSelectedIndex();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus,
                                                  int row, int column) {
        int ivalue = 1;
        if (value instanceof Number) {
            ivalue = ((Number)value).intValue();
        }
        // Any nonzero number, for example 5, renders as 1; only exactly 0 stays 0.
        if (ivalue != 0 ) ivalue = 1;
        return renderer.getTableCellRendererComponent(table,
                CryptoKeyInfo.getLockedDescription(ivalue), selected, hasFocus,
                row, column);
    }
}
