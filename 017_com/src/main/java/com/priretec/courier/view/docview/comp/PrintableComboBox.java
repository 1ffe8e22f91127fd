/*
 * Shows a value as fixed, read-only text instead of a live combo box: setText passes the value
 * through an optional ComboBoxModel and displays the model's selected item, falling back to the
 * raw value.
 */
package com.priretec.courier.view.docview.comp;

import java.awt.Color;

import javax.swing.ComboBoxModel;

public class PrintableComboBox extends PrintableTextField
{
public PrintableComboBox()
	{
	// The field is disabled and borderless, with black disabled text on white, so it reads like
	// printed text.
	super();
	setBackground(Color.white);
    setForeground(Color.black);
    setDisabledTextColor(Color.black);
    setSelectionColor(Color.white);
    setSelectedTextColor(Color.black);
	setEnabled( false );
	setBorder( null );  
	}

public void setModel(ComboBoxModel model)
	{
	this.model = model;
	}

public void setText(String val)
	{
	String text = val;
	if (model != null)
		{
		model.setSelectedItem( val );
		Object o = model.getSelectedItem();
		if (o != null)
			text = o.toString(); 
		}
	super.setText( text );
	}
	
private ComboBoxModel model;

}
