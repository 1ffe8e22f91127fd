/*
 * Edits an optional string, such as a computed-field expression, with a check box that enables the
 * text field. A ticked box yields the text and an unticked one yields null. setValue ticks the box
 * exactly when the value is non-null. As a listener, it unticks and disables itself when another
 * editor reports Boolean true.
 */
package com.priretec.beans.editors;

import com.priretec.ui.CommonConstraints;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SwitchStringEditor extends PropertyEditorSupport implements PropertyChangeListener {
    private JTextField textField;
    private JCheckBox checkBox;
    
    public SwitchStringEditor() {
        super();
        textField = new JTextField(20);
        textField.setToolTipText("Выражение вычисляемого поля");
        checkBox = new JCheckBox();
        checkBox.setToolTipText("Вычисляемое поле");
        checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Keeps the field's enabled state in step with the box and notifies listeners,
                // because getValue switches between null and the text.
                textField.setEnabled(checkBox.isSelected());
                firePropertyChange();
            }
        });
    }
    
    public boolean supportsCustomEditor() {
        return true;
    }
    
    public Component getCustomEditor() {
        // A new panel is built on every call around the same two controls, and Swing lets a
        // component sit in only one parent, so only the latest panel shows them.
        final JPanel editor = new JPanel();
        editor.setBorder(BorderFactory.createEmptyBorder());
        LayoutManager layout = new GridBagLayout();
        editor.setLayout(layout);
        editor.add(checkBox, CommonConstraints.labelConstraint);
        editor.add(textField, CommonConstraints.fieldConstraint);
        return editor;
    }
    
    public Object getValue() {
        Object value = null;
        if (checkBox.isSelected()) {
            value = textField.getText();
            // Guards against null text so that a ticked box never yields null.
            if (value == null) {
                value = "";
            }
        }
        return value;
    }
    
    public void setValue(Object value) {
        // Null becomes empty text with the box unticked; any other object is shown through its
        // toString.
        String set = (value != null)?value.toString():"";
        textField.setText(set);
        setEditable(value != null);
        firePropertyChange();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        PropertyEditor editor = (PropertyEditor) evt.getSource();
        Object value = editor.getValue();
        // Only the enabled and ticked state changes; the text stays, so ticking the box again
        // restores the old expression.
        if (Boolean.TRUE.equals(value)) {
            setEditable(false);
        }
    }
    
    private void setEditable(boolean editable) {
		textField.setEnabled(editable);
		checkBox.setSelected(editable);
	}
    
}
