/*
 * Edits a string in a three-row, ten-column text area that is returned inside a scroll pane. The
 * area's text is the value, null is written as an empty string, and each setValue fires a change.
 */
package com.priretec.beans.editors;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MultilineTextEditor extends PropertyEditorSupport
{
	private JTextArea editor = new JTextArea(3, 10);

    @Override
	public boolean supportsCustomEditor()
	{
		return true;
	}
    @Override
	public Component getCustomEditor()
	{
		return new JScrollPane(editor);
	}
    @Override
	public Object getValue()
	{
		return editor.getText();
	}
    @Override
	public void setValue(Object o)
	{
		editor.setText(o != null ? o.toString() : "");
		firePropertyChange();
	}
}
