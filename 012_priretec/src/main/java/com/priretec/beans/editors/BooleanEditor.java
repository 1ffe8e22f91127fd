/*
 * Edits a Boolean through a check box that holds the value itself: getValue reads the box state,
 * and setValue ticks the box and fires a change. Each user click also fires a change, through the
 * action listener registered in the constructor.
 */
package com.priretec.beans.editors;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;

import javax.swing.JCheckBox;

public class BooleanEditor extends PropertyEditorSupport implements
	ActionListener
{
	private JCheckBox box = new JCheckBox();

	public BooleanEditor()
	{
		box.addActionListener(this);
	}
    @Override
	public void actionPerformed(ActionEvent e)
	{
		firePropertyChange();
	}
    @Override
	public boolean supportsCustomEditor()
	{
		return true;
	}
    @Override
	public Component getCustomEditor()
	{
		return box;
	}
    @Override
	public Object getValue()
	{
		return new Boolean(box.isSelected());
	}

    @Override
	public void setValue(Object o)
	{
		if (o instanceof Boolean)
		{
			box.setSelected(((Boolean) o).booleanValue());
			firePropertyChange();
		}
		else
		{
			throw new IllegalArgumentException("must be Boolean");
		}
	}
}
