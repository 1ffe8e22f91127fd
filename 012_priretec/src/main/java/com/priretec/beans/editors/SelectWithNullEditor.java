/*
 * Base for editors whose value is either null or one item from a list the subclass supplies. A
 * check box marks whether there is a value and enables the combo box beside it. Until the custom
 * editor is first built, the value lives only in a field. After that, setValue pushes it into the
 * widgets and getValue reads it back from them.
 */
package com.priretec.beans.editors;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.beans.EventHandler;
import java.beans.PropertyEditorSupport;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class SelectWithNullEditor extends PropertyEditorSupport {
	
    private JComponent editor;
    
    private JCheckBox checkBox;
    
    private JComboBox comboBox;
    
    /**
     * Last value set or read; it is the only record of the value while the editor panel has not
     * been built.
     */
    private Object value;
    
    protected SelectWithNullEditor() {
    	super();
    }
    
    public boolean supportsCustomEditor() {
        return true;
    }
    
    protected JComboBox createComboBox() {
        return new JComboBox(getListValues().toArray());
    }
    
    public Component getCustomEditor() {
    	if (editor == null) {
	        checkBox = new JCheckBox();
	        comboBox = createComboBox();
	        editor = new JPanel() {
		        private static final long serialVersionUID = -8176735106871430735L;
				// A tooltip set on the panel goes to both controls, so hovering either one shows
				// it.
				public void setToolTipText(String text) {
		        	comboBox.setToolTipText(text);
		        	checkBox.setToolTipText(text);
		        }
			};
	        editor.setLayout(new GridBagLayout());
	        editor.add(checkBox, new GridBagConstraints(0, 0, 1, 1, 0, 0,
	        		GridBagConstraints.WEST,
	        		GridBagConstraints.BOTH,
	        		new Insets(0, 0, 0, 0),
	        		0, 0));
	        editor.add(comboBox, new GridBagConstraints(1, 0, 1, 1, 1, 0,
					GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL,
	        		new Insets(0, 0,  0, 0),
					0, 0));
		    // Ticking or clearing the check box calls setEnabled on the combo box by reflection,
		    // passing the box's selected state.
		    checkBox.addActionListener(EventHandler.create(ActionListener.class, comboBox, "setEnabled", "source.selected"));
		    boolean isNotNull = (value != null);
		    checkBox.setSelected(isNotNull);
		    comboBox.setEnabled(isNotNull);
		    comboBox.setSelectedItem(value);
    	}
        return editor;
    }
    
    public String getJavaInitializationString() {
		return "";
	}
    
	public void setValue(Object newValue) {
		value = newValue;
		if (editor != null) {
		    if (value == null) {
		    	checkBox.setSelected(false);
		    } else {
		    	checkBox.setSelected(true);
		    	comboBox.setSelectedItem(value);
		    }
		    comboBox.setEnabled(value != null);
		}
        firePropertyChange();
    }
    
    public Object getValue() {
    	if (editor != null) {
	    	// An unticked box yields null whatever item the combo box still shows, and the field
	    	// is refreshed so it matches the widgets.
	    	value = (checkBox.isSelected())?comboBox.getSelectedItem():null;
	    }
	    return value;
    }
    
    protected abstract List<?> getListValues();
}
