/*
 * Base panel for property views, holding the PropertyEditor that value reads and writes go to. The
 * static getPropertyView factories pick a subclass from the editor's abilities in a fixed order:
 * custom editor, paintable, tags, text, then a default nested-bean view. The descriptor variant
 * adds a string view for preferred or toStringView-marked properties and uses the short
 * description as tooltip, while the class variants look up a missing editor or use NullEditor. Key
 * bindings the panel does not handle itself are forwarded to its first enabled focusable
 * descendant.
 */
package com.priretec.beans.views;

import com.priretec.beans.editors.NullEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class PropertyView extends JPanel implements IPropertyView
{
private static final long serialVersionUID = -7089511172907595824L;

protected PropertyEditor editor;

/**
 * The editor must be non-null here because, unlike the class variant, this one does no lookup.
 */
public static PropertyView getPropertyView( PropertyDescriptor desc, PropertyEditor _editor, boolean editable ) throws Exception
{
	PropertyEditor editor = _editor;
	PropertyView result;
	if( editor.supportsCustomEditor() )
	{
		result = new PropertyCustom( editor, editable );
	}
	else if( editor.isPaintable() )
	{
		result = new PropertyPaintable( desc, editor, editable );
	}
	else if( editor.getTags() != null )
	{
		result = new PropertySelector( editor, editable );
	}
	else if( editor.getAsText() != null )
	{
		result = new PropertyText( desc, editor, editable );
	}
	else if( desc.isPreferred() || Boolean.TRUE.equals( desc.getValue( "toStringView" ) ) )
	{
		result = new PropertyToStringView( desc, editor, editable );
	}
	else
	{
		result = new PropertyDefault( desc, editor, editable );
	}
	result.setToolTipText( desc.getShortDescription() );
	return result;
}

public static PropertyView getPropertyView( Class type, PropertyEditor _editor, boolean editable ) throws Exception
{
	PropertyEditor editor = _editor;
	if( editor == null )
	{
		editor = PropertyEditorManager.findEditor( type );
		if( editor == null ) editor = new NullEditor();
	}
	PropertyView result;
	if( editor.supportsCustomEditor() )
	{
		result = new PropertyCustom( editor, editable );
	}
	else if( editor.isPaintable() )
	{
		result = new PropertyPaintable( type, editor, editable );
	}
	else if( editor.getTags() != null )
	{
		result = new PropertySelector( editor, editable );
	}
	else if( editor.getAsText() != null )
	{
		result = new PropertyText( type, editor, editable );
	}
	else
	{
		result = new PropertyDefault( type, editor, editable );
	}
	return result;
}

public static PropertyView getPropertyView( Class type ) throws Exception
{
	PropertyEditor editor = PropertyEditorManager.findEditor( type );
	if( editor == null ) editor = new NullEditor();
	return getPropertyView( type, editor, true );
}

public static PropertyView getPropertyView( Object object ) throws Exception
{
	PropertyEditor editor = PropertyEditorManager.findEditor( object.getClass() );
	if( editor == null ) editor = new NullEditor();
	// The value is set before the view is chosen, so getAsText and getTags reflect this object.
	editor.setValue( object );
	return getPropertyView( object.getClass(), editor, true );
}

PropertyView( PropertyEditor editor )
{
	super( new BorderLayout() );
	this.editor = editor;
}

public Component getComponent()
{
	return this;
}

public PropertyEditor getEditor()
{
	return editor;
}

public Object getValue()
{
	return editor.getValue();
}

public void setValue( Object value )
{
	editor.setValue( value );
}

/**
* Forwards unhandled focused key bindings to the first focusable child.
*/
protected boolean processKeyBinding( KeyStroke ks, KeyEvent e, int condition, boolean pressed )
{
	boolean complete = super.processKeyBinding( ks, e, condition, pressed );
	if( complete )
		return true;

	// Only WHEN_FOCUSED bindings are forwarded; ancestor and window bindings that the panel leaves
	// unhandled stop here.
	if( condition != WHEN_FOCUSED )
		return complete;

	Component component = findFocusabledComponent( this );
	if( component instanceof JComponent )
	{
		JComponent jComponent = (JComponent)component;
		InputMap map = jComponent.getInputMap( condition );
		ActionMap am = jComponent.getActionMap();

		if( map != null && am != null )
		{
			Object binding = map.get( ks );
			// The child's own focused input map and action map decide. With no matching action the
			// key stays unhandled and false is returned.
			Action action = ( binding == null ) ? null : am.get( binding );
			if( action != null )
				return SwingUtilities.notifyAction( action, ks, e, jComponent,
					e.getModifiers() );
		}
	}
	
	return false;
}

private Component findFocusabledComponent( Container container )
{
	int count = container.getComponentCount();
	for( int i = 0; i < count; i++ )
	{
		Component component = container.getComponent( i );
		if( component.isEnabled() && component.isFocusable() )
		{
			return component;
		}
		else if( component instanceof Container )
		{
			// The search is depth-first in child order. A container that is itself disabled or
			// unfocusable is still searched, and null means nothing qualifies.
			component = findFocusabledComponent( (Container)component );
			if( component != null )
				return component;
		}
	}
	return null;
}

}
