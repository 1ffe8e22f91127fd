/*
 * Runs BeanInfoPropertyTreeTable on the event thread against two beans: the Contract bean of
 * BeanPropertyPanelTest, whose nested ContractBeanInfo the introspector finds by name, and an
 * Integer[] bean. Values are gathered inside invokeAndWait and asserted afterwards, on the test
 * thread.
 */
package com.priretec.beans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.priretec.beans.BeanPropertyPanelTest.Contract;
import com.priretec.beans.views.IPropertyView;
import com.priretec.ui.treetable.JTreeTable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** F12-11: the property tree-table shows a bean as a tree of properties and writes edits back. */
class BeanInfoPropertyTreeTableTest {

    @Test
    void treeRowsEditTheBeanAndFollowTheSelection() throws Exception {
        Contract bean = new Contract();
        bean.setName("Поставка");
        bean.setCount(3);
        List<Object> seen = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                BeanInfoPropertyTreeTable sheet = new BeanInfoPropertyTreeTable(bean);
                JTreeTable table = sheet.getTreeTable();
                // Three rows: the bean row labelled with the BeanInfo display name, then one row
                // per property in PropertyOrder, so count is row 2.
                seen.add(table.getRowCount());
                seen.add(table.getValueAt(0, 0));
                seen.add(table.getValueAt(2, 0));
                IPropertyView countView = (IPropertyView) table.getValueAt(2, 1);
                seen.add(countView.getValue());
                // Changes only the view; the bean still holds 3 until applyChanges runs below.
                countView.setValue(Integer.valueOf(7));
                table.setRowSelectionInterval(2, 2);
                // Reads the sheet's package-visible parameters, whose selection should follow the
                // selected row 2.
                seen.add(sheet.parameters.getSelected().getName());
                sheet.applyChanges(bean);
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions; invokeAndWait rethrows this wrapped
                // in an InvocationTargetException, which fails the test.
                throw new IllegalStateException(e);
            }
        });
        assertEquals(3, seen.get(0));
        assertEquals("Договор", seen.get(1));
        assertEquals("Количество", seen.get(2));
        assertEquals(Integer.valueOf(3), seen.get(3));
        assertEquals("Количество", seen.get(4));
        assertEquals(Integer.valueOf(7), bean.getCount());
        // The name row was not edited, yet after applyChanges the bean must still hold Поставка.
        assertEquals("Поставка", bean.getName());
    }

    public static class Sizes {
        private Integer[] values = { 3, 5 };

        public Integer[] getValues() { return values; }
        public void setValues(Integer[] values) { this.values = values; }
    }

    @Test
    void integerArrayIsWrittenBackAsIntegerArray() throws Exception {
        Sizes bean = new Sizes();
        SwingUtilities.invokeAndWait(() -> {
            try {
                // No edits are made, so the write-back must hand setValues an Integer[] still
                // holding 3 and 5.
                new BeanInfoPropertyTreeTable(bean).applyChanges(bean);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertArrayEquals(new Integer[] { 3, 5 }, bean.getValues());
    }
}
