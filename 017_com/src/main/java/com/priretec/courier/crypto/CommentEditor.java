/*
 * Edits a text property in a scrollable multi-line text area. The value is read straight from the
 * area's text, so whatever is typed becomes the value with no extra copy step.
 */
package com.priretec.courier.crypto;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyEditorSupport;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CommentEditor extends PropertyEditorSupport {

	private JTextArea editor = new JTextArea();
	private JScrollPane scroll;

	public CommentEditor() {
		super();
	}

	public Object getValue() {
		return editor.getText();
	}

	public void setValue( Object obj ) {
		// Null is shown as an empty area, so reading back gives "" rather than null.
		editor.setText(obj == null ? "" : obj.toString());
	}

	public boolean supportsCustomEditor() {
		return true;
	}
	
	public Component getCustomEditor() {
		// Each call builds a new scroll pane around the same text area. Its minimum height is
		// three times the area's preferred height, and tooltips are passed on to the area inside.
		scroll = new JScrollPane( editor ) {
			public Dimension getMinimumSize() {
				Dimension d = editor.getPreferredSize();
				d.height *= 3;
				return d;
			}
			public void setToolTipText( String text ) {
				super.setToolTipText(text);
				((JComponent)super.getViewport().getView()).setToolTipText(text);
			}
		};
		return scroll;
	}
	
}
