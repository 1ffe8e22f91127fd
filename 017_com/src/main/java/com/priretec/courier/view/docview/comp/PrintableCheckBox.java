package com.priretec.courier.view.docview.comp;

import java.awt.Color;

/**
 * Check box for printing: black on white, without border and focus mark, not editable.
 */
public class PrintableCheckBox extends FocusableCheckBox
{
public PrintableCheckBox()
	{
	super();
	setBackground(Color.white);
	setForeground(Color.black);
	setFocusPainted( false );
	setBorderPainted( false );
	setEnabled( false );
	}
}
