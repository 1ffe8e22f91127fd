/*
 * Wraps a combo box as a property editor whose value is kept by the superclass until a list of
 * choices arrives, and is the combo box selection after that. The listSet flag decides which store
 * getValue and setValue use, and picking an item fires a property change through actionPerformed.
 */
package com.priretec.beans.editors;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class SelectEditor extends PropertyEditorSupport implements ActionListener {
	protected JComboBox chooser;
	/**
	 * True once the combo box holds the choices; before that, values live only in the superclass.
	 */
	private boolean listSet;
	public SelectEditor() {
		super();
		this.chooser = new JComboBox();
		chooser.addActionListener(this);
		listSet = false;
	}
	
	public SelectEditor(List list) {
		super();
		this.chooser = new JComboBox(list.toArray());
		chooser.addActionListener(this);
		listSet = true;
	}

	public SelectEditor(Collection col) {
		super();
		this.chooser = new JComboBox(col.toArray());
		chooser.addActionListener(this);
		listSet = true;
	}
	
	protected void setList(List list) {
        chooser.setModel(new DefaultComboBoxModel(list.toArray()));
		// On the first list only, the value stored earlier is carried into the selection, so it is
		// not lost when getValue switches to reading the combo box.
		if (!listSet) {
			chooser.setSelectedItem(super.getValue());
			listSet = true;
		}
		firePropertyChange();
	}
	
    public void actionPerformed(ActionEvent evt) {
        firePropertyChange();
    }
	
	public boolean supportsCustomEditor() {
		return true;
	}
	
	public Component getCustomEditor() {
		return chooser;
	}
	
	public Object getValue() {
		if (!listSet) {
			return super.getValue();
		} else {
			return chooser.getSelectedItem();
		}
	}
	
	public void setValue(Object o) {
		if (listSet) {
			chooser.setSelectedItem(o);
		} else {
			super.setValue(o);
		}
		firePropertyChange();
	}
}
