/*
 * Common contract for a property view: its component, its value and its backing PropertyEditor.
 */
package com.priretec.beans.views;

import java.awt.Component;
import java.beans.PropertyEditor;

public interface IPropertyView
{

public Component getComponent();

public Object getValue();

public void setValue( Object value );
 
public PropertyEditor getEditor();

}
