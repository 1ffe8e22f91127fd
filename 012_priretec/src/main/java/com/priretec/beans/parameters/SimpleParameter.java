/*
 * Leaf parameter whose editor view is rebuilt each time its type actually changes.
 */
package com.priretec.beans.parameters;

import com.priretec.beans.IBeanCustomizer;
import com.priretec.beans.views.PropertyView;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

public class SimpleParameter extends Parameter
{

SimpleParameter()
{
	setState( Parameter.SIMPLE );
}

public boolean setType( Class type )
{
	if( super.setType( type ) )
	{
		setEditor( null );
		if( this.type != null )
		{
			try
			{
				PropertyEditor editor = PropertyEditorManager.findEditor( this.type );
				// With a registered PropertyEditor the customizer is never tried. Without one, a
				// customizer editor is tried first, and the PropertyView for the type, which falls
				// back to NullEditor, is used only if that fails. Any exception, including a
				// customizer that is not an IBeanCustomizer, is printed and leaves the editor
				// null.
				if( editor != null || !findCustomizerEditor() )
				{
					setEditor( PropertyView.getPropertyView( this.type ) );
				}
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}
			
		}
		return true;
	}
	return false;
}

/**
* Installs an editor built from the bean's customizer class, if any.
*/
protected boolean findCustomizerEditor()
{
	if( beanDescriptor != null )
	{
		Class custClass = beanDescriptor.getCustomizerClass();
		if( custClass != null )
		{
			try
			{
				Object ob = custClass.newInstance();
				if( ob == null )
					return false;
				setEditor( new CustomEditor( (IBeanCustomizer)ob ) );
				return true;
			}
			catch( InstantiationException ie )
			{
				ie.printStackTrace();
			}
			catch( IllegalAccessException iae )
			{
				iae.printStackTrace();
			}
		}
	}
	return false;  
}

}
