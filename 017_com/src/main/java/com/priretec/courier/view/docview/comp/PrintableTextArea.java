/*
 * Shows a text area as borderless black-on-white text that cannot be edited; the shorter
 * constructors pass empty text or a maximum length of -1 to the two-argument one.
 */
package com.priretec.courier.view.docview.comp;

import java.awt.Color;

public class PrintableTextArea extends FocusableTextArea
{
  public PrintableTextArea()
  {
  	this("",-1);
  }  	
  public PrintableTextArea(int maxlength)
  {
  	this("",maxlength);
  }
  public PrintableTextArea(String text)
  {
  	this(text,-1);
  }
  public PrintableTextArea(String text,int maxlength)
  {
  	super(text,maxlength);
 		setBackground(Color.white);
		setForeground(Color.black);
		setDisabledTextColor(Color.black);
		setSelectionColor(Color.white);
		setSelectedTextColor(Color.black);
		setEnabled(false);
		setBorder(null);  
  }
  

}
