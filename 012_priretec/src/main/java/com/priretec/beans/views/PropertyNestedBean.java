/*
 * Base view for bean-valued properties, with a subclass's main view in the center, a west check
 * box saying whether a value exists, and an east edit button driven by an EditAction. Checking the
 * box creates a new instance of the type and unchecking stores null. The main view and the edit
 * action are enabled only while the box is checked, and saved state belongs to the EditAction.
 */
package com.priretec.beans.views;

import com.priretec.beans.EditAction;
import com.priretec.ui.IStateable;
import com.priretec.ui.MsgBox;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.beans.EventHandler;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public abstract class PropertyNestedBean extends PropertyView implements IStateable
{
private static final long serialVersionUID = 1138180019716222477L;

private Class type;
private boolean editable;
private JCheckBox checkBox;
private JComponent mainView;
private EditAction editAction;

PropertyNestedBean( PropertyDescriptor desc, PropertyEditor editor, boolean editable )
{
	this( desc, desc.getPropertyType(), editor, editable );
}

PropertyNestedBean( PropertyDescriptor desc, Class type, PropertyEditor editor, boolean editable )
{
	super( editor );
	this.type = type;
	this.editable = editable;
	// init runs after type and editable are set because it reads both, and it calls createMainView
	// while the subclass is still under construction.
	init( desc.getShortDescription() );
}

PropertyNestedBean( Class type, PropertyEditor editor, boolean editable )
{
	super( editor );
	this.type = type;
	this.editable = editable;
	init( "" );
}

/**
* Builds the main view, the "value present" check box and the edit button.
*/
protected void init( String desc )
{
	mainView = createMainView();
	if( mainView != null )
		add( mainView, BorderLayout.CENTER );

	checkBox = new JCheckBox();
	checkBox.setToolTipText( desc );
	// EventHandler calls checkBoxStateChanged by name through reflection, so that method must stay
	// public and keep its name.
	checkBox.addActionListener( EventHandler.create( ActionListener.class, this, "checkBoxStateChanged" ) );
	checkBox.setSelected( editor.getValue() != null );
	add( checkBox, BorderLayout.WEST );
	editAction = new EditAction( editor, editable );
	JButton button = new JButton( editAction );
	button.setToolTipText( "Редактировать свойства" );
	add( button, BorderLayout.EAST );
	
	syncEnabled();
	// syncEnabled runs first, and a read-only view then disables every control whatever the check
	// box shows.
	if( !editable )
	{
		if( mainView != null )
			mainView.setEnabled( false );
		checkBox.setEnabled( false );
		editAction.setEnabled( false );
	}
}

protected abstract JComponent createMainView();

public void saveState( Properties prop, String prefix )
{
	editAction.saveState( prop, prefix );
}

public void restoreState( Properties prop, String prefix )
{
	editAction.restoreState( prop, prefix );
}

/**
* Creates a new value when checked, clears the value when unchecked.
*/
public void checkBoxStateChanged()
{
	syncEnabled();
	if( checkBox.isSelected() )
	{
		try
		{
			// The type needs an accessible no-argument constructor. On failure an error dialog
			// appears, the box stays checked and the editor keeps its old value.
			editor.setValue( type.newInstance() );
		}
		catch( Exception ex )
		{
			MsgBox.showErrorMessage( this, "Ошибка создания нового значения", ex );
		}
	}
	else
		editor.setValue( null );
}

private void syncEnabled()
{
	boolean enabled = checkBox.isSelected();
	if( mainView != null )
		mainView.setEnabled( enabled );
	editAction.setEnabled( enabled );
}

public Object getValue()
{
	// checkBox is null until init runs, so early calls read the editor directly. Afterwards an
	// unchecked box reports null even if the editor still holds a value.
	return checkBox == null || checkBox.isSelected() ? super.getValue() : null;
}

public void setValue( Object value )
{
	super.setValue( value );
	if( checkBox != null )
	{
		checkBox.setSelected( value != null );
		if( editable )
			syncEnabled();
	}
}

public void setToolTipText( String text )
{
	if( mainView != null )
		mainView.setToolTipText( text );
}

}
