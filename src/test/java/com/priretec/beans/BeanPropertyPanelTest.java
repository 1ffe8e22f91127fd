/*
 * Exercises the bean editors through a small Contract bean and its BeanInfo. The tests cover
 * BeanPropertyPanel writing values back, including null, BeanListEditView moving a row up, the
 * panel's editable switch, and BeanTableModel over SignFormat. Swing work runs inside
 * invokeAndWait, and results are carried out in arrays or lists for assertions on the test thread.
 */
package com.priretec.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.priretec.courier.format.SignFormat;

import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** F12-11: property sheets and bean lists edit beans through their BeanInfo. */
class BeanPropertyPanelTest {

    /**
     * Shared with BeanInfoPropertyTreeTableTest. name starts empty and count null; toString
     * returns the name, so String.valueOf of a cell holding the bean gives its name.
     */
    public static class Contract {
        private String name = "";
        private Integer count;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getCount() { return count; }
        public void setCount(Integer count) { this.count = count; }
        @Override public String toString() { return name; }
    }

    /**
     * The introspector looks up the bean's class name plus BeanInfo, which matches this nested
     * class, so both tests get these labels and the name-then-count order.
     */
    public static class ContractBeanInfo extends SimpleBeanInfo {
        @Override
        public BeanDescriptor getBeanDescriptor() {
            BeanDescriptor bd = new BeanDescriptor(Contract.class);
            bd.setDisplayName("Договор");
            bd.setValue("PropertyOrder", new String[] { "name", "count" });
            return bd;
        }

        @Override
        public PropertyDescriptor[] getPropertyDescriptors() {
            try {
                PropertyDescriptor name = new PropertyDescriptor("name", Contract.class);
                name.setDisplayName("Наименование");
                PropertyDescriptor count = new PropertyDescriptor("count", Contract.class);
                count.setDisplayName("Количество");
                return new PropertyDescriptor[] { name, count };
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    void panelWritesEditedValuesIntoTheBean() throws Exception {
        Contract bean = new Contract();
        bean.setName("старое");
        // A one-element array lets the lambda pass the bean back out.
        Contract[] result = new Contract[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                BeanPropertyPanel panel = new BeanPropertyPanel(bean);
                // Values go in by property name, and applyChanges copies them into the bean.
                panel.setValue("name", "Поставка");
                panel.setValue("count", Integer.valueOf(42));
                panel.applyChanges(bean);
                result[0] = bean;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("Поставка", result[0].getName());
        assertEquals(Integer.valueOf(42), result[0].getCount());

        // The Integer editor turns an emptied field back into no value.
        SwingUtilities.invokeAndWait(() -> {
            try {
                // A fresh panel over the same bean, which now holds count 42, so the null below
                // must replace a real value.
                BeanPropertyPanel panel = new BeanPropertyPanel(bean);
                panel.setValue("count", null);
                panel.applyChanges(bean);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertNull(bean.getCount());
    }

    @Test
    void orderedListMovesTheSelectedBeanUp() throws Exception {
        List<Contract> list = new ArrayList<>();
        for (String n : new String[] { "а", "б", "в" }) {
            Contract c = new Contract();
            c.setName(n);
            list.add(c);
        }
        List<String> names = new ArrayList<>();
        int[] selected = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                BeanListEditView<Contract> view = new BeanListEditView<>(Contract.class, true, list, null);
                // Row 2 is "в", the last bean.
                view.listView.setRowSelectionInterval(2, 2);
                for (Action a : view.getActionList()) {
                    // The move-up action is found by its Вверх label and fired with a null event.
                    if ("Вверх".equals(a.getValue(Action.NAME))) {
                        a.actionPerformed(null);
                    }
                }
                // Trace: the selected "в" moves from 2 to 1, so the list reads а, в, б. The fourth
                // entry is table row 1, also "в", and the selection follows the bean to row 1.
                for (Contract c : view.getList()) {
                    names.add(c.getName());
                }
                names.add(String.valueOf(view.listView.getValueAt(1, 0)));
                selected[0] = view.listView.getSelectedRow();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(Arrays.asList("а", "в", "б", "в"), names);
        assertEquals(1, selected[0]);
    }

    @Test
    void lockedPanelCanBeUnlockedAgain() throws Exception {
        List<Boolean> enabled = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                BeanPropertyPanel panel = new BeanPropertyPanel(new Contract());
                // Locking then unlocking must leave the editors enabled again.
                panel.setEditable(false);
                panel.setEditable(true);
                collectTextFields(panel, enabled);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Two text fields, one per Contract property, and both are enabled.
        assertEquals(2, enabled.size());
        assertTrue(enabled.get(0) && enabled.get(1));
    }

    /** The signature formats are listed through their own BeanInfo, one read-only column a property. */
    @Test
    void signFormatListShowsItsReadOnlyColumns() throws Exception {
        BeanTableModel<SignFormat> model = new BeanTableModel<>(SignFormat.class, new ArrayList<>(List.of(new SignFormat())));
        // Four columns, one per property exposed by SignFormat's BeanInfo. Column 2 is labelled
        // Класс and is null for a new instance; column 3 is false.
        assertEquals(4, model.getColumnCount());
        assertEquals("Класс", model.getColumnName(2));
        assertEquals(Boolean.FALSE, model.getValueAt(0, 3));
        assertNull(model.getValueAt(0, 2));
    }

    /**
     * JTextField is itself a Container, so it is tested first and its inside is not searched;
     * other containers are walked recursively.
     */
    private static void collectTextFields(Container c, List<Boolean> enabled) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField) {
                enabled.add(child.isEnabled());
            } else if (child instanceof Container) {
                collectTextFields((Container) child, enabled);
            }
        }
    }
}
