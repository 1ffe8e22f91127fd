package com.priretec.courier.view.docview.form.field;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Scroll pane around a field component of a form.
 */
public class FieldViewScrollPane extends JScrollPane {

	public FieldViewScrollPane(Component view) {
		super(view);
	}
}
