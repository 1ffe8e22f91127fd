/*
 * Nested-bean view whose main view asks the property editor to paint the current value.
 */
package com.priretec.beans.views;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

import javax.swing.JComponent;

public class PropertyPaintable extends PropertyNestedBean
{
private static final long serialVersionUID = -3234781595694152297L;

PropertyPaintable( PropertyDescriptor desc, PropertyEditor editor, boolean editable )
{
	super( desc, editor, editable );
}

public PropertyPaintable( Class type, PropertyEditor editor, boolean editable )
{
	super( type, editor, editable );
}

protected JComponent createMainView()
{
	return new MainView();
}

/**
* Paints the value through the property editor.
*/
class MainView extends JComponent
{
	private static final long serialVersionUID = 7764229329382910441L;

	public void paintComponent( Graphics g )
	{
		Insets insets = getInsets();
		int w = getWidth() - insets.left - insets.right;
		int h = getHeight() - insets.top - insets.bottom;
		// The paint box is the component area inside its insets. For example, a 100 by 20
		// component with 2-pixel insets on every side gives a box at (2, 2) sized 96 by 16.
		Rectangle box = new Rectangle( insets.left, insets.top, w, h );
		editor.paintValue( g, box );
	}
}

}
