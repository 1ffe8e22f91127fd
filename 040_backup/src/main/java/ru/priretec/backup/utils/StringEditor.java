/*
 * Property editor that keeps its value as text in its own text field, which it offers as the
 * custom editor. setValue stores the previous text as the old value and fires a change. Typing
 * fires a change only when focus leaves and the text differs from the text at focus gain.
 * Disabling the panel makes the field read-only instead.
 */
package ru.priretec.backup.utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyEditorSupport;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Простой редактор строкового представления задействованных
 * свойств и полей объекта.
 * Реализует также интерфейс IOldValueKeeper, сохраняющий старое
 * (исходное) значение строчного представления свойства, при вызове
 * метода setValue().
 */
public class StringEditor extends PropertyEditorSupport
        implements IOldValueKeeper {
    private JPanel panel = new MainPanel();
    private JTextField field = new JTextField();
    private Object oldValue;
    
    private class CheckText implements FocusListener {
        private Object value;
        
        /**
         * Because getValue is overridden, this captures the field text, so focusLost compares
         * string with string.
         */
        public void focusGained(FocusEvent e) {
            value = getValue();
        }
        
        /**
         * If the text is unchanged no event fires. A missed focus gain leaves value null, and then
         * any text counts as a change.
         */
        public void focusLost(FocusEvent e) {
            final String text = field.getText();
            if((text != null && text.equals(value)) ||
                (value != null && value.equals(text))) return;
            firePropertyChange();
        }
    }
    
    public StringEditor() {
        panel.add(field,BorderLayout.CENTER);
        field.addFocusListener(new CheckText());
    }

    public boolean supportsCustomEditor() {
        return true;
    }
    
    public Component getCustomEditor() {
        return panel;
    }
    
    /**
     * Always returns a String. For example, setValue(5) followed by getValue gives "5", and
     * setValue(null) gives "".
     */
    public Object getValue() {
        return field.getText();
    }
    
    public Object getOldValue() {
        return oldValue;
    }
    
    /**
     * The old text is read before the field is overwritten. The change fires even when the new
     * text equals the old.
     */
    public void setValue(Object o) {
        oldValue = getValue();
        field.setText(o != null ? o.toString() : "");
        field.repaint();
        firePropertyChange();
    }
    
    class MainPanel extends JPanel {
        MainPanel() { super(new BorderLayout()); }
        /**
         * Changes only the field's editable flag and does not call super.setEnabled.
         */
        public void setEnabled(boolean enabled) {
            field.setEditable(enabled);
        }
    }
}
