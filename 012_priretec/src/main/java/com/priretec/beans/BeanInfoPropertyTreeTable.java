/*
 * Shows a bean's properties as an editable tree table inside a Swing panel. init wraps the bean in
 * a Parameters object, builds a JTreeTable from that object's tree model and selection model, and
 * places the table in a scroll pane. Cells whose class is IPropertyView are drawn and edited by
 * the nested renderer and editor, which both use the view's own component. Grid, color and font
 * settings are kept in fields, so they reach a table built later as well as the current one.
 * getTitle, applyChanges, saveState and restoreState delegate to the Parameters instance, so init
 * must have run before they are called.
 */
package com.priretec.beans;

import com.priretec.beans.editors.ArrayListEditor;
import com.priretec.beans.editors.BooleanEditor;
import com.priretec.beans.editors.DateFormatEditor;
import com.priretec.beans.editors.DirectoryEditor;
import com.priretec.beans.parameters.ContainerEditor;
import com.priretec.beans.parameters.Parameters;
import com.priretec.beans.views.IPropertyView;
import com.priretec.ui.IStateable;
import com.priretec.ui.treetable.AbstractCellEditor;
import com.priretec.ui.treetable.JTreeTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditorManager;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * @see Parameters
 */

public class BeanInfoPropertyTreeTable extends JPanel implements
        IBeanCustomizer, IStateable {
    private static final long serialVersionUID = 4519877863170362062L;

    /**
     * Draws a cell with the same component the view uses for editing, so a cell looks the same at
     * rest and while edited; a null cell value shows as an empty panel.
     */
    static class PropertyRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = -6044436346454054838L;

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            return (value != null) ? ((IPropertyView)value).getComponent()
                    : new JPanel();
        }
    }

    //
    // Register the custom property editors
    //
    static {
        // These registrations are global to the JVM and run once, when this class is first loaded;
        // both boolean and Boolean are mapped so that either property type gets BooleanEditor.
        PropertyEditorManager.registerEditor(ArrayList.class,
                ArrayListEditor.class);
        PropertyEditorManager.registerEditor(DateFormat.class,
                DateFormatEditor.class);
        PropertyEditorManager.registerEditor(boolean.class,
                BooleanEditor.class);
        PropertyEditorManager.registerEditor(Boolean.class,
                BooleanEditor.class);
        PropertyEditorManager.registerEditor(File.class,
                DirectoryEditor.class);
    }

    /**
     * Edits a cell in place through the view's own component; getCellEditorValue returns the same
     * IPropertyView the table passed in, not a separate copy of the value.
     */
    static class PropertyEditor extends AbstractCellEditor implements
            TableCellEditor {

        protected Component component;
        protected IPropertyView propertyView;
        /**
         * Shared by every component this editor hands out: Enter in a text field, a checkbox
         * toggle or a combo selection ends editing at once.
         */
        protected ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PropertyEditor.this.stopCellEditing();
            }
        };

        public PropertyEditor() {
            super();
        }

        public Object getCellEditorValue() {
            return propertyView;
        }

        /**
         * A mouse event does not select the row when the cell holds a ContainerEditor, or when it
         * is a drag over a combo box; every other event selects it.
         */
        public boolean shouldSelectCell(EventObject anEvent) {
            if (anEvent instanceof MouseEvent) {
                if (propertyView instanceof ContainerEditor)
                    return false;

                if (component instanceof JComboBox) {
                    MouseEvent e = (MouseEvent)anEvent;
                    return e.getID() != MouseEvent.MOUSE_DRAGGED;
                }
            }

            return true;
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        public boolean stopCellEditing() {
            if (component instanceof JComboBox) {
                JComboBox combo = (JComboBox)component;
                // For an editable combo, this pushes the typed text into the combo's selection
                // before editing stops, so the typed value is kept rather than dropped.
                if (combo.isEditable()) combo.actionPerformed(new ActionEvent(
                        this, 0, ""));
            }

            fireEditingStopped();
            // Editing is never refused here, whatever the component holds.
            return true;
        }

        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {

            // Both fields are replaced on each call, so stopCellEditing and shouldSelectCell
            // always act on the cell that was last handed out.
            propertyView = (IPropertyView)value;

            component = (propertyView != null) ? propertyView.getComponent()
                    : new JPanel();

            //
            // For Text Fields
            //
            if (component instanceof JTextField) {
                JTextField text = (JTextField)component;
                text.addActionListener(actionListener);
            }

            //
            // For CheckBox
            //
            if (component instanceof JCheckBox) {
                JCheckBox check = (JCheckBox)component;
                check.addActionListener(actionListener);
            }

            //
            // For ComboBox
            //
            if (component instanceof JComboBox) {
                JComboBox combo = (JComboBox)component;
                // Swing's combo box UI reads this client property to handle the combo as a table
                // cell editor.
                combo.putClientProperty("JComboBox.isTableCellEditor",
                        Boolean.TRUE);
                combo.addActionListener(actionListener);
            }

            return component;
        }
    }

    /**
     * Static, so every instance shares it; it is read only when a table is created.
     */
    protected static int ROW_HEIGHT = 22;

    protected Object object;
    protected Parameters parameters;
    protected JTreeTable table;
    protected JScrollPane scroller;

    /**
     * Builds an empty panel; init must be called before the table or any delegating method is
     * used.
     */
    public BeanInfoPropertyTreeTable() {
        super(new BorderLayout());
    }

    public BeanInfoPropertyTreeTable(Object object) throws Exception {

        super(new BorderLayout());
        setBackground(Color.white);

        // Passes null descriptors; init never reads beanDescriptor, propertyDescriptor or
        // _creationTime.
        init(object, null, null, true);
    }

    /**
     * @param bean
     */
    public void init(Object bean, BeanDescriptor beanDescriptor,
            PropertyDescriptor[] propertyDescriptor, boolean _creationTime) throws Exception {

        object = bean;

        // Drops the previous scroll pane, so a second init replaces the old table rather than
        // adding another.
        removeAll();

        try {
            parameters = new Parameters(object);

            table = createTable();

            scroller = new JScrollPane(table);
            scroller.getViewport().setBackground(background);

            add(scroller);
        } catch (Exception e) {
            e.printStackTrace();
            // Refreshes the panel that removeAll has just emptied before the exception goes on to
            // the caller.
            updateUI();
            throw e;
        }

        // Refreshes the look and feel and layout after the children were swapped.
        updateUI();
    }

    protected JTreeTable createTable() {
        // The anonymous subclass only adds a serialVersionUID; it does not change JTreeTable's
        // behavior.
        JTreeTable result = new JTreeTable(parameters.getModel()) {
            private static final long serialVersionUID = -1925626588149994019L;
        };

        result.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        result.setShowGrid(showGrid);
        result.setRowHeight(ROW_HEIGHT);
        result.setForeground(foreground);
        result.setBackground(background);
        result.setFont(font);

        // The selection model comes from Parameters, so the single-selection mode set next also
        // applies to that shared model.
        result.setSelectionModel(parameters.getSelectionModel());
        result.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Both lookups go by column class, so they affect only columns whose model reports
        // IPropertyView.
        result.setDefaultRenderer(IPropertyView.class, new PropertyRenderer());

        result.setDefaultEditor(IPropertyView.class, new PropertyEditor());

        return result;
    }

    public JTreeTable getTreeTable() {
        return table;
    }

    protected boolean showGrid = false;

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        // A change made before init is held in the field and applied in createTable.
        if (table != null) table.setShowGrid(showGrid);
    }

    /**
     * Field initializers run after the JPanel constructor, so this captures the background that
     * constructor installed.
     */
    protected Color background = super.getBackground();

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
        super.setBackground(background);
        // Updates the field, the panel and any current table together, so a table built later gets
        // the same color.
        if (table != null) table.setBackground(background);
    }

    protected Color foreground = super.getForeground();

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
        super.setForeground(foreground);
        if (table != null) table.setForeground(foreground);
    }

    protected Font font = super.getFont();

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
        super.setFont(font);
        if (table != null) table.setFont(font);
    }

    public String getTitle() {
        // Uses the name of the root node of the Parameters tree.
        return parameters.getRoot().getName();
    }

    public void setBorderTitle() {
        setBorder(BorderFactory.createTitledBorder(getTitle()));
    }

    public Component getComponent() {
        return this;
    }

    public void applyChanges(Object object) throws Exception {
        parameters.applyChanges(object);
    }

    public void rollbackChanges(Object object) throws Exception {

    }

    /**
     * The namespace is passed to Parameters unchanged; restoreState must receive the same ns to
     * read these values back.
     */
    public void saveState(Properties prop, String ns) {

        parameters.saveState(prop, ns);
    }

    public void restoreState(Properties prop, String ns) {

        parameters.restoreState(prop, ns);
    }
}
