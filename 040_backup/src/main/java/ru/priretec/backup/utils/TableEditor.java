/*
 * Property editor whose value is the list of tables selected in an embedded TableListView.
 * setValue saves the current selection as the old value and then reselects the given list, and
 * every selection change in the view fires a property change. When a BooleanEditor it listens to
 * reports true, the table is disabled, and saving or restoring state is delegated to the view.
 */
package ru.priretec.backup.utils;

import com.priretec.beans.editors.BooleanEditor;
import com.priretec.ui.IStateable;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableEditor extends PropertyEditorSupport implements IStateable, IOldValueKeeper, PropertyChangeListener, ListSelectionListener {
    private TableListView tableListView;
    protected JPanel panel;
    private Object oldValue;

    public TableEditor() {
        panel = new MainPanel();
        try {
            // If the view cannot be built, the field stays null: the null checks elsewhere skip
            // it, and getValue catches the resulting exception, alerts and returns null.
            panel.add(tableListView = new TableListView(), BorderLayout.CENTER);
            tableListView.addListSelectionListener(this);
        } catch (Exception ex) {
            Msg.message(Msg.ALERT, "Ошибка создания TableListView!");
            Msg.logStackTrace(ex);
        }
    }
class MainPanel extends JPanel {
    MainPanel() {
        super(new BorderLayout());
    }
    public void setEnabled(boolean enabled) {
        if (tableListView != null)
            tableListView.setEnabled(enabled);
    }

}
    public boolean supportsCustomEditor() {
        return true;
    }
    public Component getCustomEditor() {
        return panel;
    }
    public Object getValue() {
        try{
            return tableListView.getSelectedTables();
        }catch(Exception ex){
            Msg.message(Msg.ALERT, "Не удалось получить значение!");
            Msg.logStackTrace(ex);
            return null;
        }
    }
    public Object getOldValue(){
        return oldValue;
    }
    public void setValue(Object o) {
        oldValue = getValue();

        // The argument must be a List, or null to leave the selection unchanged; reselecting also
        // triggers valueChanged, so listeners can receive more than one event.
        if (tableListView != null)
            tableListView.setTablesSelected((List)o);
        firePropertyChange();
    }
    public void valueChanged(ListSelectionEvent e) {
        firePropertyChange();
    }
    public void propertyChange(PropertyChangeEvent evt){
        if(evt.getSource() instanceof BooleanEditor){
            // True disables the table and false enables it.
            boolean b = ((Boolean)((BooleanEditor)evt.getSource()).getValue()).booleanValue();
            panel.setEnabled(!b);
        }
    }
    public void saveState(Properties prop, String part) {
        if (tableListView != null)
            tableListView.saveState(prop, part);
    }
    public void restoreState(Properties prop, String part) {
        if (tableListView != null)
            tableListView.restoreState(prop, part);
    }
}
