/*
 * Nested-bean view showing the value's string form in a read-only field, refreshed on setValue and
 * on every property change from the editor.
 */
package com.priretec.beans.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class PropertyToStringView extends PropertyNestedBean implements PropertyChangeListener
{

private static final long serialVersionUID = -2004625878824131304L;
/**
 * Assigned by createMainView during the superclass constructor; having no initializer keeps that
 * assignment from being reset afterwards.
 */
private JTextField view;


PropertyToStringView( PropertyDescriptor _desc, PropertyEditor _editor, boolean _editable )
{
	super( _desc, _editor, _editable );
	_editor.addPropertyChangeListener( this );
	// String concatenation shows a missing value as "null".
	view.setText( ""+_editor.getValue() );
}

protected JComponent createMainView()
{
	view = new JTextField( 10 );
	view.setEditable( false );
	return view;
}

public void setValue( Object value )
{
	super.setValue( value );
	view.setText( ""+value );
}

public void propertyChange( PropertyChangeEvent evt )
{
	view.setText( ""+editor.getValue() );
}

}
