/*
 * Read-only text field that runs every value through an optional NumberMask before showing it,
 * black on white and without a border.
 */
package com.priretec.courier.view.docview.comp;

import com.priretec.courier.view.docview.comp.table.NumberMask;

import java.awt.Color;

public class PrintableNumeric extends PrintableTextField
{
public PrintableNumeric()
	{
	super();
	setBackground(Color.white);
    setForeground(Color.black);
    setDisabledTextColor(Color.black);
    setSelectionColor(Color.white);
    setSelectedTextColor(Color.black);
	setEnabled( false );
	setBorder( null );
	}

/**
 * A zero grp or ptr keeps the mask's own separator. The current text is set again afterwards so it
 * is shown in the new format.
 */
public void setMask(String newMask, char grp, char ptr)
	{
	String oldText = super.getText();
	mask = new NumberMask( newMask );
	if (grp != 0)
		mask.setThreadChar( grp );
	if (ptr != 0)	
		mask.setPointChar( ptr );
	setText( oldText );
	}


public void setText(String val)
	{
	String text = val;
	if (mask != null)
		text = mask.formatString( val );
	super.setText( text );
	}
	
private NumberMask mask;

}
