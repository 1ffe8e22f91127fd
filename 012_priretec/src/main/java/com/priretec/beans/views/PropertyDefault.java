/*
 * Nested-bean view with no main view, so only the value-present check box and the edit button
 * appear; both factories fall back to it when no other view fits.
 */
package com.priretec.beans.views;

import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

import javax.swing.JComponent;

public class PropertyDefault extends PropertyNestedBean
{
private static final long serialVersionUID = -7660708543711120964L;

public PropertyDefault( PropertyDescriptor desc, PropertyEditor editor, boolean editable )
{
	super( desc, editor, editable );
}

public PropertyDefault( Class type, PropertyEditor editor, boolean editable )
{
	super( type, editor, editable );
}

protected JComponent createMainView()
{
	return null;
}

}
