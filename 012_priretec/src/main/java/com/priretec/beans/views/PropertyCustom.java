/*
 * Shows the editor's own custom editor component inside the panel and copies tooltips onto it.
 */
package com.priretec.beans.views;

import java.awt.Component;
import java.beans.PropertyEditor;

import javax.swing.JComponent;

class PropertyCustom extends PropertyView
{
private static final long serialVersionUID = 124361013329895792L;

private Component comp;

PropertyCustom( PropertyEditor editor, boolean editable )
{
	super( editor );
	comp = editor.getCustomEditor();
	// A read-only view disables the custom component rather than hiding it.
	comp.setEnabled( editable );
	add( comp );
}

public Component getComponent()
{
	return comp;
}

public void setToolTipText( String text )
{
	super.setToolTipText( text );
	if( comp instanceof JComponent )
		((JComponent)comp).setToolTipText( text );
}

}
