/*
 * Combo box listing the editor's tags, kept on the editor's text and writing the chosen tag back
 * through setAsText.
 */
package com.priretec.beans.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;

import javax.swing.JComboBox;

class PropertySelector extends PropertyView implements ActionListener
{
private JComboBox box;

PropertySelector( PropertyEditor editor, boolean editable )
{
	super( editor );
	box = new JComboBox( editor.getTags() );
	box.setEditable( editable );
	box.addActionListener( this );
	try
	{
		box.setSelectedItem( editor.getAsText() );
	}
	catch( NullPointerException ex )
	{
	}
	add( box );
}

public void setToolTipText( String text )
{
	super.setToolTipText( text );
	box.setToolTipText( text );
}

public void setValue( Object value )
{
	super.setValue( value );
	box.setSelectedItem( editor.getAsText() );
}

public void actionPerformed( ActionEvent evt )
{
	// A non-editable box never writes back. An editable one also receives the action event that
	// setSelectedItem fires from setValue and the constructor, and it rewrites the same text.
	if( !box.isEditable() )
		return;
	String s = (String)box.getSelectedItem();
	editor.setAsText( s );
}

}
