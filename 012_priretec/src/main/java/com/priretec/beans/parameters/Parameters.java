/*
 * Turns an object into a tree of Parameter nodes and tracks which node is selected. The
 * constructor creates the tree model and the selection model, parses the source into a root node,
 * and only then calls init on both models, so they see a built tree. The static lookFor methods
 * pick the node kind in a fixed order: array, Collection, Map, then bean with editable properties,
 * else simple. Saving, restoring and applying changes are passed to the root and do nothing when
 * there is no root.
 */
package com.priretec.beans.parameters;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Parameters
{
protected Parameter root;
protected Parameter selected;
protected ParametersModel model;
protected ParametersSelectionModel selectionModel;
protected Object object = null;

public Parameters( Object src )
{
	model = new ParametersModel();
	selectionModel = new ParametersSelectionModel();
	parse( src );
	model.init( this );
	// The selection model's init registers itself back through setSelectionModel and switches to
	// single selection.
	selectionModel.init( this );
}

public String toString()
{
	return root != null ? root.paramString( "" ) : "";
}

public Parameter getRoot()
{
	return root;
}

protected void parse( Object src )
{
	object = src;
	// The root kind comes from the runtime class of src, which must be non-null because lookFor
	// calls getClass on it; setMother then links the root back to this object.
	root = lookFor( object );
	root.setMother( this );
}

public void applyChanges( Object dest )
{
	if( root != null )
		root.applyChanges( dest );
}

public void saveState( Properties prop, String prefix )
{
	if( root != null )
		root.saveState( prop, prefix );
}

public void restoreState( Properties prop, String prefix )
{
	if( root != null )
		root.restoreState( prop, prefix );
}

public ParametersModel getModel()
{
	return model;
}

public void setModel( ParametersModel model )
{
	// A null argument is replaced by a fresh model built around this object, so this setter never
	// stores null.
	this.model = model != null ? model : new ParametersModel( this ); 
}

public ParametersSelectionModel getSelectionModel()
{
	return selectionModel;
}

public void setSelectionModel( ParametersSelectionModel selectionModel )
{
	this.selectionModel = selectionModel != null ? selectionModel : new ParametersSelectionModel( this ); 
}

public void setSelected( Parameter param )
{
	// Returning on the same node avoids clearing and resetting its flag. Otherwise the old node is
	// unselected before the new one is marked, and null just clears the selection.
	if( param == selected ) return;
	if( selected != null )
		selected.setSelected( false );
	selected = param;
	if( selected != null )
		selected.setSelected( true );
}

public Parameter getSelected()
{
	return selected;
}

/*
**
** Factory methods
** 
*/

static Parameter lookFor( Class type )
{
	// Introspection runs for every type, arrays included, because the Collection and Map branches
	// need it to choose between a typed node and a default instance.
	boolean hasChildren = getPropertyDescriptors( type ).length > 0;
	if( type.isArray() )
		return createArray( type );
	if( Collection.class.isAssignableFrom( type ) )
		return hasChildren ? createCollection( type ) : createCollection( new ArrayList( 1 ) );
	if( Map.class.isAssignableFrom( type ) )
		return hasChildren ? createMap( type ) : createMap( new HashMap( 1 ) );
	if( hasChildren )
		return( createComplex( type ) );
	else
		return( createSimple( type ) );
}

static Parameter lookFor( Object value )
{
	boolean hasChildren = getPropertyDescriptors( value.getClass() ).length > 0;
	if( value.getClass().isArray() )
		return createArray( value );
	if( value instanceof Collection )
		return createCollection( (Collection)value );
	if( value instanceof Map )
		return createMap( (Map)value );
	if( hasChildren )
		return( createComplex( value ) );
	else
		return( createSimple( value ) );
}

/**
* Returns the visible, editable read/write properties of the given type.
*/
static PropertyDescriptor[] getPropertyDescriptors( Class type )
{
	List list = new ArrayList( 1 );
	try
	{
		BeanInfo beanInfo = Introspector.getBeanInfo( type );
		PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
		for( int i = 0; i < descriptors.length; i++ )
		{
			PropertyDescriptor desc = descriptors[i];
			// The showInEdit attribute hides a property only when it is set to Boolean.FALSE, and
			// an absent attribute keeps it. Read-only and write-only properties are always
			// dropped.
			if( !desc.isHidden() && !desc.isExpert() && !Boolean.FALSE.equals( desc.getValue( "showInEdit" ) )
			&& desc.getReadMethod() != null && desc.getWriteMethod() != null )
				list.add( desc );
		}
	}
	catch( IntrospectionException ex )
	{
		// On introspection failure the list is still empty, so an empty array is returned and
		// lookFor treats the type as having no children.
		ex.printStackTrace();
	}
	return( (PropertyDescriptor[])list.toArray( new PropertyDescriptor[ list.size() ] ) );
}

static ComplexParameter createComplex( Class type ) 
{
	ComplexParameter param = new ComplexParameter();
	param.setType( type );
	return param;
}

static ComplexParameter createComplex( Object value ) 
{
	ComplexParameter param = new ComplexParameter();
	param.setValue( value );
	return param;
}

static MapParameter createMap( Class type ) 
{
	MapParameter param = new MapParameter();
	param.setType( type );
	return param;
}

static MapParameter createMap( Map value ) 
{
	MapParameter param = new MapParameter();
	param.setValue( value );
	return param;
}

static ArrayParameter createArray( Class type ) 
{
	ArrayParameter param = new ArrayParameter();
	param.setType( type );
	return param;
}

static ArrayParameter createArray( Object value ) 
{
	ArrayParameter param = new ArrayParameter();
	param.setValue( value );
	return param;
}

static CollectionParameter createCollection( Class type ) 
{
	CollectionParameter param = new CollectionParameter();
	param.setType( type );
	return param;
}

static CollectionParameter createCollection( Collection value ) 
{
	CollectionParameter param = new CollectionParameter();
	param.setValue( value );
	return param;
}

static SimpleParameter createSimple( Class type ) 
{
	SimpleParameter param = new SimpleParameter();
	param.setType( type );
	return param;
}

static SimpleParameter createSimple( Object value ) 
{
	SimpleParameter param = new SimpleParameter();
	param.setValue( value );
	return param;
}

}
