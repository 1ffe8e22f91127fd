/*
 * Boolean editor that listens to another property editor and sets itself to false whenever that
 * editor reports a non-null value, so the two can act as alternatives.
 */
package com.priretec.beans.editors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

public class SwitchBooleanEditor extends BooleanEditor implements PropertyChangeListener {

	public void propertyChange(PropertyChangeEvent evt) {
		PropertyEditor editor = (PropertyEditor) evt.getSource();
		Object value = editor.getValue();
		if (value != null) {
			setValue(Boolean.FALSE);
		}
	}
}
