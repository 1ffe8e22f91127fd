/*
 * Single-line text field bound to a PropertyEditor. Field text reaches the editor only through
 * updateEditor, which runs on Enter, on permanent focus loss and on every getValue. setValue
 * copies the editor's text back into the field.
 */
package com.priretec.beans.views;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

class PropertyText extends PropertyView implements ActionListener, FocusListener
{
private Class type;
private boolean editable;
private JTextField field;

PropertyText( PropertyDescriptor desc, PropertyEditor editor, boolean editable )
{
	super( editor );
	this.type = desc.getPropertyType();
	this.editable = editable;
	init();
}

PropertyText( Class type, PropertyEditor editor, boolean editable )
{
	super( editor );
	this.type = type;
	this.editable = editable;
	init();
}

protected void init()
{
	field = new JTextField();
	String text = editor.getAsText();
	if( text != null )
		field.setText( text );
	field.setEditable( editable );
	field.addActionListener( this );
	field.addFocusListener( this );
	add( field );	
}

public Component getComponent()
{
	return field;
}

public void setToolTipText( String text )
{
	super.setToolTipText( text );
	field.setToolTipText( text );
}

public Object getValue()
{
	updateEditor();
	return super.getValue();
}

public void setValue( Object value )
{
	super.setValue( value );
	String text = editor.getAsText();
	// A null editor text is shown as an empty field.
	if( text == null ) text = "";
	field.setText( text );
}

private boolean updating = false;

/**
* Pushes the field text into the editor; numeric input is normalized first.
*/
protected void updateEditor()
{
	// The flag blocks re-entrant calls, such as a focus event raised while an update is still
	// running; finally resets it even on the early return below.
	if( updating )
		return;
	updating = true;
	try
	{
		if( !field.isEditable() )
			return;
		String text = field.getText();
		if( type.isPrimitive() || Number.class.isAssignableFrom( type ) )
		{
			// Primitive and Number types are normalized, so " 3,5 " becomes "3.5" and blank text
			// becomes "0". boolean and char are primitive too and take the same path.
			text = text.trim().replace( ',', '.' );
			if( text.length() == 0 )
				text = "0";
			try
			{
				editor.setAsText( text );
			}
			catch( NumberFormatException ex )
			{
				JOptionPane.showMessageDialog( field, "Неправильный формат числа: \"" + text + "\"", "Ошибка", JOptionPane.ERROR_MESSAGE );
				// A bad number is reported in a dialog and the field reverts to the editor's
				// current text, leaving the editor unchanged.
				field.setText( editor.getAsText() );
			}
		}
		else
		{
			editor.setAsText( text );
		}
	}
	finally
	{
		updating = false;
	}
}

public void actionPerformed( ActionEvent evt )
{
	updateEditor();
}

public void focusLost( FocusEvent e )
{
	if( !e.isTemporary() )
		updateEditor();
}
public void focusGained( FocusEvent e )
{
}

}
